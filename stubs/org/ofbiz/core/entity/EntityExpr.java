// Stand-in for OfBiz's entity expression: a field, an operator, a value.
package org.ofbiz.core.entity;

public class EntityExpr extends EntityCondition {

    private final String field;
    private final EntityOperator operator;
    private final Object value;

    public EntityExpr(String _field, EntityOperator _operator, Object _value) {
        field = _field;
        operator = _operator;
        value = _value;
    }

    public String getLhs() {
        return field;
    }

    public EntityOperator getOperator() {
        return operator;
    }

    public Object getRhs() {
        return value;
    }
}
