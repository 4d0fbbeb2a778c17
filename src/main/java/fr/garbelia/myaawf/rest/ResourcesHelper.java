/*
 * Guard methods that REST resources call before doing any work: each one either returns normally,
 * returning the checked user or project where it has one, or throws a WebApplicationException
 * subclass whose prebuilt response ends the request. Login, license and administrator failures
 * become 401 responses through NotAuthorisedWebException, while an unknown project key becomes a
 * 400 through RESTException. Each error message is looked up in the authentication context's
 * I18nHelper, with the plugin key, project key, or user key and display name passed as message
 * arguments. Both administrator checks call assertUserLogin first, so the login check always runs
 * before the permission check.
 */
package fr.garbelia.myaawf.rest;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.rest.api.util.ErrorCollection;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;

import fr.garbelia.jira.apm.api.product.Product;
import fr.garbelia.jira.permission.PluginPermissionManager;
import fr.garbelia.myaawf.product.ProductImpl;
import fr.garbelia.myaawf.rest.exception.NotAuthorisedWebException;
import fr.garbelia.myaawf.rest.exception.RESTException;

import javax.ws.rs.core.Response;

public class ResourcesHelper {

	private final ProjectManager projectManager;
	private final JiraAuthenticationContext authContext;
	private final PluginPermissionManager pluginPermissionManager;
	
	/**
	 * Taken once at construction from the ProductImpl singleton; only its license state and plugin
	 * key are read here.
	 */
	private final Product product;
	
	public ResourcesHelper(JiraAuthenticationContext _authContext, 
		ProjectManager _projectManager,
		PluginPermissionManager _pluginPermissionManager) {
		authContext = _authContext;
		projectManager = _projectManager;
		pluginPermissionManager = _pluginPermissionManager;		
		
		product = ProductImpl.getInstance();
	}
	
	/**
	 * Fetched from the authentication context on every call rather than kept in a field.
	 */
	public I18nHelper getI18nBean() {
		return authContext.getI18nHelper();
	}
	
	public void assertLicenseValid() {
		if (!product.isLicenseValid()) {
			final ErrorCollection errors = ErrorCollection.of(new String[]{ 
				getI18nBean().getText("alk.msg.error.product.without.valid.license", 
					product.getPluginKey()) 
			});
			throw new NotAuthorisedWebException(errors);			
		}		
	}
	
	public ApplicationUser assertUserLogin() {
		final ApplicationUser user = authContext.getUser();
		if (user == null) {
			final ErrorCollection errors = ErrorCollection.of(new String[]{ 
				getI18nBean().getText("alk.msg.error.login.required") 
			});
			throw new NotAuthorisedWebException(errors);			
		}
		return user;
	}
	
	/**
	 * Example: an unknown key such as ABC ends the request with a 400 whose message is given ABC
	 * as its argument.
	 */
	public Project assertProject(final String _projectKey) {
		final Project project = projectManager.getProjectObjByKey(_projectKey);
		if (project == null) {
			final ErrorCollection errors = ErrorCollection.of(new String[]{ 
				getI18nBean().getText("alk.msg.error.project.not.exists", 
					_projectKey) 
			});
			throw new RESTException(Response.Status.BAD_REQUEST, errors);			
		}
		return project;
	}
	
	public void assertAdministrator() {
		// Runs the login check first, so an anonymous caller gets the login-required 401 and a
		// null user never reaches the permission manager.
		final ApplicationUser loggedApplicationUser = assertUserLogin();	
		final boolean isAdministrator = pluginPermissionManager.isAdministrator(loggedApplicationUser);
		if (!isAdministrator) {
			final ErrorCollection errors = ErrorCollection.of(
				new String[]{ getI18nBean().getText("alk.msg.error.administrator.required", 
						loggedApplicationUser.getKey(), loggedApplicationUser.getDisplayName())
			});
			throw new NotAuthorisedWebException(errors);						
		}
	}

	public void assertSystemAdministrator() {
		final ApplicationUser loggedApplicationUser = assertUserLogin();	
		// Same order as assertAdministrator, but it asks the permission manager for system
		// administrator rights and uses its own message key.
		final boolean isSystemAdministrator = pluginPermissionManager.isSystemAdministrator(loggedApplicationUser);
		if (!isSystemAdministrator) {
			final ErrorCollection errors = ErrorCollection.of(
				new String[]{ getI18nBean().getText("alk.msg.error.sysadministrator.required", 
						loggedApplicationUser.getKey(), loggedApplicationUser.getDisplayName())
			});
			throw new NotAuthorisedWebException(errors);						
		}
	}	
	
}
