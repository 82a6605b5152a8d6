/*
 * Plain state of a main screen. The constructor sets clip id, title, data type, show type and nav;
 * main, draft and article JSON are set afterwards and default to false and null.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import com.dormevio.zhiyue.android.model.meta.card.CardLink;

/**
 * What a main screen shows; travels as JSON through MainActivityFactory.
 */
public class MainMeta {

	/**
	 * clipId is a string; MainFrameActivity turns a numeric column id into its decimal text.
	 */
	public String clipId;
	public String title;
	public IReLoadableMainActivity.DataType dataType;
	public CardLink.ShowType showType;
	public boolean nav;
	public boolean main;
	public String draft;
	public String articleJson;

	public MainMeta() {
	}

	public MainMeta(String clipId, String title,
			IReLoadableMainActivity.DataType dataType,
			CardLink.ShowType showType, boolean nav) {
		this.clipId = clipId;
		this.title = title;
		this.dataType = dataType;
		this.showType = showType;
		this.nav = nav;
	}

	public String getClipId() {
		return clipId;
	}

	public String getTitle() {
		return title;
	}

	public boolean isMain() {
		return main;
	}

	public void setMain(boolean main) {
		this.main = main;
	}

	public String getDraft() {
		return draft;
	}

	public void setDraft(String draft) {
		this.draft = draft;
	}

	public String getArticleJson() {
		return articleJson;
	}

	public void setArticleJson(String articleJson) {
		this.articleJson = articleJson;
	}
}
