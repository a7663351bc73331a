/*
 * Stand-in for the com.cjj material pull-to-refresh library, which no registry here serves:
 * a working pull-to-refresh layout written from the app's calls. It holds one content view
 * (usually a RecyclerView). Dragging down past a threshold while the content is at its top and
 * letting go starts a refresh (onRefresh), showing the header view set with setHeaderView until
 * finishRefresh. Scrolling the content to its end, or dragging up at the end past the threshold,
 * starts a load-more (onRefreshLoadMore) until finishRefreshLoadMore. setRefresh and setLoadMore
 * switch the two on and off; both are on by default. One refresh or load-more runs at a time.
 */
package com.cjj;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MaterialRefreshLayout extends FrameLayout {

	/** 松手时需要拉过的距离（dp） */
	private static final int THRESHOLD_DP = 64;
	/** 手指移动距离与内容移动距离之比 */
	private static final float DRAG_RATE = 0.5f;

	private static final int DRAG_NONE = 0;
	private static final int DRAG_DOWN = 1;
	private static final int DRAG_UP = 2;

	private MaterialRefreshListener mListener;
	private View mHeaderView;
	private boolean mCanRefresh = true;
	private boolean mCanLoadMore = true;
	private boolean mRefreshing = false;
	private boolean mLoadingMore = false;

	private final int mTouchSlop;
	private final int mThreshold;
	private float mDownY;
	private int mDragMode = DRAG_NONE;
	/** 内容当前的位移：下拉为正，上拉为负 */
	private float mPull = 0;

	private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			// 向下滚到了底
			if (dy > 0 && !recyclerView.canScrollVertically(1)) {
				startLoadMore();
			}
		}
	};

	public MaterialRefreshLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MaterialRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		// Attributes reach only FrameLayout here; the library reads its own XML attributes (wave,
		// progress colours, overlay, load-more) in its constructor.
		super(context, attrs, defStyleAttr);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (THRESHOLD_DP * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View content = getContentView();
		if (content instanceof RecyclerView) {
			((RecyclerView) content).addOnScrollListener(mScrollListener);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// 头部量好高度后重新贴到内容上方
		if (mHeaderView != null) {
			mHeaderView.setTranslationY(mPull - getHeaderHeight());
		}
	}

	public void setMaterialRefreshListener(MaterialRefreshListener listener) {
		mListener = listener;
	}

	/** 下拉刷新开关 */
	public void setRefresh(boolean refresh) {
		mCanRefresh = refresh;
	}

	/** 加载更多开关 */
	public void setLoadMore(boolean loadMore) {
		mCanLoadMore = loadMore;
	}

	/** 下拉和刷新时显示在内容上方的头部 */
	public void setHeaderView(View headerView) {
		if (mHeaderView != null) {
			removeView(mHeaderView);
		}
		mHeaderView = headerView;
		if (headerView != null) {
			addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
		}
		setPull(mPull);
	}

	/** 结束刷新，收起头部并通知 onfinish；没有在刷新时什么也不做 */
	public void finishRefresh() {
		if (!mRefreshing) {
			return;
		}
		mRefreshing = false;
		// The content and header jump back at once; the library animates its header back when a
		// refresh ends.
		setPull(0);
		if (mListener != null) {
			mListener.onfinish();
		}
	}

	/** 结束加载更多；没有在加载时什么也不做 */
	public void finishRefreshLoadMore() {
		mLoadingMore = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDragMode = DRAG_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startDrag(ev.getY() - mDownY)) {
				drag(ev.getY() - mDownY);
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 内容没有接收按下时由这里接收，之后的移动才会送到这里
			mDownY = ev.getY();
			mDragMode = DRAG_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDragMode != DRAG_NONE || startDrag(ev.getY() - mDownY)) {
				drag(ev.getY() - mDownY);
			}
			return true;
		case MotionEvent.ACTION_UP:
			release();
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragMode != DRAG_NONE) {
				mDragMode = DRAG_NONE;
				setPull(0);
			}
			return true;
		default:
			return true;
		}
	}

	/** 移动超过 touch slop 且内容已到顶（下拉）或到底（上拉）时开始拖动 */
	private boolean startDrag(float dy) {
		View content = getContentView();
		if (content == null || mRefreshing || mLoadingMore) {
			return false;
		}
		if (dy > mTouchSlop && mCanRefresh && !content.canScrollVertically(-1)) {
			mDragMode = DRAG_DOWN;
		} else if (dy < -mTouchSlop && mCanLoadMore && !content.canScrollVertically(1)) {
			mDragMode = DRAG_UP;
		} else {
			return false;
		}
		return true;
	}

	private void drag(float dy) {
		float max = mThreshold * 3;
		if (mDragMode == DRAG_DOWN) {
			setPull(Math.max(0, Math.min(max, dy * DRAG_RATE)));
		} else if (mDragMode == DRAG_UP) {
			setPull(Math.min(0, Math.max(-max, dy * DRAG_RATE)));
		}
	}

	private void release() {
		int mode = mDragMode;
		mDragMode = DRAG_NONE;
		if (mode == DRAG_DOWN && mPull >= mThreshold) {
			mRefreshing = true;
			setPull(getHeaderHeight());
			if (mListener != null) {
				mListener.onRefresh(this);
			}
		} else if (mode != DRAG_NONE) {
			boolean loadMore = mode == DRAG_UP && -mPull >= mThreshold;
			setPull(0);
			if (loadMore) {
				startLoadMore();
			}
		}
	}

	private void startLoadMore() {
		if (!mCanLoadMore || mLoadingMore || mRefreshing) {
			return;
		}
		mLoadingMore = true;
		if (mListener != null) {
			mListener.onRefreshLoadMore(this);
		}
	}

	/** 移动内容；下拉时头部紧贴在内容上方显示，否则隐藏 */
	private void setPull(float pull) {
		mPull = pull;
		View content = getContentView();
		if (content != null) {
			content.setTranslationY(pull);
		}
		if (mHeaderView != null) {
			mHeaderView.setVisibility(pull > 0 ? VISIBLE : INVISIBLE);
			mHeaderView.setTranslationY(pull - getHeaderHeight());
		}
	}

	private int getHeaderHeight() {
		if (mHeaderView != null && mHeaderView.getMeasuredHeight() > 0) {
			return mHeaderView.getMeasuredHeight();
		}
		return mThreshold;
	}

	/** 内容：头部以外的第一个子 View */
	private View getContentView() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != mHeaderView) {
				return child;
			}
		}
		return null;
	}
}
