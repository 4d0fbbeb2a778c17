// Stand-in for the maker's licence client: the directory of licence checkers, by plug-in key.
package fr.garbelia.jira.apm.client.directory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import fr.garbelia.jira.apm.api.checker.LicenseChecker;

public class LicenseManagerDirectory {

    private final Map<String, LicenseChecker> checkers = new ConcurrentHashMap<String, LicenseChecker>();

    public void register(LicenseChecker checker) {
        checkers.put(checker.getPluginKey(), checker);
    }

    public LicenseChecker getLicenseChecker(String pluginKey) {
        return pluginKey == null ? null : checkers.get(pluginKey);
    }
}
