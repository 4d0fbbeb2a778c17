// Stand-in for the maker's workflow upgrade task base (its behaviour comes with the upgrade tasks).
package com.garbelia.jira.upgrade;

public abstract class AbstractWorkflowUpgradeTask {
}
