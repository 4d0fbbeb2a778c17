// Stand-in for the host's (JIRA) report base class: the host inits it with its module descriptor.
package com.atlassian.jira.plugin.report.impl;

import com.atlassian.jira.plugin.report.ReportModuleDescriptor;
import com.atlassian.jira.web.action.ProjectActionSupport;

import java.util.Map;

public abstract class AbstractReport {

    protected ReportModuleDescriptor descriptor;

    public void init(ReportModuleDescriptor reportModuleDescriptor) {
        descriptor = reportModuleDescriptor;
    }

    public abstract String generateReportHtml(ProjectActionSupport action, Map params) throws Exception;

    public String generateReportExcel(ProjectActionSupport action, Map params) throws Exception {
        throw new UnsupportedOperationException("This report has no Excel view");
    }
}
