/*
 * Provides a custom-field searcher that keeps the standard user picker search behaviour. Two of
 * that searcher's dependencies are not constructor parameters. The user converter is looked up
 * through the component accessor, and the user search service comes from CompatibilityHelper.
 * Every other collaborator is injected and passed straight to the parent.
 */
package fr.garbelia.myaawf.issue.customfields.searchers;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.customfields.converters.UserConverter;
import com.atlassian.jira.issue.customfields.searchers.UserPickerSearcher;
import com.atlassian.jira.issue.customfields.searchers.transformer.CustomFieldInputHelper;
import com.atlassian.jira.jql.operand.JqlOperandResolver;
import com.atlassian.jira.jql.resolver.UserResolver;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.web.FieldVisibilityManager;

import fr.garbelia.myaawf.issue.CompatibilityHelper;

public class UserByStepSearcher extends UserPickerSearcher {

    public UserByStepSearcher(UserResolver userResolver, JqlOperandResolver operandResolver, JiraAuthenticationContext context, CustomFieldInputHelper customFieldInputHelper, UserManager userManager, FieldVisibilityManager fieldVisibilityManager) {
        super(userResolver, operandResolver, context, getUserConverter(), CompatibilityHelper.getUserSearchService(), customFieldInputHelper, userManager, fieldVisibilityManager);
    }

    /**
     * Static so that it can run inside the super(...) call, before the instance exists.
     */
    private static UserConverter getUserConverter() {
        return ComponentAccessor.getComponentOfType(UserConverter.class);
    }
}
