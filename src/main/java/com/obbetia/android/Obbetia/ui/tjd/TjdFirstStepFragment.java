/*
 * Hosts two tabs in a pager with a tab strip. Tab 0 is for making special-price bills
 * (ZdTjdFragment) and tab 1 for querying them (QueryTjdFragment). The pager is set up 100 ms after
 * onActivityCreated, and nothing happens if the fragment has been detached by then. Page changes
 * record the index in the static currentIndex and tell the parent TjdFragment which button state
 * to apply. Both child fragments are created lazily and kept in fields, so the adapter hands back
 * the same instances.
 */
package com.obbetia.android.Obbetia.ui.tjd;

import android.annotation.SuppressLint;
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

import com.solnoro.utis.LogUtil;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.wight.NoScrollViewPager;
import com.obbetia.android.Obbetia.wight.PagerSlidingTabStrip;

/**
 * Silences the lint check on the constructor that takes the parent fragment.
 */
@SuppressLint("ValidFragment")
public class TjdFirstStepFragment extends Fragment {
	/**
	 * Static, so shared by all instances; holds the last page selected through the tab strip.
	 */
	public static int currentIndex;
	public DisplayMetrics dm;

	private int index;
	// Tab栏
	private PagerSlidingTabStrip tabs;
	private NoScrollViewPager mPager;

	private ZdTjdFragment mZdTjdFragment;
	private QueryTjdFragment mQueryTjdFragment;
	
	TjdFragment mParent;

	public TjdFirstStepFragment(TjdFragment mParent) {
		this.mParent = mParent;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for the dp/sp to pixel conversions in setTabsValue, which runs later inside the
		// delayed setup.
		dm = getActivity().getResources().getDisplayMetrics();
		return inflater.inflate(R.layout.tjd_firststep_fragment_layout,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViewByIds();
		initviews();
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	
	public void onResume() {
		super.onResume();
	}
	public void findViewByIds() {
		tabs = (PagerSlidingTabStrip) getActivity().findViewById(R.id.tabs);
		mPager = (NoScrollViewPager) getActivity().findViewById(R.id.pager);
	}

	private void initviews() {
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (getActivity() == null) {
					return;
				}
				// The adapter is bound to the activity's fragment manager, not this fragment's
				// child manager.
				FragmentManager fm = getActivity().getSupportFragmentManager();
				MyPageAdapater adapater = new MyPageAdapater(fm);
				mPager.setAdapter(adapater);
				tabs.setViewPager(mPager);
				mPager.setCurrentItem(0);
				setTabsValue();
				tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int postion) {
						currentIndex = postion;
						// Page 0 calls resetShowFisterRightNext and page 1 calls
						// resetFisterRightNext on the parent; other positions change nothing
						// beyond currentIndex.
						if (postion == 0) {
							index = 0;
							LogUtil.d("zd", "frist tjd right next show  " + 0);
							mParent.resetShowFisterRightNext();
						} else if (postion == 1) {
							index = 1;
							mParent.resetFisterRightNext();
							LogUtil.d("zd", "frist tjd right next show  " + 1);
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

	private void setTabsValue() {
		tabs.setShouldExpand(true);
		tabs.setDividerColor(Color.TRANSPARENT);
		// The cast truncates the pixel values. At density 2.0 the 1 dp underline becomes 2 px and
		// the 2 dp indicator 4 px, and the 16 sp text scales by the font scale density.
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2, dm));
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, dm));
		tabs.setIndicatorColor(Color.parseColor("#546b78"));
		tabs.setSelectedTextColor(Color.parseColor("#CC005BAC"));
		tabs.setTabBackground(0);
	}
	/**
	 * Returns the same lazily created instance the adapter serves for page 0.
	 */
	public Fragment getZdTjdFragment() {
		if(mZdTjdFragment == null){
			mZdTjdFragment = new ZdTjdFragment();
		}
		return mZdTjdFragment;
	}
	
	private class MyPageAdapater extends FragmentStatePagerAdapter {
		/**
		 * The length of this array sets the page count, two.
		 */
		private final String[] titles = { "制定特价单" ,"查询特价单"};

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
			Fragment fragment;
			switch (postion) {
			case 0:
				// When the adapter asks again for an existing page-0 fragment, updateView is
				// called on it before it is returned.
				if (mZdTjdFragment == null) {
					mZdTjdFragment = new ZdTjdFragment();
				}else{
					LogUtil.d("zd", "制定特价的已被创建  ");
					mZdTjdFragment.updateView();
				}
				fragment = mZdTjdFragment;
				break;
			case 1:
				if (mQueryTjdFragment == null) {
					mQueryTjdFragment = new QueryTjdFragment();
				}
				fragment = mQueryTjdFragment;
				break;
			default:
				// Positions other than 0 and 1 yield null.
				fragment = null;
				break;
			}
			return fragment;

		}

	}

}
