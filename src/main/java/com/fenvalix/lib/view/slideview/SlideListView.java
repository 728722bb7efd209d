/*
 * LoadListViewRef subclass that opens one swipe-to-delete row at a time, deciding on ACTION_UP. A
 * mostly horizontal leftward swipe past the touch slop shows that row's R.id.delete_action view, a
 * rightward one hides it, and a tap while a row is open only hides it. openDeleteView is the
 * single open row, shared by open, close and deleteItem, and close reports onBack to the delete
 * listener. Events still reach LoadListViewRef, so pull-to-refresh and load-more keep working.
 */
package com.fenvalix.lib.view.slideview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.fenvalix.lib.view.listview.LoadListViewRef;
import com.fenvalix.lkbj.R;

/**
 * 左滑一行显示该行的删除按钮（R.id.delete_action），右滑或点击收回
 */
public class SlideListView extends LoadListViewRef {

	private OnDeleteListioner deleteListener;
	private ListViewonSingleTapUpListenner singleTapUpListener;
	private View openDeleteView;
	private float downX;
	private float downY;
	/**
	 * Position under the finger at ACTION_DOWN; the swipe acts on this row, not the one under the
	 * finger at ACTION_UP.
	 */
	private int downPosition = INVALID_POSITION;
	private int touchSlop;

	public SlideListView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public SlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public SlideListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDeleteListener(OnDeleteListioner deleteListener) {
		this.deleteListener = deleteListener;
	}

	public void setSingleTapUpListener(ListViewonSingleTapUpListenner singleTapUpListener) {
		this.singleTapUpListener = singleTapUpListener;
	}

	/**
	 * 删除数据后收起打开的行
	 */
	public void deleteItem() {
		if (openDeleteView != null) {
			openDeleteView.setVisibility(View.GONE);
			openDeleteView = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downPosition = pointToPosition((int) downX, (int) downY);
			break;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
				if (dx < 0) {
					open(downPosition);
				} else {
					close();
				}
				// 横向滑动不当作点击
				ev.setAction(MotionEvent.ACTION_CANCEL);
			} else if (openDeleteView != null && Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) {
				// A short tap while a row is open is used up by closing it.
				close();
				if (singleTapUpListener != null) {
					singleTapUpListener.onSingleTapUp();
				}
				// Rewriting the action to CANCEL keeps the ListView from also treating this tap as
				// an item click.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void open(int position) {
		// Converts a list position to a data index. With one header, 10 rows and one footer,
		// position 3 is index 2, while position 11 (the footer) gives index 10 and fails the
		// bounds check.
		int index = position - getHeaderViewsCount();
		if (position == INVALID_POSITION || index < 0 || index >= getCount() - getHeaderViewsCount() - getFooterViewsCount()) {
			return;
		}
		// The delete listener can refuse to open a given data index.
		if (deleteListener != null && !deleteListener.isCandelete(index)) {
			return;
		}
		// Child views exist only for visible rows, hence the offset by the first visible position;
		// a row that is off screen gives null.
		View row = getChildAt(position - getFirstVisiblePosition());
		View deleteView = row == null ? null : row.findViewById(R.id.delete_action);
		if (deleteView == null) {
			return;
		}
		// Any other open row is closed first.
		close();
		deleteView.setVisibility(View.VISIBLE);
		openDeleteView = deleteView;
	}

	private void close() {
		if (openDeleteView != null) {
			deleteItem();
			if (deleteListener != null) {
				deleteListener.onBack();
			}
		}
	}
}
