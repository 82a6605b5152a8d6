/*
 * Hands out one ObjectMapper, configured once at class load, so JsonParser, JsonWriter and the
 * draft upload all read and write JSON the same way.
 */
package com.dormevio.zhiyue.android.utils.json;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/** The app's shared Jackson mapper; unknown properties are ignored. */
public class JsonObjectMapper {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static ObjectMapper getObjectMapper() {
        return MAPPER;
    }
}
