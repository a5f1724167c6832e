/*
 * Reads a Joda DateTime from a JSON number of epoch milliseconds, the reverse of
 * CustomDateTimeSerializer. For example, 0 becomes the 1970 epoch instant in the default time
 * zone.
 */
package com.zenrorix.qq_common.model;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.joda.time.DateTime;

public class CustomDateTimeDeserializer extends JsonDeserializer<DateTime> {

	@Override
	public DateTime deserialize(JsonParser parser,
			DeserializationContext deserializerContet) throws IOException,
			JsonProcessingException {
		return new DateTime(parser.getLongValue());

	}

}
