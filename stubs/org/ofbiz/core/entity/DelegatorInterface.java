// Stand-in for OfBiz's entity delegator.
package org.ofbiz.core.entity;

import java.util.List;

/**
 * Only findByAnd is declared here, unlike OfBiz's delegator, which offers many other lookups.
 */
public interface DelegatorInterface {

    List<GenericValue> findByAnd(String entityName, List<? extends EntityCondition> expressions, List<String> orderBy) throws GenericEntityException;
}
