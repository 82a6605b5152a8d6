package com.dormevio.zhiyue.android.model.meta.draft;

/** A submission (投稿): an article without a column. */
public class TougaoDraft extends Draft {
}
