// Stand-in for OfBiz's transaction exception (OSWorkflow's OfBiz workflow context names it).
package org.ofbiz.core.entity;

public class GenericTransactionException extends GenericEntityException {

    public GenericTransactionException(String message) {
        super(message);
    }
}
