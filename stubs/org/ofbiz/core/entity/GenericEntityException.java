// Stand-in for OfBiz's entity exception.
package org.ofbiz.core.entity;

public class GenericEntityException extends Exception {

    public GenericEntityException(String message) {
        super(message);
    }
}
