// Stand-in for the host's (JIRA) field item of a field configuration.
package com.atlassian.jira.issue.fields.layout.field;

import com.atlassian.jira.issue.fields.OrderableField;

public interface FieldLayoutItem {

    OrderableField getOrderableField();
}
