/*
 * Holds a public shared ObjectMapper, separate from the one in JsonUtils.
 */
package com.prirotor.common.util;

import com.fasterxml.jackson.databind.ObjectMapper;

public class JacksonHelper {
	public static final ObjectMapper mapper = new ObjectMapper();

}
