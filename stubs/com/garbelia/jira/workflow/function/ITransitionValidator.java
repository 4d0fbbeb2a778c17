// Stand-in for the maker's library interface of validators whose errors are collected.
package com.garbelia.jira.workflow.function;

import java.util.Map;

import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.WorkflowException;

public interface ITransitionValidator {

    void doValidate(Map transientVars, Map args, PropertySet ps) throws InvalidInputException, WorkflowException;

    InvalidInputException getInvalidInputException();
}
