/*
 * Plain holder of two optional strings, article JSON and a draft, with public fields and an empty
 * constructor for the JSON reader and writer.
 */
package com.dormevio.zhiyue.android.view.activity.main;

/**
 * What the community screen starts with; travels as JSON.
 */
public class CommunityMeta {

	public String articleJson;
	public String draft;

	public CommunityMeta() {
	}

	public CommunityMeta(String articleJson, String draft) {
		this.articleJson = articleJson;
		this.draft = draft;
	}
}
