/*
 * Wraps a ready-built 401 response in a WebApplicationException, so JAX-RS sends that response as
 * soon as the exception is thrown; the error collection becomes the body and caching is turned
 * off.
 */
package fr.garbelia.myaawf.rest.exception;

import com.atlassian.jira.rest.api.http.CacheControl;
import com.atlassian.jira.rest.api.util.ErrorCollection;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

/**
 * Answers with an HTTP 401 (unauthorized) response carrying the given errors.
 *
 */
public class NotAuthorisedWebException extends WebApplicationException
{
	private static final long serialVersionUID = 1L;
	
    public NotAuthorisedWebException()
    {
        // The no-argument form sends an empty error collection.
        this(ErrorCollection.of(new String[0]));
    }

    public NotAuthorisedWebException(ErrorCollection errors)
    {
        super(createResponse(errors));
    }

    private static Response createResponse(ErrorCollection errors)
    {
        return Response.status(Response.Status.UNAUTHORIZED).entity(errors)
            .cacheControl(CacheControl.never()).build();
    }
}
