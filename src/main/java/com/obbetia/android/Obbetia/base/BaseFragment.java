/*
 * Base fragment that requires its host activity to implement OnSwitchFragmentListener and keeps
 * the host as mCallback for asking it to switch the shown fragment.
 */
package com.obbetia.android.Obbetia.base;

import android.app.Activity;
import android.support.v4.app.Fragment;

import java.util.HashMap;

/**
 * 封装了Fragment与Activity之间的接口回调
 * 
 */
public class BaseFragment extends Fragment {
	
	public OnSwitchFragmentListener mCallback;
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			// Attaching to a host without the interface fails at once with a ClassCastException
			// naming the activity.
			mCallback = (OnSwitchFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnRefreshTitleListener");

		}
		
	}
	
	public interface OnSwitchFragmentListener {
		public void OnSwitchFragment(HashMap<String, Object> param,boolean hasbackTag);
		
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
