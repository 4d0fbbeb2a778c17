/*
 * Checked exception for JSON mapping failures that can carry a Jira ErrorCollection of general
 * messages and keyed errors besides the usual message and cause. JsonBeanHelper wraps the mapper's
 * IOException in it through the cause constructor. The collection comes from a constructor or the
 * chaining setter, is created empty on first read when absent, and toString lists its contents
 * after the standard exception text.
 */
package fr.garbelia.myaawf.json.exception;

import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;

import java.util.Map;

public class MapperException extends Exception
{
	private static final long serialVersionUID = 1L;

    /**
     * Stays null unless a constructor or setErrorCollection sets it, or getErrorCollection creates
     * it.
     */
    private ErrorCollection errorCollection;
	public MapperException()
	{
		super();
	}

	public MapperException(String _message, Throwable _cause, boolean _enableSuppression, boolean _writableStackTrace)
	{
		super(_message, _cause, _enableSuppression, _writableStackTrace);
	}

	public MapperException(String _message, Throwable _cause)
	{
		super(_message, _cause);
	}

	public MapperException(String _message)
	{
		super(_message);
	}

    public MapperException(String _message, ErrorCollection _errorCollection)
    {
        super(_message);
        errorCollection = _errorCollection;
    }

	public MapperException(Throwable _cause)
	{
		super(_cause);
	}
	
	/**
	 * Returns this, so it can be chained onto a new or throw expression.
	 */
	public MapperException setErrorCollection(final ErrorCollection _errorCollection )
	{
		this.errorCollection = _errorCollection;
		return this;
	}
	
	public ErrorCollection getErrorCollection()
	{
		// Creating the empty collection on first read means callers never get null, and later
		// reads return the same instance.
		if (errorCollection == null)
		{
			errorCollection = new SimpleErrorCollection();
		}
		return errorCollection;	
	}

    public String toString()
    {
        StringBuffer msg = new StringBuffer();
        msg.append(super.toString()).append("\n");
        // Reads the field rather than the getter, so toString never creates a collection. For
        // message "x", error message "bad" and error "name" -> "empty", the result is the class
        // name, ": x", then "bad" and "name:empty", each on its own line.
        if (errorCollection != null)
        {
            if (errorCollection.getErrorMessages() != null)
            {
                for (String message : errorCollection.getErrorMessages())
                {
                    msg.append(message).append("\n");
                }
            }
            if (errorCollection.getErrors() != null)
            {
                for (Map.Entry<String,String> error : errorCollection.getErrors().entrySet())
                {
                    msg.append(error.getKey()).append(":").append(error.getValue()).append("\n");
                }
            }
        }
        return msg.toString();
    }
}
