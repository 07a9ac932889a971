/*
 * Drives the left-hand yjpd form, which has a department field, a customer field, a store field
 * and two date fields. Choices follow a fixed chain: department, then customer, then store. A
 * changed department or customer clears everything below it. After the search dialogs call back,
 * the chosen customer and store are read from the YjpdBillBean kept in AppContext under
 * "YjpdBillData", and the reset methods clear the same entries there. Views are looked up in
 * onActivityCreated before the listeners and the starting date are set.
 */
package com.obbetia.android.Obbetia.ui.yjpd;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.UIHelper;
import com.obbetia.android.Obbetia.ui.khfl.KhflBmSelectDialog;
import com.obbetia.android.Obbetia.ui.khfl.KhflBmSelectDialog.KhflBmSelectCoallBack;
import com.obbetia.android.Obbetia.ui.yjpd.YjpdSearchCustomerDialog.KhSelectCoallBack;
import com.obbetia.android.Obbetia.ui.yjpd.YjpdSearchStoreDialog.MdSelectCoallBack;
import com.obbetia.android.Obbetia.ui.yjpd.bean.YjpdBillBean;
import com.obbetia.android.Obbetia.ui.yjpd.bean.YjpdCustomerBean;
import com.obbetia.android.Obbetia.ui.yjpd.bean.YjpdCustomerMdBean;
import com.obbetia.android.Obbetia.wight.wheelview.JudgeDate;
import com.obbetia.android.Obbetia.wight.wheelview.MyAlertDialog;
import com.obbetia.android.Obbetia.wight.wheelview.ScreenInfo;
import com.obbetia.android.Obbetia.wight.wheelview.WheelMain;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class YjpdLeftFragment extends Fragment {
	/**
	 * Inflated view set in onCreateView, so findviews can only run after it.
	 */
	private View root;

	private TextView mYjpdBmName;
	private TextView mYjpdKhName;
	private TextView mYjpdStore;

	private YjpdSearchCustomerDialog mCustomerDialog;
	private YjpdSearchStoreDialog mSearchStoreDialog;

	/**
	 * Customer currently shown; null means none is chosen, and the store dialog refuses to open
	 * while it is null.
	 */
	public YjpdCustomerBean mSelectCustomerBean;
	private YjpdCustomerMdBean mSelectStoreBean;
	private AppContext mAppContext;

	private RadioGroup mGroup;
	/**
	 * Replaced on each opening of the date dialog; the save button reads whichever picker was
	 * built last.
	 */
	private WheelMain wheelMain;
	private TextView start_time, end_time;

	/**
	 * Its pattern matches the text that initdata writes, so showDateDialog can parse the start
	 * field back into a date.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppContext = AppContext.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.yjpd_left_fragment_layout, container,
				false);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: setListener and initdata both use the views that findviews looks up.
		findviews();
		setListener();
		initdata();
	}

	private void findviews() {
		mYjpdBmName = (TextView) root.findViewById(R.id.first_bm_tv);
		mYjpdKhName = (TextView) root
				.findViewById(R.id.first_step_username_tv);
		mYjpdStore = (TextView) root.findViewById(R.id.first_step_md);

		start_time = (TextView) root.findViewById(R.id.start_day);
		end_time = (TextView) root.findViewById(R.id.end_day);
		mGroup = (RadioGroup) root.findViewById(R.id.billtype_rgp);
		// The tag holds the chosen department id; "-1" means none is chosen yet, and
		// selectCustomerDialog tests for it.
		mYjpdBmName.setTag("-1");
	}

	private void initdata() {

		// 初始化时间
		Calendar calendar = Calendar.getInstance();
		DecimalFormat df = new DecimalFormat();
		df.applyPattern("00");
		// Builds year-month-day with a two-digit month and day; Calendar.MONTH is zero-based, so
		// index 2 becomes "03", and day 7 becomes "07". Only the start field is filled.
		String today = new StringBuilder()
				.append(calendar.get(Calendar.YEAR)).append("-")
				.append(df.format(calendar.get(Calendar.MONTH) + 1))
				.append("-")
				.append(df.format(calendar.get(Calendar.DAY_OF_MONTH)))
				.toString();
		start_time.setText(today);

	}

	private void setListener() {
		// BM09 of 0 or 1 lets the user pick a department; 2 fixes it to the user's own BM02 name
		// and czy.BM01 id. Any other value leaves the tag at "-1", so the customer field only
		// shows the warning tip.
		if (AppContext.getInstance().user.BM09 == 1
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

		start_time.setOnClickListener(new DateOnClick());
		end_time.setOnClickListener(new DateOnClick());

		mGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				default:
					break;
				}
			}
		});
		mYjpdStore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				selectStoreDialog();
			}
		});
	}

	private void selectBmDialog() {
		final KhflBmSelectDialog dialog = new KhflBmSelectDialog(getActivity(),
				R.style.fullscreen_dialog);
		dialog.setKhflKhSelectCoallBack(new KhflBmSelectCoallBack() {

			@Override
			public void onSelectItemClick(String bm01, String bm02, String bm99) {
				// Only a different department id clears the customer and store; picking the same
				// department again keeps them.
				String oldBm = (String) mYjpdBmName.getTag();
				if (!oldBm.equals(bm01)) {
					// 释放选择的客户
					resetCustomer();
				}
				mYjpdBmName.setText(bm02);
				mYjpdBmName.setTag(bm01);
				dialog.dismiss();

			}
		});
		dialog.show();
	}

	private void selectCustomerDialog() {
		// A cached dialog is reused, so setBm below passes the current id on every opening;
		// resetCustomer drops the cache when the department changes.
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
					refreshFirstDataByCustomer();
				}
			});
			mCustomerDialog.setBm(userBM);
			mCustomerDialog.show();
		}
	}

	private void selectStoreDialog() {
		if (mSelectCustomerBean == null) {
			UIHelper.showTips(getActivity(), R.drawable.tips_warning, "请选择客户！");
		} else {

			// A new store dialog is built on each opening, unlike the cached customer dialog.
			mSearchStoreDialog = new YjpdSearchStoreDialog(getActivity(),
					new OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface arg0) {
							if (mSelectStoreBean == null) {
								Log.d("zd", "no select store");
							}
						}
					});
			mSearchStoreDialog.setMdSelectCoallBack(new MdSelectCoallBack() {

				@Override
				public void onSelectItemClick() {
					refreshFirstDataByStore();

				}

			});

			mSearchStoreDialog.show();
		}
	}

	/**
	 * Clears the customer from the field, the view and the shared bill bean. Dropping the cached
	 * dialog makes the next opening build a fresh one. The store depends on the customer, so it is
	 * cleared too.
	 */
	private void resetCustomer() {
		mSelectCustomerBean = null;
		mYjpdKhName.setText("");
		mCustomerDialog = null;
		// 释放对应的bean
		YjpdBillBean billbean = (YjpdBillBean) mAppContext
				.getAttribute("YjpdBillData");
		if (billbean != null) {
			billbean.setCustomInfo(null);
		}
		// 释放store
		resetStore();
	}

	/**
	 * Clears the store both here and in the shared bill bean, so a store never stays attached
	 * after its customer is gone.
	 */
	private void resetStore() {
		mSelectStoreBean = null;
		mSearchStoreDialog = null;
		mYjpdStore.setText("");
		// 释放对应的bean
		YjpdBillBean billbean = (YjpdBillBean) mAppContext
				.getAttribute("YjpdBillData");
		if (billbean != null) {
			billbean.setmCustomerMdBean(null);
		}
	}

	/**
	 * Reads the customer that the dialog left in the shared bill bean. It updates only when one
	 * exists and its WLDW01 differs from the current one, and it then clears the old store, which
	 * belonged to the previous customer.
	 */
	private void refreshFirstDataByCustomer() {
		YjpdBillBean billbean = (YjpdBillBean) mAppContext
				.getAttribute("YjpdBillData");
		if (billbean != null) {
			YjpdCustomerBean newbean = billbean.getCustomInfo();
			if (newbean != null
					&& (mSelectCustomerBean == null || (newbean.getWLDW01() != mSelectCustomerBean
							.getWLDW01()))) {
				mYjpdKhName
						.setText(newbean == null ? "" : newbean.getWLDW02());
				mYjpdStore.setText("");
				mSelectCustomerBean = newbean;
				resetStore();
			}
		}
	}

	/**
	 * Same pattern for the store: the new entry is shown only when it is present and its BM02
	 * differs from the current one.
	 */
	private void refreshFirstDataByStore() {
		YjpdBillBean billbean = (YjpdBillBean) mAppContext
				.getAttribute("YjpdBillData");
		YjpdCustomerMdBean store = billbean.getmCustomerMdBean();
		if (store != null
				&& (mSelectStoreBean == null || (store.getBM02() != mSelectStoreBean
						.getBM02()))) {
			mYjpdStore.setText(store == null ? "" : store.getBM02());
			mSelectStoreBean = store;
		}
	}

	public boolean saveData() {
		return true;
	}

	/**
	 * 显示日期/时间Dialog
	 */
	private void showDateDialog(final TextView mTextView, String titlename) {
		View timepickerview = View.inflate(getActivity(),
				R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(getActivity());
		wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();

		// The field text seeds the picker: a valid yyyy-MM-dd value opens on that day, and
		// anything else, such as the empty end field, opens on today.
		String time = mTextView.getText().toString();
		Calendar calendar = Calendar.getInstance();
		if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		// Zero-based month, passed unchanged to initDateTimePicker.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		wheelMain.initDateTimePicker(year, month, day);

		MyAlertDialog dialog = new MyAlertDialog(getActivity()).builder()
				.setTitle(titlename).setView(timepickerview)
				.setNegativeButton("取消", new OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
		dialog.setPositiveButton("保存", new OnClickListener() {
			@Override
			public void onClick(View v) {
				// mTextView is the field this dialog was opened for, so the start and end dates
				// are written independently.
				mTextView.setText(wheelMain.getTime2());
			}
		});
		dialog.show();
	}

	/**
	 * One listener class serves both date fields and chooses the target field and the title by
	 * view id.
	 */
	class DateOnClick implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.start_day:
				showDateDialog(start_time, "盘点时间");
				break;
			case R.id.end_day:
				showDateDialog(end_time, "样机截止日期");
				break;
			default:
				break;
			}
		}
	}


}
