/*
 * The header starts hidden behind a top padding of minus its own height. onScroll keeps
 * firstItemIndex, and onTouchEvent tracks a pull only while the first row is showing. Each move
 * recomputes state from the drag distance and sets the header padding so that it slides into view.
 * Releasing in RELEASE_TO_REFRESH enters REFRESHING, which holds the header open and ignores pulls
 * until onRefreshComplete returns to DONE.
 */
package com.obbetia.android.Obbetia.wight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbetia.allhere.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ListView with a pull_to_refresh_head header (one header row, so item positions start at 1).
 * Pulling the top of the list down past the header height and releasing calls onRefresh;
 * onRefreshComplete hides the header again. The list is its own scroll listener; a caller that
 * sets another one forwards onScroll/onScrollStateChanged to it.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * DONE hides the header; PULL_TO_REFRESH and RELEASE_TO_REFRESH show the arrow, unturned or
	 * flipped; REFRESHING shows the progress bar.
	 */
	private static final int DONE = 0, PULL_TO_REFRESH = 1, RELEASE_TO_REFRESH = 2, REFRESHING = 3;
	/** Pull distance per pixel of header movement. */
	private static final int RATIO = 3;
	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private int headContentHeight;
	private int firstItemIndex;
	private boolean isRecored;
	private int startY;
	private int state = DONE;
	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Measured without constraints before it is attached, because its height is needed at once
		// for the hiding padding.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Passing false makes the header row not selectable.
		addHeaderView(headView, null, false);
		setOnScrollListener(this);
		changeHeaderViewByState();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Records the start point only at the top of the list; the move branch also catches a
			// list that reaches the top during a drag.
			if (firstItemIndex == 0 && !isRecored) {
				isRecored = true;
				startY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			if (!isRecored && firstItemIndex == 0) {
				isRecored = true;
				startY = tempY;
			}
			if (state != REFRESHING && isRecored) {
				// Finger distance is divided by RATIO. With a 60 px header, a 150 px drag gives 50
				// (still pulling) and a 180 px drag gives 60 (release to refresh). Dragging back
				// above startY returns to DONE.
				int pulled = (tempY - startY) / RATIO;
				if (pulled <= 0) {
					state = DONE;
				} else {
					state = pulled >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					// Keeps the list at its top while the header grows, so the drag moves the
					// header rather than the rows.
					setSelection(0);
				}
				changeHeaderViewByState();
				if (state != DONE) {
					// Padding rises from -headContentHeight while hidden; beyond 0 the header
					// stretches, e.g. pulled 80 with height 60 gives 20 px of padding. For DONE,
					// changeHeaderViewByState has already reset it.
					headView.setPadding(0, pulled - headContentHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release or cancel past the threshold calls onRefresh, and a shorter pull snaps back.
			// The listener must later call onRefreshComplete, or the list stays in REFRESHING.
			if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				changeHeaderViewByState();
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				state = DONE;
				changeHeaderViewByState();
			}
			isRecored = false;
			break;
		}
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (state) {
		case PULL_TO_REFRESH:
		case RELEASE_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			arrowImageView.setVisibility(View.VISIBLE);
			// The arrow turns 180 degrees once releasing would refresh.
			arrowImageView.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
			tipsTextview.setText(state == RELEASE_TO_REFRESH ? R.string.pull_to_refresh_release_label
					: R.string.pull_to_refresh_pull_label);
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.setVisibility(View.GONE);
			tipsTextview.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		default:
			headView.setPadding(0, -headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			tipsTextview.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public void onRefreshComplete() {
		state = DONE;
		// Appends the local completion time, formatted as yyyy-MM-dd HH:mm, after the
		// pull_to_refresh_update label.
		lastUpdatedTextView.setText(getContext().getString(R.string.pull_to_refresh_update)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		changeHeaderViewByState();
	}
}
