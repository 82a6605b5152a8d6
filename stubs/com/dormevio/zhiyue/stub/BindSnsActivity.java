package com.dormevio.zhiyue.stub;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Stand-in for the social-account binding (a sign-in service, not rebuilt): answers 2 (bound) or
 * 3 (refused) to the activity that started it.
 */
public class BindSnsActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.addView(button("绑定", 2));
		root.addView(button("拒绝", 3));
		setContentView(root);
	}

	private Button button(String text, int result) {
		Button b = new Button(this);
		b.setText(text);
		b.setOnClickListener(v -> {
			setResult(result);
			finish();
		});
		return b;
	}
}
