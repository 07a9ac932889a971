/*
 * Shows yjpd_second_layout inside its parent YjpdFragment and, when ll_addGood is tapped, asks
 * that parent to switch to fragment 3. Views are looked up in onActivityCreated, after
 * onCreateView has set root.
 */
package com.obbetia.android.Obbetia.ui.yjpd;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obbetia.allhere.R;

public class YjpdSecondFragment extends Fragment {
	private View root;
	private YjpdFragment mParent;
	private LinearLayout ll_addGood;

	/**
	 * Keeps the owning YjpdFragment so the click handler can ask it to switch fragments.
	 */
	public YjpdSecondFragment(YjpdFragment mActivity) {
		mParent = mActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.yjpd_second_layout, container, false);
		return root;
	};

	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);
		findviews();
		setListener();
	}

	private void findviews() {
		ll_addGood = (LinearLayout) root.findViewById(R.id.ll_addGood);
	}

	private void setListener() {
		ll_addGood.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mParent.switchFrament(3);
			}
		});
	}
}
