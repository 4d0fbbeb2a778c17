// Stand-in for OfBiz's entity operator.
package org.ofbiz.core.entity;

public class EntityOperator {

    public static final EntityOperator IN = new EntityOperator("IN");

    public EntityOperator(String _code) {
    }
}
