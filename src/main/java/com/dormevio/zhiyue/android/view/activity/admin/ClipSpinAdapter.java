/*
 * Shows the given names in the given row layout when closed, and in the platform's plain dropdown
 * row when open.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

/** The column names of the publish screen's spinner. */
public class ClipSpinAdapter extends ArrayAdapter<String> {
	public ClipSpinAdapter(Context context, int resource, String[] names, LayoutInflater inflater,
			Resources resources, Spinner spinner) {
		super(context, resource, names);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
