/*
 * Shows the report grid: the layout is inflated once, and on every start the host activity's
 * action bar is retitled and a fresh BaoBiaoAdapter is bound to the grid. Clicks are resolved
 * through the adapter's fixed tile id rather than the position, so the right screen opens even
 * when some reports are left out of the grid.
 */
package com.obbetia.android.Obbetia.ui.baobiao;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.UIHelper;
import com.obbetia.android.Obbetia.wight.CustomActionBar;

public class BaoBiaoFrament extends Fragment {

	private GridView mGridView;
	private BaoBiaoAdapter mAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.bao_biao_frament, container, false);
	}
	/**
	 * Setup runs in onStart, so the adapter is rebuilt from the current menu each time the
	 * fragment starts; getView() is already non-null here.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		initActionBar();
		initGridView();
	}
	
	private void initActionBar() {
		// The action bar is looked up in the host activity, so that activity must contain a
		// CustomActionBar with this id.
		CustomActionBar actionBar = (CustomActionBar)getActivity().findViewById(R.id.action_bar);
		actionBar.setTitleName("报表");
		actionBar.setInitListener(true);
		actionBar.setRightBtnVisibility(View.GONE);
	}
	
	private void initGridView(){
		mGridView = (GridView) getView().findViewById(R.id.gridview);
		mAdapter = new BaoBiaoAdapter(getActivity());
		mGridView.setAdapter(mAdapter);
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int itemId = mAdapter.getId(position);
				// Ids other than 1, 2 and 3 open nothing.
				if (itemId == 1) {
					UIHelper.showBaoBiaoAc(getActivity());
				} else if (itemId == 2) {
					UIHelper.showBaoBiaoSyAc(getActivity());
				} else if (itemId == 3){
					UIHelper.showBaoBiaoKCAc(getActivity());
				}
			}
		});
	}

}
