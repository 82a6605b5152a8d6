/*
 * Checks that MainActivityFactory's supperStart opens the screen that matches the app and
 * navigation types, and that readMeta and the deprecated intent helpers read back what was
 * written. The test runs with App, a subclass of the real application whose types come from static
 * fields. start() sets those fields before each call, so one run can try every combination. A stub
 * server supplies the clip list that readMeta falls back on when the intent carries nothing.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.cover.CoverMeta;
import com.dormevio.zhiyue.android.view.activity.community.CommunityActivity;
import com.dormevio.zhiyue.android.view.activity.main.*;
import com.dormevio.zhiyue.android.view.activity.square.AppSquareActivity;
import com.dormevio.zhiyue.android.view.navigation.GridMenuActivity;
import com.dormevio.zhiyue.stub.AppServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

import static com.dormevio.zhiyue.android.AppParams.AppType.*;
import static com.dormevio.zhiyue.android.AppParams.NavType.*;
import static com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainActivityFactoryTest.App.class)
public class MainActivityFactoryTest {

	/** The real app with the app and navigation types the test chooses. */
	public static class App extends ZhiyueApplication {
		/**
		 * Static because Robolectric builds the application itself. start() writes these fields
		 * and the getters read them on every call.
		 */
		static AppParams.AppType type;
		static AppParams.NavType nav;

		public AppParams.AppType getAppType() { return type; }
		public AppParams.NavType getNavType() { return nav; }
	}

	static AppServer server;
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	App app = (App) activity.getApplication();

	@BeforeClass
	public static void up() throws Exception { server = AppServer.start(); }
	@AfterClass
	public static void down() { server.stop(); }

	private Intent start(AppParams.AppType type, AppParams.NavType nav) {
		App.type = type;
		App.nav = nav;
		// The same arguments on every call: article JSON with id 7 and the draft "d1", both of
		// which the community screen must show.
		supperStart(activity, app, null, false, "{\"id\":\"7\"}", "d1");
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}

	private static String shown(Class<? extends Activity> c, Intent i) {
		assertEquals(c.getName(), i.getComponent().getClassName());
		// The first content child must be a TextView showing the screen's text.
		ViewGroup content = Robolectric.buildActivity(c, i).setup().get().findViewById(android.R.id.content);
		return ((TextView) content.getChildAt(0)).getText().toString();
	}

	@Test
	public void supperStartOpensTheScreenOfTheAppAndNavType() {
		for (AppParams.AppType t : new AppParams.AppType[] {MEDIA, VIP}) {
			Intent i = start(t, MENU);
			assertEquals(MainFrameActivity.class.getName(), i.getComponent().getClassName());
			// readMeta reads the activity's intent, so the started intent is set on it first.
			activity.setIntent(i);
			MainMeta m = readMeta(activity, null, app);
			assertTrue(m.isMain() && m.getTitle().equals(app.getAppChName()) && m.getDraft().equals("d1"));
			// For MEDIA and VIP alike, CUBE_ACTIVITY leads to the grid menu instead of the main
			// frame.
			assertEquals(app.getAppChName(), shown(GridMenuActivity.class, start(t, CUBE_ACTIVITY)));
		}
		// The community screen's text must contain the article JSON and end with the draft.
		assertTrue(shown(CommunityActivity.class, start(COMMUNITY, MENU)).matches("(?s).*\\{\"id\":\"7\"}.*d1"));
		assertEquals(app.getAppChName(), shown(AppSquareActivity.class, start(PORTAL, MENU)));
	}

	@Test
	public void readMetaPrefersSavedStateAndFallsBackToTheFeedTitle() {
		activity.setIntent(start(MEDIA, MENU));
		android.os.Bundle saved = new android.os.Bundle();
		onSaveInstanceState(new MainMeta("5", "保存的", IReLoadableMainActivity.DataType.CLIP, null, false), saved);
		// Saved state is read in preference to the intent.
		assertEquals("保存的", readMeta(activity, saved, app).getTitle());

		// Inserted first so readMeta, given an empty intent, takes its name as the title.
		server.clips().insertObject(0).put("id", "99").put("name", "我的订阅").put("type", 1).put("editable", 0);
		try {
			activity.setIntent(new Intent());
			assertEquals("我的订阅", readMeta(activity, null, app).getTitle());
		} finally {
			// Removed in finally so the shared clip list is as before.
			server.clips().remove(0);
		}
	}

	@Test
	public void deprecatedIntentReadsBackWhatWasWritten() {
		CoverMeta cover = new CoverMeta();
		cover.title = "封面";
		Intent i = buildIntent(activity, Activity.class, "标题", "userfeed", "c1", "i1", cover, "{}", null);
		assertEquals("标题userfeedc1i1{}封面", getTitle(i) + getDataType(i) + getClipId(i) + getImageId(i)
				+ getArticleJson(i) + getCoverData(i).title);
		// With no cover passed, getCoverData returns null rather than an empty cover.
		assertNull(getCoverData(buildIntent(activity, Activity.class, "", null, null, null, null, null, null)));
	}
}
