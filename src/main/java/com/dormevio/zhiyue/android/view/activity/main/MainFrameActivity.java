/*
 * Builds the main screen from a MainMeta taken from saved state or the intent: a title, plus a
 * badge that stays hidden until a chat count arrives. onCreate registers a BadgeUpdateController
 * with the app context, starts chat polling when a user is signed in and asks for a version check;
 * onDestroy undoes the polling and the registration. A push string goes to AttachedEventProcess,
 * whose callbacks here open the publish or submit screen, an article, or a column by id.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppContext;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.admin.PublishActivity;
import com.dormevio.zhiyue.android.view.activity.admin.TougaoActivity;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.controller.BadgeUpdateController;

/**
 * The main screen: shows its meta's title and the chat badge, and runs a push message attached to
 * its intent (a notification tap delivers it so).
 */
public class MainFrameActivity extends FrameActivity {
	public static final String EXTRA_PUSH = "push_msg";

	ZhiyueApplication app;
	MainMeta meta;
	TextView badgeView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ZhiyueApplication) getApplication();
		meta = MainActivityFactory.readMeta(this, savedInstanceState, app);
		LinearLayout root = new LinearLayout(this);
		TextView title = new TextView(this);
		title.setText(meta.getTitle());
		badgeView = new TextView(this);
		badgeView.setVisibility(View.GONE);
		root.addView(title);
		root.addView(badgeView);
		setContentView(root);
		initSlidingMenu();

		AppContext appContext = app.getAppContext();
		appContext.registerBadgeUpdateController(new BadgeUpdateController(this, badgeView));
		final ZhiyueModel model = app.getZhiyueModel();
		// Polling starts only with a signed-in user; onDestroy stops it either way.
		if (model.getUser() != null) {
			appContext.startChattingMessageReciver();
		}
		appContext.checkNewVersion(this);

		String push = getIntent().getStringExtra(EXTRA_PUSH);
		if (push != null) {
			new AttachedEventProcess(new MetaParser(new JsonParser()), this, app,
					tag -> {
						// admins publish, everyone else submits
						if (AdminAuthorCheck.isValid(model)) {
							getMenuAction().gotoPublish(null);
						} else {
							getMenuAction().gotoTougao(null);
						}
					}) {
				@Override
				public void gotoArticle(CardMetaAtom atom) {
					new CommunityContext(MainFrameActivity.this, app, model).gotoArticle(atom);
				}

				@Override
				public void gotoClip(long clipId) {
					String id = String.valueOf(clipId);
					String name = null;
					ClipMetaList clips = model.getAppClips();
					if (clips != null) {
						// Ids are compared as strings and the loop doesn't break, so the last
						// match wins. For example, clipId 101 becomes "101" and picks the name of
						// the clip with that id. With no match or no clip list, the new screen
						// gets a null title.
						for (ClipMeta c : clips) {
							if (id.equals(c.getId())) {
								name = c.getName();
							}
						}
					}
					MainActivityFactory.startMainFrameNotOnlyPush(MainFrameActivity.this, new MainMeta(id, name,
							IReLoadableMainActivity.DataType.CLIP, app.getDefaultShowType(), app.isNav()));
				}
			}.process(push);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the binding screen's result is handled here. The admin check decides whether
		// PublishActivity or TougaoActivity receives it, with the menu action to carry on.
		if (requestCode == VenderLoader.REQUEST_BIND) {
			if (VenderLoader.hasAdminAuthority(app.getZhiyueModel().getUser())) {
				PublishActivity.onBindSnsActivityResult(this, resultCode, getMenuAction());
			} else {
				TougaoActivity.onBindSnsActivityResult(this, resultCode, getMenuAction());
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		MainActivityFactory.onSaveInstanceState(meta, outState);
	}

	@Override
	protected void onDestroy() {
		// The app context keeps the badge controller, which holds this activity and its view, so
		// it is unregistered here along with the polling.
		AppContext appContext = app.getAppContext();
		appContext.stopChattingMessageReciver();
		appContext.unregisterBadgeUpdateController();
		super.onDestroy();
	}
}
