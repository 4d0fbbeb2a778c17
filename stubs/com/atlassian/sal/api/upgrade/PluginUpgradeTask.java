// Stand-in for SAL's (Atlassian shared access layer) plug-in upgrade task, run by the host in build-number order.
package com.atlassian.sal.api.upgrade;

import com.atlassian.sal.api.message.Message;

import java.util.Collection;

public interface PluginUpgradeTask {

    int getBuildNumber();

    String getShortDescription();

    /** The messages of the errors met, or null when there are none. */
    Collection<Message> doUpgrade() throws Exception;

    String getPluginKey();
}
