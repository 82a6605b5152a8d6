/*
 * Reads JSON text into an object of the given class. Every failure, whether blank text or a
 * Jackson read error, is wrapped in DataParserException, so callers handle one checked type.
 */
package com.dormevio.zhiyue.android.utils.json;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class JsonParser {

    /** Blank input is an error too. */
    public static <T> T getValue(ObjectMapper mapper, String json, Class<T> type) throws DataParserException {
        if (StringUtils.isBlank(json)) {
            throw new DataParserException("blank json");
        }
        try {
            return mapper.readValue(json, type);
        } catch (IOException e) {
            throw new DataParserException(e);
        }
    }

    /**
     * Uses the shared mapper, so fields the target class lacks are skipped rather than rejected.
     */
    public static <T> T getValueEx(String json, Class<T> type) throws DataParserException {
        return getValue(JsonObjectMapper.getObjectMapper(), json, type);
    }
}
