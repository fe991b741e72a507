/*
 * A ListView that adds a collapsible pull-down header and a load-more footer, and reports refresh
 * and load-more requests to an XListViewListener. Touch moves at the top of the list grow the
 * header by half the finger's travel. Releasing the finger past the header content's height calls
 * startRefresh; releasing short of it collapses the header. The caller ends each request with
 * stopRefresh or stopLoadMore, and until then the refreshing and loading flags keep touch, tap or
 * scroll from starting another. stopRefresh writes the current time to shared preferences under
 * the key from setSpKeyRefreshTime, and showRefreshTime reads it back into the header.
 */
package com.velverel.xlistview;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * ListView with a pull-to-refresh header and a load-more footer. Pulling the header past its
 * height and letting go refreshes; the footer loads more when tapped, or when the list is scrolled
 * to its end with scroll loading on. The last refresh time is kept under setSpKeyRefreshTime's key.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * These states are used only by setHeaderState, which picks the hint text and whether the
	 * arrow or the progress bar is visible.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_REFRESHING = 2;
	/** The header follows the finger at this fraction of the move. */
	private static final float PULL_RATIO = 0.5f;

	/**
	 * May stay null; both request paths skip the callback then.
	 */
	private XListViewListener listener;
	private View header;
	/**
	 * Read once from the content's layout params, so the layout must give it a fixed pixel height;
	 * it is both the release threshold and the height held while refreshing.
	 */
	private int headerContentHeight;
	private TextView headerHint;
	private TextView headerTime;
	private View footerContent;
	private TextView footerHint;
	/**
	 * Headers added by callers; the refresh holder goes in through super.addHeaderView and is
	 * never listed here, which is what lets removeHeaderView leave it in place.
	 */
	private final List<View> extraHeaders = new ArrayList<View>();

	private boolean enablePullRefresh = true;
	/**
	 * Off by default, so the footer starts hidden and startLoadMore does nothing until
	 * setPullLoadEnable(true).
	 */
	private boolean enablePullLoad;
	private boolean enableScrollLoad;
	private boolean refreshing;
	private boolean loading;
	private String spKeyRefreshTime;
	/**
	 * Raw screen Y of the last touch event, stored so each move is measured from the one before
	 * it.
	 */
	private float lastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		// The list measures a header of height 0 by its content, so the header sits in a holder
		// that gives it exactly the height it is set to.
		LinearLayout headerHolder = new LinearLayout(context);
		// Inflating against the holder gives the header LinearLayout params, which setHeaderHeight
		// then edits before the header is attached.
		header = inflater.inflate(R.layout.xlistview_header, headerHolder, false);
		headerContentHeight = header.findViewById(R.id.xlistview_header_content)
				.getLayoutParams().height;
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// The header starts collapsed and only opens through a pull or startRefresh.
		setHeaderHeight(0);
		headerHolder.addView(header);
		// Not selectable, so tapping the empty holder does not act as an item click.
		super.addHeaderView(headerHolder, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		// Hidden until loading more is enabled; only this content view, not the whole footer row,
		// reacts to taps.
		footerContent.setVisibility(View.GONE);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		// The list listens to its own scrolling; a later setOnScrollListener call would replace
		// this and stop scroll loading.
		setOnScrollListener(this);
	}

	public void setXListViewListener(XListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
	}

	/** The footer shows only while loading more is enabled. */
	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		// The hint is reset as well, so re-enabling shows the normal text even if a load was
		// running.
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	public void setEnableScrollLoad(boolean enable) {
		enableScrollLoad = enable;
	}

	/** Each key keeps its own last refresh time, shown in the header. */
	public void setSpKeyRefreshTime(String key) {
		spKeyRefreshTime = key;
		// Shows the time already stored for the new key straight away.
		showRefreshTime();
	}

	/**
	 * It does not check refreshing itself; only the touch path does before calling it, so a direct
	 * call during a refresh notifies the listener again.
	 */
	public void startRefresh() {
		refreshing = true;
		setHeaderHeight(headerContentHeight);
		setHeaderState(STATE_REFRESHING);
		if (listener != null) {
			listener.onListViewRefresh(this);
		}
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			if (spKeyRefreshTime != null) {
				// Saved only when a refresh was actually running and a key is set; commit writes
				// synchronously before the label is refreshed.
				getPreferences().edit().putLong(spKeyRefreshTime, System.currentTimeMillis())
						.commit();
				showRefreshTime();
			}
		}
		// The header collapses even when no refresh was running.
		setHeaderState(STATE_NORMAL);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		// Clearing the flag lets the next tap or scroll call the listener again; the footer itself
		// stays visible.
		loading = false;
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	@Override
	public void addHeaderView(View v, Object data, boolean isSelectable) {
		extraHeaders.add(v);
		super.addHeaderView(v, data, isSelectable);
	}

	/** Removes every header added from outside; the refresh header stays. */
	public void removeHeaderView() {
		// Each recorded header is removed through super, and the list is then cleared, so a second
		// call removes nothing.
		for (View v : extraHeaders) {
			super.removeHeaderView(v);
		}
		extraHeaders.clear();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int height = header.getLayoutParams().height;
			// The header moves only when pulling is on, no refresh is running, the holder is the
			// first visible row, and the header is already open or the finger moves down. For
			// example, at height 0 a move from y 100 to 160 gives 0 + 60 × 0.5 = 30; at height 20
			// a move up by 60 gives 20 − 30 = −10, which setHeaderHeight clamps to 0.
			if (enablePullRefresh && !refreshing && getFirstVisiblePosition() == 0
					&& (height > 0 || deltaY > 0)) {
				setHeaderHeight((int) (height + deltaY * PULL_RATIO));
				setHeaderState(header.getLayoutParams().height > headerContentHeight
						? STATE_READY : STATE_NORMAL);
				// Consuming the move keeps the list from scrolling while the header changes
				// height.
				return true;
			}
			break;
		// Up, cancel and any other action end the pull: past the threshold starts a refresh,
		// otherwise the header collapses; during a refresh the height is left as is.
		default:
			if (!refreshing && header.getLayoutParams().height > headerContentHeight) {
				startRefresh();
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header holder and the footer, so the footer row must be on screen:
		// with 3 rows the count is 5 and the last visible position must be 4.
		if (scrollState == SCROLL_STATE_IDLE && enableScrollLoad
				&& getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	/**
	 * Ignored while loading more is off or a load is still running, so repeated taps or scrolls
	 * cause one callback until stopLoadMore.
	 */
	private void startLoadMore() {
		if (!enablePullLoad || loading) {
			return;
		}
		loading = true;
		footerHint.setText(R.string.xlistview_header_hint_loading);
		if (listener != null) {
			listener.onListViewLoadMore(this);
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams params = header.getLayoutParams();
		// Negative heights from upward pulls become 0; setting the params back is what makes the
		// list lay the header out again.
		params.height = Math.max(height, 0);
		header.setLayoutParams(params);
	}

	private void setHeaderState(int state) {
		// Any state other than READY or REFRESHING shows the normal hint.
		int hint = state == STATE_READY ? R.string.xlistview_header_hint_ready
				: state == STATE_REFRESHING ? R.string.xlistview_header_hint_loading
						: R.string.xlistview_header_hint_normal;
		headerHint.setText(hint);
		header.findViewById(R.id.xlistview_header_arrow).setVisibility(
				state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		header.findViewById(R.id.xlistview_header_progressbar).setVisibility(
				state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
	}

	private void showRefreshTime() {
		long time = getPreferences().getLong(spKeyRefreshTime, 0);
		// A stored value of 0 means no refresh was recorded for this key, and the label is left
		// empty; otherwise the time is formatted to the minute in the default time zone.
		headerTime.setText(time == 0 ? "" : getContext().getString(
				R.string.xlistview_header_last_time)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)));
	}

	private SharedPreferences getPreferences() {
		// One private preferences file holds the times of every XListView in the app; the keys
		// keep the lists apart.
		return getContext().getSharedPreferences("xlistview_refresh_time",
				Context.MODE_PRIVATE);
	}

	/**
	 * Each callback is answered by the caller with stopRefresh or stopLoadMore respectively.
	 */
	public interface XListViewListener {
		void onListViewRefresh(XListView xListView);

		void onListViewLoadMore(XListView xListView);
	}
}
