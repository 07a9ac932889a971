/*
 * Drives the right-hand yjpd pane with the same department and customer selection as the left
 * pane. The department field's tag holds the chosen id, or "-1" until one is chosen, and the
 * customer dialog opens only once a department is set. Views are looked up in onActivityCreated
 * before the listeners are attached.
 */
package com.obbetia.android.Obbetia.ui.yjpd;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.UIHelper;
import com.obbetia.android.Obbetia.ui.khfl.KhflBmSelectDialog;
import com.obbetia.android.Obbetia.ui.khfl.KhflBmSelectDialog.KhflBmSelectCoallBack;
import com.obbetia.android.Obbetia.ui.yjpd.YjpdSearchCustomerDialog.KhSelectCoallBack;

public class YjpdRightFragment extends Fragment {

	private View root;

	/**
	 * Created on the first customer opening and reused after that; setBm updates its department on
	 * each opening.
	 */
	private YjpdSearchCustomerDialog mCustomerDialog;

	private TextView start_time, end_time;
	private TextView mYjpdBmName, mYjpdKhName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater
				.inflate(R.layout.yjpd_right_fragment, container, false);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findviews();
		setListener();
	}

	private void findviews() {
		mYjpdBmName = (TextView) root.findViewById(R.id.first_bm_tv);
		mYjpdKhName = (TextView) root
				.findViewById(R.id.first_step_username_tv);

		start_time = (TextView) root.findViewById(R.id.start_day);
		end_time = (TextView) root.findViewById(R.id.end_day);

		// Marks that no department is chosen; selectCustomerDialog shows a warning tip while the
		// tag still holds it.
		mYjpdBmName.setTag("-1");
	}

	private void setListener() {
		// BM09 of 0 or 1 makes the department selectable, and 2 fixes it to the user's BM02 name
		// and czy.BM01 id; other values leave it unset.
		if ((AppContext.getInstance().user.BM09 == 1)
				|| AppContext.getInstance().user.BM09 == 0) {
			mYjpdBmName.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					selectBmDialog();
				}
			});
		} else if (AppContext.getInstance().user.BM09 == 2) {
			mYjpdBmName.setText(AppContext.getInstance().user.BM02);
			mYjpdBmName.setTag(AppContext.getInstance().czy.BM01);
		}

		mYjpdKhName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				selectCustomerDialog();
			}
		});
	}

	private void selectBmDialog() {
		final KhflBmSelectDialog dialog = new KhflBmSelectDialog(getActivity(),
				R.style.fullscreen_dialog);
		dialog.setKhflKhSelectCoallBack(new KhflBmSelectCoallBack() {

			@Override
			public void onSelectItemClick(String bm01, String bm02, String bm99) {
				String oldBm = (String) mYjpdBmName.getTag();
				if (!oldBm.equals(bm01)) {
				}
				// The dialog returns id, name and bm99; only the name is shown, and the id is kept
				// in the tag for selectCustomerDialog.
				mYjpdBmName.setText(bm02);
				mYjpdBmName.setTag(bm01);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void selectCustomerDialog() {
		String userBM = (String) mYjpdBmName.getTag();
		if ("-1".equals(userBM)) {
			UIHelper.showTips(getActivity(), R.drawable.tips_warning, "请选择部门");
		} else {
			if (mCustomerDialog == null) {
				mCustomerDialog = new YjpdSearchCustomerDialog(getActivity(),
						userBM);
			}
			mCustomerDialog.setKhSelectCoallBack(new KhSelectCoallBack() {

				@Override
				public void onSelectItemClick() {
				}
			});
			mCustomerDialog.setBm(userBM);
			mCustomerDialog.show();
		}
	}
}
