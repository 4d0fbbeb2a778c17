// Stand-in for the OSWorkflow 2.8 descriptor factory, which OSWorkflow 2.7.0 (the newest on Maven Central) lacks.
package com.opensymphony.workflow.loader;

public class DescriptorFactory {

    private static final DescriptorFactory FACTORY = new DescriptorFactory();

    public static DescriptorFactory getFactory() {
        return FACTORY;
    }

    public ActionDescriptor createActionDescriptor() {
        return new ActionDescriptor();
    }

    public FunctionDescriptor createFunctionDescriptor() {
        return new FunctionDescriptor();
    }

    public ResultDescriptor createResultDescriptor() {
        return new ResultDescriptor();
    }

    public ValidatorDescriptor createValidatorDescriptor() {
        return new ValidatorDescriptor();
    }
}
