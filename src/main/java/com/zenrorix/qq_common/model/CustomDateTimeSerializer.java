/*
 * Writes a Joda DateTime as its epoch-millisecond number. The time zone is dropped, so reading the
 * value back with CustomDateTimeDeserializer keeps the instant but not the zone.
 */
package com.zenrorix.qq_common.model;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;
import org.joda.time.DateTime;

public class CustomDateTimeSerializer extends JsonSerializer<DateTime> {

	@Override
	public void serialize(DateTime value, JsonGenerator jsonGen,
			SerializerProvider sp) throws IOException, JsonProcessingException {

		jsonGen.writeNumber(value.getMillis());

	}

}
