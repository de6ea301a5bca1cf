/*
 * Wraps one scrollable child and turns a vertical drag starting at its top or bottom edge into
 * pull-to-refresh. onInterceptTouchEvent takes the gesture from the child once it passes the touch
 * slop at an edge; onTouchEvent then moves the content at half the finger distance, springs it
 * back on release, and calls the listener when the release is far enough. Further pulls are
 * ignored until onRefreshComplete is called.
 */
package com.selritra.raiders.ui.view.fresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.utility.Util;

/**
 * 下拉刷新/上拉加载控件：列表在顶部时下拉、在底部时上拉，拖动超过一定距离松手后回调监听
 *
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	private static final String TAG = "PullToRefreshBase";
	/**
	 * 拖动距离与内容移动距离的比例
	 */
	private static final float FRICTION = 2.0f;
	/**
	 * 触发刷新需要的拖动距离(dp)
	 */
	private static final int REFRESH_DISTANCE_DP = 60;

	/**
	 * 刷新回调
	 */
	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private T mRefreshableView;
	private OnRefreshListener2<T> mOnRefreshListener;
	/**
	 * Set when the listener is called; while true both touch handlers pass every event through, so
	 * only one refresh runs at a time.
	 */
	private boolean mIsRefreshing = false;
	private boolean mIsBeingDragged = false;
	/**
	 * Direction of the current drag, fixed when it starts so the content never moves to the
	 * opposite side.
	 */
	private boolean mIsPullDown = true;
	private float mInitialY;
	private int mTouchSlop;
	private int mRefreshDistance;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshDistance = Util.getPx(context, REFRESH_DISTANCE_DP);
		// Called from this constructor, so a subclass's own fields are not yet initialised when it
		// runs.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 创建内部可刷新的视图
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * 数据加载完成，允许再次刷新
	 */
	public void onRefreshComplete() {
		mIsRefreshing = false;
		scrollTo(0, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mIsRefreshing || mOnRefreshListener == null) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			checkBeginDrag(ev.getY() - mInitialY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		// Returning true once a drag starts takes the rest of the gesture from the child, sending
		// later events to onTouchEvent.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mIsRefreshing || mOnRefreshListener == null) {
			return false;
		}
		// Measured from the down position, so dy already includes the slop distance moved before
		// dragging began.
		float dy = event.getY() - mInitialY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 子视图没有处理按下事件（例如列表为空）时由这里接管
			mInitialY = event.getY();
			mIsBeingDragged = false;
			return isReadyForPullDown() || isReadyForPullUp();
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				checkBeginDrag(dy);
			}
			if (mIsBeingDragged) {
				// Clamped to the drag direction: a pull-down that moves back above its start
				// leaves the content at rest.
				float offset = mIsPullDown ? Math.max(dy, 0) : Math.min(dy, 0);
				// Content moves half the finger distance, e.g. a 120px pull scrolls to -60,
				// showing 60px of space above the child.
				scrollTo(0, (int) (-offset / FRICTION));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				// Springs back on both release and cancel; only ACTION_UP can start a refresh.
				scrollTo(0, 0);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// The threshold is finger travel, not content offset: 60dp at density 2 is
					// 120px of travel, which shows 60px of pull.
					if (mIsPullDown && dy >= mRefreshDistance) {
						MyLog.d(TAG, "onPullDownToRefresh");
						mIsRefreshing = true;
						mOnRefreshListener.onPullDownToRefresh(this);
					} else if (!mIsPullDown && -dy >= mRefreshDistance) {
						MyLog.d(TAG, "onPullUpToRefresh");
						mIsRefreshing = true;
						mOnRefreshListener.onPullUpToRefresh(this);
					}
				}
				return true;
			}
			break;
		}
		return false;
	}

	private void checkBeginDrag(float dy) {
		// Moves within the touch slop never start a drag, and neither does a move away from an
		// edge the child can still scroll toward.
		if (Math.abs(dy) > mTouchSlop) {
			if (dy > 0 && isReadyForPullDown()) {
				mIsBeingDragged = true;
				mIsPullDown = true;
			} else if (dy < 0 && isReadyForPullUp()) {
				mIsBeingDragged = true;
				mIsPullDown = false;
			}
		}
	}

	/**
	 * 列表是否停在第一项顶部
	 */
	private boolean isReadyForPullDown() {
		if (!(mRefreshableView instanceof AbsListView)) {
			// Other views use canScrollVertically, where -1 asks whether the content can still
			// scroll up.
			return !mRefreshableView.canScrollVertically(-1);
		}
		AbsListView list = (AbsListView) mRefreshableView;
		// An empty list is treated as both at top and at bottom, so either direction can refresh.
		if (list.getCount() == 0 || list.getChildCount() == 0) {
			return true;
		}
		return list.getFirstVisiblePosition() == 0
				&& list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	/**
	 * 列表是否停在最后一项底部
	 */
	private boolean isReadyForPullUp() {
		if (!(mRefreshableView instanceof AbsListView)) {
			return !mRefreshableView.canScrollVertically(1);
		}
		AbsListView list = (AbsListView) mRefreshableView;
		if (list.getCount() == 0 || list.getChildCount() == 0) {
			return true;
		}
		View lastChild = list.getChildAt(list.getChildCount() - 1);
		// The last item must be the last visible one with its bottom inside the bottom padding.
		return list.getLastVisiblePosition() == list.getCount() - 1
				&& lastChild.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}
}
