package com.dormevio.zhiyue.android.view.activity;

import com.dormevio.zhiyue.android.view.activity.admin.TougaoActivity;

/** The screen AppContext.getPostNewActivity() names: the submission screen. */
public class PostNewV3Activity extends TougaoActivity {
}
