// Stand-in for the maker's workflow meta-attribute names; the plug-in's own sub-interface declares those it reads.
package com.garbelia.jira.workflow;

public interface JiraWorkflowMetaAttributes {
}
