// Stand-in for the host's (JIRA) REST error collection: the JSON body of a REST error.
package com.atlassian.jira.rest.api.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ErrorCollection {

    @XmlElement
    private Integer status;

    @XmlElement
    private final List<String> errorMessages = new ArrayList<String>();

    public static ErrorCollection of(String... messages) {
        ErrorCollection errors = new ErrorCollection();
        errors.errorMessages.addAll(Arrays.asList(messages));
        return errors;
    }

    public Integer getStatus() {
        return status;
    }
}
