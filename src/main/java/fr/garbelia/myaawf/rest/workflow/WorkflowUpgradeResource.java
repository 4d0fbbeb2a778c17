/*
 * Exposes one administrator-only POST at workflows/upgrade. It takes a WorkflowUpgradeBean from
 * the JSON body, hands it to WorkflowUpgrader and returns the resulting UpgradedWorkflowsBean.
 * Failures are logged with the request bean and answered with an empty 500, and both outcomes are
 * marked never to be cached.
 */
package fr.garbelia.myaawf.rest.workflow;

import com.atlassian.jira.rest.api.http.CacheControl;
import com.atlassian.jira.workflow.WorkflowManager;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;

import fr.garbelia.logger.Logger;
import fr.garbelia.myaawf.rest.AbstractResource;
import fr.garbelia.myaawf.rest.ResourcesHelper;
import fr.garbelia.myaawf.rest.workflow.bean.UpgradedWorkflowsBean;
import fr.garbelia.myaawf.rest.workflow.bean.WorkflowUpgradeBean;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * Anonymous access is allowed at the platform level, so the administrator check inside the method
 * is what guards the upgrade.
 */
@Path("/workflows/upgrade")
@AnonymousAllowed
@Consumes({MediaType.APPLICATION_JSON})
@Produces({MediaType.APPLICATION_JSON})
public class WorkflowUpgradeResource extends AbstractResource
{
    private Logger log = Logger.getLogger(WorkflowUpgradeResource.class);
    private WorkflowUpgrader workflowUpgrader;

    @Inject
    public WorkflowUpgradeResource(final WorkflowUpgrader _workflowUpgrader,
                                   WorkflowManager _workflowManager,
                                   ResourcesHelper _resourcesHelper) {
        super(_resourcesHelper);
        this.workflowUpgrader = _workflowUpgrader;
    }

    @POST()
    public Response upgradeWorkflows(@Context HttpServletRequest _request, WorkflowUpgradeBean _worflowMigrationBean
                                    , @Context UriInfo _uriInfo) {
        UpgradedWorkflowsBean result = null;

        // The check sits outside the try, so if it fails, that failure is not turned into the 500
        // below and the upgrader is never called.
        resourcesHelper.assertAdministrator();
        try {
            result = workflowUpgrader.upgradeWorkflows(_worflowMigrationBean);
        } catch (Exception e) {
            // The bean is passed as the argument for the {0} placeholder, so the log entry names
            // the request that failed, with the exception attached.
            log.error("Migration failed for {0}", e, new Object[]{_worflowMigrationBean});
            e.printStackTrace();
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).cacheControl(CacheControl.never()).build();
        }

        return Response.ok(result).cacheControl(CacheControl.never()).build();
    }
}
