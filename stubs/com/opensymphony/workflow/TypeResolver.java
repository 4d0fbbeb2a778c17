// Stand-in for the OSWorkflow 2.8 type resolver, which OSWorkflow 2.7.0 (the newest on Maven Central) lacks.
package com.opensymphony.workflow;

import java.util.Map;

public class TypeResolver {

    private static final TypeResolver RESOLVER = new TypeResolver();

    public static TypeResolver getResolver() {
        return RESOLVER;
    }

    /** For type "class", a new instance of the class named by the "class.name" arg. */
    public Condition getCondition(String type, Map args) throws WorkflowException {
        if (!"class".equals(type)) {
            throw new WorkflowException("Unsupported condition type: " + type);
        }
        String className = (String) args.get("class.name");
        try {
            return (Condition) Class.forName(className, true, Thread.currentThread().getContextClassLoader()).newInstance();
        } catch (Exception e) {
            throw new WorkflowException("Cannot create condition " + className, e);
        }
    }
}
