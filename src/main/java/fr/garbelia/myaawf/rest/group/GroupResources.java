/*
 * Lists the names of all groups, as a JSON array of GroupBean with caching turned off, to any
 * logged-in caller.
 */
package fr.garbelia.myaawf.rest.group;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.rest.v1.util.CacheControl;
import com.atlassian.jira.security.groups.GroupManager;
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

@Path("/groups")
@Produces( { MediaType.APPLICATION_JSON })
public class GroupResources extends AbstractResource {

	private final GroupManager groupManager; 
		
	@Inject	
	public GroupResources(
		GroupManager _groupManager,
		ResourcesHelper _resourcesHelper) {
		super(_resourcesHelper);
		groupManager = _groupManager;
	}

	@POST
    @Path("all")
    public Response getGroups(@Context HttpServletRequest _request) {						
		// An anonymous caller is stopped here with a 401 before any group is read.
		resourcesHelper.assertUserLogin();
		
		// The groups are copied into an ArrayList because Lists.transform needs a List; the result
		// is a lazy view, so ToGroupBean runs as the response is serialised.
		final List<GroupBean> groups = Lists.transform(new ArrayList<Group>(groupManager.getAllGroups()), 
			new ToGroupBean()
		);
		return Response.ok(groups).cacheControl(CacheControl.NO_CACHE).build();		
	}	
	
	// Guava function that keeps only the group's name.
	class ToGroupBean implements Function<Group, GroupBean> {
	    @Override
	    public GroupBean apply(@Nullable Group group) {
	        return new GroupBean(group.getName());
	    }
	}	
}
