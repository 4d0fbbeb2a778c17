// Stand-in for the host's (JIRA) key of a project permission.
package com.atlassian.jira.security.plugin;

public final class ProjectPermissionKey {

    private final String key;

    public ProjectPermissionKey(String _key) {
        key = _key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ProjectPermissionKey && key.equals(((ProjectPermissionKey) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return key;
    }
}
