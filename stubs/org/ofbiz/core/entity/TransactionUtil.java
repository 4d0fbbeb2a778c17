// Stand-in for OfBiz's transaction utilities (OSWorkflow's OfBiz workflow context calls them).
package org.ofbiz.core.entity;

public class TransactionUtil {

    /** The stand-in runs without transactions: there is nothing to mark. */
    public static void setRollbackOnly() throws GenericTransactionException {
    }
}
