/*
 * Robolectric tests of AppContext against an AppServer started once for the class, run through the
 * app's own AppContext and its UserSettings. restart builds a second AppContext on the same
 * application and runs onCreate, so what a test sees afterwards is what survives a new start.
 * Tests that stop the server start it again before leaving, so later tests still reach it.
 */
package com.dormevio.zhiyue.android;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dormevio.zhiyue.android.model.meta.clip.LastUpdateTime;
import com.dormevio.zhiyue.android.service.PushStat;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.stub.AppServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

    static AppServer server;
    ZhiyueApplication app = (ZhiyueApplication) RuntimeEnvironment.getApplication();
    AppContext ctx = app.getAppContext();
    UserSettings us = ctx.getUserSettings();

    @BeforeClass
    public static void up() throws Exception {
        server = AppServer.start();
    }

    @AfterClass
    public static void down() {
        server.stop();
    }

    private AppContext restart() {
        AppContext c = new AppContext(app, "zhiyue");
        c.onCreate();
        return c;
    }

    @Test
    public void startUpKeepsTheDeviceSetsThemeAndRegistersPush() throws Exception {
        assertEquals(PushStat.READY, ctx.getPushLoaded());
        assertEquals(Boolean.TRUE, server.push(ctx.calcDeviceId()));
        assertEquals(android.R.style.Theme_Material_Light_NoActionBar, ctx.getThemeRs());
        // A fresh AppContext computes the same device id, so the id stays the same across starts.
        assertEquals(ctx.calcDeviceId(), restart().calcDeviceId());
        server.stop();
        try {
            // With the server down, a fresh start can't register push and reports SKIP.
            assertEquals(PushStat.SKIP, restart().getPushLoaded());
        } finally {
            server = AppServer.start();
        }
    }

    @Test
    public void loadersAreWaitedForAndPushIsUnregistered() throws Exception {
        assertNotNull(restart().getDraftManager());
        ctx.startPushLoader(false);
        String id = ctx.calcDeviceId();
        // Unregistering finishes later, so the server is polled up to 50 times at 100 ms, about 5
        // seconds, until it reports false.
        for (int i = 0; i < 50 && !Boolean.FALSE.equals(server.push(id)); i++) {
            Thread.sleep(100);
        }
        assertEquals(Boolean.FALSE, server.push(id));
        assertEquals(PushStat.SKIP, ctx.getPushLoaded());
    }

    @Test
    public void countsTheStartsOfTheDay() {
        // The app's own start counts as the first of the day; each restart on the same day adds
        // one.
        assertEquals(1, us.getTodayActiveTimes());
        restart();
        assertEquals(2, us.getTodayActiveTimes());
        // Moving the last start back 24 hours makes the next start the first of a new day: the
        // count resets to 1 and the update check is asked for again.
        us.setLastActiveTime(System.currentTimeMillis() - 24 * 3600 * 1000L);
        us.setNeedCheckUpdate(false);
        restart();
        assertEquals(1, us.getTodayActiveTimes());
        assertTrue(us.isNeedCheckUpdate());
    }

    @Test
    public void onlyAnExpiredVipClearsTheStoredFlag() {
        us.setVip(true);
        server.user(ctx.calcDeviceId()).put("vipEnd", System.currentTimeMillis() + 3600_000);
        assertFalse(ctx.isVip()); // the shipped params have no VIP system
        assertTrue(us.isVip());
        // Only once vipEnd is in the past does isVip clear the stored flag.
        server.user(ctx.calcDeviceId()).put("vipEnd", System.currentTimeMillis() - 1000);
        assertFalse(ctx.isVip());
        assertFalse(us.isVip());
    }

    @Test
    public void columnUpdateTimesAreSavedAndReadBack() throws Exception {
        long before = System.currentTimeMillis();
        long first = ctx.grabClipLastUpdateTime("101").time;
        assertTrue(first >= before && first <= System.currentTimeMillis());
        // After the sleep a new stamp would differ, so getting the same value shows the first
        // stamp was kept.
        Thread.sleep(5);
        assertEquals(first, ctx.grabClipLastUpdateTime("101").time);
        ctx.restoreLastUpdateTimes(new LastUpdateTime("101", 12345L));
        assertEquals(12345L, ctx.grabClipLastUpdateTime("101").time);
    }

    @Test
    public void autoShareFollowsTheUserUnlessAllClosed() {
        assertTrue(ctx.autoShare());
        us.setAutoShareLike(false);
        assertFalse(ctx.autoShare());
        us.setAutoShareLike(true);
        // ALL_CLOSE in the app params overrides the user's own setting.
        ctx.getAppParams().params.put("shareStat", "ALL_CLOSE");
        assertFalse(ctx.autoShare());
    }

    @Test
    public void readModeDecidesImagesAndOtherwiseTheNetwork() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo mobile = cm.getActiveNetworkInfo();
        // With no active network, mode "1" still wants images and "0" doesn't. "0" wants them
        // again once the saved network is back, and "2" doesn't even then.
        shadowOf(cm).setActiveNetworkInfo(null);
        us.setReadMode("1");
        assertTrue(ctx.isArticleNeedImage());
        us.setReadMode("0");
        assertFalse(ctx.isArticleNeedImage());
        shadowOf(cm).setActiveNetworkInfo(mobile);
        assertTrue(ctx.isArticleNeedImage());
        us.setReadMode("2");
        assertFalse(ctx.isArticleNeedImage());
    }

    @Test
    public void aNewUserIsPolledForItsOwnMessages() throws Exception {
        ctx.startChattingMessageReciver();
        ctx.onUserChanged();
        server.user(ctx.calcDeviceId()).put("id", "u2");
        // The message is stamped a minute ahead, so it counts as new for any since time the poller
        // took.
        server.addMessage("u2", System.currentTimeMillis() + 60000);
        ctx.startChattingMessageReciver();
        boolean got = false;
        // The count comes from a timer thread, so the test waits up to 5 seconds for a broadcast
        // whose count extra is 1.
        for (int i = 0; i < 50 && !(got = shadowOf(app).getBroadcastIntents().stream().anyMatch(b -> b.getIntExtra("count", 0) == 1)); i++) {
            Thread.sleep(100);
        }
        assertTrue(got);
    }

    @Test
    public void chatFrequenciesInMsAndDefaultUrlParams() {
        // Both frequencies are in milliseconds: 30 and 60 seconds.
        assertEquals(30000, ctx.getMinChattingRefreshFrequence());
        assertEquals(60000, ctx.getMaxChattingRefreshFrequence());
        assertEquals("appId=zhiyue&deviceId=" + ctx.calcDeviceId(), ctx.getUrlDefaultParam());
    }
}
