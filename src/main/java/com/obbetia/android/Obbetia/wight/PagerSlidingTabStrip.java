/*
 * setViewPager must be called once the pager has an adapter. It installs the strip's own listener
 * on the pager and builds one TextView tab per page. Scroll callbacks update currentPosition and
 * currentPositionOffset, which onDraw uses to slide the indicator between two tabs. onPageSelected
 * updates selectedPosition, which picks the highlighted text color. Style setters either repaint
 * (colors, heights) or restyle existing tabs (size, background, expand); none of them rebuilds the
 * tabs.
 */
package com.obbetia.android.Obbetia.wight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.allhere.R;

/**
 * Row of text tabs for a ViewPager (titles from its adapter's getPageTitle) with an indicator
 * under the current page, an underline and dividers. A tab tap switches the page. The strip is
 * the pager's page listener and passes every event on to the one set with setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	private final LinearLayout tabsContainer;
	private final PageListener pageListener = new PageListener();
	private ViewPager.OnPageChangeListener delegatePageListener;
	private ViewPager pager;
	private int tabCount;
	/**
	 * currentPosition and currentPositionOffset track a swipe in progress (the page index and a
	 * 0..1 fraction toward the next page); selectedPosition is the settled page.
	 */
	private int currentPosition = 0;
	private float currentPositionOffset = 0f;
	private int selectedPosition = 0;
	private final Paint rectPaint;
	private final Paint dividerPaint;

	/**
	 * Sizes below are dp or sp until the constructor scales them to pixels, and XML attributes may
	 * then override them; both text colors have no attribute, and tabTextColor has no setter
	 * either.
	 */
	private int indicatorColor = 0xFF666666;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	private boolean shouldExpand = false;
	private boolean textAllCaps = true;
	private int scrollOffset = 52;
	private int indicatorHeight = 8;
	private int underlineHeight = 2;
	private int dividerPadding = 12;
	private int tabPadding = 24;
	private int tabTextSize = 12;
	private int tabTextColor = 0xFF666666;
	private int selectedTabTextColor = 0xFF666666;
	private int tabBackgroundResId = R.drawable.background_tab;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill-viewport lets the tab row stretch to the strip's width, which shouldExpand needs to
		// share that width by weight; setWillNotDraw(false) is required because ViewGroups skip
		// onDraw by default.
		setFillViewport(true);
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		// On a density 2.0 screen, indicatorHeight 8 becomes 16 px and scrollOffset 52 becomes 104
		// px; the text size goes through sp, so it also follows the user's font scale.
		float density = getResources().getDisplayMetrics().density;
		scrollOffset = (int) (scrollOffset * density);
		indicatorHeight = (int) (indicatorHeight * density);
		underlineHeight = (int) (underlineHeight * density);
		dividerPadding = (int) (dividerPadding * density);
		tabPadding = (int) (tabPadding * density);
		tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, tabTextSize,
				getResources().getDisplayMetrics());

		// Attribute values arrive already in pixels and replace the scaled defaults.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
		indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, indicatorColor);
		underlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, underlineColor);
		dividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsDividerColor, dividerColor);
		indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, indicatorHeight);
		underlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, underlineHeight);
		dividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsDividerPadding, dividerPadding);
		tabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, tabPadding);
		scrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsScrollOffset, scrollOffset);
		tabBackgroundResId = a.getResourceId(R.styleable.PagerSlidingTabStrip_pstsTabBackground, tabBackgroundResId);
		shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, shouldExpand);
		textAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsTextAllCaps, textAllCaps);
		a.recycle();

		rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		rectPaint.setStyle(Paint.Style.FILL);
		dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dividerPaint.setStrokeWidth(density);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// Replaces any listener the pager had. Callers must register theirs on the strip, or the
		// indicator stops following the pages.
		pager.setOnPageChangeListener(pageListener);
		// pager.getAdapter() must already be non-null here.
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	private void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		tabCount = pager.getAdapter().getCount();
		for (int i = 0; i < tabCount; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setFocusable(true);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is captured per tab, so a tap jumps straight to its page; the
					// resulting onPageSelected moves the highlight.
					pager.setCurrentItem(position);
				}
			});
			// With shouldExpand, each tab gets width 0 and weight 1, splitting the row equally;
			// otherwise each tab is as wide as its text plus padding.
			tabsContainer.addView(tab, i, shouldExpand
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		// Starts both positions at the pager's current page, so the first draw marks it without
		// waiting for a scroll event.
		currentPosition = selectedPosition = pager.getCurrentItem();
		updateTabStyles();
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setBackgroundResource(tabBackgroundResId);
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
			tab.setAllCaps(textAllCaps);
			tab.setTextColor(i == selectedPosition ? selectedTabTextColor : tabTextColor);
			// Reapplies the equal-weight params, so setShouldExpand(true) also resizes tabs that
			// already exist.
			if (shouldExpand) {
				tab.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
			}
		}
	}

	/**
	 * Scrolls so that the tab, shifted by offset pixels of swipe, sits scrollOffset px from the
	 * left edge; the first tab at rest stays at 0. Example: a tab whose left edge is 300, offset
	 * 40 and scrollOffset 104 give scrollTo(236).
	 */
	private void scrollToChild(int position, int offset) {
		View child = tabsContainer.getChildAt(position);
		if (child == null) {
			return;
		}
		int newScrollX = child.getLeft() + offset;
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		scrollTo(newScrollX, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode() || tabCount == 0) {
			return;
		}
		int height = getHeight();
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float left = currentTab.getLeft();
		float right = currentTab.getRight();
		View nextTab = tabsContainer.getChildAt(currentPosition + 1);
		// Mid-swipe the indicator is interpolated between the two tabs. With offset 0.25, the
		// current tab at 0..100 and the next at 100..260, left = 25 and right = 0.25*260 +
		// 0.75*100 = 140. The last tab has no next tab, so it is not interpolated.
		if (currentPositionOffset > 0f && nextTab != null) {
			left = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * left;
			right = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * right;
		}
		rectPaint.setColor(indicatorColor);
		// The indicator is drawn first, so the underline, which spans the tab row's width, paints
		// over its bottom underlineHeight pixels.
		canvas.drawRect(left, height - indicatorHeight, right, height, rectPaint);
		rectPaint.setColor(underlineColor);
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);
		dividerPaint.setColor(dividerColor);
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// The scroll amount is the swiped fraction of the current tab's width, so the strip
			// moves in step with the page.
			currentPosition = position;
			currentPositionOffset = positionOffset;
			View tab = tabsContainer.getChildAt(position);
			if (tab != null) {
				scrollToChild(position, (int) (positionOffset * tab.getWidth()));
			}
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// When a swipe settles, this snaps the strip to the exact current tab and drops any
			// fractional offset.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				scrollToChild(pager.getCurrentItem(), 0);
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Clearing the offset makes the indicator jump straight to the tab, even after a tap
			// that scrolls several pages.
			selectedPosition = position;
			currentPosition = position;
			currentPositionOffset = 0f;
			updateTabStyles();
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}
	}

	/**
	 * These setters take pixel values. The ones that call updateTabStyles change existing tabs at
	 * once; the rest only repaint.
	 */
	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		updateTabStyles();
	}

	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
		invalidate();
	}

	public void setUnderlineHeight(int underlineHeightPx) {
		this.underlineHeight = underlineHeightPx;
		invalidate();
	}

	public void setIndicatorHeight(int indicatorLineHeightPx) {
		this.indicatorHeight = indicatorLineHeightPx;
		invalidate();
	}

	public void setTextSize(int textSizePx) {
		this.tabTextSize = textSizePx;
		updateTabStyles();
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	public void setSelectedTextColor(int textColor) {
		this.selectedTabTextColor = textColor;
		updateTabStyles();
	}

	public void setTabBackground(int resId) {
		this.tabBackgroundResId = resId;
		updateTabStyles();
	}
}
