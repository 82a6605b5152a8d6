/*
 * Records a column's last refresh time and turns it to and from JSON through JsonWriter and
 * JsonParser. parserFromJsonString reads back what toJsonString wrote, with the same public
 * fields.
 */
package com.dormevio.zhiyue.android.model.meta.clip;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

/** When a column was last refreshed (ms), stored as JSON per column id. */
public class LastUpdateTime {
    public String name;
    public long time;

    /**
     * Gives JSON binding an empty instance to fill; code elsewhere builds one with the public
     * constructor.
     */
    private LastUpdateTime() {
    }

    public LastUpdateTime(String name, long time) {
        this.name = name;
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public String toJsonString() throws JsonFormaterException {
        // Writes the public fields name and time.
        return JsonWriter.writeValue(this);
    }

    /** Null on blank or unparseable JSON. */
    public static LastUpdateTime parserFromJsonString(String json) {
        try {
            // Parse failures are swallowed here, so callers only see null.
            return JsonParser.getValueEx(json, LastUpdateTime.class);
        } catch (DataParserException e) {
            return null;
        }
    }
}
