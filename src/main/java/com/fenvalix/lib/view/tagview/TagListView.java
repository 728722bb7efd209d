/*
 * Wrapping layout of tag chips with single selection. setTags rebuilds one TagView per Tag,
 * storing the Tag in the view's tag and copying its checked state, background and left and right
 * drawables. A click selects only the clicked view, sets every Tag's checked flag to match, then
 * tells the listener. onMeasure and onLayout share one wrap rule: children go left to right with
 * an 8 dp gap, and a new row starts when the next child would pass the inner width.
 */
package com.fenvalix.lib.view.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 标签流式排列，一行放不下就换行；点击标签时选中它（单选）并回调
 */
public class TagListView extends ViewGroup implements View.OnClickListener {

	public interface OnTagClickListener {
		void onTagClick(TagView tagView, Tag tag);
	}

	private OnTagClickListener onTagClickListener;
	private int spacing;

	public TagListView(Context context) {
		super(context);
		spacing = (int) (8 * context.getResources().getDisplayMetrics().density);
	}

	public TagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = (int) (8 * context.getResources().getDisplayMetrics().density);
	}

	public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
		this.onTagClickListener = onTagClickListener;
	}

	public void setTags(List<Tag> tags) {
		removeAllViews();
		if (tags == null) {
			return;
		}
		for (Tag tag : tags) {
			TagView tagView = new TagView(getContext());
			tagView.setText(tag.getTitle());
			tagView.setTag(tag);
			tagView.setSelected(tag.isChecked());
			// 0 keeps TagView's default background.
			if (tag.getBackgroundResId() != 0) {
				tagView.setBackgroundResource(tag.getBackgroundResId());
			}
			// A resource id of 0 leaves that side without a drawable.
			tagView.setCompoundDrawablesWithIntrinsicBounds(tag.getLeftDrawableResId(), 0, tag.getRightDrawableResId(), 0);
			tagView.setOnClickListener(this);
			addView(tagView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public void onClick(View v) {
		// Every child is a TagView carrying a Tag, because only setTags adds children.
		TagView tagView = (TagView) v;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setSelected(child == tagView);
			((Tag) child.getTag()).setChecked(child == tagView);
		}
		if (onTagClickListener != null) {
			onTagClickListener.onTagClick(tagView, (Tag) tagView.getTag());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
		int x = 0, y = 0, rowHeight = 0, width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			// x > 0 keeps at least one child per row, so an oversized chip is not pushed onto an
			// empty row; with an unspecified width nothing wraps. Example: inner width 300,
			// spacing 16, widths 120, 120, 120: x goes 0, 136, 272, and the third child wraps
			// because 272 + 120 > 300.
			if (x > 0 && !unbounded && x + w > maxWidth) {
				x = 0;
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			x += w + spacing;
			// x - spacing drops the trailing gap, so in the example above the widest row measures
			// 256.
			width = Math.max(width, x - spacing);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Uses the final width, so the wrap rule must stay in step with onMeasure or the rows
		// would not match the measured height.
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
			x += w + spacing;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
