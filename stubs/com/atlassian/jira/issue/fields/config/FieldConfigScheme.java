// Stand-in for the host's (JIRA) field configuration scheme.
package com.atlassian.jira.issue.fields.config;

import java.util.Map;

public interface FieldConfigScheme {

    /** The configurations by issue type id. */
    Map<String, FieldConfig> getConfigs();
}
