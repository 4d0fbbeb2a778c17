// Stand-in for the maker's settings plug-in: its settings as the host hands them in.
package com.garbelia.jira.plugin.settings.managers;

public interface SettingsAccessor {

    boolean getBoolean(String key);
}
