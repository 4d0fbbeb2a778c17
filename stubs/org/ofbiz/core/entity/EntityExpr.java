// Stand-in for OfBiz's entity expression: a field, an operator, a value.
package org.ofbiz.core.entity;

public class EntityExpr extends EntityCondition {

    public EntityExpr(String _field, EntityOperator _operator, Object _value) {
    }
}
