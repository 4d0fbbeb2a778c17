// Stand-in for the maker's exception for a condition name that cannot be loaded.
package com.garbelia.jira.common.workflow.condition;

public class ConditionLoadingException extends Exception {

    public ConditionLoadingException(String message, Throwable cause) {
        super(message, cause);
    }
}
