// Stand-in for the host's (JIRA) error collection.
package com.atlassian.jira.util;

import java.util.Collection;
import java.util.Map;

/**
 * Unlike the host's interface, this one has no addError(field, message).
 */
public interface ErrorCollection {

    void addErrorMessage(String message);

    void addErrorMessages(Collection<String> messages);

    void addErrorCollection(ErrorCollection errors);

    Map<String, String> getErrors();

    Collection<String> getErrorMessages();

    boolean hasAnyErrors();
}
