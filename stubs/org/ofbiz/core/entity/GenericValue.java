// Stand-in for OfBiz's entity row.
package org.ofbiz.core.entity;

public class GenericValue {
}
