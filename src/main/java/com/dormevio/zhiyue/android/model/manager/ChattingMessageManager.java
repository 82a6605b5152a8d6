/*
 * Asks the server through ZhiyueModel.get for a count of new chat messages.
 * ZhiyueModel.getChattingMessageManager keeps one instance per model.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;

import java.io.IOException;

/** Asks the server how many chat messages a user got. */
public class ChattingMessageManager {

    private final ZhiyueModel model;

    public ChattingMessageManager(ZhiyueModel model) {
        this.model = model;
    }

    /** Messages for userId newer than since (ms). */
    public int newMessageCount(String userId, long since) throws IOException {
        // userId goes into the query as given; since is in milliseconds.
        String json = model.get("/messages?userId=" + userId + "&since=" + since);
        // A reply without a count field gives 0.
        return JsonObjectMapper.getObjectMapper().readTree(json).path("count").asInt();
    }
}
