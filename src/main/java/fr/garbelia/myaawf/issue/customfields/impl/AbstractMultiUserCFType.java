/*
 * Abstract base for multi-user custom field types that also take part in user custom field
 * notifications. Subclasses pass eight services, received by injection, into this constructor. The
 * other eight that the Jira parent constructor needs are fetched from the static component
 * registry by private static helpers while the super call's arguments are evaluated. The helpers
 * must be static because Java allows no instance method call before the parent constructor
 * returns.
 */
package fr.garbelia.myaawf.issue.customfields.impl;

import com.atlassian.jira.bc.user.search.UserSearchService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.FeatureManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.customfields.converters.MultiUserConverter;
import com.atlassian.jira.issue.customfields.impl.MultiUserCFType;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigSchemeManager;
import com.atlassian.jira.issue.fields.rest.json.UserBeanFactory;
import com.atlassian.jira.issue.fields.rest.json.beans.JiraBaseUrls;
import com.atlassian.jira.notification.type.UserCFNotificationTypeAware;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.template.soy.SoyTemplateRendererProvider;
import com.atlassian.jira.user.UserFilterManager;
import com.atlassian.jira.web.FieldVisibilityManager;

@SuppressWarnings({"unused", "deprecation"})
public abstract class AbstractMultiUserCFType extends MultiUserCFType implements UserCFNotificationTypeAware {

    // Subclass constructors declare only these eight services and not the other eight. The order
    // of the forwarded arguments must match the parent constructor's parameter list exactly.
    public AbstractMultiUserCFType(
            final CustomFieldValuePersister customFieldValuePersister,
            final GenericConfigManager genericConfigManager,
            final MultiUserConverter multiUserConverter,
            final ApplicationProperties applicationProperties,
            final JiraAuthenticationContext authenticationContext,
            final UserSearchService searchService,
            final FieldVisibilityManager fieldVisibilityManager,
            final JiraBaseUrls jiraBaseUrls) {
        // Every helper runs before the parent constructor body starts. The registry must therefore
        // already supply each component whenever a subclass is instantiated.
        super(customFieldValuePersister, genericConfigManager, multiUserConverter, applicationProperties, authenticationContext, searchService, fieldVisibilityManager, jiraBaseUrls,
                getUserBeanFactory(),
                getGroupManager(),
                getProjectRoleManager(),
                getSoyTemplateRendererProvider(),
                getUserFilterManager(),
                getFieldConfigSchemeManager(),
                getProjectManager(),
                getFeatureManager());
    }

    // Each construction does a fresh registry lookup and caches nothing. The other helpers below
    // do the same.
    private static UserBeanFactory getUserBeanFactory() {
        return ComponentAccessor.getComponent(UserBeanFactory.class);
    }

    // The group and project managers come from dedicated accessor getters, while the other six
    // come from the generic class-keyed lookup.
    private static GroupManager getGroupManager() {
        return ComponentAccessor.getGroupManager();
    }

    private static ProjectRoleManager getProjectRoleManager() {
        return ComponentAccessor.getComponent(ProjectRoleManager.class);
    }

    private static SoyTemplateRendererProvider getSoyTemplateRendererProvider() {
        return ComponentAccessor.getComponent(SoyTemplateRendererProvider.class);
    }

    private static UserFilterManager getUserFilterManager() {
        return ComponentAccessor.getComponent(UserFilterManager.class);
    }

    private static FieldConfigSchemeManager getFieldConfigSchemeManager() {
        return ComponentAccessor.getComponent(FieldConfigSchemeManager.class);
    }

    private static FeatureManager getFeatureManager() {
        return ComponentAccessor.getComponent(FeatureManager.class);
    }

    private static ProjectManager getProjectManager() {
        return ComponentAccessor.getProjectManager();
    }

}
