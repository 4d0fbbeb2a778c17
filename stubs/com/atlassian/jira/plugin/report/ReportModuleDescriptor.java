// Stand-in for the host's (JIRA) descriptor of a <report> module: creates the report, inits it, renders its Velocity resources.
package com.atlassian.jira.plugin.report;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.plugin.report.impl.AbstractReport;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.util.JiraVelocityUtils;
import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.atlassian.plugin.elements.ResourceDescriptor;
import com.atlassian.plugin.module.ModuleFactory;

import java.util.Map;

public class ReportModuleDescriptor extends AbstractModuleDescriptor<AbstractReport> {

    private final JiraAuthenticationContext authenticationContext;

    public ReportModuleDescriptor(JiraAuthenticationContext authenticationContext, ModuleFactory moduleFactory) {
        super(moduleFactory);
        this.authenticationContext = authenticationContext;
    }

    @Override
    public AbstractReport getModule() {
        AbstractReport report = moduleFactory.createModule(moduleClassName, this);
        report.init(this);
        return report;
    }

    public String getHtml(String resourceName, Map<String, ?> startingParams) {
        ResourceDescriptor resource = getResourceDescriptor("velocity", resourceName);
        if (resource == null) {
            throw new IllegalArgumentException("No velocity resource " + resourceName + " in " + getCompleteKey());
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> params = JiraVelocityUtils.getDefaultVelocityParams((Map<String, Object>) startingParams, authenticationContext);
        return ComponentAccessor.getVelocityManager().getEncodedBody(resource.getLocation(), "", "UTF-8", params);
    }
}
