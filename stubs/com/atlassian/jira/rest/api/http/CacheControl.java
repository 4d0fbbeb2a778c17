// Stand-in for the host's (JIRA) REST cache control helper.
package com.atlassian.jira.rest.api.http;

public final class CacheControl {

    public static javax.ws.rs.core.CacheControl never() {
        javax.ws.rs.core.CacheControl cacheControl = new javax.ws.rs.core.CacheControl();
        cacheControl.setNoCache(true);
        cacheControl.setNoStore(true);
        return cacheControl;
    }
}
