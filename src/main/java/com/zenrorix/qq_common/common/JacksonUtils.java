/*
 * Holds one ObjectMapper set up in the static initializer and wraps it in helpers that write
 * objects as JSON strings and read JSON strings back into objects. Writing can be plain, limited
 * to a view class, or filtered by a FilterProvider. Any failure is rethrown as
 * IllegalArgumentException that carries the object or string involved.
 */
package com.zenrorix.qq_common.common;

import com.zenrorix.qq_common.model.CustomDateTimeDeserializer;
import com.zenrorix.qq_common.model.CustomDateTimeSerializer;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.Version;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.MappingJsonFactory;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.module.SimpleModule;
import org.codehaus.jackson.map.ser.FilterProvider;
import org.codehaus.jackson.type.TypeReference;
import org.joda.time.DateTime;

public class JacksonUtils {
	/**
	 * Assigned only in the static block, so it is fully configured before any helper can run.
	 */
	private static ObjectMapper objectMapper;
	static {

		MappingJsonFactory mappingJacksonFactory = new MappingJsonFactory();
		// Parsed field names are neither interned nor cached for reuse.
		mappingJacksonFactory.configure(
				JsonParser.Feature.INTERN_FIELD_NAMES, false);
		mappingJacksonFactory.configure(
				JsonParser.Feature.CANONICALIZE_FIELD_NAMES, false);

		objectMapper = new ObjectMapper(mappingJacksonFactory);
		objectMapper.configure(JsonParser.Feature.CANONICALIZE_FIELD_NAMES,
				false);
		objectMapper.configure(JsonParser.Feature.INTERN_FIELD_NAMES, false);
		// Enums are written and read by toString. DeliveryState and ItemType keep the default
		// toString, so SCAN is written as "SCAN", not as its code 50.
		objectMapper.configure(
				SerializationConfig.Feature.WRITE_ENUMS_USING_TO_STRING, true);
		// JSON keys with no matching property are skipped instead of failing the read.
		objectMapper.configure(
				DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
				false);
		objectMapper.configure(
				DeserializationConfig.Feature.READ_ENUMS_USING_TO_STRING, true);

		// Maps Joda DateTime to and from epoch-millisecond numbers, using the two custom classes.
		SimpleModule simpleModule = new SimpleModule("dateTimeModule",
				new Version(0, 0, 0, null));
		simpleModule.addSerializer(DateTime.class,
				new CustomDateTimeSerializer());
		simpleModule.addDeserializer(DateTime.class,
				new CustomDateTimeDeserializer());
		objectMapper.registerModule(simpleModule);

	}

	public static String toJsonString(Object obj) {
		try {
			return objectMapper.writeValueAsString(obj);
		} catch (Exception e) {
			throw new IllegalArgumentException("wrong obejct: " + obj, e);
		}

	}

	public static String toJsonString(Object obj, Class<?> view) {
		try {
			// Properties tagged with @JsonView for other views are left out of the output.
			return objectMapper.writerWithView(view).writeValueAsString(obj);
		} catch (Exception e) {
			throw new IllegalArgumentException("wrong obejct: " + obj, e);
		}
	}

	public static String toJsonString(Object obj, FilterProvider filters) {
		try {
			return objectMapper.writer(filters).writeValueAsString(obj);
		} catch (Exception e) {
			throw new IllegalArgumentException("wrong obejct: " + obj, e);
		}
	}

	public static <T> T toObject(String jsonString, Class<T> clazz) {
		try {
			// Null or empty input gives null instead of an exception.
			if (StringUtils.isEmpty(jsonString)) {
				return null;
			}

			return objectMapper.readValue(jsonString, clazz);

		} catch (Exception e) {
			throw new IllegalArgumentException("wrong json string: "
					+ jsonString, e);
		}
	}

	/**
	 * TypeReference example:
	 * 
	 * TypeReference<List<Map<String, Pet>>> typeRef = new
	 * TypeReference<List<Map<String, Pet>>>() {}; List<Map<String, Pet>> map =
	 * mapper.readValue(myString, new TypeReference<List<Map<String, Pet>>>()
	 * {});
	 * 
	 */
	public static <T> T toObject(String jsonString, TypeReference<T> valueType) {
		try {
			// Unlike the Class variant, there is no empty check here, so null or empty input goes
			// straight to readValue.
			return objectMapper.readValue(jsonString, valueType);
		} catch (Exception e) {
			throw new IllegalArgumentException("wrong json string: "
					+ jsonString, e);
		}
	}

}
