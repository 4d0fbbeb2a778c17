// Stand-in for the host's (JIRA) plain error collection.
package com.atlassian.jira.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SimpleErrorCollection implements ErrorCollection {

    private final Map<String, String> errors = new LinkedHashMap<String, String>();
    private final List<String> errorMessages = new ArrayList<String>();

    public void addErrorMessage(String message) { errorMessages.add(message); }

    public void addErrorMessages(Collection<String> messages) { errorMessages.addAll(messages); }

    public void addErrorCollection(ErrorCollection other) {
        errors.putAll(other.getErrors());
        errorMessages.addAll(other.getErrorMessages());
    }

    public Map<String, String> getErrors() { return errors; }

    public Collection<String> getErrorMessages() { return errorMessages; }

    public boolean hasAnyErrors() { return !errors.isEmpty() || !errorMessages.isEmpty(); }

    @Override
    public String toString() { return "Errors: " + errors + ", messages: " + errorMessages; }
}
