// Stand-in for the host's (JIRA) OfBizDelegator.
package com.atlassian.jira.ofbiz;

import java.util.Map;

import org.ofbiz.core.entity.GenericValue;

public interface OfBizDelegator {

    GenericValue createValue(String entity, Map<String, Object> params);
}
