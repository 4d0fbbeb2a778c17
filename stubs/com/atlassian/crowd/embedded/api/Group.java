// Stand-in for the user directory's (Crowd) group.
package com.atlassian.crowd.embedded.api;

public interface Group {

    String getName();
}
