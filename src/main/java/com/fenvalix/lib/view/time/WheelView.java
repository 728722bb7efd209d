/*
 * Vertical picker that draws the current adapter item in a highlighted middle band, with
 * neighbours above and below, and lets the user drag between items. A drag builds up a pixel
 * offset in scrollingOffset; each time it passes half a row, the current item steps by one and the
 * offset shrinks by one row height. Releasing resets the offset, so the wheel rests on the current
 * item. setCurrentItem alone clamps or wraps the index and notifies changing listeners; scrolling
 * listeners hear only the start and end of a drag.
 */
package com.fenvalix.lib.view.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动选择，松手后停在最近的一项
 */
public class WheelView extends View {

	/**
	 * Rows used for the measured height; drawing covers one extra row on each side.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private String label;
	/**
	 * In pixels; defaults to 20 dp and also sets the row height.
	 */
	private int textSize;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Pixel shift of all rows during a drag; stays within half a row unless a non-cyclic end is
	 * reached.
	 */
	private int scrollingOffset;
	private float lastY;
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		textSize = (int) (20 * context.getResources().getDisplayMetrics().density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Re-applies the current index against the new item count, so it is clamped or wrapped to
		// fit.
		setCurrentItem(currentItem);
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 超出范围时取最近的一项（循环时取模）
	 */
	public void setCurrentItem(int index) {
		// Ignored while there is no adapter or it is empty, so callers must set the adapter first.
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (cyclic) {
			// Adding count before the second modulo handles negatives: -1 with 12 items gives 11.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		// Listeners fire only on a real change, with the old and new index.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	private int getItemHeight() {
		return textSize * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(textSize);
		int length = adapter == null ? 2 : adapter.getMaximumLength();
		// Width budget: the maximum item length plus one, as zero digits, followed by the label; a
		// length of 4 measures five zeros plus the label, then padding and one extra textSize are
		// added.
		String text = new String(new char[length + 1]).replace('\0', '0') + (label == null ? "" : label);
		int width = (int) paint.measureText(text) + getPaddingLeft() + getPaddingRight() + textSize;
		// Height is five rows of 2 * textSize each, plus padding.
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		paint.setTextSize(textSize);
		paint.setColor(0x22000000);
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
		// half is 3, so rows -3..3 are drawn: one beyond the two visible on each side, so a row
		// sliding in during a drag is already painted.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = itemText(currentItem + i);
			// Non-cyclic indices past either end get null from the adapter and leave that row
			// blank.
			if (text == null) {
				continue;
			}
			if (i == 0 && label != null) {
				text += label;
			}
			// Row i sits i row heights from the centre, shifted by the drag offset; the ascent and
			// descent term centres the text on that line.
			float y = centerY + i * itemHeight + scrollingOffset - (paint.descent() + paint.ascent()) / 2;
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(text, getWidth() / 2f, y, paint);
		}
	}

	private String itemText(int index) {
		int count = adapter.getItemsCount();
		if (count == 0) {
			return null;
		}
		if (cyclic) {
			index = ((index % count) + count) % count;
		}
		return adapter.getItem(index);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Stops a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			scrollingOffset += (int) (event.getY() - lastY);
			lastY = event.getY();
			// Example with 40 px rows: a 50 px drag down exceeds 20, steps back one item and
			// leaves an offset of 10; at a non-cyclic end the loop stops and the offset keeps
			// growing.
			int itemHeight = getItemHeight();
			// 向下拖是前一项，向上拖是后一项
			while (scrollingOffset > itemHeight / 2 && (cyclic || currentItem > 0)) {
				scrollingOffset -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			while (scrollingOffset < -itemHeight / 2 && (cyclic || currentItem < adapter.getItemsCount() - 1)) {
				scrollingOffset += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Dropping the leftover offset snaps the wheel onto the current item; no item change
			// happens here.
			scrollingOffset = 0;
			invalidate();
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
			break;
		}
		// Returns true even without an adapter, so this view keeps the whole gesture.
		return true;
	}
}
