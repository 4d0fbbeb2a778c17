/*
 * Serves the workflow editor's REST calls under workflows, each naming a workflow by a
 * workflowMode and workflowName query pair. The four GET endpoints resolve the workflow through
 * WorkflowEditorManager.getJiraWorkflow, take its descriptor, steps, global actions or common
 * actions, and have WorkflowEditorFactory turn them into beans returned as JSON. The POST
 * endpoints require an administrator and pass mode, name and transition id (plus a step id for
 * copying) to one WorkflowEditorManager operation, replying 200 with no data. Any exception inside
 * the try blocks becomes a bare 500, and every response built here is marked never to be cached.
 */
package fr.garbelia.myaawf.rest.workflow;

import com.garbelia.jira.upgrade.AbstractWorkflowUpgradeTask;
import com.atlassian.core.util.ClassLoaderUtils;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.rest.api.http.CacheControl;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.workflow.JiraWorkflow;
import com.atlassian.jira.workflow.WorkflowManager;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.opensymphony.workflow.loader.ActionDescriptor;
import com.opensymphony.workflow.loader.StepDescriptor;

import fr.garbelia.logger.Logger;
import fr.garbelia.myaawf.editor.WorkflowEditorFactory;
import fr.garbelia.myaawf.editor.WorkflowEditorManager;
import fr.garbelia.myaawf.editor.bean.ActionDescriptorBean;
import fr.garbelia.myaawf.editor.bean.StepDescriptorBean;
import fr.garbelia.myaawf.editor.bean.WorkflowDescriptorBean;
import fr.garbelia.myaawf.rest.AbstractResource;
import fr.garbelia.myaawf.rest.ResourcesHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * Anonymous access is allowed at the platform level, so each method runs its own check through
 * resourcesHelper before touching a workflow; the class-level Consumes and Produces fix JSON in
 * both directions.
 */
@Path("/workflows")
@AnonymousAllowed
@Consumes({MediaType.APPLICATION_JSON})
@Produces({MediaType.APPLICATION_JSON})
public class WorkflowManageResource extends AbstractResource
{
    private Logger log = Logger.getLogger(WorkflowManageResource.class);
    private JiraAuthenticationContext authContext;
    private WorkflowEditorManager workflowEditorManager;
    private WorkflowEditorFactory workflowEditorFactory;
    // Read only by getWorkflows to look workflows up by name; the endpoints go through
    // workflowEditorManager instead.
    private WorkflowManager workflowManager;

    @Inject
    public WorkflowManageResource(final JiraAuthenticationContext _authContext,
                                   final WorkflowManager _workflowManager,
                                   final WorkflowEditorManager _workflowEditorManager,
                                   final WorkflowEditorFactory _workflowEditorFactory,
                                   final ResourcesHelper _resourcesHelper) {
        // The helper goes to the superclass, and the methods reach it as the inherited
        // resourcesHelper field.
        super(_resourcesHelper);
        this.authContext = _authContext;
        this.workflowManager = _workflowManager;
        this.workflowEditorManager = _workflowEditorManager;
        this.workflowEditorFactory = _workflowEditorFactory;
    }

    // Loads each named class with ClassLoaderUtils, passing this class as the caller, and asks the
    // OSGi container for its component instance, cast to AbstractWorkflowUpgradeTask. The try
    // wraps the whole loop, so a ClassNotFoundException ends it at that name: for [A, B, C] with B
    // missing, only A's task is returned and the stack trace is printed. A class that is not an
    // AbstractWorkflowUpgradeTask fails the cast with a ClassCastException, which this method does
    // not catch.
    private Collection<AbstractWorkflowUpgradeTask> getWorkflowUpgradeTask(List<String> upgradeClassNames) {
        Collection<AbstractWorkflowUpgradeTask> workflowUpgradeTaskes = new ArrayList<AbstractWorkflowUpgradeTask>();
        AbstractWorkflowUpgradeTask wfut = null;

        try {
            Class clazz = null;
            for (String upgradeClassName : upgradeClassNames) {
                clazz = ClassLoaderUtils.loadClass(upgradeClassName, this.getClass());
                wfut = (AbstractWorkflowUpgradeTask)ComponentAccessor.getOSGiComponentInstanceOfType(clazz);
                workflowUpgradeTaskes.add(wfut);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return workflowUpgradeTaskes;
    }

    // Resolves the names in order through WorkflowManager. Names with no workflow are skipped
    // silently, and a name listed twice yields that workflow twice, so the result is never longer
    // than the input and an empty list gives an empty collection.
    private Collection<JiraWorkflow> getWorkflows(List<String> _workflowNames) {
        Collection<JiraWorkflow> workflows = new ArrayList<JiraWorkflow>();
        JiraWorkflow workflow = null;

        for (String workflowName : _workflowNames) {
            workflow = workflowManager.getWorkflow(workflowName);
            if (workflow != null) {
                workflows.add(workflow);
            }
        }

        return workflows;
    }

    // Returns the whole workflow descriptor as one WorkflowDescriptorBean. Unlike the other
    // endpoints it also checks the license; both checks sit outside the try, so a failure in them
    // is not turned into the 500 below but leaves through whatever the helper throws.
    @GET
    @Path("descriptor")
    public Response getDescriptor(@QueryParam("workflowMode") String workflowMode, @QueryParam("workflowName") String workflowName
            , @Context HttpServletRequest _request, @Context UriInfo _uriInfo) {
        WorkflowDescriptorBean bean = null;

        resourcesHelper.assertLicenseValid();
        resourcesHelper.assertUserLogin();


        try {
            JiraWorkflow jiraWorkflow = workflowEditorManager.getJiraWorkflow(workflowMode, workflowName);
            // If getJiraWorkflow returns null, the getDescriptor call throws a
            // NullPointerException, which the catch turns into a 500; the same holds in the other
            // read endpoints.
            bean = workflowEditorFactory.createWorkflowDescriptorBean(jiraWorkflow.getDescriptor(), true);

        } catch (Exception e) {
            e.printStackTrace();
            // The exception is only printed to standard error; the client gets a 500 with no body
            // and no message.
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).cacheControl(CacheControl.never()).build();
        }

        return Response.ok(bean).cacheControl(CacheControl.never()).build();
    }

    // Lists the workflow's global actions as ActionDescriptorBeans; only a logged-in user is
    // required, not a valid license.
    @GET
    @Path("globalActions")
    public Response getGlobalActions(@QueryParam("workflowMode") String workflowMode, @QueryParam("workflowName") String workflowName
            , @Context HttpServletRequest _request, @Context UriInfo _uriInfo) {
        List<ActionDescriptorBean> beans = null;

        resourcesHelper.assertUserLogin();

        try {
            JiraWorkflow jiraWorkflow = workflowEditorManager.getJiraWorkflow(workflowMode, workflowName);
            List<ActionDescriptor> globalActions = workflowEditorManager.getGlobalActions(jiraWorkflow);
            // The same workflow's descriptor goes along with the action list, and every factory
            // call in this class passes the boolean flag as true.
            beans = workflowEditorFactory.createActionDescriptorBeans(globalActions, jiraWorkflow.getDescriptor(), true);

        } catch (Exception e) {
            e.printStackTrace();
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).cacheControl(CacheControl.never()).build();
        }

        return Response.ok(beans).cacheControl(CacheControl.never()).build();
    }

    // Lists the workflow's steps the same way: resolve the workflow, fetch its steps from the
    // editor manager, and convert them together with the descriptor into StepDescriptorBeans.
    @GET
    @Path("steps")
    public Response getSteps(@QueryParam("workflowMode") String workflowMode, @QueryParam("workflowName") String workflowName
            , @Context HttpServletRequest _request, @Context UriInfo _uriInfo) {
         List<StepDescriptorBean> beans = null;


        resourcesHelper.assertUserLogin();

        try {
            JiraWorkflow jiraWorkflow = workflowEditorManager.getJiraWorkflow(workflowMode, workflowName);
            List<StepDescriptor> steps = workflowEditorManager.getSteps(jiraWorkflow);
            beans = workflowEditorFactory.createStepDescriptorBeans(steps, jiraWorkflow.getDescriptor(), true);

        } catch (Exception e) {
            e.printStackTrace();
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).cacheControl(CacheControl.never()).build();
        }

        return Response.ok(beans).cacheControl(CacheControl.never()).build();
    }

    // Same flow as getGlobalActions, but for the list returned by getCommonActions.
    @GET
    @Path("commonActions")
    public Response getCommonActions(@QueryParam("workflowMode") String workflowMode, @QueryParam("workflowName") String workflowName
            , @Context HttpServletRequest _request, @Context UriInfo _uriInfo) {
        List<ActionDescriptorBean> beans = null;

        resourcesHelper.assertUserLogin();

        try {
            JiraWorkflow jiraWorkflow = workflowEditorManager.getJiraWorkflow(workflowMode, workflowName);
            List<ActionDescriptor> commonActions = workflowEditorManager.getCommonActions(jiraWorkflow);
            beans = workflowEditorFactory.createActionDescriptorBeans(commonActions, jiraWorkflow.getDescriptor(), true);

        } catch (Exception e) {
            e.printStackTrace();
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).cacheControl(CacheControl.never()).build();
        }

        return Response.ok(beans).cacheControl(CacheControl.never()).build();
    }

    // Hands one transition id to doMoveTransitionAsCommon; only administrators may call it. The id
    // is a primitive int query parameter, so when it is absent JAX-RS passes 0 instead of failing,
    // and a non-numeric value is rejected by JAX-RS before the method runs.
    @POST
    @Path("moveAsCommon")
    public Response moveAsCommon(@QueryParam("workflowMode") String workflowMode, @QueryParam("workflowName") String workflowName
            , @QueryParam("workflowTransition") int transitionId
            , @Context HttpServletRequest _request, @Context UriInfo _uriInfo) {
        // Never assigned, so the success response below carries no entity; the same pattern
        // repeats in every POST endpoint of this class.
        List<ActionDescriptorBean> beans = null;

        resourcesHelper.assertAdministrator();

        try {
            // Mode, name and id are passed unchecked; whether the workflow and transition exist is
            // left to the editor manager, and any exception it throws becomes a 500.
            workflowEditorManager.doMoveTransitionAsCommon(workflowMode, workflowName, transitionId);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).cacheControl(CacheControl.never()).build();
        }

        return Response.ok(beans).cacheControl(CacheControl.never()).build();
    }

    // Counterpart of moveAsCommon that calls doMoveTransitionAsGlobal, with the same checks and
    // replies.
    @POST
    @Path("moveAsGlobal")
    public Response moveAsGlobal(@QueryParam("workflowMode") String workflowMode, @QueryParam("workflowName") String workflowName
            , @QueryParam("workflowTransition") int transitionId
            , @Context HttpServletRequest _request, @Context UriInfo _uriInfo) {
        List<ActionDescriptorBean> beans = null;

        resourcesHelper.assertAdministrator();

        try {
            workflowEditorManager.doMoveTransitionAsGlobal(workflowMode, workflowName, transitionId);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).cacheControl(CacheControl.never()).build();
        }

        return Response.ok(beans).cacheControl(CacheControl.never()).build();
    }

    // Hands a transition id and a step id to doCopyTransition; stepId, like transitionId, becomes
    // 0 when its query parameter is missing.
    @POST
    @Path("copyTransition")
    public Response copyTransition(@QueryParam("workflowMode") String workflowMode, @QueryParam("workflowName") String workflowName
            , @QueryParam("workflowTransition") int transitionId, @QueryParam("workflowStep") int stepId
            , @Context HttpServletRequest _request, @Context UriInfo _uriInfo) {
        List<ActionDescriptorBean> beans = null;

        resourcesHelper.assertAdministrator();

        try {
            workflowEditorManager.doCopyTransition(workflowMode, workflowName, transitionId, stepId);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).cacheControl(CacheControl.never()).build();
        }

        return Response.ok(beans).cacheControl(CacheControl.never()).build();
    }

    // Served at qualifyAsAutoByEngine although the Java method is named qualifyAsAuto, so clients
    // must use the path; it calls doQualifyTransitionAsAutoByEngine.
    @POST
    @Path("qualifyAsAutoByEngine")
    public Response qualifyAsAuto(@QueryParam("workflowMode") String workflowMode, @QueryParam("workflowName") String workflowName
            , @QueryParam("workflowTransition") int transitionId
            , @Context HttpServletRequest _request, @Context UriInfo _uriInfo) {
        List<ActionDescriptorBean> beans = null;

        resourcesHelper.assertAdministrator();

        try {
            workflowEditorManager.doQualifyTransitionAsAutoByEngine(workflowMode, workflowName, transitionId);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).cacheControl(CacheControl.never()).build();
        }

        return Response.ok(beans).cacheControl(CacheControl.never()).build();
    }

    // Counterpart of qualifyAsAutoByEngine, calling doUnqualifyTransitionAsAutoByEngine with the
    // same arguments and checks.
    @POST
    @Path("unqualifyAsAutoByEngine")
    public Response unqualifyAsAutoByEngine(@QueryParam("workflowMode") String workflowMode, @QueryParam("workflowName") String workflowName
            , @QueryParam("workflowTransition") int transitionId
            , @Context HttpServletRequest _request, @Context UriInfo _uriInfo) {
        List<ActionDescriptorBean> beans = null;

        resourcesHelper.assertAdministrator();
        try {
            workflowEditorManager.doUnqualifyTransitionAsAutoByEngine(workflowMode, workflowName, transitionId);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).cacheControl(CacheControl.never()).build();
        }

        return Response.ok(beans).cacheControl(CacheControl.never()).build();
    }

    // Calls doQualifyTransitionAsAutoByTiers; here the path and the method name match, unlike the
    // AutoByEngine pair.
    @POST
    @Path("qualifyAsAutoByTiers")
    public Response qualifyAsAutoByTiers(@QueryParam("workflowMode") String workflowMode, @QueryParam("workflowName") String workflowName
            , @QueryParam("workflowTransition") int transitionId
            , @Context HttpServletRequest _request, @Context UriInfo _uriInfo) {
        List<ActionDescriptorBean> beans = null;

        resourcesHelper.assertAdministrator();

        try {
            workflowEditorManager.doQualifyTransitionAsAutoByTiers(workflowMode, workflowName, transitionId);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).cacheControl(CacheControl.never()).build();
        }

        return Response.ok(beans).cacheControl(CacheControl.never()).build();
    }

    // The method is named unqualifyAsAuto but is mapped to unqualifyAsAutoByTiers, so the name
    // alone does not tell whether it targets the Engine or the Tiers variant; it calls
    // doUnqualifyTransitionAsAutoByTiers.
    @POST
    @Path("unqualifyAsAutoByTiers")
    public Response unqualifyAsAuto(@QueryParam("workflowMode") String workflowMode, @QueryParam("workflowName") String workflowName
            , @QueryParam("workflowTransition") int transitionId
            , @Context HttpServletRequest _request, @Context UriInfo _uriInfo) {
        List<ActionDescriptorBean> beans = null;

        resourcesHelper.assertAdministrator();

        try {
            workflowEditorManager.doUnqualifyTransitionAsAutoByTiers(workflowMode, workflowName, transitionId);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).cacheControl(CacheControl.never()).build();
        }

        return Response.ok(beans).cacheControl(CacheControl.never()).build();
    }

    // Calls doQualifyTransitionAsRecursive for one transition; administrator only, and a 200 with
    // no data on success.
    @POST
    @Path("qualifyAsRecursive")
    public Response qualifyAsRecursive(@QueryParam("workflowMode") String workflowMode, @QueryParam("workflowName") String workflowName
            , @QueryParam("workflowTransition") int transitionId
            , @Context HttpServletRequest _request, @Context UriInfo _uriInfo) {
        List<ActionDescriptorBean> beans = null;

        resourcesHelper.assertAdministrator();

        try {
            workflowEditorManager.doQualifyTransitionAsRecursive(workflowMode, workflowName, transitionId);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).cacheControl(CacheControl.never()).build();
        }

        return Response.ok(beans).cacheControl(CacheControl.never()).build();
    }

    // Counterpart of qualifyAsRecursive, calling doUnqualifyTransitionAsRecursive.
    @POST
    @Path("unqualifyAsRecursive")
    public Response unqualifyAsRecursive(@QueryParam("workflowMode") String workflowMode, @QueryParam("workflowName") String workflowName
            , @QueryParam("workflowTransition") int transitionId
            , @Context HttpServletRequest _request, @Context UriInfo _uriInfo) {
        List<ActionDescriptorBean> beans = null;

        resourcesHelper.assertAdministrator();

        try {
            workflowEditorManager.doUnqualifyTransitionAsRecursive(workflowMode, workflowName, transitionId);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).cacheControl(CacheControl.never()).build();
        }

        return Response.ok(beans).cacheControl(CacheControl.never()).build();
    }

    // Calls doSetupValidationMeta for one transition. Like the other write endpoints it returns no
    // data, so a client must call the GET endpoints again to read the workflow's new state.
    @POST
    @Path("setupValidationMeta")
    public Response setupValidationMeta(@QueryParam("workflowMode") String workflowMode, @QueryParam("workflowName") String workflowName
            , @QueryParam("workflowTransition") int transitionId
            , @Context HttpServletRequest _request, @Context UriInfo _uriInfo) {
        List<ActionDescriptorBean> beans = null;

        resourcesHelper.assertAdministrator();

        try {
            workflowEditorManager.doSetupValidationMeta(workflowMode, workflowName, transitionId);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).cacheControl(CacheControl.never()).build();
        }

        return Response.ok(beans).cacheControl(CacheControl.never()).build();
    }
}
