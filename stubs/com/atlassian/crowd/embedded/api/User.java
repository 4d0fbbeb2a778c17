// Stand-in for the host's (Crowd) directory user.
package com.atlassian.crowd.embedded.api;

public interface User {

    String getName();
}
