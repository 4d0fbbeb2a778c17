// Stand-in for the host's (JIRA) OfBizDelegator.
package com.atlassian.jira.ofbiz;

import java.util.List;
import java.util.Map;

import org.ofbiz.core.entity.DelegatorInterface;
import org.ofbiz.core.entity.GenericValue;

public interface OfBizDelegator {

    List<GenericValue> findByAnd(String entityName, Map<String, ?> fields);

    List<GenericValue> findByAnd(String entityName, Map<String, ?> fields, List<String> orderBy);

    DelegatorInterface getDelegatorInterface();

    GenericValue createValue(String entityName, Map<String, Object> fields);
}
