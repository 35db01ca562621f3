package com.cymeRel.views.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymeRel.views.R;

/**
 * A view that wraps a scrollable view: pulling down while it shows its start asks for a header
 * refresh, pulling up while it shows its end asks for a footer refresh. One refresh runs at a
 * time, until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	private static final int STATE_RESET = 0;
	private static final int STATE_REFRESHING_HEADER = 1;
	private static final int STATE_REFRESHING_FOOTER = 2;

	protected final T refreshableView;
	protected final View headerLayout;
	protected final View footerLayout;
	private final int pullThreshold;
	private int state = STATE_RESET;
	private boolean noDataAdd;
	private SimpleOnRefreshListener onRefreshListener;
	/**
	 * NaN means the list has not reached that end during this touch. Any comparison with NaN is
	 * false, so no pull counts.
	 */
	private float pullDownStart = Float.NaN;
	private float pullUpStart = Float.NaN;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 60dp in pixels: density 2.0 gives 120 px, density 1 gives 60.
		pullThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		// Inflated but not added here; the subclass decides where header and footer go.
		headerLayout = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, null);
		footerLayout = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_footer, null);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		refreshableView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onPull(event);
				// Returning false lets the list still handle the touch and scroll.
				return false;
			}
		});
		// Sets the initial idle labels.
		resetLayouts();
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True while the start of the content is showing. */
	protected abstract boolean isReadyForPullDown();

	/** True while the end of the content is showing. */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(SimpleOnRefreshListener listener) {
		this.onRefreshListener = listener;
	}

	public boolean isRefreshing() {
		return state != STATE_RESET;
	}

	/**
	 * Shows the header as refreshing; true when a refresh starts now, false when one already runs.
	 */
	public boolean setRefreshing() {
		return startRefresh(STATE_REFRESHING_HEADER);
	}

	/**
	 * Shows the footer as loading more; false when a refresh already runs or there is no more data.
	 */
	public boolean setRefreshingBottom() {
		// With no more data the footer never enters the refreshing state.
		return !noDataAdd && startRefresh(STATE_REFRESHING_FOOTER);
	}

	public void onRefreshComplete() {
		// Ends either kind of refresh, whichever was running.
		state = STATE_RESET;
		resetLayouts();
	}

	/** Marks that the last load brought nothing more, so the footer stops asking for more. */
	public void setNoDataAdd(boolean noDataAdd) {
		this.noDataAdd = noDataAdd;
		resetLayouts();
	}

	private boolean startRefresh(int newState) {
		// Only one refresh runs at a time; a second request is refused until onRefreshComplete.
		if (state != STATE_RESET) {
			return false;
		}
		state = newState;
		View layout = newState == STATE_REFRESHING_HEADER ? headerLayout : footerLayout;
		setLabel(layout, R.string.pull_to_refresh_refreshing_label, true);
		return true;
	}

	private void resetLayouts() {
		if (state == STATE_RESET) {
			setLabel(headerLayout, R.string.pull_to_refresh_pull_down_label, false);
			setLabel(footerLayout, R.string.pull_to_refresh_pull_up_label, false);
			// This replaces the pull-up label set just above.
			if (noDataAdd) {
				((TextView) footerLayout.findViewById(R.id.pull_to_refresh_text)).setText("没有更多了");
			}
		}
	}

	private void setLabel(View layout, int textId, boolean progress) {
		((TextView) layout.findViewById(R.id.pull_to_refresh_text)).setText(textId);
		layout.findViewById(R.id.pull_to_refresh_progress).setVisibility(progress ? VISIBLE : GONE);
	}

	private void onPull(MotionEvent event) {
		float y = event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			pullDownStart = Float.NaN;
			pullUpStart = Float.NaN;
		}
		// The list may reach its start or end during the drag; each pull counts from there.
		if (Float.isNaN(pullDownStart) && isReadyForPullDown()) {
			pullDownStart = y;
		}
		if (Float.isNaN(pullUpStart) && isReadyForPullUp()) {
			pullUpStart = y;
		}
		// Before an edge is reached the start is NaN, so both results are false.
		boolean pulledDown = y - pullDownStart >= pullThreshold;
		boolean pulledUp = pullUpStart - y >= pullThreshold;
		// Labels change only while idle and while the finger is below where the pull began.
		if (event.getAction() == MotionEvent.ACTION_MOVE && state == STATE_RESET && y > pullDownStart) {
			setLabel(headerLayout, pulledDown ? R.string.pull_to_refresh_release_label
					: R.string.pull_to_refresh_pull_down_label, false);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (pulledDown) {
				// The state switches before the callback, so the listener may call
				// onRefreshComplete at once.
				if (setRefreshing() && onRefreshListener != null) {
					onRefreshListener.onHeaderRefresh();
				}
			} else if (pulledUp) {
				if (setRefreshingBottom() && onRefreshListener != null) {
					onRefreshListener.onFooterRefresh();
				}
			} else {
				// A release short of the threshold restores the labels; during a refresh
				// resetLayouts does nothing.
				resetLayouts();
			}
		}
	}

	/**
	 * Called when the user pulls for a refresh; both methods do nothing unless overridden.
	 */
	public static class SimpleOnRefreshListener {
		public void onHeaderRefresh() {
		}

		public void onFooterRefresh() {
		}
	}

	public static interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

}
