// Stand-in for the maker's library: workflow helpers.
package com.garbelia.jira.common.workflow.helper;

import com.atlassian.jira.component.ComponentAccessor;
import com.opensymphony.workflow.loader.ActionDescriptor;

public final class WorkflowHelper {

    /** The transition's name, or its translated title when its meta-attribute jira.i18n.title has a text. */
    public static String getWorkflowTransitionDisplayName(ActionDescriptor _descriptor) {
        String titleKey = (String) _descriptor.getMetaAttributes().get("jira.i18n.title");
        if (titleKey != null) {
            String title = ComponentAccessor.getJiraAuthenticationContext().getI18nHelper().getText(titleKey);
            if (title != null && !title.equals(titleKey)) {
                return title;
            }
        }
        return _descriptor.getName();
    }
}
