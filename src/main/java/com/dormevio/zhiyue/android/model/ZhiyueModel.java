/*
 * Builds every request from the server_url resource plus a path. open appends appId and deviceId
 * and sets the timeouts and user agent. read returns null on 404 and always disconnects. get, post
 * and getBytes share that path. load turns any failure into null, and getUser, getAppClips and
 * getVendors make a new request on every call, with no caching.
 */
package com.dormevio.zhiyue.android.model;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.net.UserAgentFormater;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManager;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Client of the app's server: every request carries appId, deviceId and the user agent.
 */
public class ZhiyueModel {

    /**
     * Milliseconds, applied to connecting and to each read on its own, so a whole request can take
     * longer than three seconds.
     */
    private static final int TIMEOUT = 3000;

    private final String appId;
    private final String deviceId;
    private final String serverUrl;
    private final SystemManagers systemManagers;
    private final int maxWidthPixels;
    /**
     * volatile so a resetUserAgent on one thread is seen by the next open on another.
     */
    private volatile String userAgent;
    private ChattingMessageManager chattingMessageManager;

    public ZhiyueModel(String appId, String deviceId, String appVer, boolean isVip, SystemManagers systemManagers,
                       UserSettings userSettings, HtmlParserImpl htmlParserImpl, int maxWidthPixels,
                       boolean needSummary, String secret) {
        this.appId = appId;
        this.deviceId = deviceId;
        this.maxWidthPixels = maxWidthPixels;
        this.systemManagers = systemManagers;
        // Read once; paths are appended straight onto it, so they must begin with "/".
        this.serverUrl = systemManagers.getContext().getString(R.string.server_url);
        // appId fills the name position of the user agent; resetUserAgent replaces the whole
        // string.
        this.userAgent = UserAgentFormater.format(appId, appVer);
    }

    public void resetUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * True when the user has a VIP end time that has passed; false when there is no user.
     */
    public boolean isVipExpired() {
        User user = getUser();
        // vipEnd is compared with currentTimeMillis, so it is in ms, and 0 means no end: vipEnd
        // 5000 with a current time of 9000 is expired. Each call fetches the user over the
        // network, so it blocks.
        return user != null && user.getVipEnd() > 0 && user.getVipEnd() < System.currentTimeMillis();
    }

    public String getCssFileName() {
        return "article.css";
    }

    public synchronized ChattingMessageManager getChattingMessageManager() {
        // Created on first use; synchronized, so two threads never get different managers.
        if (chattingMessageManager == null) {
            chattingMessageManager = new ChattingMessageManager(this);
        }
        return chattingMessageManager;
    }

    public User getUser() {
        // Null when the server is unreachable, answers 404 or sends JSON that does not parse.
        return load("/user", User.class);
    }

    public ClipMetaList getAppClips() {
        return load("/clips", ClipMetaList.class);
    }

    /** The user carries the social-account binding. */
    public User getVendors() {
        // Makes its own request, like getUser.
        return getUser();
    }

    public int getMaxWidthPixels() {
        return maxWidthPixels;
    }

    public SystemManagers getSystemManagers() {
        return systemManagers;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    /** Null on 404. */
    public String get(String pathAndQuery) throws IOException {
        // A 404 makes read return null, and text passes that null on.
        return text(read(open(serverUrl + pathAndQuery)));
    }

    public String post(String pathAndQuery, String json) throws IOException {
        HttpURLConnection c = open(serverUrl + pathAndQuery);
        c.setRequestMethod("POST");
        // Must be set before getOutputStream, or the connection refuses to send a body.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        // The body stream is closed before read asks for the response code, which completes the
        // request.
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return text(read(c));
    }

    /** An absolute URL; null on 404. */
    public byte[] getBytes(String url) throws IOException {
        // Even an absolute URL gets appId and deviceId added by open.
        return read(open(url));
    }

    // null when unreachable, missing or unparseable
    private <T> T load(String path, Class<T> type) {
        try {
            return JsonParser.getValueEx(get(path), type);
        } catch (IOException | DataParserException e) {
            return null;
        }
    }

    private HttpURLConnection open(String url) throws IOException {
        // Example: "/user" gains "?appId=...", while "/messages?userId=7" gains "&appId=..."
        // because it already has a query.
        url += (url.contains("?") ? "&" : "?") + "appId=" + appId + "&deviceId=" + deviceId;
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(TIMEOUT);
        c.setReadTimeout(TIMEOUT);
        c.setRequestProperty("User-Agent", userAgent);
        return c;
    }

    private static byte[] read(HttpURLConnection c) throws IOException {
        try {
            // Calling getResponseCode sends the request. For codes like 500, getInputStream then
            // throws IOException, so only 404 is answered with null.
            if (c.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                return null;
            }
            try (InputStream in = c.getInputStream()) {
                return in.readAllBytes();
            }
        } finally {
            // Runs on the 404 path and on exceptions alike.
            c.disconnect();
        }
    }

    private static String text(byte[] b) {
        // Decoded as UTF-8, the charset post declares for its body.
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }
}
