/*
 * Extends ListView with a header and a footer that its own touch handling stretches. Pulling down
 * at the top grows the header, and pushing up at the end grows the footer's bottom margin. On
 * release, a stretch past its threshold sets the refreshing or loading state and calls the
 * IXListViewListener; stopRefresh and stopLoadMore end those states. A Scroller animates the
 * header or footer back, frame by frame in computeScroll. The list is its own scroll listener and
 * forwards each event to the caller's listener.
 */
package com.solnoro.wight.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.obbetia.allhere.R;

/**
 * ListView with a pull-down-to-refresh header and a pull-up/tap-to-load-more footer.
 * The header is always item 0 and, once an adapter is set, the footer is always the last item,
 * even while refresh or load-more is disabled: callers count on one header and one footer.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	private final static int SCROLLBACK_HEADER = 0;
	private final static int SCROLLBACK_FOOTER = 1;
	private final static int SCROLL_DURATION = 400;
	/** footer lifted more than this (px) on release starts loading more */
	private final static int PULL_LOAD_MORE_DELTA = 50;
	/** finger travel per px of header/footer stretch */
	private final static float OFFSET_RADIO = 1.8f;

	/**
	 * -1 means no touch is being tracked; onTouchEvent sets it back to -1 on release and seeds it
	 * again on the next event.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	/**
	 * SCROLLBACK_HEADER or SCROLLBACK_FOOTER; it picks which view computeScroll feeds the
	 * scroller's current value to.
	 */
	private int mScrollBack;
	private OnScrollListener mScrollListener;
	private IXListViewListener mListViewListener;

	private XListViewHeader mHeaderView;
	private RelativeLayout mHeaderViewContent;
	private TextView mHeaderTimeView;
	/**
	 * Full height of the header content, read on the first global layout. Until then it is 0, so
	 * any pull already counts as past the threshold.
	 */
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private XListViewFooter mFooterView;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;

	/**
	 * Total item count including header and footer, taken from onScroll; position mTotalItemCount
	 * - 1 is therefore the footer.
	 */
	private int mTotalItemCount;

	/** top of each item within the whole list, from computeScrollY() */
	private int[] mItemOffsetY;
	private int mListHeight;
	private boolean mScrollYComputed = false;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// Calls super directly because this class overrides setOnScrollListener to store the
		// caller's listener instead.
		super.setOnScrollListener(this);

		mHeaderView = new XListViewHeader(context);
		mHeaderViewContent = (RelativeLayout) mHeaderView
				.findViewById(R.id.xlistview_header_content);
		mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// Added as a non-selectable item before any adapter is set, which keeps it at position 0.
		addHeaderView(mHeaderView, null, false);

		mFooterView = new XListViewFooter(context);
		// The footer starts hidden, and it is added to the list only in setAdapter.
		mFooterView.hide();

		mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						mHeaderViewHeight = mHeaderViewContent.getHeight();
						getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});
	}

	/**
	 * The footer is added with the first adapter only, so a list given several adapters in turn
	 * keeps exactly one footer.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			// Added before super.setAdapter, so the footer is wrapped into the adapter together
			// with the header.
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE keeps the content's layout space, unlike GONE.
		mHeaderViewContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Disabled, the footer collapses to no height but stays in the list.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterView.hide();
			mFooterView.setOnClickListener(null);
		} else {
			// Enabling clears any loading flag, so a load still running when loading is enabled
			// again does not block the next one.
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps while a load is running are ignored.
					if (!mPullLoading) {
						startLoadMore();
					}
				}
			});
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			// With mPullRefreshing now false, the reset animates the header all the way back to 0.
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * Kept and called after the list's own handling, which must stay in place.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	private void updateHeaderHeight(float delta) {
		// Adds the scaled finger travel to the visible height; a negative delta shrinks it.
		mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
		if (!mPullRefreshing) {
			// Past the full header height the state is STATE_READY, otherwise STATE_NORMAL; while
			// a refresh is running the state is left as it is.
			mHeaderView.setState(mHeaderView.getVisiableHeight() > mHeaderViewHeight
					? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
		}
		// Keeps the list at its top while the header is being stretched.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = mHeaderView.getVisiableHeight();
		// A fully collapsed header needs no animation.
		if (height == 0)
			return;
		// while refreshing, a header pulled no further than its own height stays put
		if (mPullRefreshing && height <= mHeaderViewHeight)
			return;
		// While refreshing, the header settles at its full height; otherwise it collapses.
		// Example: pulled to 180 px with a 120 px header while refreshing, it animates from 180 by
		// -60 to 120.
		int finalHeight = mPullRefreshing ? mHeaderViewHeight : 0;
		mScrollBack = SCROLLBACK_HEADER;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		// The footer's stretch is kept as its bottom margin, and delta is positive when the finger
		// moves up.
		int height = mFooterView.getBottomMargin() + (int) delta;
		if (!mPullLoading) {
			// Example: a 60 px margin is past 50 and shows STATE_READY; a 40 px margin shows
			// STATE_NORMAL.
			mFooterView.setState(height > PULL_LOAD_MORE_DELTA ? XListViewFooter.STATE_READY
					: XListViewFooter.STATE_NORMAL);
		}
		mFooterView.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = mFooterView.getBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			// Animates the margin from its current value down to 0; each step is applied in
			// computeScroll.
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds the last position when no ACTION_DOWN was seen, so the first move does not jump by
		// the whole raw y.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen y, so the delta is the finger's travel whatever happens to the view's
			// content.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header is checked first. It stretches only with item 0 visible, and only when it
			// is already open or the finger moves down, so pushing up an open header shrinks it.
			// Dividing by 1.8 turns 90 px of finger travel into 50 px of stretch.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == mTotalItemCount - 1
					&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
				// The footer grows when the finger moves up with the last item visible; deltaY is
				// negated so upward travel adds to the margin.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// UP, CANCEL and any other action end the gesture.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A refresh starts at most once per pull, and only when the header is stretched
				// past its full height.
				if (mEnablePullRefresh && !mPullRefreshing
						&& mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				// Runs after the state change, so the header settles at full height if a refresh
				// started, or collapses otherwise.
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == mTotalItemCount - 1) {
				// Loading more starts when the footer margin is past 50 px and no load is already
				// running.
				if (mEnablePullLoad && !mPullLoading
						&& mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// The event always goes on to ListView, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				// The header height or the footer margin follows the scroller's current y until
				// the animation ends.
				mHeaderView.setVisiableHeight(mScroller.getCurrY());
			} else {
				mFooterView.setBottomMargin(mScroller.getCurrY());
			}
			// Requests another frame, which calls computeScroll again until computeScrollOffset
			// returns false.
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Stored before forwarding; onTouchEvent compares the last visible position with this
		// count.
		mTotalItemCount = totalItemCount;
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * Measures every item (headers and footer included) to know each one's offset in the whole
	 * list; needed by getListHeight() and getComputedScrollY().
	 */
	public void computeScrollY() {
		ListAdapter adapter = getAdapter();
		// Reset first, so getListHeight returns 0 when there is no adapter.
		mListHeight = 0;
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		mItemOffsetY = new int[count];
		// Before the list has a width, items are measured without a width limit, so their heights
		// can differ from those on screen.
		int widthSpec = getWidth() > 0 ? MeasureSpec.makeMeasureSpec(getWidth(),
				MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < count; i++) {
			// Each item view is newly created, with no recycled view, so the cost grows with the
			// item count.
			View view = adapter.getView(i, null, this);
			view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// Each offset is the sum of all heights above it: heights 100, 60 and 80 give offsets
			// 0, 100 and 160 and a list height of 240.
			mItemOffsetY[i] = mListHeight;
			mListHeight += view.getMeasuredHeight();
		}
		mScrollYComputed = true;
	}

	/** Height of all items, from the last computeScrollY(). */
	public int getListHeight() {
		return mListHeight;
	}

	public boolean scrollYIsComputed() {
		return mScrollYComputed;
	}

	/** How far the list is scrolled from its top, in px. */
	public int getComputedScrollY() {
		int pos = getFirstVisiblePosition();
		View first = getChildAt(0);
		// Returns 0 before computeScrollY has run, when there are no children, or when the first
		// visible position is past the measured items.
		if (first == null || mItemOffsetY == null || pos >= mItemOffsetY.length) {
			return 0;
		}
		// The first visible item's offset minus its top, which is negative when the item is partly
		// scrolled off. Example: offset 160 and top -25 give 185.
		return mItemOffsetY[pos] - first.getTop();
	}
}
