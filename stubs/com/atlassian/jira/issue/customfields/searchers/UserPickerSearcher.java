// Stand-in for the host's (JIRA) user picker searcher.
package com.atlassian.jira.issue.customfields.searchers;

import com.atlassian.jira.bc.user.search.UserSearchService;
import com.atlassian.jira.issue.customfields.converters.UserConverter;
import com.atlassian.jira.issue.customfields.searchers.transformer.CustomFieldInputHelper;
import com.atlassian.jira.jql.operand.JqlOperandResolver;
import com.atlassian.jira.jql.resolver.UserResolver;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.web.FieldVisibilityManager;

public class UserPickerSearcher {

    /**
     * The constructor ignores every argument here, unlike JIRA's searcher, which keeps them for
     * finding users.
     */
    public UserPickerSearcher(UserResolver userResolver, JqlOperandResolver operandResolver, JiraAuthenticationContext context,
            UserConverter userConverter, UserSearchService userSearchService, CustomFieldInputHelper customFieldInputHelper,
            UserManager userManager, FieldVisibilityManager fieldVisibilityManager) {
    }
}
