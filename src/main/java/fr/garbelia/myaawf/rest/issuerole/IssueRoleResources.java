/*
 * Returns a fixed list of four issue-related user roles, voter, watcher, reporter and assignee,
 * each with a name and an English description. The list goes to logged-in callers as JSON with
 * caching turned off. A private helper builds the list from constants in the code on every
 * request, not from stored data.
 */
package fr.garbelia.myaawf.rest.issuerole;

import com.atlassian.jira.rest.v1.util.CacheControl;
import com.atlassian.jira.security.roles.ProjectRoleManager;

import fr.garbelia.myaawf.rest.AbstractResource;
import fr.garbelia.myaawf.rest.ResourcesHelper;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/issueRoles")
@Produces( { MediaType.APPLICATION_JSON })
public class IssueRoleResources extends AbstractResource {

	protected final ProjectRoleManager projectRoleManager;
		
	@Inject	
	public IssueRoleResources(
		ProjectRoleManager _projectRoleManager,
		ResourcesHelper _resourcesHelper) {
		super(_resourcesHelper);
		projectRoleManager = _projectRoleManager;

	}
    
    @POST
    @Path("all")
    public Response getAllIssueRoles(@Context HttpServletRequest _request) {
		// An anonymous request ends here with a 401.
		resourcesHelper.assertUserLogin();
		
		final List<IssueRoleBean> issueRoles = getAllIssueRoleBeans();
		return Response.ok(issueRoles).cacheControl(CacheControl.NO_CACHE).build();    	        	
    }
    
    private List<IssueRoleBean> getAllIssueRoleBeans() {
		// One builder is reused for all four entries, and each entry sets both its name and its
		// description before build.
		final IssueRoleBean.Builder builder = IssueRoleBean.Builder.newBuilder();    	

		// The order of the adds is the order of the JSON array.
		final List<IssueRoleBean> issueRoles = new ArrayList<IssueRoleBean>();		
    	issueRoles.add(builder.name("voter").description("Users having vote for the issue.").build());
    	issueRoles.add(builder.name("watcher").description("Users having subscribed to issue.").build());
    	issueRoles.add(builder.name("reporter").description("User having reported the issue.").build());
    	issueRoles.add(builder.name("assignee").description("User assigned to the issue.").build());
    	
    	return issueRoles;
    }
}
