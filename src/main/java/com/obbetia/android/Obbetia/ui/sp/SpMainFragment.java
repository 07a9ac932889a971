/*
 * Hosts three tabs chosen from a RadioGroup in the activity: the approval list, the documents
 * list, and a third fragment. Each tab's fragment is created on first selection and kept
 * afterwards. switchFragment adds a fragment the first time it is shown and hides or shows it
 * after that, while currFragment tracks which one is visible. onResume reloads the visible list
 * when AppContext's isRefresh flag is set, then clears the flag. The action bar and tabs are
 * looked up in the activity, not in this fragment's own layout.
 */
package com.obbetia.android.Obbetia.ui.sp;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.wight.CustomActionBar;

public class SpMainFragment extends Fragment {

	private RadioGroup sp_tab_rGroup;

	private SpListFragment mApprovalListFragment;

	private SpXjbgFragment mSpXjbgFragment;

	private SpDocumentsFragment mSpDocumentsFragment;

	private Fragment currFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.sp_main_fragment, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();
		// currFragment is null only before the first tab switch, so the action bar and tab
		// listener are set up once.
		if (currFragment == null) {
			initActionBar();
			initTab();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared even when the visible tab has no refresh, as with the third tab.
		if (AppContext.getInstance().isRefresh) {
			if (currFragment instanceof SpListFragment) {
				Log.d("zd", "刷新列表数据");
				mApprovalListFragment.refreshData();
			} else if (currFragment instanceof SpDocumentsFragment) {
				mSpDocumentsFragment.refreshData();
			}
			AppContext.getInstance().isRefresh = false;
		}
		if (currFragment instanceof SpXjbgFragment) {
			// The third tab never calls initActionBar, so its fragment resets the action bar on
			// each resume.
			mSpXjbgFragment.resetActionBar();
		}
	}

	private void initActionBar() {
		CustomActionBar actionbar = (CustomActionBar) getActivity()
				.findViewById(R.id.action_bar);
		actionbar.setTitleName("报告列表");
		actionbar.setInitListener(true);
		actionbar.setRightBtnVisibility(View.GONE);
	}

	private void initTab() {
		sp_tab_rGroup = (RadioGroup) getActivity().findViewById(
				R.id.sp_tab_rGroup);
		sp_tab_rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.dbsx_rbtn) {
					if (mApprovalListFragment == null) {
						mApprovalListFragment = new SpListFragment();
					}
					initActionBar();
					switchFragment(mApprovalListFragment);
				} else if (checkedId == R.id.brdj_rbtn) {
					if (mSpDocumentsFragment == null) {
						mSpDocumentsFragment = new SpDocumentsFragment();
					}
					initActionBar();
					switchFragment(mSpDocumentsFragment);
				} else if (checkedId == R.id.xjbg_rbtn) {
					if (mSpXjbgFragment == null) {
						mSpXjbgFragment = new SpXjbgFragment();
					}
					// Gives the third fragment a reference back to this host.
					mSpXjbgFragment.spListFragment(SpMainFragment.this);
					switchFragment(mSpXjbgFragment);
				}
			}
		});
		// At startup, checking this tab fires onCheckedChanged, which adds the approval list as
		// the first visible fragment.
		sp_tab_rGroup.check(R.id.dbsx_rbtn);
	}

	/**
	 * 切换到待办事宜
	 */
	public void switchToDbsx() {
		if (mApprovalListFragment == null) {
			mApprovalListFragment = new SpListFragment();
		}
		// Checking the tab switches to the list through the listener, and then refreshData reloads
		// it from page 1.
		sp_tab_rGroup.check(R.id.dbsx_rbtn);
		if (mApprovalListFragment != null) {
			mApprovalListFragment.refreshData();
		}
	}

	/**
	 * 传入图片Uri
	 * @param uri
	 */
	public void setImageUri(Uri uri) {
		if (currFragment instanceof SpXjbgFragment) {
			mSpXjbgFragment.setImageUri(uri);
		}
	}

	/**
	 * 切换fragment
	 * @param to
	 */
	private void switchFragment(Fragment to) {
		FragmentManager manager = getActivity().getSupportFragmentManager();
		// Switching to the fragment already shown commits nothing; only currFragment is
		// reassigned.
		if (currFragment != to) {
			// 控制碎片的显示和隐藏
			FragmentTransaction transaction = manager.beginTransaction();
			if (!to.isAdded()) {
				if (currFragment == null) {
					// 直接添加
					transaction.add(R.id.sp_content, to).commit();
				} else {
					// 切换
					transaction.hide(currFragment).add(R.id.sp_content, to)
							.commit();
				}
			} else {
				transaction.hide(currFragment).show(to).commit();
				if (to instanceof SpXjbgFragment) {
					// Showing a hidden fragment triggers no lifecycle callback, so onResume is
					// called directly for the third tab.
					mSpXjbgFragment.onResume();
				}
			}
		}

		currFragment = to;
	}

}
