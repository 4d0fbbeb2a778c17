// Stand-in for the plug-in framework's PluginParseException.
package com.atlassian.plugin;

public class PluginParseException extends RuntimeException {

    public PluginParseException(String message) {
        super(message);
    }
}
