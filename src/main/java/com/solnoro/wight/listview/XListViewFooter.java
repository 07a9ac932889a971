/*
 * Builds a list footer from an inflated layout and lets its owner drive it. setState swaps between
 * a loading view and a hint text. setBottomMargin and getBottomMargin raise the content view by a
 * margin while the list is pulled up, and hide and show collapse or restore that view's height.
 * Margin and height changes are written back through setLayoutParams on the same content view, so
 * they take effect at the next layout.
 */
package com.solnoro.wight.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.allhere.R;

/**
 * Load-more footer of XListView; pulling up past the end lifts it by a bottom margin.
 */
public class XListViewFooter extends LinearLayout {
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;

	private View mContentView;
	private View mLoadView;
	private TextView mHintView;

	public XListViewFooter(Context context) {
		super(context);
		LinearLayout moreView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.xlistview_footer, null);
		addView(moreView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		mContentView = moreView.findViewById(R.id.xlistview_footer_content);
		mLoadView = moreView.findViewById(R.id.xlistview_footer_load);
		mHintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
	}

	/**
	 * Any state but STATE_LOADING shows the hint, and only STATE_READY picks the ready text, so an
	 * unknown value such as 5 shows the hint with the normal text.
	 */
	public void setState(int state) {
		mLoadView.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mHintView.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
		if (state == STATE_READY) {
			mHintView.setText(R.string.xlistview_footer_hint_ready);
		} else {
			mHintView.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	/**
	 * A negative height is ignored and the previous margin stays in place, unlike the header,
	 * which clamps a negative height to zero.
	 */
	public void setBottomMargin(int height) {
		if (height < 0)
			return;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
		lp.bottomMargin = height;
		mContentView.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
		return lp.bottomMargin;
	}

	/**
	 * Collapses the footer to no height; it stays in the list.
	 */
	public void hide() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
		lp.height = 0;
		mContentView.setLayoutParams(lp);
	}

	public void show() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		mContentView.setLayoutParams(lp);
	}
}
