/*
 * Drives the publish and tougao screens as a user would, against a stub server that supplies the
 * clip list and receives uploads. Screens are reached through MenuAction from a plain home
 * activity and built from the intent it starts. Helpers type into the title and content fields,
 * press the post button and read the latest toast, and answer the back dialog. pick() adds an
 * image by answering the started picture request with a freshly written PNG. assertUploaded runs
 * DraftUploadService from the captured intent and polls the server for an article with the
 * expected title.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import android.app.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.*;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.draft.*;
import com.dormevio.zhiyue.android.service.draft.*;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;
import com.dormevio.zhiyue.stub.AppServer;
import com.fasterxml.jackson.databind.node.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class PublishActivityTest {
	static AppServer server;
	/**
	 * A plain activity that hosts menu navigation; the intents it starts are the screens under
	 * test.
	 */
	Activity home = Robolectric.buildActivity(Activity.class).setup().get();
	ZhiyueApplication app = (ZhiyueApplication) home.getApplication();

	@BeforeClass
	public static void up() throws Exception { server = AppServer.start(); }

	@AfterClass
	public static void down() { server.stop(); }

	/** The screen the sliding menu's entry opens, not yet created. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> ActivityController<T> open(boolean publish) throws Exception {
		// Returns a controller that is not yet created. Callers choose setup(), or create()
		// followed by later lifecycle steps when they must act before the screen resumes.
		if (publish) new MenuAction(home).gotoPublish(null); else new MenuAction(home).gotoTougao(null);
		Intent i = shadowOf(home).getNextStartedActivity();
		// The class comes from the started intent at runtime, so T is an unchecked cast that the
		// caller must match.
		return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i);
	}

	private PublishActivity publish() throws Exception {
		return this.<PublishActivity>open(true).setup().get();
	}

	private static Activity type(Activity a, String title, String text) {
		((EditText) a.findViewById(R.id.post_title)).setText(title);
		((EditText) a.findViewById(R.id.post_content)).setText(text);
		return a;
	}

	private static String post(Activity a, String title, String text) {
		type(a, title, text).findViewById(R.id.btn_header_right0).performClick();
		// Returns the latest toast even if the click showed none, so callers compare it right
		// after each post.
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Runs the started upload; the article the server made of it. */
	private ObjectNode assertUploaded(String title) throws Exception {
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(DraftUploadService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(DraftUploadService.class, service).create().startCommand(0, 1);
		// Up to 100 polls 50 ms apart, cycling over ids 1002 to 1011, since it is not known here
		// which of them the new article gets.
		for (int i = 0; i < 100; i++) {
			ObjectNode article = server.article("" + (1002 + i % 10));
			if (article != null && article.get("title").asText().equals(title)) return article;
			Thread.sleep(50);
		}
		throw new AssertionError("not uploaded: " + title);
	}

	/** Back with text: the save-draft dialog, answered with the button. */
	private static void back(Activity a, int button) {
		a.findViewById(R.id.btn_header_left).performClick();
		// The header click must already have shown the dialog. Idling the main looper lets posted
		// work such as finishing and saving run before the caller checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idleMainLooper();
	}

	private static boolean hasDraft(DraftManager m, String title) {
		return m.getDrafts().stream().anyMatch(d -> title.equals(d.getTitle()));
	}

	/** Adds an image through the picture dialog: item 0 the camera, 1 the gallery. */
	private static void pick(Activity a, int item) throws Exception {
		a.findViewById(R.id.btn_add_img).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		ShadowActivity s = shadowOf(a);
		// A camera request carries EXTRA_OUTPUT and expects the file written there with no
		// returned data. A gallery request has none, so a temp file is made and returned as the
		// result's data URI.
		Intent req = s.getNextStartedActivityForResult().intent;
		Uri out = req.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File f = out != null ? new File(out.getPath()) : File.createTempFile("pick", ".png", a.getCacheDir());
		try (FileOutputStream o = new FileOutputStream(f)) {
			// A 4 by 4 PNG gives the screen a real image it can decode.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		s.receiveResult(req, Activity.RESULT_OK, out != null ? null : new Intent().setData(Uri.fromFile(f)));
	}

	@Test
	public void spinnerListsNormalEditableClipsAndNoneCloses() throws Exception {
		Spinner clips = publish().findViewById(R.id.post_clip);
		// Only two of the stub's clips reach the spinner, and their names joined give the expected
		// string.
		assertEquals(2, clips.getCount());
		assertEquals("新闻社区", "" + clips.getItemAtPosition(0) + clips.getItemAtPosition(1));
		ArrayNode saved = server.clips().deepCopy();
		try {
			// The list is reduced to one clip with an empty id. The screen still opens, but
			// posting must be refused with the no-clip toast.
			server.clips().removeAll().addObject().put("id", "").put("name", "空").put("type", 0).put("editable", 1);
			assertEquals("未选择栏目", post(publish(), "标题", "内容"));
			// Keeping only clips 2 and 3 leaves nothing the spinner accepts, so the screen
			// finishes itself at once and shows a toast.
			server.clips().removeAll().add(saved.get(2)).add(saved.get(3));
			assertTrue(publish().isFinishing());
			assertEquals("没有找到拥有发布权限的栏目，请在设置中清空缓存或重启应用", ShadowToast.getTextOfLatestToast());
		} finally {
			// Restores the shared list so other tests see the original clips.
			server.clips().removeAll().addAll(saved);
		}
	}

	@Test
	public void postChecksInOrderThenUploads() throws Exception {
		PublishActivity a = publish();
		// 10001 characters, one past the limit named in the content-length toast.
		String longText = new String(new char[10001]).replace('\0', '字');
		// The checks run in a fixed order: blank content, then empty title, then content length,
		// then title length. Each input here trips only the check it targets; for example, a long
		// title with long content reports content length first.
		assertEquals("内容为空", post(a, "", " "));
		assertEquals("标题为空", post(a, "", "内容"));
		assertEquals("内容长度不能大于1万字", post(a, longText, longText));
		assertEquals("内容长度不能大于50字", post(a, longText.substring(0, 51), "内容"));
		// No refused post may start an upload.
		assertNull(shadowOf(app).getNextStartedService());
		post(a, "发布标题", "内容");
		assertTrue(a.isFinishing());
		// The spinner was never touched, so the uploaded article must carry clip id 101.
		assertEquals("101", assertUploaded("发布标题").get("clipId").asText());
	}

	@Test
	public void pickedImagesShowDeleteInStepAndAreLimited() throws Exception {
		PublishActivity a = publish();
		pick(a, 0);
		pick(a, 1);
		assertEquals(2, a.imageList.getChildCount());
		String second = a.selectedImageInfos.get(1).getPath();
		// Tapping a thumbnail opens a dialog whose item 0 deletes it. The list and the views must
		// shift together, so the former second image is now first in both.
		a.imageList.getChildAt(0).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(1, a.imageList.getChildCount());
		assertEquals(second, a.selectedImageInfos.get(0).getPath());
		assertEquals(second, ((LocalImgInfo) a.imageList.getChildAt(0).getTag()).getPath());
		// One image plus 19 copies makes 20, so the add button must refuse with a toast instead of
		// opening the picture dialog.
		a.selectedImageInfos.addAll(Collections.nCopies(19, a.selectedImageInfos.get(0)));
		a.findViewById(R.id.btn_add_img).performClick();
		assertEquals("图片不能大于20张", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void locationIsRetriedShowsTheFixAndASecondTapClears() throws Exception {
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		// Only create() here, so location can be turned off before the screen asks for a fix.
		ActivityController<PublishActivity> c = this.<PublishActivity>open(true).create();
		PublishActivity a = c.get();
		ShadowLocationManager lm = shadowOf(a.getSystemService(LocationManager.class));
		lm.setLocationEnabled(false);
		c.start().resume().visible(); // the request starts once the views are attached
		// With location off, the first request fails and the field shows the failure text.
		assertEquals("获取地址失败", text(a, R.id.post_geo));
		lm.setLocationEnabled(true);
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Tapping the field again retries now that the GPS provider is on.
		a.findViewById(R.id.geo_field).performClick();
		idleMainLooper();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		lm.simulateLocation(fix);
		// Waits up to 50 rounds of 100 ms for coordinates to appear. Each round idles the main
		// looper so the posted UI update lands.
		for (int i = 0; i < 50 && !text(a, R.id.post_geo).contains("经"); i++) { Thread.sleep(100); idleMainLooper(); }
		// Stored as latitude,longitude.
		assertEquals("39.9,116.4", a.articleDraft.getLoc());
		assertTrue(text(a, R.id.post_geo).endsWith("经纬度：39.9,116.4"));
		// A second tap on a field that holds a fix clears it instead of requesting again.
		a.findViewById(R.id.geo_field).performClick();
		assertNull(a.articleDraft.getLoc());
		assertEquals("添加位置", text(a, R.id.post_geo));
	}

	@Test
	public void unreadableDraftsOpenEmptyAndLostImagesAreDropped() throws Exception {
		// An image with an empty path is dropped when the draft is read, leaving no selected
		// images.
		Intent i = new Intent(app, PublishActivity.class).putExtra("json", "{\"images\":[{\"path\":\"\"}]}");
		assertTrue(Robolectric.buildActivity(PublishActivity.class, i).setup().get().selectedImageInfos.isEmpty());
		Bundle bad = new Bundle();
		bad.putString("article_draft", "{");
		// Unparsable draft JSON in the intent, and in the saved state below, must not stop the
		// screen from being set up; these lines pass if nothing throws.
		i.setClass(app, TougaoActivity.class).putExtra("json", "{");
		Robolectric.buildActivity(TougaoActivity.class, i).setup();
		Robolectric.buildActivity(TougaoActivity.class, i).setup(bad);
	}

	@Test
	public void backAsksToSaveTheDraftOrDropIt() throws Exception {
		Activity a = type(publish(), "草稿标题", "内容");
		back(a, AlertDialog.BUTTON_POSITIVE);
		// The positive answer puts the draft in the app's manager at once.
		assertTrue(a.isFinishing() && hasDraft(app.getDraftManager(), "草稿标题"));
		// Writing to storage happens after the screen finishes, so a new manager is polled for up
		// to 5 s until it reads the draft back.
		for (int i = 0; i < 50 && !hasDraft(new DraftManager(app.getZhiyueModel()), "草稿标题"); i++) Thread.sleep(100);
		assertTrue(hasDraft(new DraftManager(app.getZhiyueModel()), "草稿标题"));

		a = type(this.<TougaoActivity>open(false).setup().get(), "不要的", "");
		// The negative answer discards the input: the screen finishes and keeps no draft.
		back(a, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());
		assertFalse(hasDraft(app.getDraftManager(), "不要的"));
	}

	@Test
	public void recreateKeepsInputsImagesAndAnArticlePostDraft() throws Exception {
		// The screen opened for an ArticlePostDraft must keep that type through recreation.
		PublishActivityFactory.startPublish(home, new ArticlePostDraft());
		Intent i = shadowOf(home).getNextStartedActivity();
		ActivityController<PublishActivity> c = Robolectric.buildActivity(PublishActivity.class, i).setup();
		type(c.get(), "标题", "内容");
		pick(c.get(), 1);
		// recreate() saves and restores state, so the inputs, the one image and its view must all
		// come back from the bundle.
		PublishActivity b = c.recreate().get();
		assertEquals("标题内容", text(b, R.id.post_title) + text(b, R.id.post_content));
		assertEquals(1, b.selectedImageInfos.size());
		assertEquals(1, b.imageList.getChildCount());
		assertTrue(b.articleDraft instanceof ArticlePostDraft);
		// For an ArticlePostDraft the add-image button must stay hidden after recreation, even
		// with an image restored.
		assertEquals(View.GONE, b.findViewById(R.id.btn_add_img).getVisibility());
	}

	@Test
	public void tougaoChecksThenUploadsAfterCheckBlocked() throws Exception {
		// The device id is the part of the default query string after deviceId=, which is used to
		// find this device's user on the stub.
		String device = app.getAppContext().getUrlDefaultParam().replaceAll(".*deviceId=", "");
		// With the user marked blocked, posting still finishes and uploads, after one extra toast.
		server.user(device).put("blocked", true);
		try {
			TougaoActivity a = this.<TougaoActivity>open(false).setup().get();
			assertEquals("内容为空", post(a, "投稿标题", ""));
			int toasts = ShadowToast.shownToastCount();
			post(a, "投稿标题", "投稿内容");
			assertEquals(toasts + 1, ShadowToast.shownToastCount()); // checkBlocked's notice
			assertTrue(a.isFinishing());
			assertUploaded("投稿标题");
		} finally {
			// Cleared in finally so other tests see an unblocked user.
			server.user(device).put("blocked", false);
		}
	}
}
