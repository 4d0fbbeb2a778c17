// Stand-in for the host's (JIRA) multi-user custom field type.
package com.atlassian.jira.issue.customfields.impl;

import java.util.Collection;

import com.atlassian.jira.bc.user.search.UserSearchService;
import com.atlassian.jira.config.FeatureManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.customfields.converters.MultiUserConverter;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigSchemeManager;
import com.atlassian.jira.issue.fields.rest.json.UserBeanFactory;
import com.atlassian.jira.issue.fields.rest.json.beans.JiraBaseUrls;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.template.soy.SoyTemplateRendererProvider;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.UserFilterManager;
import com.atlassian.jira.web.FieldVisibilityManager;

public abstract class MultiUserCFType extends AbstractCustomFieldType<Collection<ApplicationUser>, ApplicationUser> {

    /**
     * The constructor ignores every argument in this stub, unlike JIRA, whose multi-user type
     * keeps these services to convert, search and render its values.
     */
    public MultiUserCFType(CustomFieldValuePersister customFieldValuePersister, GenericConfigManager genericConfigManager,
            MultiUserConverter multiUserConverter, ApplicationProperties applicationProperties,
            JiraAuthenticationContext authenticationContext, UserSearchService searchService,
            FieldVisibilityManager fieldVisibilityManager, JiraBaseUrls jiraBaseUrls,
            UserBeanFactory userBeanFactory, GroupManager groupManager, ProjectRoleManager projectRoleManager,
            SoyTemplateRendererProvider soyTemplateRendererProvider, UserFilterManager userFilterManager,
            FieldConfigSchemeManager fieldConfigSchemeManager, ProjectManager projectManager, FeatureManager featureManager) {
    }

    public abstract Collection<ApplicationUser> getDefaultValue(FieldConfig fieldConfig);
}
