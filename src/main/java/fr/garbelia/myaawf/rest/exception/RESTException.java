/*
 * Throws REST error responses as WebApplicationException, with an ErrorCollection as the body and
 * caching turned off. The status is either given by the caller or read from the collection,
 * falling back to 400 when the collection carries none.
 */
package fr.garbelia.myaawf.rest.exception;

import com.atlassian.jira.rest.api.http.CacheControl;
import com.atlassian.jira.rest.api.util.ErrorCollection;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

/**
 * Exception to return for JIRA REST errors.
 *
 */
public class RESTException extends WebApplicationException
{
	private static final long serialVersionUID = 1L;
	
    private static final Response.Status DEFAULT_STATUS = Response.Status.BAD_REQUEST;

    public RESTException()
    {
        this(DEFAULT_STATUS, ErrorCollection.of(new String[0]));
    }

    public RESTException(final ErrorCollection errors)
    {
        super(createResponse(errors));
    }

    public RESTException(final Response.Status status, final String... errorMessages)
    {
        this(status, ErrorCollection.of(errorMessages));
    }

    public RESTException(final Response.Status status, final ErrorCollection errors)
    {
        super(createResponse(status.getStatusCode(), errors));
    }

    public RESTException(final Response.Status status, final Throwable cause)
    {
        // This form hands the cause and status to the parent instead, so no error collection body
        // and no no-cache header are attached.
        super(cause, status);
    }

    private static Response createResponse(final ErrorCollection errors)
    {
        // A collection without a status gives 400; one that carries 404 keeps 404.
        final int statusCode = errors.getStatus() == null ? DEFAULT_STATUS.getStatusCode() : errors.getStatus().intValue();
        return createResponse(statusCode, errors);
    }

    private static Response createResponse(int status, final ErrorCollection errors)
    {
        return Response
                .status(status)
                .entity(errors)
                .cacheControl(CacheControl.never())
                .build();
    }
}
