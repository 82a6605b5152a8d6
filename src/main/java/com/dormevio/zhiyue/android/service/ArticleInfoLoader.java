/*
 * Fetches one article's JSON through ZhiyueModel.get and binds it to VoArticleDetail. Network
 * errors and parse errors both reach the caller as DataParserException.
 */
package com.dormevio.zhiyue.android.service;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Loads an article's detail from the server. */
public class ArticleInfoLoader {

    private final ZhiyueModel model;

    public ArticleInfoLoader(ZhiyueModel model) {
        this.model = model;
    }

    /** Null when the server has no such article; an unreachable server is a DataParserException. */
    public VoArticleDetail loadArticle(String id) throws DataParserException {
        String json;
        try {
            // The id is URL-encoded as UTF-8, so "a b" is sent as "a+b".
            json = model.get("/article?id=" + URLEncoder.encode(id, StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Wrapped so callers handle a single checked type.
            throw new DataParserException(e);
        }
        // A 404 gives null from get and returns null without parsing.
        return json == null ? null : JsonParser.getValueEx(json, VoArticleDetail.class);
    }
}
