/*
 * Builds and holds the app-wide objects (settings, parameters, system managers, data model, image
 * fetcher, article transform), and most public methods read from them or forward to them. onCreate
 * must run before almost every other method, because the fields they use are null until it assigns
 * them. Two objects are prepared on background threads: the draft manager and the push loader.
 * Callers that need them block in getDraftManager or getPushLoaded until the worker thread
 * publishes a value and calls notifyAll on the matching lock. The class also counts daily
 * activity, stores per-clip update times as JSON in user settings, and starts, reuses and stops
 * the chat message poller across user changes.
 */
package com.dormevio.zhiyue.android;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.net.UserAgentFormater;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManager;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.clip.LastUpdateTime;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.service.HomeKeyEventBroadCastReceiver;
import com.dormevio.zhiyue.android.service.NetworkReceiver;
import com.dormevio.zhiyue.android.service.PushServiceMonitor;
import com.dormevio.zhiyue.android.service.PushStat;
import com.dormevio.zhiyue.android.service.draft.DraftManager;
import com.dormevio.zhiyue.android.service.draft.DraftUploadService;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.FontSizeMap;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ThemeUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.bitmap.ImageCache;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueImageFetcher;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.utils.umeng.UmengAdFetcher;
import com.dormevio.zhiyue.android.view.ActivityManager;
import com.dormevio.zhiyue.android.view.activity.PostNewV3Activity;
import com.dormevio.zhiyue.android.view.activity.chatting.RealtimeChatting;
import com.dormevio.zhiyue.android.view.activity.community.AppShareMaker;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import com.dormevio.zhiyue.android.view.controller.BadgeUpdateController;
import com.dormevio.zhiyue.android.view.update.UpdateController;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppContext {

    private static final String TAG = "AppContext";

    /**
     * The Android context and the app id are fixed by the constructor; appParams stays null until
     * onCreate creates it.
     */
    private final Context context;
    private final String appId;
    private AppParams appParams;

    /**
     * Computed once in onCreate through SystemManagers, then passed to the model and used in
     * getUrlDefaultParam.
     */
    private String deviceId;

    private ZhiyueModel zhiyueModel;
    private ZhiyueImageFetcher imageFetcher;
    private ImageCache.ImageCacheParams cacheParams;
    private ArticleContentTransform articleContentTransform;
    private HtmlParserImpl htmlParserImpl;
    private UmengAdFetcher umengAdFetcher;
    private PushStat pushLoaded;
    private SystemManagers systemManagers;
    private UserSettings userSettings;
    private AppShareMaker appShareMaker;

    /**
     * Written only by the thread that startDraftManager starts, under mDraftManagerLock; read it
     * through getDraftManager, which waits for it.
     */
    private DraftManager draftManager;

    private IReLoadableMainActivity reLoadableMainActivity;

    /**
     * Guards pushLoaded and carries the wait/notify handshake between startPushLoader and
     * getPushLoaded.
     */
    private final Object mPushLoaderLock = new Object();

    /**
     * Snapshot taken in onCreate and handed to ZhiyueModel; the public isVip() re-reads user
     * settings and does not update this field.
     */
    private boolean isVip = false;

    public boolean isBindStatChanged() {
        return bindStatChanged;
    }

    public void setBindStatChanged(boolean bindStatChanged) {
        this.bindStatChanged = bindStatChanged;
    }

    /**
     * Set to true by onUserChanged; other code reads and resets it through the accessors above.
     */
    private boolean bindStatChanged;

    public Context getContext() {
        return context;
    }

    /**
     * A user change marks the binding as changed, stops chat polling for the old session and drops
     * its receiver, so the next start polls for the new user.
     */
    public void onUserChanged() {
        setBindStatChanged(true);
        stopChattingMessageReciver();
        chattingMsgReciver = null;
    }

    /**
     * Guards draftManager and carries the wait/notify handshake between startDraftManager and
     * getDraftManager.
     */
    private final Object mDraftManagerLock = new Object();

    private boolean appStartupSuccess = false;

    /**
     * systemManagers must already be set, because the disk cache lives in its app image directory;
     * cache parameters must be complete before init. The disk cache is capped at 1024 * 1024 * 500
     * = 524,288,000 bytes, and fade-in is disabled.
     */
    private void initImageFetcher(Context context, ZhiyueModel model) {
        imageFetcher = new ZhiyueImageFetcher(context, model);
        File dir = systemManagers.getAppImageDir();
        cacheParams = new ImageCache.ImageCacheParams(dir);
        cacheParams.setMemCacheSizePercent(context, 0.3f); // Set memory cache
        // size to 30% of
        // app memory

        cacheParams.diskCacheSize = 1024 * 1024 * 500;

        imageFetcher.setImageFadeIn(false);
        imageFetcher.init(cacheParams);
    }

    /**
     * Only stores its arguments; call onCreate before anything else.
     */
    public AppContext(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public AppParams getAppParams() {
        return appParams;
    }

    public IReLoadableMainActivity getReLoadableMainActivity() {
        return reLoadableMainActivity;
    }

    public void setReLoadableMainActivity(IReLoadableMainActivity reLoadableMainActivity) {
        this.reLoadableMainActivity = reLoadableMainActivity;
    }

    public boolean isNeedPushService() {
        return appParams.needPush();
    }

    /**
     * The order matters: the exception handler goes first so later failures are reported;
     * userSettings precede the VIP check; systemManagers precede deviceId, metrics and the image
     * directory; the model precedes the image fetcher and the CSS setup, which both read from it.
     */
    public void onCreate() {
        Log.initZhiyueUncaughtExceptionHandler(this);
        Log.d(TAG, "ZhiyueUncaughtExceptionHandler initialized");
        userSettings = new UserSettings(context, appId);
        appParams = new AppParams(context, null);
        // Default parameters are used only when the app string resource equals this appId.
        appParams.setUseDefault(getContext().getString(R.string.app).equals(appId));

        boolean isVipSystem = appParams.isVipSystem();
        Log.d(TAG, "vipSystem = " + isVipSystem);
        // A stored VIP flag counts only in a VIP-system app; otherwise the model is built as
        // non-VIP.
        if (isVipSystem) {
            isVip = userSettings.isVip();
        } else {
            isVip = false;
        }
        Log.d(TAG, "isVip = " + isVip);

        systemManagers = new SystemManagers(context, userSettings, appId);
        Log.d(TAG, "SystemManagers initialized");

        deviceId = calcDeviceId();
        Log.d(TAG, "deviceId initialized:" + deviceId);

        DisplayMetrics metrics = systemManagers.getDisplayMetrics();

        htmlParserImpl = new HtmlParserImpl(320);
        String appVer = systemManagers.getVerName();
        // The model receives the screen width in pixels from the same metrics used below for the
        // article transform.
        zhiyueModel = new ZhiyueModel(appId, deviceId, appVer, isVip, systemManagers, userSettings, htmlParserImpl, metrics.widthPixels, appParams.needSummary(), appParams.getSecret());
        appParams.setZhiyueModel(zhiyueModel);
        Log.d(TAG, "zhiyueModel initialized");

        initImageFetcher(context, zhiyueModel);
        Log.d(TAG, "ImageFetcher initialized");

        File dir = systemManagers.getAppImageDir();
        articleContentTransform = new ArticleContentTransform(metrics.widthPixels, metrics.heightPixels, dir.getPath(),
                appParams.theme());
        Log.d(TAG, "articleContentTransform initialized");

        initArticleCss(zhiyueModel, articleContentTransform);
        Log.d(TAG, "ArticleCss initialized");

        // Registration depends on the current Wi-Fi setting; onTerminate unregisters under the
        // same check.
        if (userSettings.isGetMoreByWifi()) {
            NetworkReceiver.register(this);
            Log.d(TAG, "NetworkReceiver initialized");
        }

        ZhiyueEventTrace.registerExceptionFeedback(context);
        Log.d(TAG, "ExceptionFeedback initialized");

        HomeKeyEventBroadCastReceiver.register(context);
        Log.d(TAG, "delayRefreshMenu initialized");

        // INIT makes getPushLoaded block until a loader thread stores SKIP or READY. Sub apps skip
        // the loader here, so their getPushLoaded calls wait until startPushLoader is called
        // elsewhere.
        pushLoaded = PushStat.INIT;
        if (!((ZhiyueApplication) context.getApplicationContext()).isSubApp()) {
            startPushLoader(true);
        }
        Log.d(TAG, "startPushLoader initialized");

        if (appParams.needAd()) {
            umengAdFetcher = new UmengAdFetcher(context, appParams.slotId());
            Log.d(TAG, "umengAdFetcher initialized");
        }

        // Built off the calling thread; getDraftManager blocks until it exists.
        startDraftManager();

        // 更新活跃用户
        setUserActive();

        // Resolved last, so getThemeRs returns 0 until onCreate finishes.
        themeRs = ThemeUtils.getThemeRes(appParams.theme());
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    /**
     * Created lazily on first request and reused after that.
     */
    public AppShareMaker getAppShareMaker() {
        if (appShareMaker == null) {
            appShareMaker = new AppShareMaker(this);
        }
        return appShareMaker;
    }

    public String getAppChName() {
        return appParams.appChName();
    }

    public IReLoadableMainActivity.DataType getMainDefaultDataType() {
        return IReLoadableMainActivity.DataType.USER_FEED;
    }

    /**
     * Atomic so a flag set on one thread is seen by readers on another.
     */
    private AtomicBoolean needRefreshMainMenu = new AtomicBoolean(false);

    public void setNeedRefreshMainMenu(boolean flag) {
        needRefreshMainMenu.set(flag);
    }

    public boolean needRefreshMainMenu() {
        return needRefreshMainMenu.get();
    }

    /**
     * A watermark is needed only when the app is not full and allows user uploads.
     */
    public boolean needWaterMark() {
        return !appParams.isFull() && appParams.userUpload();
    }

    public String getAboutText() {
        return appParams.getAbout(context);
    }

    public boolean isFirstTime() {
        return !userSettings.isUsed();
    }

    public void setUsed() {
        userSettings.setUsed();
    }

    public String getVipName() {
        return userSettings.getVipName();
    }

    /**
     * An expired VIP first clears the stored flag, so the result is false from then on. Otherwise
     * both the VIP-system setting and the stored flag must be true.
     */
    public boolean isVip() {
        if (zhiyueModel.isVipExpired()) {
            // clear the cached VIP flag once it has expired
            userSettings.setVip(false);
        }
        return isVipSystem() && userSettings.isVip();
    }

    public boolean isVipSystem() {
        return appParams.isVipSystem();
    }

    /**
     * Rebuilds the model's user agent from the given name and the installed version name.
     */
    public void setAsPushServer(String appName) {

        String appVer = systemManagers.getVerName();
        zhiyueModel.resetUserAgent(UserAgentFormater.format(appName, appVer));
    }

    /**
     * Compares the last active time with today's midnight (hour, minute and second set to 0).
     * Example: last active at 09:00 today with a count of 3 gives 4; last active yesterday resets
     * the count to 1. The current time is stored last so that the comparison uses the previous
     * value.
     */
    private void setUserActive() {
        long currTime = Calendar.getInstance().getTimeInMillis();
        long lastActiveTime = userSettings.getLastActiveTime();
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        if (lastActiveTime >= cal.getTimeInMillis()) {
            int times = userSettings.getTodayActiveTimes();
            userSettings.setTodayActiveTimes(times + 1);
        } else {
            userSettings.setTodayActiveTimes(1);
        }

        // 更新完成后，如用户本次活跃正好是今天第一次活跃，则需要检测一次版本是否需要更新！
        if (userSettings.getTodayActiveTimes() == 1) {
            userSettings.setNeedCheckUpdate(true);
        }
        // 更新活跃用户结束
        userSettings.setLastActiveTime(currTime);
    }

    /**
     * The lock is held while the manager is assigned, and notifyAll then wakes every thread
     * waiting in getDraftManager.
     */
    private void startDraftManager() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (mDraftManagerLock) {
                    draftManager = new DraftManager(zhiyueModel);
                    mDraftManagerLock.notifyAll();
                }
            }
        }).start();
    }

    /**
     * Every path stores a final state and calls notifyAll. With start true, the service is started
     * and the state set to READY only if notifications are enabled; otherwise it stays SKIP. With
     * start false, the service is executed with false and the state stays SKIP. The lock is held
     * during execute, so getPushLoaded waits for it. An IOException is logged and traced, and the
     * state stays SKIP.
     */
    public void startPushLoader(final boolean start) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (mPushLoaderLock) {
                    pushLoaded = PushStat.SKIP;
                    if (appParams.needPush()) {
                        try {
                            if (userSettings.isReceiveNotification() && start) {
                                PushServiceMonitor.getInstance(AppContext.this).execute(true);
                                pushLoaded = PushStat.READY;
                            }

                            if (!start) {
                                PushServiceMonitor.getInstance(AppContext.this).execute(false);
                            }
                        } catch (IOException e) {
                            Log.d(TAG, "PushServiceMonitor initialize failed");
                            ZhiyueEventTrace.foundReadProviderIOException("notify");
                        }
                    }
                    mPushLoaderLock.notifyAll();
                }
            }
        }).start();
    }

    public AppParams.AppType getAppType() {
        return appParams.appType();
    }

    /**
     * Semicolon-separated startup sections; community apps use the shorter set, and every other
     * app type gets the normal one.
     */
    static final String APP_STARTUP_ARGS_NORMAL = "build;css;version;user;feed;navi;cover;counts";
    static final String APP_STARTUP_ARGS_COMMUNITY = "css;version;club;user;build";

    public String appStartupArgs() {
        switch (appParams.appType()) {
            case COMMUNITY:
                return APP_STARTUP_ARGS_COMMUNITY;
            default:
                return APP_STARTUP_ARGS_NORMAL;
        }

    }

    /**
     * When nothing parseable is stored, a record stamped with the current time is created and
     * saved at once, so the next call for the same id returns that saved value.
     */
    public LastUpdateTime grabClipLastUpdateTime(String id) {

        String json = userSettings.getLastUpdateTime(id, "");
        LastUpdateTime result = LastUpdateTime.parserFromJsonString(json);
        if (result == null) {
            result = new LastUpdateTime(id, System.currentTimeMillis());
            restoreLastUpdateTimes(result);
        }
        return result;
    }

    /**
     * A null record is ignored. If serialization fails, json stays null, the blank check skips the
     * write, and the stored value is left as it was. The key is the record's name.
     */
    public void restoreLastUpdateTimes(LastUpdateTime lut) {
        if (lut == null) {
            return;
        }

        String json = null;
        try {
            json = lut.toJsonString();
        } catch (JsonFormaterException e) {
            // nothing should happen here
        }
        if (StringUtils.isNotBlank(json)) {
            userSettings.setLastUpdateTime(lut.getName(), json);
        }
    }

    public boolean isNeedPost() {
        return appParams.needPost();
    }

    public boolean showAd() {
        return appParams.needAd();
    }

    public UmengAdFetcher getUmengAdFetcher() {
        return umengAdFetcher;
    }

    private boolean defaultAutoShare() {
        return appParams.defaultAutoShare();
    }

    /**
     * ALL_CLOSE disables sharing outright; otherwise the user's preference applies, falling back
     * to the app's default.
     */
    public boolean autoShare() {
        AppParams.ArticleShareStat articleShareStat = articleShareStat();
        if (articleShareStat == AppParams.ArticleShareStat.ALL_CLOSE) {
            return false;
        } else {
            return userSettings.isAutoShareLike(defaultAutoShare());
        }
    }

    public boolean needCover() {
        return false;
    }

    private static void initArticleCss(ZhiyueModel model, ArticleContentTransform act) {
        act.setCssFileName(model.getCssFileName());
    }

    public DisplayMetrics getDisplayMetrics() {
        return systemManagers.getDisplayMetrics();
    }

    /**
     * Read mode "1" always loads images and "2" never does; any other value loads them only while
     * Wi-Fi or 3G is connected.
     */
    public boolean isArticleNeedImage() {
        boolean isArticleNeedImage;
        String mod = userSettings.getReadMode();
        Log.d(TAG, "readMod = " + mod);
        if (mod.equals("1")) {
            isArticleNeedImage = true;
        } else if (mod.equals("2")) {
            isArticleNeedImage = false;
        } else {
            isArticleNeedImage = (systemManagers.isWifiConnected() || systemManagers.is3GConnected());
        }
        Log.d(TAG, "isArticleNeedImage = " + (isArticleNeedImage ? "true" : "false"));

        return isArticleNeedImage;
    }

    /**
     * Unregisters the receiver under the same Wi-Fi check used in onCreate. Drafts are flushed
     * only when posting is enabled and the background manager already exists; this method does not
     * wait for it.
     */
    public void onTerminate() {
        if (userSettings.isGetMoreByWifi()) {
            NetworkReceiver.unresister(context);
        }

        imageFetcher.closeCache();

        if (this.appParams.needPost() && draftManager != null) {
            draftManager.flush();
        }
    }

    /**
     * Closes the same cache that onTerminate closes.
     */
    public void closeImageCache() {
        imageFetcher.closeCache();
    }

    public ZhiyueImageFetcher getInternalImageFetcher() {
        return imageFetcher;
    }

    public Class<?> getPostNewActivity() {
        return PostNewV3Activity.class;
    }

    public ArticleContentTransform getArticleContentTransform() {
        return articleContentTransform;
    }

    public HtmlParserImpl getHtmlParserImpl() {
        return htmlParserImpl;
    }

    /**
     * Each call returns a new wrapper around the single shared fetcher.
     */
    public ZhiyueScopedImageFetcher createScopedImageFetcher() {
        return new ZhiyueScopedImageFetcher(imageFetcher);
    }

    public WebSettings.TextSize getArticleFontSize() {
        return FontSizeMap.get(userSettings.getArticleFontSize());
    }

    public ZhiyueModel getZhiyueModel() {
        return zhiyueModel;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Example: appId "a1" and deviceId "d9" give "appId=a1&deviceId=d9".
     */
    public String getUrlDefaultParam() {
        return "appId=" + appId + "&deviceId=" + deviceId;
    }

    public String calcDeviceId() {
        return systemManagers.calcDeviceId();
    }

    public SystemManagers getSystemManager() {
        return systemManagers;
    }

    /**
     * Loops while the manager is null, because wait can return early; interrupts are swallowed and
     * the wait continues. If startDraftManager has not run, this blocks indefinitely.
     */
    public DraftManager getDraftManager() {
        synchronized (mDraftManagerLock) {
            while (draftManager == null) {
                try {
                    mDraftManagerLock.wait();
                } catch (InterruptedException e) {
                    // nothing should happen here
                }
            }
            return draftManager;
        }
    }

    /**
     * Blocks while the state is INIT, that is, until a startPushLoader thread has finished and
     * notified.
     */
    public PushStat getPushLoaded() {
        synchronized (mPushLoaderLock) {
            while (pushLoaded == PushStat.INIT) {
                try {
                    mPushLoaderLock.wait();
                } catch (InterruptedException e) {
                    // nothing should happen here
                }
            }
            return pushLoaded;
        }
    }

    public CardLink.ShowType getDefaultShowType() {
        return appParams.showType();
    }

    public boolean isAppStartupSuccess() {
        return appStartupSuccess;
    }

    public void setAppStartupSuccess(boolean appStartupSuccess) {
        this.appStartupSuccess = appStartupSuccess;
    }

    public boolean showNoteUser() {
        return appParams.showNoteUser();
    }

    public String getWxKey() {
        return appParams.getWxKey();
    }

    public AppParams.NavType getNavType() {
        return appParams.getNavType();
    }

    /**
     * True only for the CUBE_ACTIVITY navigation type.
     */
    public boolean isNav() {
        return getNavType() == AppParams.NavType.CUBE_ACTIVITY;
    }

    /**
     * Synchronized, so concurrent calls cannot create two controllers. The check runs at most once
     * per AppContext, because the controller is kept after the first run. A null download
     * directory does nothing and leaves a later call free to try again.
     */
    public synchronized void checkNewVersion(Activity activity) {
        File cacheDir = getSystemManager().getDownloadDir();
        if (cacheDir != null) {
            Log.d(TAG, "download dir = " + cacheDir);
            if (updateController == null) {
                ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
                updateController = new UpdateController(application, activity, cacheDir.toString());
                updateController.execute(userSettings, false);
            }
        }
    }

    /**
     * Stops the draft upload service before closing all tracked activities.
     */
    public void finish() {
        DraftUploadService.stopService(context);
        ActivityManager.getInstance().exit();
    }

    public boolean isAppClipsExist() {
        return userSettings.isAppClipsExist();
    }

    public void setAppclipsExist(boolean isExist) {
        userSettings.setAppclipsExist(isExist);
    }

    /**
     * Multiplies the configured value by 1000; for example, 30 becomes 30000. The max variant
     * below scales the same way.
     */
    public long getMinChattingRefreshFrequence() {
        return appParams.getMinChattingRefreshFrequence() * 1000;
    }

    public long getMaxChattingRefreshFrequence() {
        return appParams.getMaxChattingRefreshFrequence() * 1000;
    }

    private boolean appInUse = true;

    public void setAppInUse(boolean appInUse) {
        this.appInUse = appInUse;
    }

    /**
     * Null until the first start; onUserChanged resets it so that the next start binds the new
     * user's id.
     */
    RealtimeChatting chattingMsgReciver;

    /**
     * The receiver is created once per user and reused on later starts. It polls at the maximum
     * refresh interval and pushes each new-message count to the chat badge.
     */
    public void startChattingMessageReciver() {
        // On first creation the current user must be present, since its id is read here. Later
        // starts reuse the receiver with the id it was built with.
        ChattingMessageManager messageManager = getZhiyueModel().getChattingMessageManager();
        if (chattingMsgReciver == null) {
            chattingMsgReciver = new RealtimeChatting(messageManager, getZhiyueModel().getUser().getId());
        }

        chattingMsgReciver.start(getMaxChattingRefreshFrequence(), new RealtimeChatting.NewMessageReceiver() {
            @Override
            public void onNewMessage(int count) {
                Log.d(TAG, "startMessageReciver");
                BadgeRequestFactory.sendChatBadgeUpdateIntent(context, count, BadgeRequestFactory.Type.chat);
            }
        });
    }

    /**
     * The chat badge is cleared to 0 even when no receiver exists; stop is called only if the
     * receiver is running or scheduled.
     */
    public void stopChattingMessageReciver() {
        BadgeRequestFactory.sendChatBadgeUpdateIntent(context, 0, BadgeRequestFactory.Type.chat);
        if (chattingMsgReciver != null && (chattingMsgReciver.isRuning() || chattingMsgReciver.isScheduled())) {
            chattingMsgReciver.stop();
        }
    }

    /**
     * Assigned once by checkNewVersion and never cleared.
     */
    private UpdateController updateController;

    private String chattingTitle;

    public String getChattingTitle() {
        return chattingTitle;
    }

    public void setChattingTitle(String title) {
        this.chattingTitle = title;
    }

    public int getVersionCode() {
        return systemManagers.getVerCode();
    }

    /**
     * The paging cursor is stored per user id in user settings.
     */
    public void setMpListNext(String userId, String next) {
        userSettings.setMpListNext(userId, next);

    }

    public String getMpListNext(String userId) {
        return userSettings.getMpListNext(userId);
    }

    public List<ClipMeta> getComplierClips() {
        return appParams.complierClips(context);
    }

    /**
     * Returns the name of the first clip whose column type is feed, or null when the clip list is
     * null, empty or has no feed column.
     */
    public String getFeedTitle() {
        ClipMetaList appClipMetas = zhiyueModel.getAppClips();
        if (appClipMetas != null && appClipMetas.size() > 0) {
            for (ClipMeta c : appClipMetas) {
                if (c.getColumnType() == ClipMeta.ColumnType.feed) {
                    return c.getName();
                }
            }
        }
        return null;
    }

    public AppParams.ArticleShareStat articleShareStat() {
        return appParams.articleShareStat();
    }

    private BadgeUpdateController badgeUpdateController;

    /**
     * A controller counts as registered exactly when the field is non-null.
     */
    public boolean isBadgeUpdateControllerRegistered() {
        return badgeUpdateController != null;
    }

    /**
     * Stores the controller before registering it, so unregisterBadgeUpdateController can reach it
     * later.
     */
    public void registerBadgeUpdateController(BadgeUpdateController controller) {
        badgeUpdateController = controller;
        badgeUpdateController.register();
    }

    /**
     * Does nothing when no controller is held; afterwards the field is null, so another controller
     * can be registered.
     */
    public void unregisterBadgeUpdateController() {
        if (isBadgeUpdateControllerRegistered()) {
            badgeUpdateController.unregister();
            badgeUpdateController = null;
        }
    }

    private int themeRs;

    public int getThemeRs() {
        return themeRs;
    }

}
