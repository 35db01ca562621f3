/*
 * Builds the pull-to-refresh list on top of the base class. It uses a plain ListView with the
 * base's header and footer layouts added as non-selectable first and last rows. It supplies the
 * checks the base uses to decide when a pull down or up may begin, and a scroll listener that
 * reports reaching the last data row once for each list length.
 */
package com.cymeRel.views.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView with pull to refresh. The header is the list's first row and the footer its last,
 * so adapter positions in click callbacks are one more than the adapter's own index.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private OnLastItemVisibleListener onLastItemVisibleListener;
	// 已通知过的行数，行数不变时不重复通知
	private int notifiedCount = -1;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Passing false for selectable keeps the header and footer rows from being clicked or
		// focused like data rows.
		refreshableView.addHeaderView(headerLayout, null, false);
		refreshableView.addFooterView(footerLayout, null, false);
		refreshableView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// For example, 22 rows with one header and one footer leave 20 data rows; an empty
				// list gives 0 and never notifies.
				int dataCount = totalItemCount - refreshableView.getHeaderViewsCount()
						- refreshableView.getFooterViewsCount();
				// The last data row sits at index total - 2, just above the footer, so first +
				// visible reaching total - 1 means it is on screen; notifiedCount then blocks
				// repeat calls until the row count changes, for example after more rows are
				// loaded.
				if (onLastItemVisibleListener != null && dataCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount - 1
						&& totalItemCount != notifiedCount) {
					notifiedCount = totalItemCount;
					onLastItemVisibleListener.onLastItemVisible();
				}
			}
		});
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		this.onLastItemVisibleListener = listener;
	}

	@Override
	protected boolean isReadyForPullDown() {
		// Child 0 is the topmost row on screen; the list is ready when position 0, the header,
		// shows with its top not above the top padding, or when no row is laid out yet.
		View first = refreshableView.getChildAt(0);
		return refreshableView.getFirstVisiblePosition() == 0
				&& (first == null || first.getTop() >= refreshableView.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullUp() {
		// getCount includes the header and footer, so lastIndex is the footer row; the list is
		// ready when that row is visible and its bottom fits within the list's height.
		int lastIndex = refreshableView.getCount() - 1;
		View last = refreshableView.getChildAt(refreshableView.getChildCount() - 1);
		return refreshableView.getLastVisiblePosition() >= lastIndex
				&& (last == null || last.getBottom() <= refreshableView.getHeight());
	}

}
