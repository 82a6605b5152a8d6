/*
 * Loads one JSON object from the raw resource at construction and answers typed settings from it,
 * reading the current `params` on every call. setUseDefault swaps `params` between that shipped
 * tree and a fresh empty object, so a switch shows on the next getter call. A missing key falls
 * back through path() or has() to false, 0, null or the enum's first constant. Values are read as
 * they are sent, so a bad enum name or ordinal throws rather than falling back.
 */
package com.dormevio.zhiyue.android;

import android.content.Context;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.List;

/**
 * The app's parameters, shipped in res/raw/app_params.json. Without defaults (a sub-app) nothing
 * is shipped for it: every getter answers its neutral value (false, 0, null, first enum constant).
 */
public class AppParams {

    public enum AppType {COMMUNITY, MEDIA, VIP, PORTAL}

    public enum NavType {MENU, CUBE_ACTIVITY}

    public enum ArticleShareStat {ALL_OPEN, ALL_CLOSE}

    private final ObjectNode shipped;
    /**
     * Not final because setUseDefault replaces it; package-visible, so code in this package reads
     * the same object the getters do.
     */
    ObjectNode params;
    private ZhiyueModel zhiyueModel;

    public AppParams(Context context, ZhiyueModel zhiyueModel) {
        this.zhiyueModel = zhiyueModel;
        try {
            // The resource must hold a JSON object at the top: an array would parse but fail this
            // cast with a ClassCastException.
            shipped = (ObjectNode) JsonObjectMapper.getObjectMapper()
                    .readTree(context.getResources().openRawResource(R.raw.app_params));
        } catch (IOException e) {
            throw new IllegalStateException("app_params unreadable", e);
        }
        params = shipped;
    }

    public void setUseDefault(boolean useDefault) {
        // Each switch to false makes a new empty object; switching back to true restores the tree
        // read in the constructor.
        params = useDefault ? shipped : JsonObjectMapper.getObjectMapper().createObjectNode();
    }

    public void setZhiyueModel(ZhiyueModel zhiyueModel) {
        this.zhiyueModel = zhiyueModel;
    }

    private boolean bool(String key) {
        // path() yields a missing node for an absent key, and that node's asBoolean() is false.
        return params.path(key).asBoolean();
    }

    private String str(String key) {
        // A key present with JSON null still passes has(), and a null node's asText() is the text
        // "null", not null.
        return params.has(key) ? params.get(key).asText() : null;
    }

    private <E extends Enum<E>> E enumValue(Class<E> c, String key) {
        // The text must match a constant's name exactly: "MEDIA" gives AppType.MEDIA, but "media"
        // makes Enum.valueOf throw IllegalArgumentException.
        return params.has(key) ? Enum.valueOf(c, params.get(key).asText()) : c.getEnumConstants()[0];
    }

    public boolean isVipSystem() { return bool("vipSystem"); }

    public boolean needPush() { return bool("push"); }

    public boolean needSummary() { return bool("summary"); }

    public String getSecret() { return str("secret"); }

    /**
     * A missing key gives 0.
     */
    public int theme() { return params.path("theme").asInt(); }

    public boolean needAd() { return bool("ad"); }

    public String slotId() { return str("slotId"); }

    public String appChName() { return str("appChName"); }

    public boolean isFull() { return bool("full"); }

    public boolean userUpload() { return bool("userUpload"); }

    public String getAbout(Context context) { return str("about"); }

    public AppType appType() { return enumValue(AppType.class, "appType"); }

    public boolean needPost() { return bool("post"); }

    public boolean defaultAutoShare() { return bool("autoShare"); }

    public ArticleShareStat articleShareStat() { return enumValue(ArticleShareStat.class, "shareStat"); }

    /** Stored as the ordinal. */
    public CardLink.ShowType showType() { return CardLink.ShowType.values()[params.path("showType").asInt()]; }

    public boolean showNoteUser() { return bool("noteUser"); }

    public String getWxKey() { return str("wxKey"); }

    public NavType getNavType() { return enumValue(NavType.class, "navType"); }

    /** Seconds. */
    public int getMinChattingRefreshFrequence() { return params.path("chatRefreshMin").asInt(); }

    /**
     * A missing key gives 0, the same fallback as the minimum.
     */
    public int getMaxChattingRefreshFrequence() { return params.path("chatRefreshMax").asInt(); }

    public List<ClipMeta> complierClips(Context context) {
        // A missing key answers null, not an empty list, so callers must test for null.
        if (!params.has("clips")) {
            return null;
        }
        ObjectMapper m = JsonObjectMapper.getObjectMapper();
        // convertValue maps each array element onto ClipMeta by field name, e.g.
        // {"id":"a","type":1} becomes a clip whose getColumnType() is feed.
        return m.convertValue(params.get("clips"), m.getTypeFactory().constructCollectionType(List.class, ClipMeta.class));
    }
}
