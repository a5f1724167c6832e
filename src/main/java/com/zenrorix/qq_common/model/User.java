package com.zenrorix.qq_common.model;

import com.zenrorix.qq_common.common.BaseModel;

import org.codehaus.jackson.annotate.JsonAutoDetect;

/**
 * The customer who placed a Quick (Quick.userNo). The app only passes it on as JSON and reads
 * none of its properties, so it keeps none; the annotation lets Jackson write it as {}.
 */
@JsonAutoDetect
public class User extends BaseModel {
}
