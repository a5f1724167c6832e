package com.zenrorix.qq_common.model;

import com.zenrorix.qq_common.common.BaseModel;

import org.codehaus.jackson.annotate.JsonAutoDetect;

/**
 * The subway route of a Quick (Quick.subwayRoute). The app reads none of its properties, so it
 * keeps none; the annotation lets Jackson write it as {}.
 */
@JsonAutoDetect
public class SubwayRoute extends BaseModel {
}
