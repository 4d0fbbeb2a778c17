/*
 * Exposes meta-attribute data and translated labels to the client through POST endpoints, all of
 * which answer JSON with caching turned off. Three endpoints pass MetaAttributeManager results
 * straight through: the attributes for workflow actions, the attributes for steps, and the value
 * editor chosen by the valueEditorKey form field. The i18n endpoint is limited to logged-in users.
 * It turns each request parameter except _keyPrefix into a JSON entry whose value is the
 * translation of the prefix plus the parameter name, or the parameter's own first value when that
 * key has no translation.
 */
package fr.garbelia.myaawf.rest.metaattributes;

import com.atlassian.jira.rest.v1.util.CacheControl;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.json.JSONException;
import com.atlassian.jira.util.json.JSONObject;

import fr.garbelia.myaawf.metaattributes.MetaAttributeManager;
import fr.garbelia.myaawf.rest.AbstractResource;
import fr.garbelia.myaawf.rest.ResourcesHelper;

import java.util.Iterator;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/metaattributes")
@Produces( { MediaType.APPLICATION_JSON })
public class MetaAttributesResources extends AbstractResource {
	
	// Name of the request parameter whose value is put in front of every other parameter name to
	// form a message key; this parameter is itself left out of the output.
	protected static final String I18N_PREFIX = "_keyPrefix";
	protected static final String VALUE_EDITOR_KEY = "valueEditorKey";
	
	private final JiraAuthenticationContext authContext;
    private final MetaAttributeManager metaAttributeManager;

    // Built once in the constructor for the user the authentication context returned at that
    // moment, then used by getI18n for every lookup.
    private final I18nHelper i18nHelper;
		
	@Inject	
	public MetaAttributesResources(
		JiraAuthenticationContext _authContext,
		I18nHelper.BeanFactory i18nBeanFactory,
		MetaAttributeManager _metaAttributeManager,
		ResourcesHelper _resourcesHelper) {
		super(_resourcesHelper);
		
		authContext = _authContext;
		metaAttributeManager = _metaAttributeManager;
		
        i18nHelper = i18nBeanFactory.getInstance(authContext.getUser());         
	}

    @POST
    @Path("byAction")
    public Response getMetaAttributesByAction(@Context HttpServletRequest _request) {
		return Response.ok(metaAttributeManager.getActionMetaAttributes()).
			cacheControl(CacheControl.NO_CACHE).build();        	
	}
		
    @POST
    @Path("byStep")
    public Response getMetaAttributesByStep(@Context HttpServletRequest _request) {
		return Response.ok(metaAttributeManager.getStepMetaAttributes()).
			cacheControl(CacheControl.NO_CACHE).build();        	
	}    
    
    @POST
    @Path("valueEditor")
    public Response getMetaAttributeValueEditor(@Context HttpServletRequest _request,
		@FormParam(VALUE_EDITOR_KEY) final String _valueEditorKey) {
		return Response.ok(metaAttributeManager.getMetaAttributeValueEditor(_valueEditorKey)).
			cacheControl(CacheControl.NO_CACHE).build();    	
    }

    @POST
    @Path("i18n")
    public Response getI18n(@Context HttpServletRequest _request) {						
		resourcesHelper.assertUserLogin();        
	
    	// Keeps this initial value if building the JSON throws, in which case the stack trace is
    	// printed first.
    	String json = "";
    	try {
    		JSONObject jsonObject = new JSONObject();
    		final Map<String, String[]> requestParams = _request.getParameterMap();
        	
        	final String i18nKeyPrefix = getStringParam(requestParams, I18N_PREFIX);
        	
        	final Iterator<Map.Entry<String, String[]>> iterator = requestParams.entrySet().iterator();
        	while (iterator.hasNext()) {
        		final Map.Entry<String, String[]> entry = iterator.next();
        		final String key = entry.getKey();
        		if (!I18N_PREFIX.equals(key)) {
        			// Example: with _keyPrefix=wf.label. and title=Title the key is
        			// wf.label.title; if that key has no translation the entry is title: Title,
        			// otherwise title maps to the translated text.
        			final String i18nKey = i18nKeyPrefix + entry.getKey();
        			final String value = i18nHelper.getText(i18nKey);
        			// An untranslated key comes back unchanged: fall back to the value sent in the request
        			if (i18nKey.equals(value)) {
        				// Only the first value of a repeated parameter is used.
        				final String defaultValue = entry.getValue()[0];
        				jsonObject.put(key, defaultValue);
        			} else {
        				jsonObject.put(key, value);
        			}
        		}
        	}
        	
        	json = jsonObject.toString();
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	
		return Response.ok(json)
			.cacheControl(CacheControl.NO_CACHE).build();
    }    
    
    @SuppressWarnings("rawtypes")
	private String getStringParam(Map _requestParams, String _paramKey) {
    	String value = null;
    	if (_requestParams.containsKey(_paramKey)) {
    		String[] arrayOfValues = (String[])_requestParams.get(_paramKey);
    		value = arrayOfValues[0];
    	}
    	return value;
    }
}
