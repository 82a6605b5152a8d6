/*
 * Each method binds a JSON string to one class through JsonParser.getValueEx, so a parse failure
 * reaches the caller as a DataParserException. The methods keep no state, and the constructor
 * stores nothing.
 */
package com.dormevio.zhiyue.android.api.model.parser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.meta.draft.ArticleDraft;
import com.dormevio.zhiyue.android.model.meta.draft.ArticlePostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.model.meta.push.PushIntent;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

/** Reads the JSON that JsonWriter wrote for drafts, image lists and push messages. */
public class MetaParser {

    // JsonParser's methods are static; callers hand an instance all the same.
    public MetaParser(JsonParser jsonParser) {
    }

    public ArticleDraft toArticleDraft(String json) throws DataParserException {
        // JSON written for an ArticlePostDraft comes back here as a plain ArticleDraft, so the
        // instanceof test only holds when toArticlePostDraft is the method called.
        return JsonParser.getValueEx(json, ArticleDraft.class);
    }

    public ArticlePostDraft toArticlePostDraft(String json) throws DataParserException {
        return JsonParser.getValueEx(json, ArticlePostDraft.class);
    }

    public TougaoDraft toTougaoDraft(String json) throws DataParserException {
        return JsonParser.getValueEx(json, TougaoDraft.class);
    }

    /** A list the caller may add to and remove from. */
    public List<ImageDraftImpl> toLocalImgInfos(String json) throws DataParserException {
        // Arrays.asList gives a fixed-size list backed by the array; the ArrayList copy is what
        // lets callers add and remove.
        return new ArrayList<ImageDraftImpl>(Arrays.asList(JsonParser.getValueEx(json, ImageDraftImpl[].class)));
    }

    public PushIntent toPushIntent(String json) throws DataParserException {
        // type stays an int; turn it into a kind with PushTypeEnum.values()[type].
        return JsonParser.getValueEx(json, PushIntent.class);
    }
}
