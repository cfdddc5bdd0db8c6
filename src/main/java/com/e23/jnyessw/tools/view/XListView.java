/*
 * A ListView that tracks vertical finger travel itself to drive a pull-to-refresh header and a
 * load-more footer. onTouchEvent sums raw Y movement into mPulled. A pull past PULL_DISTANCE at
 * the top starts onRefresh; a push past it at the bottom, or a footer tap, starts onLoadMore.
 * mPullRefreshing and mPullLoading block repeat calls until the owner calls stopRefresh or
 * stopLoadMore. Every touch still goes on to the normal ListView handling.
 */
package com.e23.jnyessw.tools.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 带下拉刷新头和加载更多脚的ListView
 */
public class XListView extends ListView {
	// 拉动超过这个距离(px)松手才刷新或加载
	private static final int PULL_DISTANCE = 100;
	/**
	 * -1 means there is no previous point, covering MOVE events that arrive without a DOWN.
	 */
	private float mLastY = -1;
	/**
	 * Net travel since DOWN; positive is downward.
	 */
	private float mPulled = 0;
	private LinearLayout mHeaderView;
	private TextView mHeaderHint, mHeaderTime, mFooterView;
	private IXListViewListener mListViewListener;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;
	private boolean mEnablePullLoad = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 下拉时才显示的头
		mHeaderView = new LinearLayout(context);
		mHeaderView.setOrientation(LinearLayout.VERTICAL);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderHint = new TextView(context);
		mHeaderHint.setPadding(0, 20, 0, 0);
		mHeaderTime = new TextView(context);
		mHeaderView.addView(mHeaderHint);
		mHeaderView.addView(mHeaderTime);
		showHeader(false, "");
		// Added as not selectable, so the list treats taps on the header as no item.
		addHeaderView(mHeaderView, null, false);
		// 点击加载更多
		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setPadding(0, 20, 0, 20);
		mFooterView.setText("查看更多");
		mFooterView.setVisibility(View.GONE);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer text sits in a wrapper layout, so setting it GONE collapses the row.
		LinearLayout footer = new LinearLayout(context);
		footer.addView(mFooterView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
	}

	private void showHeader(boolean show, String hint) {
		mHeaderHint.setText(hint);
		mHeaderHint.setVisibility(show ? View.VISIBLE : View.GONE);
		mHeaderTime.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPulled = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			mPulled += ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Example: DOWN at y 500, then MOVE to 560 and 620, gives mPulled 120. That is over
			// 100, so the hint switches to the release text.
			if (getFirstVisiblePosition() == 0 && mPulled > 0 && !mPullRefreshing) {
				showHeader(true, mPulled > PULL_DISTANCE ? "松开刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release, a long enough downward pull at the top starts one refresh. Otherwise the
			// header hides, unless a refresh is already running.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0 && mPulled > PULL_DISTANCE && !mPullRefreshing) {
				mPullRefreshing = true;
				showHeader(true, "正在刷新...");
				if (mListViewListener != null) {
					mListViewListener.onRefresh();
				}
			} else if (!mPullRefreshing) {
				showHeader(false, "");
			}
			// 在底部上拉也加载更多
			if (getLastVisiblePosition() == getCount() - 1 && mPulled < -PULL_DISTANCE) {
				// Reached only when the last row, the footer counted by getCount, is on screen and
				// the net travel is over 100 upward. startLoadMore still checks the enable and
				// busy flags.
				startLoadMore();
			}
			mPulled = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// Does nothing while loading is disabled or a load is already running.
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			mFooterView.setText("正在加载...");
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * stopRefresh and stopLoadMore act only while their operation is running.
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			showHeader(false, "");
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setText("查看更多");
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
