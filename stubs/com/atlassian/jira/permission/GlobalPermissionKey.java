// Stand-in for the host's (JIRA) global permission keys.
package com.atlassian.jira.permission;

public enum GlobalPermissionKey {
    ADMINISTER, SYSTEM_ADMIN
}
