/*
 * Holds constant dotted key strings for plugin settings; the interface declares no methods.
 */
package fr.garbelia.myaawf.settings;

public interface SettingsKeys
{

    public static final String JIRA_PLUGIN_MINYAA_WORKFLOWS_UPGRADE_VERSION = "jira.plugin.version.minyaa.workflows";
    public static final String DEFAULT_AUTO_TRANSITION_SERVICE_SEARCHER_USER = "default.autotransitionservice.searcher.user";

    public static final String OPTIMISED_USER_LOOKUP_DISABLED = "myaawf.settings.optimised.user.lookup.disabled";

}
