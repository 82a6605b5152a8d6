/*
 * Builds the AppContext when the process starts and hands every getter through to it. Nothing is
 * set up before onCreate, so each getter depends on onCreate having run first.
 */
package com.dormevio.zhiyue.android;

import android.app.Application;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.service.draft.DraftManager;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.ActivityManager;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;

/** The app's Application: sets up the AppContext and hands its calls on to it. */
public class ZhiyueApplication extends Application {

    /**
     * Null until onCreate; any getter called earlier throws NullPointerException.
     */
    private AppContext appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before the AppContext exists, so ActivityManager sees every activity created
        // from this point on.
        registerActivityLifecycleCallbacks(ActivityManager.getInstance());
        // The string resource app goes to AppContext as its second argument.
        appContext = new AppContext(this, getString(R.string.app));
        // Runs after the field is set, so code reached from AppContext.onCreate that calls back
        // through getAppContext already finds it.
        appContext.onCreate();
    }

    @Override
    public void onTerminate() {
        // AppContext is torn down before the framework's own teardown, the reverse of the order in
        // onCreate.
        appContext.onTerminate();
        super.onTerminate();
    }

    public AppContext getAppContext() {
        return appContext;
    }

    public boolean isSubApp() {
        // Always false for this Application.
        return false;
    }

    public boolean isVip() {
        return appContext.isVip();
    }

    public boolean isNav() {
        return appContext.isNav();
    }

    public ZhiyueModel getZhiyueModel() {
        return appContext.getZhiyueModel();
    }

    public HtmlParserImpl getHtmlParserImpl() {
        return appContext.getHtmlParserImpl();
    }

    public String getAppChName() {
        return appContext.getAppChName();
    }

    public IReLoadableMainActivity.DataType getMainDefaultDataType() {
        return appContext.getMainDefaultDataType();
    }

    public CardLink.ShowType getDefaultShowType() {
        return appContext.getDefaultShowType();
    }

    public AppParams.AppType getAppType() {
        return appContext.getAppType();
    }

    public AppParams.NavType getNavType() {
        return appContext.getNavType();
    }

    public String getFeedTitle() {
        return appContext.getFeedTitle();
    }

    public SystemManagers getSystemManager() {
        return appContext.getSystemManager();
    }

    public ZhiyueScopedImageFetcher createScopedImageFetcher() {
        return appContext.createScopedImageFetcher();
    }

    public DraftManager getDraftManager() {
        return appContext.getDraftManager();
    }
}
