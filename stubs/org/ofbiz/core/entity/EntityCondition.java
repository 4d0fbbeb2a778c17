// Stand-in for OfBiz's entity condition.
package org.ofbiz.core.entity;

public abstract class EntityCondition {
}
