/*
 * Hosts a two-tab pager inside YjpdFragment and reports tab changes back to it. onCreateView
 * inflates the layout and stores the display metrics. onActivityCreated then finds the tab strip
 * and pager in the activity and schedules their setup 100 ms later. That delayed task sets the
 * adapter, binds the tabs, selects page 0, styles the tabs and adds the listener that calls the
 * parent's reset methods.
 */
package com.obbetia.android.Obbetia.ui.yjpd;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.wight.NoScrollViewPager;
import com.obbetia.android.Obbetia.wight.PagerSlidingTabStrip;

public class YjpdFirstStepFragment extends Fragment {

	private PagerSlidingTabStrip tabs;
	private NoScrollViewPager mPager;
	/**
	 * Set in onCreateView so that it is ready before the delayed setup calls setTabsValue to
	 * convert dp and sp values.
	 */
	public DisplayMetrics dm;
	private YjpdFragment mParent;

	/**
	 * The parent is used only by the page-change listener, to reset its next button for each tab.
	 */
	public YjpdFirstStepFragment(YjpdFragment mParent) {
		this.mParent = mParent;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		dm = getActivity().getResources().getDisplayMetrics();
		return inflater.inflate(R.layout.tjd_firststep_fragment_layout,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The views must be looked up first, because the delayed task in initViews uses mPager and
		// tabs.
		findViewByIds();
		initViews();
	};

	@Override
	public void onStart() {
		super.onStart();

	}

	public void findViewByIds() {

		tabs = (PagerSlidingTabStrip) getActivity().findViewById(R.id.tabs);
		mPager = (NoScrollViewPager) getActivity().findViewById(R.id.pager);
	}

	private void initViews() {
		// The Handler is created on the main thread, so the setup also runs there after a 100 ms
		// delay.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// The pages are managed by the activity's support FragmentManager, not by a child
				// manager of this fragment.
				FragmentManager fm = getActivity().getSupportFragmentManager();
				MyPageAdapater adapater = new MyPageAdapater(fm);
				mPager.setAdapter(adapater);
				// The pager must have its adapter before the strip is bound, because the strip
				// builds its tabs from the adapter's page titles.
				tabs.setViewPager(mPager);
				mPager.setCurrentItem(0);// 设置当前显示标签
				setTabsValue();
				tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int postion) {
						// Tab 0 calls resetShowFisterRightNext and tab 1 calls
						// resetFisterRightNext. Other positions cannot occur because there are
						// only two pages.
						if (postion == 0) {
							mParent.resetShowFisterRightNext();
						} else if (postion == 1) {
							mParent.resetFisterRightNext();
						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});
			}
		}, 100);
	}

	/**
	 * The sizes are converted with dm. At a density and scaled density of 2.0, the 1 dp underline
	 * becomes 2 px, the 2 dp indicator becomes 4 px and the 16 sp text becomes 32 px.
	 */
	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);
		// 设置Tab的分割线是透明的
		tabs.setDividerColor(Color.TRANSPARENT);
		// 设置Tab底部线的高度
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		// 设置Tab Indicator的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2, dm));
		// 设置Tab标题文字的大小
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, dm));
		// 设置Tab Indicator的颜色
		tabs.setIndicatorColor(Color.parseColor("#546b78"));
		// 设置选中Tab文字的颜色
		tabs.setSelectedTextColor(Color.parseColor("#CC005BAC"));
		// 取消点击Tab时的背景色
		tabs.setTabBackground(0);

	}

	private class MyPageAdapater extends FragmentStatePagerAdapter {
		/**
		 * The length of this array sets the page count, which is 2.
		 */
		private final String[] titles = { "样机盘点", "盘点报表" };

		public MyPageAdapater(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int postion) {
			Fragment fragment = null;
			switch (postion) {
			case 0:
				// Each page fragment is created once and kept in the outer fields, so a later
				// getItem call for the same position returns the same instance.
				if (mLeftFragment == null) {
					mLeftFragment = new YjpdLeftFragment();
				}
				fragment = mLeftFragment;
				break;
			case 1:
				if (mRightFragment == null) {
					mRightFragment = new YjpdRightFragment();
				}
				fragment = mRightFragment;
				break;

			// Returns null, which only happens for positions outside the two pages.
			default:
				break;
			}
			return fragment;
		}

	}

	private YjpdLeftFragment mLeftFragment;
	private YjpdRightFragment mRightFragment;

}
