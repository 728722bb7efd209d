/*
 * Chip text view styled in init with padding of 1.5 units sideways and 0.5 vertically (8 dp each,
 * so 12 dp and 4 dp), 14 sp text, a colour state list for the text and a default background that
 * TagListView can replace per tag.
 */
package com.fenvalix.lib.view.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fenvalix.lkbj.R;

/**
 * 一个标签，选中时 isSelected 为 true
 */
public class TagView extends TextView {

	public TagView(Context context) {
		super(context);
		init();
	}

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		setPadding(padding * 3 / 2, padding / 2, padding * 3 / 2, padding / 2);
		setTextSize(14);
		setTextColor(getResources().getColorStateList(R.color.utils_tag_text));
		setBackgroundResource(R.drawable.utils_tag_bg);
	}
}
