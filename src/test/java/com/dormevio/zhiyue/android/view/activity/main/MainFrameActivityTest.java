/*
 * Drives MainFrameActivity through its push extra and its lifecycle, against a stub server that
 * holds users, clips, messages and the version record. open() builds and sets up the screen with a
 * push message, and started() takes the next activity the application started. await() polls a
 * condition for up to 5 s, then idles the main looper. Tests change the server's user or version
 * record in place and put back shared values that later tests depend on.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.content.Intent;
import android.view.View;

import com.dormevio.zhiyue.android.AppContext;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.push.PushTypeEnum;
import com.dormevio.zhiyue.android.service.draft.DraftUploadService;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.view.activity.admin.PublishActivity;
import com.dormevio.zhiyue.android.view.activity.PostNewV3Activity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.RealtimeChatting;
import com.dormevio.zhiyue.stub.AppServer;
import com.dormevio.zhiyue.stub.BindSnsActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainFrameActivityTest {
	static AppServer server;
	final ZhiyueApplication app = (ZhiyueApplication) RuntimeEnvironment.getApplication();
	/**
	 * Start of a qmid push message. Tests complete the info field with an id followed by the
	 * closing quote and brace.
	 */
	final String qmid = "{\"type\":" + PushTypeEnum.qmid.ordinal() + ",\"info\":\"";

	@BeforeClass
	public static void up() throws Exception {
		server = AppServer.start();
	}

	@AfterClass
	public static void down() {
		server.stop();
	}

	/**
	 * A null push opens the screen with no message.
	 */
	ActivityController<MainFrameActivity> open(String push) {
		return Robolectric.buildActivity(MainFrameActivity.class,
				new Intent(app, MainFrameActivity.class).putExtra(MainFrameActivity.EXTRA_PUSH, push)).setup();
	}

	String started() {
		Intent i = shadowOf(app).getNextStartedActivity();
		// Null when nothing was started, so tests can assert that a message led nowhere.
		return i == null ? null : i.getComponent().getClassName();
	}

	ObjectNode user() {
		return server.user(app.getAppContext().calcDeviceId());
	}

	void await(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Up to 100 checks 50 ms apart. The condition is not asserted here, so callers assert
		// after it returns.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void articleMessageOpensArticle() {
		// The JSON form with type 0 and a bare article id must both open the article screen.
		for (String msg : new String[] { "{\"type\":0,\"info\":\"202\"}", "202" }) {
			open(msg);
			assertEquals(ArticleActivity.class.getName(), started());
		}
	}

	@Test
	public void unknownArticleOrBadMessageGoesNowhere() {
		// An article the server lacks, in either form, a qmid with a non-numeric id, and a type 7
		// message must all start nothing.
		for (String msg : new String[] { "999", "{\"type\":0,\"info\":\"999\"}", qmid + "abc\"}", "{\"type\":7,\"info\":\"101\"}" }) {
			open(msg);
			assertNull(msg, started());
		}
	}

	@Test
	public void qmidOpensClipFrame() {
		JsonNode clip = server.clips().get(1);
		// Uses the second clip in the server's list; the started frame must take that clip's id
		// and name into its meta.
		open(qmid + clip.get("id").asText() + "\"}");
		Intent next = shadowOf(app).getNextStartedActivity();
		MainFrameActivity frame = Robolectric.buildActivity(MainFrameActivity.class, next).setup().get();
		assertEquals(clip.get("id").asText(), frame.meta.getClipId());
		assertEquals(clip.get("name").asText(), frame.meta.getTitle());
	}

	@Test
	public void adminEntryAsksBindingThenOpensScreenByRight() {
		for (boolean admin : new boolean[] { true, false }) {
			user().put("admin", admin);
			// For a user not yet bound, this qmid first asks for the binding screen for a result.
			ShadowActivity main = shadowOf(open(qmid + "1004\"}").get());
			Intent bind = main.getNextStartedActivityForResult().intent;
			assertEquals(BindSnsActivity.class.getName(), bind.getComponent().getClassName());
			// Result code 2 lets an admin into publish and anyone else into the post screen.
			// Result code 3 instead leaves a toast naming the refused screen.
			main.receiveResult(bind, 2, null);
			assertEquals((admin ? PublishActivity.class : PostNewV3Activity.class).getName(), started());
			main.receiveResult(bind, 3, null);
			assertEquals(admin ? "必须绑定微博才允许进入发布" : "必须绑定微博才允许进入投稿", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void boundAdminGoesStraightToPublish() {
		// Already bound, so no binding screen is asked for.
		user().put("admin", true).put("binded", true);
		open(qmid + "1004\"}");
		assertEquals(PublishActivity.class.getName(), started());
	}

	@Test
	public void badgeShowsNewMessagesUntilLeaving() throws Exception {
		// A message for this device's user, stamped one minute ahead of now, must make the badge
		// show a count of 1.
		server.addMessage(user().get("id").asText(), System.currentTimeMillis() + 60000);
		ActivityController<MainFrameActivity> c = open(null);
		View badge = c.get().badgeView;
		await(() -> {
			// The badge is updated on the main looper, so each poll idles it before reading.
			ShadowLooper.idleMainLooper();
			return badge.getVisibility() == View.VISIBLE;
		});
		assertEquals("1", c.get().badgeView.getText().toString());
		// Leaving the screen must broadcast a count of 0 last, stop the chat scheduler and
		// unregister the badge controller.
		c.pause().stop().destroy();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(0, sent.get(sent.size() - 1).getIntExtra("count", -1));
		// The field is private to AppContext, so reflection is used to reach it.
		Field f = AppContext.class.getDeclaredField("chattingMsgReciver");
		f.setAccessible(true);
		assertFalse(((RealtimeChatting) f.get(app.getAppContext())).isScheduled());
		assertFalse(app.getAppContext().isBadgeUpdateControllerRegistered());
	}

	@Test
	public void newerVersionIsOfferedByOneRequest() throws Exception {
		UserSettings settings = app.getAppContext().getUserSettings();
		MainFrameActivity a = open(null).get();
		// The update check clears the need-check flag when it is done, so waiting on the flag
		// means the offer dialog is already up.
		await(() -> !settings.isNeedCheckUpdate());
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		int hits = server.hits("/version");
		// Setting the flag again and calling checkNewVersion must send no new /version request
		// within 300 ms.
		settings.setNeedCheckUpdate(true);
		app.getAppContext().checkNewVersion(a);
		Thread.sleep(300);
		assertEquals(hits, server.hits("/version"));
	}

	@Test
	public void sameVersionIsNotOffered() throws Exception {
		// With verCode 1 on the server no dialog may appear; verCode 2 is restored for the other
		// tests.
		server.version().put("verCode", 1);
		try {
			open(null);
			await(() -> !app.getAppContext().getUserSettings().isNeedCheckUpdate());
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			server.version().put("verCode", 2);
		}
	}

	@Test
	public void finishStopsUploadAndClosesScreens() {
		MainFrameActivity a = open(null).get();
		// AppContext.finish must stop the upload service and finish the open screen.
		app.getAppContext().finish();
		assertEquals(DraftUploadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
