package fr.garbelia.myaawf.json;

import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jettison.json.JSONException;

/**
 * Base class for components that can be serialized to JSON, null properties being left out.
 */
public class JSONable
{

	/**
	 * Serializes the runtime class with a new mapper on each call, leaving out null properties; a
	 * mapping failure is printed and rethrown as a JSONException.
	 */
	public String toJson() throws JSONException
	{
		ObjectMapper mapper = new ObjectMapper();
		mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
		String toString = "";
		try
		{
			toString = mapper.writeValueAsString(this);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new JSONException(e);
		}
		return toString;
	}

	/**
	 * Serializes this object, ignoring serialization errors.
	 * 
	 * @return the JSONStructure or empty string if error.
	 */
	public String toJsonIgnore()
	{
		String toJsonIgnore = "";
		try
		{
			toJsonIgnore = toJson();
		}
		catch (JSONException e)
		{
			// The stack trace is printed here as well as in toJson, and the empty string stands
			// for any failure.
			e.printStackTrace();
		}
		return toJsonIgnore;
	}
}
