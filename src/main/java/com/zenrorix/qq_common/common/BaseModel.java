/*
 * Serializable base for the model classes: toString lists every field by reflection in
 * short-prefix style, and the JSON methods pass the instance to the shared JacksonUtils mapper,
 * optionally limited to a view class.
 */
package com.zenrorix.qq_common.common;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class BaseModel implements Serializable {

	private static final long serialVersionUID = 6205233454692096296L;

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this,
				ToStringStyle.SHORT_PREFIX_STYLE);
	}

	public String toJsonString() {
		return JacksonUtils.toJsonString(this);
	}

	public String toJsonString(Class<?> c) {
		return JacksonUtils.toJsonString(this, c);
	}

}
