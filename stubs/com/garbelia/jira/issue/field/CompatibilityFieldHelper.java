// Stand-in for the maker's field helper.
package com.garbelia.jira.issue.field;

import com.atlassian.jira.issue.fields.AbstractTextSystemField;
import com.atlassian.jira.issue.fields.Field;

public class CompatibilityFieldHelper {

    /** Whether the field is one of the host's text system fields (summary, description, environment). */
    public static boolean isTextSystemField(Field field) {
        return field instanceof AbstractTextSystemField;
    }
}
