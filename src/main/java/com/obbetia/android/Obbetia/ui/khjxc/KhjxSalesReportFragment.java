/*
 * Drives a retail sales entry form in which the user fills in customer name, phone and address
 * plus one or more goods rows, then submits them as a single order. Once after each attach,
 * onStart binds the views and wires the add-row button, and a synthetic click creates the first
 * row. Rows live both in mGoodsViewList and in goods_container, and the two are added to and
 * removed from together. addSalesOrder validates the fields, joins each row's value into one
 * string and posts it. It turns the JSON reply into a dialog, and confirming a success dialog
 * resets the form back to one empty row.
 */
package com.obbetia.android.Obbetia.ui.khjxc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnoro.utis.StringUtils;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.UIHelper;
import com.obbetia.android.Obbetia.api.CustomResponseHandler;
import com.obbetia.android.Obbetia.api.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class KhjxSalesReportFragment extends Fragment {

	private Button mAddGoodButton;

	/**
	 * Mirrors the children of goods_container in the same order; index 0 is the row whose delete
	 * button is toggled when the count changes.
	 */
	private ArrayList<AddGoodView> mGoodsViewList;

	private LinearLayout goods_container;
	private ScrollView mScrollView;

	private ShopHolder mShopHolder;
	
	/**
	 * Set on attach and cleared after the first onStart, so view lookup and the initial row happen
	 * once per attach and not on every return to the foreground.
	 */
	private boolean isAtt = false;
	

	public KhjxSalesReportFragment() {
	}
	
	@Override
	public void onAttach(Activity activity) {
		isAtt = true;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGoodsViewList = new ArrayList<AddGoodView>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.khjxc_sales_report_fragment, container,false);
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// Without this guard each onStart would re-run setLinsteners, whose performClick would
		// append another empty goods row.
		if (isAtt) {
			findViewByIds();
			setLinsteners();
			
			isAtt = false;
		}
		
		
	}

	private void findViewByIds() {
		mScrollView = (ScrollView) getActivity().findViewById(R.id.scollView);
		mShopHolder = new ShopHolder();
		mShopHolder.shopName = (TextView) getActivity().findViewById(
				R.id.shopName);
		mShopHolder.shopName.setText(AppContext.getInstance().user.BM02);
		mShopHolder.customName = (EditText) getView().findViewById(
				R.id.customName);
		mShopHolder.customTelNum = (EditText) getActivity().findViewById(
				R.id.customTelNum);
		mShopHolder.customAddress = (EditText) getActivity().findViewById(
				R.id.customAddress);

		goods_container = (LinearLayout) getView().findViewById(
				R.id.goods_container);
		mAddGoodButton = (Button) getActivity().findViewById(
				R.id.khjx_sales_report_btn);
	}

	private void setLinsteners() {
		
		mAddGoodButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddGoodView view = new AddGoodView(getActivity());
				view.setCoallBack(new MGoodViewCoallBack());
				mGoodsViewList.add(view);

					for (AddGoodView v2 : mGoodsViewList) {
						System.out.println(v2);
					}

				goods_container.addView(view);

					// A lone row has its delete button hidden so the form can never reach zero
					// rows; adding a second row re-shows the first row's button.
					if (mGoodsViewList.size() == 1) {
						(view).setDeleteBtnVisibility(View.INVISIBLE);
					} else {
						mGoodsViewList.get(0).setDeleteBtnVisibility(
								View.VISIBLE);

						// Posted so the scroll runs after the new row has been laid out; scrolling
						// immediately would stop short of it.
						mScrollView.post(new Runnable() {
							public void run() {
								mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
							}
						});
					}

			}
		});
		// Adds the first goods row as soon as the listener exists, so the form never starts empty.
		mAddGoodButton.performClick();
		
	}

	/**
	 * Receives delete clicks from a row, removes it from both the container and the list, and
	 * hides the delete button again when one row remains (e.g. 2 rows → delete one → remaining
	 * row's button hidden).
	 */
	private class MGoodViewCoallBack implements AddGoodView.GoodViewCoallBack {
		public void onDelGoodViewClick(AddGoodView view) {
			goods_container.removeView(view);
			mGoodsViewList.remove(view);
			if (mGoodsViewList.size() == 1) {
				mGoodsViewList.get(0).setDeleteBtnVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Checks name, then phone, then each goods row in order, stopping at the first failure;
	 * address may be empty.
	 */
	public void addSalesOrder() {
		String md01 = AppContext.getInstance().czy.BM01;
		String ryxx01 = AppContext.getInstance().czy.RYXX01;
		String customerName = mShopHolder.customName.getText().toString().trim();
		if (StringUtils.isEmpty(customerName)) {
			UIHelper.showInputError(getActivity(), mShopHolder.customName,  "请输入姓名");
			Toast.makeText(getActivity(), "请输入姓名", Toast.LENGTH_LONG).show();
			return;
		}
		String phone = mShopHolder.customTelNum.getText().toString().trim();
		if (StringUtils.isEmpty(phone)) {
			UIHelper.showInputError(getActivity(), mShopHolder.customTelNum, "请输入电话");
			Toast.makeText(getActivity(), "请输入电话", Toast.LENGTH_LONG).show();
			return;
		}
		String address = mShopHolder.customAddress.getText().toString().trim();
		StringBuffer sb = new StringBuffer();
		String var = "";
		for (AddGoodView mGoodView : mGoodsViewList) {
			// A failing row aborts the whole submit with nothing sent; any message is left to the
			// row itself.
			if (!mGoodView.validationVar()) {
				return;
			}
			var = mGoodView.getVar();
			sb.append(var);
			// The separator follows every row including the last, so two rows give value1 +
			// separator + value2 + separator.
			sb.append("\u044f\u01d4\u03c5\u3086");
		}
		String spxx = sb.toString();
		// Because every row appends a separator, spxx can only be empty when the list has no rows.
		if (StringUtils.isEmpty(spxx)) {
			UIHelper.showInputError(getActivity(), null, "请输入商品信息");
			return;
		}

		
		HttpClient.addSalesOrder(
				new CustomResponseHandler(getActivity()) {
					public void onStart() {
						super.onStart();
					}

					public void onSuccess(int statusCode, Header[] headers,
										  String content) {
						super.onSuccess(statusCode, headers, content);
						// Each object in the reply array becomes a map whose values are all
						// strings via getString.
						ArrayList<HashMap<String, Object>> Msglist = new ArrayList<HashMap<String, Object>>();

						try {
							JSONArray ja = new JSONArray(
									content);
							for (int i = 0; i < ja.length(); i++) {
								JSONObject jo = ja.getJSONObject(i);

								HashMap<String, Object> item = new HashMap<String, Object>();
								Iterator it = jo.keys();
								while (it.hasNext()) {
									String key = (String) it.next();
									String value = jo.getString(key);
									item.put(key, value);
								}
								Msglist.add(item);
							}
							String msg = "";
							int type = 1;

							// With exactly one entry, type 1 gives a dialog that clears the form
							// on confirm; any other type gives one that only dismisses.
							if (Msglist.size() == 1) {

								for (HashMap<String, Object> item : Msglist) {
									type = Integer.valueOf(item.get("type")
											.toString());
									msg = item.get("msg").toString();

								}
								if (type == 1) {
									showTipDialog(msg, 1);
								} else {
									showTipDialog(msg, 2);
								}

							} else {
								// With several entries, any type 0 marks the order as failed; each
								// message is labelled by saleType, 0 as report and otherwise as
								// return on a new line, and entries are separated by two spaces.
								Boolean istype = true;
								for (HashMap<String, Object> item : Msglist) {

									int typetemp = Integer.valueOf(item.get(
											"type").toString());
									if (typetemp == 0) {
										istype = false;
									}
									if (item.get("saleType") != null) {
										int saleType = Integer.valueOf(item
												.get("saleType").toString());
										if (saleType == 0) {
											msg += "销量上报:";
										} else {
											msg += "\n 销量退货:";
										}

									}
									msg += item.get("msg").toString() + "  ";
								}

								if (!istype) {
									UIHelper.showTips(getActivity(),
											R.drawable.tips_error, msg);
									showTipDialog(msg, 2);
								} else {
									showTipDialog(msg, 1);
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
							UIHelper.showTips(getActivity(),
											  R.drawable.tips_error, "系统出错");
						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						UIHelper.showTips(getActivity(),
										  R.drawable.tips_error, "网络不给力");
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				}, md01, customerName, phone, address, spxx, ryxx01);
		
		
		
		
	}
	
	/**
	 * Type 1 clears the form when the user confirms; any other type leaves the entered data in
	 * place.
	 */
	public void showTipDialog(String msg, int type) {
		final int mType = type;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setMessage(msg);

		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (mType == 1) {
							clearData();
						}

						dialog.dismiss();
					}
				});

		builder.show();
	}
	
	
	private void clearData() {
		mShopHolder.customName.setText("");
		mShopHolder.customTelNum.setText("");
		mShopHolder.customAddress.setText("");
		// The list is emptied before the synthetic click so the new row is counted as the only one
		// and gets its delete button hidden.
		mGoodsViewList.clear();
		goods_container.removeAllViews();
		mAddGoodButton.performClick();
	}
}
