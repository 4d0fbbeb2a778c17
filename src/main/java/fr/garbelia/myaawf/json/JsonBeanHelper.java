package fr.garbelia.myaawf.json;

import fr.garbelia.myaawf.json.exception.MapperException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Parses JSON text into beans and builds configured Jackson mappers, logging each input at debug
 * level.
 */
public class JsonBeanHelper
{
	// Single shared instance, created on first call to getInstance.
	private static JsonBeanHelper instance;

	// Default logger, replaced by the one given to the constructor when not null.
	private Logger log = Logger.getLogger(JsonBeanHelper.class);

	protected JsonBeanHelper(Logger _log)
	{
		if (_log != null)
		{
			log = _log;
		}
	}

	/**
	 * Only the logger given on the first call is kept; later loggers are ignored because the
	 * instance already exists.
	 */
	public static JsonBeanHelper getInstance(Logger _log)
	{
		if (instance == null)
		{
			instance = new JsonBeanHelper(_log);
		}
		return instance;
	}

	/**
	 * Inner class, so it needs an enclosing helper and is normally obtained through getBuilder;
	 * each setter changes the same mapper and returns the builder for chaining.
	 */
	public class ObjectMapperBuilder
	{
		private ObjectMapper objectMapper;

		public ObjectMapperBuilder()
		{
			objectMapper = new ObjectMapper();
		}

		public ObjectMapperBuilder usingSimpleDateFormat(SimpleDateFormat _simpleDateFormat)
		{
			objectMapper.setDateFormat(_simpleDateFormat);
			return this;
		}

		public ObjectMapperBuilder withOnlyNonNull()
		{
			objectMapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
			return this;
		}

		public ObjectMapperBuilder withIndentOutput()
		{
			objectMapper.enable(SerializationConfig.Feature.INDENT_OUTPUT);
			return this;
		}

		/**
		 * Returns the mapper itself, so changes made after this call also affect mappers already
		 * handed out.
		 */
		public ObjectMapper get()
		{
			return objectMapper;
		}
	}

	public ObjectMapperBuilder getBuilder()
	{
		return new ObjectMapperBuilder();
	}

	/**
	 * This method converts a JSON data to a POJO.
	 * @param <R> the generic type
	 * @param _clazz the wanted bean class
	 * @param _data the Json formated data
	 * @return the java bean from the json data
	 * @throws MapperException : on parsing Exception
	 */
	public <R> R getBean(final Class<R> _clazz, final String _data) throws MapperException
	{
		// The whole input is concatenated into the message before the debug check, so large
		// payloads cost time even when debug is off.
		log.debug("getBean [" + _clazz.getName() + "] - Parsing Data [" + _data + "]");
		ObjectMapper mapper = new ObjectMapper();
		R bean = null;
		try
		{
			// Parse failures of any IOException kind are printed and wrapped, so callers see only
			// MapperException.
			bean = mapper.readValue(_data, _clazz);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new MapperException(e);
		}
		return bean;
	}

	/**
	 * This method converts JSON data to a list of beans.
	 * @param <R> the generic type
	 * @param _clazz the wanted bean class
	 * @param _data the Json formated data
	 * @return a list of java bean
	 * @throws MapperException : on parsing Exception
	 */
	public <R> List<R> getBeanList(final Class<R> _clazz, final String _data) throws MapperException
	{
		log.debug("getBeanList [" + _clazz.getName() + "] - Parsing Data [" + _data + "]");
		ObjectMapper mapper = new ObjectMapper();
		List<R> beanList = null;
		try
		{
			// The element type is built from _clazz, so the list holds instances of that class.
			beanList = mapper.readValue(_data, mapper.getTypeFactory().constructCollectionType(List.class, _clazz));
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new MapperException(e);
		}

		return beanList;
	}

	/**
	 * 
	 * @param <V> the generic type
	 * @param _valueClazz the value clazz,
	 * @param _data the json data
	 * @return a map of value clazz instances
	 * @throws MapperException : on parsing Exception
	 */
	public <V> Map<String, V> getBeanMap(final Class<V> _valueClazz, final String _data) throws MapperException
	{
		log.debug("getBeanMap [" + _valueClazz.getName() + "] - Parsing Data [" + _data + "]");
		ObjectMapper mapper = new ObjectMapper();
		Map<String, V> beanMap = null;
		try
		{
			beanMap = mapper.readValue(_data, mapper.getTypeFactory().constructMapType(Map.class, String.class, _valueClazz));
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new MapperException(e);
		}

		return beanMap;
	}
	
	public <V> HashMap<String, HashMap<String, V>> getBeanHashMapOfHashMap(final Class<V> _valueClazz, final String _data) throws MapperException
	{
		log.debug("getBeanMap [" + _valueClazz.getName() + "] - Parsing Data [" + _data + "]");
		ObjectMapper mapper = new ObjectMapper();
		HashMap<String, HashMap<String, V>> beanMap = null;
		try
		{
			beanMap = mapper.readValue(_data, mapper.getTypeFactory().constructMapType(HashMap.class,
					mapper.getTypeFactory().constructType(String.class), mapper.getTypeFactory().constructMapType(HashMap.class, String.class, _valueClazz)));
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new MapperException(e);
		}

		return beanMap;
	}
	
	public <K,V> Map<K,List<V>> getBeanMapOfList(final Class<K> clazzKey, final Class<V> clazzValue, final String _data) throws MapperException
	{
		log.debug("getBeanMapOfList [" + clazzKey.getName() + "," + clazzValue.getName() + "] - Parsing Data [" + _data + "]");
		ObjectMapper mapper = new ObjectMapper();
		HashMap<K,List<V>> beanMap = null;
		try
		{
			beanMap = mapper.readValue(_data, mapper.getTypeFactory().constructMapType(HashMap.class,
					mapper.getTypeFactory().constructType(clazzKey), mapper.getTypeFactory().constructCollectionType(List.class, clazzValue)));
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new MapperException(e);
		}

		return beanMap;
	}	

	/**
	 * Returns null, not an empty string, when serialization fails; the error is printed only.
	 */
	public String toJson(List<String> _stringList)
	{
		String jsonString = null;
		ObjectMapper mapper = new ObjectMapper();
		mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);

		try
		{
			jsonString = mapper.writeValueAsString(_stringList);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return jsonString;
	}

	/**
	 * Same rule as the list overload: null entries inside the lists are still written, since
	 * NON_NULL applies to bean properties and map values, not list elements.
	 */
	public String toJson(Map<String, List<Object>> _map)
	{
		String jsonString = null;
		ObjectMapper mapper = new ObjectMapper();
		mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
		try
		{
			jsonString = mapper.writeValueAsString(_map);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return jsonString;
	}
}
