/*
 * Checks that ArticleActivityFactory opens the right screen for an article and passes its flags.
 * Articles are built as for a push message. Fixed default JSON plus the overrides a test appends
 * is parsed to VoArticleDetail, then made into a CardMetaAtom through ArticleBuilder. Each started
 * intent is built into its activity so the shown title, the web page or the gallery views can be
 * checked.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.view.activity.article.*;
import com.dormevio.zhiyue.android.view.activity.main.CommunityContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import static com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ArticleActivityFactoryTest {

	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	org.robolectric.shadows.ShadowActivity shadow = Shadows.shadowOf(activity);
	ZhiyueApplication app = (ZhiyueApplication) activity.getApplication();

	/** Made as for a push message: server JSON (later keys win) through ArticleBuilder. */
	private CardMetaAtom atom(String json) throws Exception {
		// Single quotes become double quotes after joining. Overrides come after the defaults, so
		// a repeated key such as showType takes the appended value.
		var d = JsonParser.getValueEx(("{'itemId':'7','title':'标题一','content':'<p>正文一</p>',"
				+ "'showType':0,'href':0,'share':0" + json + "}").replace('\'', '"'), VoArticleDetail.class);
		var a = ArticleBuilder.make(d, null, app.getHtmlParserImpl(), 320);
		return new CardMetaAtom(a.getItemId(), a, null);
	}

	private ViewGroup open(Class<? extends Activity> c) {
		Intent i = shadow.getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		// The first child of the content frame is the screen's root. The tests index into it by
		// position, so they depend on the layout order.
		ViewGroup content = Robolectric.buildActivity(c, i).setup().get().findViewById(android.R.id.content);
		return (ViewGroup) content.getChildAt(0);
	}

	@Test
	public void startAndStartForResultOpenTheArticle() throws Exception {
		CardMetaAtom atom = atom("");
		// The for-result start must keep request code 3. Both calls return true, and the loop
		// below opens the two started screens.
		assertTrue(startForResult(activity, "知阅", atom, true, false, false, false, 3));
		assertEquals(3, shadow.getNextStartedActivityForResult().requestCode);
		assertTrue(start(activity, "知阅", atom, true, false, false, false));
		for (int k = 0; k < 2; k++) {
			ViewGroup root = open(ArticleActivity.class);
			// Each article screen shows the passed title first, then a web view whose page holds
			// the article's title and body.
			assertEquals("知阅", ((TextView) root.getChildAt(0)).getText().toString());
			String page = Shadows.shadowOf((WebView) root.getChildAt(1)).getLastLoadDataWithBaseURL().data;
			assertTrue(page.contains("标题一") && page.contains("正文一"));
		}
	}

	@Test
	public void showTypeTwoOpensTheGalleryAndRefusesMissingImages() throws Exception {
		String img = "{'imageId':'a','url':'http://127.0.0.1:18473/image?id=a'}";
		assertTrue(start(activity, "知阅", atom(",'showType':2,'images':[" + img + "," + img + "]"), true, false, false, false));
		ViewGroup root = (ViewGroup) open(ArticleGallaryActivity.class).getChildAt(0);
		// In the gallery, child 1 must hold the title and body separated by whitespace, and child
		// 3 of four must be an image view.
		assertTrue(((TextView) root.getChildAt(1)).getText().toString().matches("(?s)标题一\\s+正文一\\s*"));
		assertTrue(root.getChildCount() == 4 && root.getChildAt(3) instanceof ImageView);

		// An empty image list, or images lacking a URL or with an empty id, make start return
		// false.
		for (String images : new String[] {"[]", "[{'imageId':'a'},{'imageId':''}]"})
			assertFalse(start(activity, "t", atom(",'showType':2,'images':" + images), true, false, false, false));
		// a gallery asked by the caller, for an article with no image list
		assertFalse(startForResult(activity, "t", atom(""), true, false, false, true, 1));
		// No refused call may leave a started activity.
		assertNull(shadow.getNextStartedActivity());
	}

	@Test
	public void communityGotoArticlePassesShareAndLink() throws Exception {
		CommunityContext community = new CommunityContext(activity, app, null);
		community.gotoArticle(atom(",'href':1"));
		Intent i = shadow.getNextStartedActivity();
		// With href 1 and share 0 the link is shown and sharing is off. The title passed on is the
		// app's name, not the article's.
		assertTrue(getInputShowLink(i) && getInputNeedLike(i) && !getInputNeedShare(i) && getInputTitle(i).equals(app.getAppChName()));
		// With href 2 the link is hidden, and share 3 turns sharing on.
		community.gotoArticle(atom(",'href':2,'share':3"));
		i = shadow.getNextStartedActivity();
		assertTrue(!getInputShowLink(i) && getInputNeedShare(i));
	}
}
