/*
 * Checks, against a stub server started once for the class, that model requests carry the app's
 * default query parameters and user agent, that a changed push server name shows in the agent, and
 * that a stopped server or unknown ids give null or a parse exception. Each test gets the
 * application's AppContext through context(). That helper first waits on push loading, so the
 * server's last recorded request is the test's own.
 */
package com.dormevio.zhiyue.android.model;

import com.dormevio.zhiyue.android.AppContext;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.net.UserAgentFormater;
import com.dormevio.zhiyue.android.service.ArticleInfoLoader;
import com.dormevio.zhiyue.stub.AppServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ZhiyueModelTest {

    /**
     * Shared by all tests. serverDownGivesNullOrError stops it and puts a fresh start in its
     * place, so stopServer always stops whichever instance is current.
     */
    private static AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static AppContext context() {
        AppContext ctx = ((ZhiyueApplication) RuntimeEnvironment.getApplication()).getAppContext();
        ctx.getPushLoaded(); // the start-up push registration is done, so the server's last request is ours
        return ctx;
    }

    @Test
    public void requestsCarryDefaultParamsAndUserAgent() {
        AppContext ctx = context();
        ZhiyueModel model = ctx.getZhiyueModel();
        String ver = ctx.getSystemManager().getVerName();

        // This call also becomes the server's last request, which the next two asserts read for
        // its query string and agent.
        assertEquals(4, model.getAppClips().size());
        assertEquals(ctx.getUrlDefaultParam(), server.lastQuery);
        assertEquals(UserAgentFormater.format(ctx.getAppId(), ver), server.lastAgent);

        // After setAsPushServer, the next request's agent must be formatted with the given name in
        // place of the app id, using the same version name.
        ctx.setAsPushServer("push");
        assertEquals(server.user(ctx.calcDeviceId()).get("id").asText(), model.getUser().getId());
        assertEquals(UserAgentFormater.format("push", ver), server.lastAgent);
    }

    @Test
    public void serverDownGivesNullOrError() throws Exception {
        ZhiyueModel model = context().getZhiyueModel();
        server.stop();
        try {
            assertNull(model.getAppClips());
            assertNull(model.getUser());
            assertFalse(model.isVipExpired());
            try {
                new ArticleInfoLoader(model).loadArticle("201");
                fail();
            } catch (DataParserException expected) {
            }
        } finally {
            // Restarted in finally so later tests, and stopServer, have a live server even when an
            // assert above failed.
            server = AppServer.start();
        }
    }

    @Test
    public void unknownArticleOrImageIsNull() throws Exception {
        ZhiyueModel model = context().getZhiyueModel();
        assertNull(new ArticleInfoLoader(model).loadArticle("nope"));
        assertNull(model.getBytes(model.getServerUrl() + "/image?id=nope"));
    }
}
