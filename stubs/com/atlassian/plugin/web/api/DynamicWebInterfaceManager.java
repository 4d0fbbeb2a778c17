// Stand-in for the plug-in framework's web interface manager.
package com.atlassian.plugin.web.api;

import java.util.Map;

public interface DynamicWebInterfaceManager {

    /** The web items of the section whose conditions display in the context. */
    Iterable<WebItem> getDisplayableWebItems(String section, Map<String, Object> context);
}
