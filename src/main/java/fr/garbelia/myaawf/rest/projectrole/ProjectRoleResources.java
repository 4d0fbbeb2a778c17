/*
 * Exposes the platform's project roles as a REST list. A POST to projectRoles/all checks that a
 * user is logged in, turns each role into a ProjectRoleBean and returns the list as JSON marked
 * not to be cached.
 */
package fr.garbelia.myaawf.rest.projectrole;

import com.atlassian.jira.rest.v1.util.CacheControl;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.google.common.base.Function;
import com.google.common.collect.Lists;

import fr.garbelia.myaawf.rest.AbstractResource;
import fr.garbelia.myaawf.rest.ResourcesHelper;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/projectRoles")
@Produces({MediaType.APPLICATION_JSON})
public class ProjectRoleResources extends AbstractResource
{
    protected final ProjectRoleManager projectRoleManager;

    @Inject
    public ProjectRoleResources(ProjectRoleManager _projectRoleManager, ResourcesHelper _resourcesHelper)
    {
        super(_resourcesHelper);
        this.projectRoleManager = _projectRoleManager;
    }

    @POST
    @Path("all")
    public Response getAllProjectRoles(@Context HttpServletRequest _request)
    {
        resourcesHelper.assertUserLogin();

        // The roles are first copied into an ArrayList snapshot. Guava's Lists.transform then
        // returns a lazy view, so ToProjectRoleBean runs on each element access, when the response
        // entity is read rather than here.
        List<ProjectRoleBean> projectRoles = Lists.transform(new ArrayList<ProjectRole>(projectRoleManager.getProjectRoles()), new ToProjectRoleBean());
        return Response.ok(projectRoles).cacheControl(CacheControl.NO_CACHE).build();
    }

    class ToProjectRoleBean implements Function<ProjectRole, ProjectRoleBean>
    {
        @Override
        public ProjectRoleBean apply(@Nullable ProjectRole projectRole)
        {
            ProjectRoleBean.Builder builder = ProjectRoleBean.Builder.newBuilder();
            // Only name, description and id are copied; self is never set, so it is null in every
            // bean produced here.
            return builder.name(projectRole.getName()).description(projectRole.getDescription()).id(projectRole.getId()).build();
        }
    }

}
