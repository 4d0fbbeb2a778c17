// Stand-in for the host's (JIRA) component registry: the caller fills it, the plug-in loader adds the plug-in's components.
package com.atlassian.jira.component;

import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.IssueFactory;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.ofbiz.OfBizDelegator;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.project.version.VersionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.workflow.WorkflowManager;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.velocity.VelocityManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Unlike JIRA's ComponentAccessor, which reads components from a worker the host initialises and
 * throws IllegalStateException until it is, this stub is a static map filled by register and
 * emptied by clear, and an unregistered type gives null.
 */
public final class ComponentAccessor {

    private static final Map<Class<?>, Object> COMPONENTS = new ConcurrentHashMap<Class<?>, Object>();

    /** Registers a component under a type. */
    public static <T> void register(Class<? super T> type, T component) {
        COMPONENTS.put(type, component);
    }

    /** Forgets every component. */
    public static void clear() {
        COMPONENTS.clear();
    }

    /** The component registered under the type, else one registered under a subtype; null when none is. */
    public static <T> T getComponent(Class<T> type) {
        Object component = COMPONENTS.get(type);
        if (component == null) {
            for (Map.Entry<Class<?>, Object> entry : COMPONENTS.entrySet()) {
                if (type.isAssignableFrom(entry.getKey())) {
                    component = entry.getValue();
                    break;
                }
            }
        }
        return type.cast(component);
    }

    public static <T> T getComponentOfType(Class<T> type) {
        return getComponent(type);
    }

    /**
     * Reads the same map, unlike the host, which looks the type up among OSGi services.
     */
    public static <T> T getOSGiComponentInstanceOfType(Class<T> type) {
        return getComponent(type);
    }

    public static ConstantsManager getConstantsManager() {
        return getComponent(ConstantsManager.class);
    }

    public static OfBizDelegator getOfBizDelegator() {
        return getComponent(OfBizDelegator.class);
    }

    public static WorkflowManager getWorkflowManager() {
        return getComponent(WorkflowManager.class);
    }

    public static VersionManager getVersionManager() {
        return getComponent(VersionManager.class);
    }

    public static JiraAuthenticationContext getJiraAuthenticationContext() {
        return getComponent(JiraAuthenticationContext.class);
    }

    public static IssueManager getIssueManager() {
        return getComponent(IssueManager.class);
    }

    public static FieldLayoutManager getFieldLayoutManager() {
        return getComponent(FieldLayoutManager.class);
    }

    public static ApplicationProperties getApplicationProperties() {
        return getComponent(ApplicationProperties.class);
    }

    public static VelocityManager getVelocityManager() {
        return getComponent(VelocityManager.class);
    }

    public static ProjectManager getProjectManager() {
        return getComponent(ProjectManager.class);
    }

    public static PluginAccessor getPluginAccessor() {
        return getComponent(PluginAccessor.class);
    }

    public static IssueFactory getIssueFactory() {
        return getComponent(IssueFactory.class);
    }

    public static GroupManager getGroupManager() {
        return getComponent(GroupManager.class);
    }

    public static FieldManager getFieldManager() {
        return getComponent(FieldManager.class);
    }

    public static CustomFieldManager getCustomFieldManager() {
        return getComponent(CustomFieldManager.class);
    }
}
