/*
 * ListView with a pull-to-refresh header and a load-more footer, both added once in init and
 * excluded from item selection. The header is hidden by a negative top padding equal to its
 * measured height. onTouchEvent moves it through DONE, PULL, RELEASE and REFRESHING, and only the
 * caller's onRefreshComplete returns it to DONE. onScroll fires onLoad when the footer comes into
 * view and the last page was full. The caller must report each result through setResultSize and
 * onLoadComplete to turn paging on or off.
 */
package com.fenvalix.lib.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvalix.lib.view.callinterface.OnLoadListener;
import com.fenvalix.lib.view.callinterface.OnRefreshListener;
import com.fenvalix.lkbj.R;

/**
 * 下拉刷新（头部，位置 0）+ 滑到底部自动加载更多（尾部）的 ListView。
 * setResultSize 传入本次得到的条数：0 无数据，不足一页已全部加载，满一页可继续加载。
 */
public class LoadListViewRef extends ListView implements AbsListView.OnScrollListener {

	/**
	 * A page with at least this many results turns load-more on; fewer means the data has run out.
	 */
	public static final int PAGE_SIZE = 10;

	/**
	 * Header states: DONE is hidden, PULL is dragged less than the header height, RELEASE is
	 * dragged past it, and REFRESHING stays pinned open until onRefreshComplete.
	 */
	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private View header;
	private TextView headerText;
	private ProgressBar headerProgress;
	private int headerHeight;
	private int refreshState = DONE;
	/**
	 * Y of the touch where the pull began, or -1 while no pull is being tracked.
	 */
	private float startY = -1;

	private View footer;
	private TextView footerText;
	private ProgressBar footerProgress;
	/**
	 * isLoading blocks repeat onLoad calls until onLoadComplete; loadEnable comes from the last
	 * setResultSize.
	 */
	private boolean isLoading;
	private boolean loadEnable;

	private View topView;

	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;

	public LoadListViewRef(Context context) {
		super(context);
		init(context);
	}

	public LoadListViewRef(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadListViewRef(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.load_list_header, this, false);
		headerText = (TextView) header.findViewById(R.id.refresh_text);
		headerProgress = (ProgressBar) header.findViewById(R.id.refresh_progress);
		// Measured with unspecified specs before any layout, so its natural height is known and
		// can be used to hide it.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		setHeaderPadding(-headerHeight);
		// Null data and false make the header non-selectable; it occupies list position 0.
		addHeaderView(header, null, false);

		footer = inflater.inflate(R.layout.load_list_footer, this, false);
		footerText = (TextView) footer.findViewById(R.id.load_more_text);
		footerProgress = (ProgressBar) footer.findViewById(R.id.load_more_progress);
		addFooterView(footer, null, false);
		// Starts with load-more off and the empty-list text until the caller reports a full page.
		setResultSize(0);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	/**
	 * 列表滚离顶部时收起 topView，回到顶部时显示；第二个参数不使用
	 */
	public void setView(View topView, View titleView) {
		this.topView = topView;
	}

	public void setResultSize(int resultSize) {
		// Examples: 0 shows the empty text, 7 shows the all-loaded text, and 10 enables loading
		// and shows the more text.
		loadEnable = resultSize >= PAGE_SIZE;
		footerProgress.setVisibility(View.GONE);
		if (resultSize == 0) {
			footerText.setText(R.string.utils_list_empty);
		} else if (loadEnable) {
			footerText.setText(R.string.utils_list_more);
		} else {
			footerText.setText(R.string.utils_list_all);
		}
	}

	public void onRefreshComplete() {
		refreshState = DONE;
		updateHeader();
	}

	public void onLoadComplete() {
		// Only clears the flag and the spinner; the footer keeps its loading text until
		// setResultSize is called with the new page's size.
		isLoading = false;
		footerProgress.setVisibility(View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (topView != null) {
			topView.setVisibility(firstVisibleItem > 0 ? View.GONE : View.VISIBLE);
		}
		// 尾部可见、有下一页、不在加载和刷新中时加载更多
		if (loadEnable && !isLoading && refreshState != REFRESHING && onLoadListener != null
				&& visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			// totalItemCount includes the header and footer, so this passes once the footer is on
			// screen; the flag is set before onLoad so later scroll callbacks cannot fire it
			// again.
			isLoading = true;
			footerText.setText(R.string.utils_list_loading);
			footerProgress.setVisibility(View.VISIBLE);
			onLoadListener.onLoad();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull can only start from a press made while the first position, the header, is
			// showing.
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (refreshState == REFRESHING) {
				break;
			}
			// Also starts tracking partway through a gesture when the list scrolls back to its
			// top.
			if (startY < 0 && getFirstVisiblePosition() == 0) {
				startY = ev.getY();
			}
			// Finger travel is halved, so the header opens at half the drag speed: with a 100 px
			// header, a 300 px drag gives distance 150, state RELEASE and top padding 50.
			float distance = startY < 0 ? 0 : (ev.getY() - startY) / 2;
			if (distance > 0) {
				refreshState = distance > headerHeight ? RELEASE : PULL;
				setHeaderPadding((int) distance - headerHeight);
				updateHeader();
			} else if (refreshState != DONE) {
				refreshState = DONE;
				updateHeader();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			// Releasing past the threshold starts a refresh; releasing short of it only hides the
			// header.
			if (refreshState == RELEASE) {
				refreshState = REFRESHING;
				updateHeader();
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			} else if (refreshState == PULL) {
				refreshState = DONE;
				updateHeader();
			}
			break;
		}
		// Always forwarded, so normal scrolling and clicks still work alongside the pull.
		return super.onTouchEvent(ev);
	}

	private void updateHeader() {
		headerProgress.setVisibility(refreshState == REFRESHING ? View.VISIBLE : View.GONE);
		switch (refreshState) {
		case PULL:
			headerText.setText(R.string.utils_list_pull);
			break;
		case RELEASE:
			headerText.setText(R.string.utils_list_release);
			break;
		case REFRESHING:
			headerText.setText(R.string.utils_list_refreshing);
			// Zero padding keeps the whole header visible while refreshing.
			setHeaderPadding(0);
			break;
		default:
			setHeaderPadding(-headerHeight);
			break;
		}
	}

	private void setHeaderPadding(int top) {
		header.setPadding(header.getPaddingLeft(), top, header.getPaddingRight(), header.getPaddingBottom());
	}
}
