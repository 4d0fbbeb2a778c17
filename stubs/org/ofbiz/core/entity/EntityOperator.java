// Stand-in for OfBiz's entity operator.
package org.ofbiz.core.entity;

public class EntityOperator {

    public static final EntityOperator IN = new EntityOperator("IN");

    private final String code;

    public EntityOperator(String _code) {
        code = _code;
    }

    public String getCode() {
        return code;
    }
}
