/*
 * Builds a scrolling gallery page in code. A vertical layout holds the screen title, the article's
 * title and plain text on two lines, and one ImageView per image info, each filled by a scoped
 * image fetcher made by the app.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

/**
 * Shows a gallery article: the screen title, the article's title and text, then its images in
 * order.
 */
public class ArticleGallaryActivity extends ArticleActivityFrame {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView header = new TextView(this);
		header.setText(title);
		layout.addView(header);
		TextView text = new TextView(this);
		text.setText(article.getTitle() + "\n" + article.getContent().getText());
		layout.addView(text);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		ZhiyueScopedImageFetcher fetcher = app.createScopedImageFetcher();
		// Each view is added to the layout before its load is asked for, so the images keep the
		// list's order. The screen's width and height in pixels are the size passed to the
		// fetcher.
		for (ImageInfo info : article.getContent().getImageInfos()) {
			ImageView image = new ImageView(this);
			image.setAdjustViewBounds(true);
			layout.addView(image);
			fetcher.loadImage(info.getUrl(), metrics.widthPixels,
					metrics.heightPixels, image);
		}
		// The ScrollView wraps the single layout because a ScrollView takes one child and the
		// images can run past the screen's height.
		ScrollView scroll = new ScrollView(this);
		scroll.addView(layout);
		setContentView(scroll);
	}
}
