/*
 * Hosts the two customer sales tabs, reporting and querying, as child fragments that are swapped
 * in the activity's khjxc_content area. onStart builds the action bar and radio tabs the first
 * time; checking the report tab at once creates and shows the report fragment. onResume rebinds
 * the action bar each time so its right button submits the report fragment's order. Switching tabs
 * hides the current fragment and adds or shows the target, keeping both instances alive.
 */
package com.obbetia.android.Obbetia.ui.khjxc;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.wight.CustomActionBar;

/**
 * 客户进销存
 */
public class KhjxcFragment extends Fragment {

	private KhjxSalesReportFragment mSalesReportFragment;
	private KhjxSalesQueryFragment mSalesQueryFragment;
	/**
	 * Null until the first tab switch; onStart uses that as the sign that tabs have not been set
	 * up yet.
	 */
	private Fragment currFragment;

	private CustomActionBar mActionBar;

	public KhjxcFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.khjxc_fragment, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (currFragment == null) {
			initActionBar();
			initTab();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		initActionBar();
	}

	private void initActionBar() {
		mActionBar = (CustomActionBar) getActivity().findViewById(
				R.id.action_bar);
		mActionBar.setTitleName("零售销量");
		mActionBar.setInitListener(true);
		// The report fragment exists here because initTab checks the report tab, and the button is
		// hidden while the query tab is active.
		mActionBar.setOnClickLinstener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSalesReportFragment.addSalesOrder();
			}
		});

	}

	private void initTab() {
		RadioGroup khjxc_tab_rGroup = (RadioGroup) getActivity().findViewById(
				R.id.khjxc_tab_rGroup);
		khjxc_tab_rGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.slsb_rbtn) {
							if (mSalesReportFragment == null) {
								mSalesReportFragment = new KhjxSalesReportFragment();
							}
							mActionBar.setRightBtnVisibility(View.VISIBLE);
							switchFragment(mSalesReportFragment);
						} else if (checkedId == R.id.slcx_rbtn) {
							if (mSalesQueryFragment == null) {
								mSalesQueryFragment = new KhjxSalesQueryFragment();
							}
							mActionBar.setRightBtnVisibility(View.GONE);
							switchFragment(mSalesQueryFragment);
						}
					}
				});

		// Checking programmatically fires the listener above, so the report fragment is created
		// and shown during the first onStart.
		khjxc_tab_rGroup.check(R.id.slsb_rbtn);
	}

	/**
	 * Hides rather than removes the outgoing fragment, so a fragment's views and entered data
	 * survive tab switches; a fragment not yet added is added, otherwise it is shown.
	 */
	private void switchFragment(Fragment to) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		if (currFragment != to) {
			FragmentTransaction ft = fm.beginTransaction();
			if (!to.isAdded()) {
				if (currFragment == null) {
					ft.add(R.id.khjxc_content, to).commit();
				} else {
					ft.hide(currFragment).add(R.id.khjxc_content, to).commit();
				}
			} else {
				ft.hide(currFragment).show(to).commit();
			}
		}
		currFragment = to;
	}

}
