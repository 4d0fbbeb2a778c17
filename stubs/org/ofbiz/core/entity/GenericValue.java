// Stand-in for OfBiz's generic entity value.
package org.ofbiz.core.entity;

public class GenericValue {
}
