// Stand-in for the plug-in framework's PluginParseException.
package com.atlassian.plugin;

public class PluginParseException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public PluginParseException(String message) {
        super(message);
    }
}
