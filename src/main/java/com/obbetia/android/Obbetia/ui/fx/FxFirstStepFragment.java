/*
 * Drives the first page of a distribution bill form. The user picks a department, a customer, a
 * pickup mode and an address, plus a store when delivering to the door, and saveData validates
 * these and writes them into the shared FxBillData bean held by AppContext. Views are bound from
 * the host activity once, in onStart, and listeners are attached before the initial values are
 * set. Choosing a customer or store reads the choice back from FxBillData, then asks the server
 * for its address, whose JSON reply fills the address fields and the "selectCustomerAddress"
 * attribute that saveData checks. Changing the department or customer clears customer, store and
 * address state through resetCustomer and resetmStore.
 */
package com.obbetia.android.Obbetia.ui.fx;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solnoro.utis.StringUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.UIHelper;
import com.obbetia.android.Obbetia.api.HttpClient;
import com.obbetia.android.Obbetia.ui.fx.bean.FxBillBean;
import com.obbetia.android.Obbetia.ui.fx.bean.FxCustomerAddressBean;
import com.obbetia.android.Obbetia.ui.fx.bean.FxCustomerAddressResult;
import com.obbetia.android.Obbetia.ui.fx.bean.FxCustomerBean;
import com.obbetia.android.Obbetia.ui.fx.bean.FxCustomerMdBean;
import com.obbetia.android.Obbetia.ui.khfl.KhflBmSelectDialog;

import java.util.ArrayList;

public class FxFirstStepFragment extends Fragment {

	/**
	 * Application-wide singleton whose attributes "FxBillData" and "selectCustomerAddress" pass
	 * data between this page and its dialogs.
	 */
	private AppContext mAppContext;
	private TextView mTipTxt;
	private RadioGroup mBillTypeGrp;
	private TextView mCustomName;// 大客户名称，即分销客户名称
	private EditText mCustomOrderCodeID;// 客户订单号码，即大客户单号
	private RadioGroup mDistriRgp;// 提货方式
	private TextView mDeliAddress; // 配送地址
	private EditText mStreetInfo; //街道信息
	private EditText mRemarkInfo; // 备注信息
	/**
	 * Row holding the store name; the send-to-door listener shows it when the box is checked and
	 * hides it when unchecked.
	 */
	private TableRow mStoreTableRow;
	/**
	 * Department chooser; its tag holds the selected bm01, where "-1" means none chosen, and the
	 * customer search, customer address request and saveData all read that tag.
	 */
	private TextView fx_first_bm_tv;
	private TextView mStoreName;
	private CheckBox mSendToDoor;
	private FxSearchCustomerDialog mCustomerDialog; // 搜索客户的对话框
	private FxSearchStoreDialog mFxSearchStoreDialog; // 搜索门店的对话框
	
	/**
	 * Set only in refreshFirstDataByCustomer and cleared by resetCustomer; most listeners refuse
	 * to act while it is null.
	 */
	private FxCustomerBean mSelectCustomerBean; // 保存选中的分销客户bean

	private FxCustomerMdBean mSelectStoreBean; // 保存选中的门店bean

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppContext = AppContext.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fx_first_step_frame, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();
		// mCustomName doubles as a bound-once flag, so views are looked up and listeners attached
		// only on the first start and later restarts keep the user's entries.
		if (mCustomName == null) {
			findViewByIds();
			setListeners();
			// Runs after setListeners so that checking the sale button fires the bill type
			// listener and shows its tip.
			initDataState();
		}
	}

	/**
	 * 初始化View的状态信息
	 * 
	 */
	private void initDataState() {

		mBillTypeGrp.check(R.id.sale_rdtn);
		// The order number starts as "0"; saveData only requires it to be non-blank after
		// trimming.
		mCustomOrderCodeID.setText("0");

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	private void findViewByIds() {
		// Views are found through the activity, not this fragment's view, so each lookup returns
		// the first matching id in the whole activity.
		mTipTxt = (TextView) getActivity().findViewById(R.id.tip_tv);
		mBillTypeGrp = (RadioGroup) getActivity().findViewById(
				R.id.billtype_rgp);
		mCustomName = (TextView) getActivity().findViewById(
				R.id.fx_first_step_username_tv);
		mCustomOrderCodeID = (EditText) getActivity().findViewById(
				R.id.order_code_id);
		mDistriRgp = (RadioGroup) getActivity().findViewById(
				R.id.distriMethod_rp);
		mDeliAddress = (TextView) getActivity().findViewById(R.id.deli_address);
		// Empty tag so the send-to-door restore has a string to show before any customer address
		// has loaded.
		mDeliAddress.setTag("");
		mStreetInfo = (EditText) getActivity().findViewById(R.id.street_info);
		mRemarkInfo = (EditText) getActivity().findViewById(R.id.remarks_txt);
		mStoreName = (TextView) getActivity().findViewById(R.id.storeName);
		mSendToDoor = (CheckBox) getActivity().findViewById(R.id.send2Door_rbtn);
		mStoreTableRow = (TableRow) getActivity().findViewById(
				R.id.storeTableRow);
		fx_first_bm_tv = (TextView) getActivity().findViewById(
				R.id.fx_first_bm_tv);
		// The "-1" sentinel blocks the customer search and saveData until a department is set.
		fx_first_bm_tv.setTag("-1"); // 给附一个不存在的BM01

	}

	private void setListeners() {
		//登陆用户的BM09为0或1时,可以自行选择部门
		if (AppContext.getInstance().user.BM09 == 1 || AppContext.getInstance().user.BM09==0) {
			// Only BM09 of 0 or 1 gets a clickable picker; for other values the view has no click
			// listener.
			fx_first_bm_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final KhflBmSelectDialog dialog = new KhflBmSelectDialog(
							getActivity(), R.style.fullscreen_dialog);
					dialog.setKhflKhSelectCoallBack(new KhflBmSelectDialog.KhflBmSelectCoallBack() {
						@Override
						public void onSelectItemClick(String bm01, String bm02,
								String bm99) {
							// A different bm01 clears customer, store and address, since the
							// customer search is given the department; picking the same one keeps
							// them.
							String oldBm = (String) fx_first_bm_tv.getTag();
							//如果选择的部门不一样,就重置客户
							if (!oldBm.equals(bm01)) {
								resetCustomer();	
							}							
							fx_first_bm_tv.setText(bm02);
							fx_first_bm_tv.setTag(bm01);
							dialog.dismiss();

						}
					});
					dialog.show();
				}
			});
		}
		
		//BM09为2时,直接使用登陆用户的部门
		if (AppContext.getInstance().user.BM09 == 2) {
			// With BM09 of 2 the department is fixed, text from user.BM02 and tag from czy.BM01;
			// any BM09 other than 0, 1 or 2 leaves the tag at "-1", so no customer can be chosen.
			fx_first_bm_tv.setText(AppContext.getInstance().user.BM02);
			fx_first_bm_tv.setTag(AppContext.getInstance().czy.BM01);
		}
		

		mBillTypeGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.sale_rdtn:
					mTipTxt.setText(getResources().getString(R.string.fxtip1));
					break;
				case R.id.sample_rdtn:
					mTipTxt.setText(getResources().getString(R.string.fxtip2));
					break;
				default:
					break;
				}
			}
		});

		mCustomName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//获取用户选择的部门
				String userBM = (String) fx_first_bm_tv.getTag();
				if("-1".equals(userBM)){
					UIHelper.showTips(getActivity(), R.drawable.tips_warning,
							"请选择部门");
				} else {
					// The dialog is built once per customer; resetCustomer nulls it, so after a
					// selection the next click builds a new one, and setBm keeps a reused dialog
					// on the current department.
					if (mCustomerDialog == null) {
						mCustomerDialog = new FxSearchCustomerDialog(getActivity(),
								userBM);
					}
					mCustomerDialog
					.setKhSelectCoallBack(new FxSearchCustomerDialog.KhSelectCoallBack() {
						@Override
						public void onSelectItemClick() {
							// 当选择数据项的时候，需要清空界面数据
							resetCustomer();
							// The callback carries no data, so the chosen customer is read from
							// FxBillData; resetCustomer runs first and nulls mSelectCustomerBean,
							// so the refresh takes its change branch whenever FxBillData holds a
							// customer.
							refreshFirstDataByCustomer();
						}							
					});
					mCustomerDialog.setBm(userBM);
					mCustomerDialog.show();	
				}
			}

		});

		/**
		 * 弹出门店选择界面
		 */
		mStoreName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mSelectCustomerBean == null) {
                    UIHelper.showTips(getActivity(), R.drawable.tips_warning,
                            "请选择客户！");
				} else {
                    // A new store dialog is built on each click; closing it with no store chosen
                    // unchecks send-to-door, whose listener then hides the store row and restores
                    // the customer address.
                    mFxSearchStoreDialog = new FxSearchStoreDialog(getActivity(),
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
									//没有选中门店时,取消送货上门的选项
                                    if (mSelectStoreBean == null) {
                                        mSendToDoor.setChecked(false);
                                    }
                                }
                            });
                    mFxSearchStoreDialog
                            .setMdSelectCoallBack(new FxSearchStoreDialog.MdSelectCoallBack() {
                                @Override
                                public void onSelectItemClick() {
                                    // As with customers, the chosen store is read back from
                                    // FxBillData.
                                    refreshFirstDataByStore();
                                }
                            });
                    mFxSearchStoreDialog.show();
				}
			}
		});

		mSendToDoor
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Without a customer the box cannot stay checked: if the row is visible,
						// as when resetmStore unchecks the box after resetCustomer, it is only
						// hidden; otherwise the tip shows and unchecking calls this listener again
						// with false.
						if(mSelectCustomerBean == null) { // 没有选择客户
							if(mStoreTableRow.getVisibility() == View.VISIBLE) {
								mStoreTableRow.setVisibility(View.GONE);
							} else {
								UIHelper.showTips(getActivity(),
										R.drawable.tips_warning, "请选择客户！");
								mSendToDoor.setChecked(false);
							}
							return;
						}
						
						if (isChecked) {
							// Checking shows the store row and opens the store dialog straight
							// away through performClick.
							if (mStoreTableRow.getVisibility() == View.GONE) {
								mStoreTableRow.setVisibility(View.VISIBLE);
								mStoreName.performClick();
							}
						} else {
							if (mStoreTableRow.getVisibility() == View.VISIBLE) {
								mStoreTableRow.setVisibility(View.GONE);
							}
							
							// These tags are set only when the customer address loads, so this
							// brings back the customer address a store may have replaced; the
							// reload puts the customer's region ids back in "selectCustomerAddress".
							String adr = (String) mDeliAddress.getTag();
							String stree = (String) mStreetInfo.getTag();
							mDeliAddress.setText(adr);
							mStreetInfo.setText(stree);
							loadCustomerAddress(mSelectCustomerBean.getWLDW01());
							
							mStoreName.setText("");
							FxBillBean billValue = (FxBillBean) mAppContext
									.getAttribute("FxBillData");
							if (billValue != null) {
								billValue.getCustomMdInfo();
									
								// The store is dropped from both this page and FxBillData before
								// the bill's resetData runs.
								mSelectStoreBean = null;
								billValue.setCustomMdInfo(null);
								billValue.resetData();
								
							}
						}

					}
				});

		mDistriRgp
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if(mSelectCustomerBean == null) { // 没有选客户
							UIHelper.showTips(getActivity(),
									R.drawable.tips_warning, "请选择客户！");
							// Forces delivery when no customer is chosen; if that changes the
							// selection this listener runs once more, and checking the already
							// checked id then stops the chain.
							mDistriRgp.check(R.id.distriMethod_rbtn);
							return;
						}
						
						//送货,街道和配送地址都要显示 (第一个id为显示街道信息的控件，第二个控件为显示配送地址的控件)
						if (checkedId == R.id.distriMethod_rbtn) {
							getView().findViewById(R.id.street_info_row).setVisibility(View.VISIBLE);
							getView().findViewById(R.id.deli_address_row).setVisibility(View.VISIBLE);
							
							getView().findViewById(R.id.deli_address_line_view).setVisibility(View.VISIBLE);
							getView().findViewById(R.id.street_info_line_view).setVisibility(View.VISIBLE);
							
						} else {
							// Self-pickup hides both address rows and their lines; saveData
							// likewise skips its address checks when getReceiveMode returns 1.
							getView().findViewById(R.id.street_info_row).setVisibility(View.GONE);
							getView().findViewById(R.id.deli_address_row).setVisibility(View.GONE);
							
							getView().findViewById(R.id.deli_address_line_view).setVisibility(View.GONE);
							getView().findViewById(R.id.street_info_line_view).setVisibility(View.GONE);
						}
					}
				});

		mDeliAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FxAreaDialog dialog = new FxAreaDialog(getActivity());
				dialog.setFxAreaDialogCallback(new FxAreaDialog.FxAreaDialogCallback() {
					@Override
					public void onOkbtn(String area,
							ArrayList<String> areaids) {
						FxCustomerAddressBean addressBean = new FxCustomerAddressBean();
						// Ids map by position: 0 province, 1 city, 2 area, 3 street; ids past the
						// fourth are ignored and a shorter list leaves later fields unset, e.g.
						// two ids set only province and city, which still pass saveData's province
						// and city checks.
						for (int i = 0; i < areaids.size(); i++) {
							if (i == 0) {
								addressBean.setProvince(areaids.get(i));
							} else if (i == 1) {
								addressBean.setCity(areaids.get(i));
							} else if (i == 2) {
								addressBean.setArea(areaids.get(i));
							} else if (i == 3) {
								addressBean.setStreet(areaids.get(i));
							}
						}
						addressBean.setAddress(area);
						// Replaces any address loaded from the server, and the street text is
						// cleared so a delivery bill cannot save until the user types the detail
						// again.
						mAppContext.setAttribute("selectCustomerAddress",
								addressBean);
						mDeliAddress.setText(area);
						mStreetInfo.setText("");
					}
				});
				dialog.show();
			}
		});
	}

	/**
	 * 重置客户信息和门店信息
	 */
	private void resetCustomer() {
		// mSelectCustomerBean is nulled before resetmStore, so when resetmStore unchecks
		// send-to-door the checkbox listener takes its no-customer branch and only hides the store
		// row instead of reloading the old customer's address.
		mSelectCustomerBean = null;
		mCustomName.setText("");
		mCustomerDialog = null;
		FxBillBean billValue = (FxBillBean) mAppContext
				.getAttribute("FxBillData");
		if (billValue != null) {
			billValue.setCustomMdInfo(null);
		}
		mDeliAddress.setText("");
		// Null tags leave the send-to-door restore nothing from the previous customer.
		mDeliAddress.setTag(null);
		mStreetInfo.setText("");
		mStreetInfo.setTag(null);
		mAppContext.setAttribute("selectCustomerAddress", null);
		mRemarkInfo.setText("");
		resetmStore();
	}
	
	/**
	 * 重置门店信息
	 */
	private void resetmStore() {
		mStoreName.setText("");
		mSelectStoreBean = null;
		FxBillBean billValue = (FxBillBean) mAppContext
				.getAttribute("FxBillData");
		if (billValue != null) {		
			billValue.setCustomMdInfo(null);
		}
		// Toggling the checked box off runs its listener, which hides the store row.
		if (mSendToDoor.isChecked()) {
			mSendToDoor.performClick();
		}
	}

	/**
	 * 通过客户信息来刷新第一个界面的数据
	 */
	private void refreshFirstDataByCustomer() {
		FxBillBean billValue = (FxBillBean) mAppContext
				.getAttribute("FxBillData");
		if (billValue != null) {
			// Nothing changes if FxBillData or its customer is missing.
			FxCustomerBean customInfo = billValue.getCustomInfo();
			if (customInfo != null) { 	// 如果bean
										// 里面有顾客信息，先判断选择的顾客是否是否跟这一次选择的顾客是否一样，如果一样，则不要重设，不一样才重设客户信息
				// 用bean的WLDW01来表示唯一性
				if ((mSelectCustomerBean == null)
						|| (customInfo.getWLDW01() != mSelectCustomerBean
								.getWLDW01())) {
					// 说明老的客户与新选中的客户不一样，要修改bean里面的数据，因为客户已经已经变了，门店也要变
					FxBillBean modifyBillValue = billValue;
					// A new customer makes the old store and goods list meaningless, so both are
					// cleared in the shared bill before the address request.
					modifyBillValue.setCustomMdInfo(null);
					modifyBillValue.setGoodList(new ArrayList<>());
					mCustomName.setText(customInfo == null ? "" : customInfo
							.getWLDW02());
					mStoreName.setText("");
					mSelectCustomerBean = customInfo;
					
					// 请求服务器，获取地址等信息
					loadCustomerAddress(mSelectCustomerBean.getWLDW01());

					modifyBillValue.resetData();
				}
			}
		}
	}

	/**
	 * 通过门店信息来刷新第一个界面的数据
	 */
	private void refreshFirstDataByStore() {
		FxBillBean billValue = (FxBillBean) mAppContext
				.getAttribute("FxBillData");
		// Stores are compared by BM02 through TextUtils.equals, which also treats two null names
		// as equal; an equal name leaves the page unchanged.
		FxCustomerMdBean customMdInfo = billValue.getCustomMdInfo();
		if (customMdInfo != null) { // 如果bean里面有门店信息，先判断选择的门店是否跟这一次选择的门店是否一样，如果一样，则不要重设，不一样才重设门店信息
									// 用bean的BM02来表示唯一性
			if (mSelectStoreBean == null
					|| !TextUtils.equals(customMdInfo.getBM02(), mSelectStoreBean.getBM02())) {
				// 说明老的门店与新选中的门店不一样，要修改bean里面的数据，因为门店已经已经变了，地址也要变
				FxBillBean modifyBillValue = billValue;
				modifyBillValue.resetData();

				// 设置门店信息
				mStoreName.setText(customMdInfo == null ? "" : customMdInfo
						.getBM02());
				// The address request needs the customer's WLDW01 and the store's BDLBM01; the
				// store click only opens the dialog once a customer is selected.
				mSelectStoreBean = customMdInfo;
				
				// 请求门店地址信息
				loadStoreAddress(mSelectCustomerBean.getWLDW01(), customMdInfo.getBDLBM01());
			}
		}
	}

	/**
	 * 获取门店地址信息
	 * 
	 * @param customID
	 * @param storeID
	 */
	private void loadStoreAddress(String customID, String storeID) {
		// Only the success callback is handled: a 200 reply fills the fields as a store address
		// (type 2), any other status shows an error tip.
		AsyncHttpResponseHandler listener = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				if (statusCode == 200) {
					refreshAddressData(content, 2);
				} else {
					UIHelper.showTips(getActivity(), R.drawable.tips_error,
							"无法获取门店地址！");
				}
			}
		};
		HttpClient.queryMdByAddress(listener, customID, storeID);
	}

	/**
	 * 获取客户地址信息
	 * 
	 * @param customID
	 */
	private void loadCustomerAddress(String customID) {
		AsyncHttpResponseHandler listener = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				if (statusCode == 200) {
					refreshAddressData(content, 1);
				} else {
					UIHelper.showTips(getActivity(), R.drawable.tips_error,
							"无法获取客户地址！");
				}
			}
		};
		// The department tag is read at call time, so the request uses whatever department is
		// current then.
		String userBM = (String) fx_first_bm_tv
				.getTag();
		HttpClient.queryContomerAddress(listener, customID,userBM);
	}

	/**
	 * 刷新地址信息
	 * 
	 * @param content
	 * @param type
	 *            1:客户 2-门店
	 */
	private void refreshAddressData(String content, int type) {

		Gson gson = new Gson();
		FxCustomerAddressResult bean = gson.fromJson(content,
				FxCustomerAddressResult.class);
		// Only a reply whose type is "1" changes anything; "0", any other type or a missing type
		// leaves fields and attribute as they were.
		if ((bean.getType() != null) && (bean.getType().equals("1"))) {
			// 正确的
			FxCustomerAddressBean addressBean = bean.getObj();
			// The reply becomes "selectCustomerAddress", replacing any area picked in
			// FxAreaDialog, and its province and city are what saveData checks.
			mAppContext.setAttribute("selectCustomerAddress", addressBean);
			
			// Store replies put address and streetName into the two fields; customer replies put
			// deliveryAddress and address there and also keep them as tags, which the send-to-door
			// listener restores when a store is dropped.
			if(type == 2) {
				mDeliAddress.setText(addressBean.getAddress());
				mStreetInfo.setText(addressBean.getStreetName());
			} else	{
				mDeliAddress.setText(addressBean.deliveryAddress);
				mStreetInfo.setText(addressBean.getAddress());
				mDeliAddress.setTag(addressBean.deliveryAddress);
				mStreetInfo.setTag(addressBean.getAddress());
			}
		} else {
			if (bean.getType() != null) {
				if (bean.getType().equals("0")) {
					// 没有获取到客户地址
				}
			}
		}

	}

	/**
	 * 保存数据到全局变量中
	 * 
	 */
	public boolean saveData() {
		// Checks run in a fixed order and the first failure shows its tip and returns false:
		// customer, non-blank order number, send-to-door for sample bills, a store when
		// send-to-door is checked, department, then for delivery the address object, province,
		// city and street text.
		boolean saveResult = false;


		if (mSelectCustomerBean == null) {
			UIHelper.showTips(getActivity(), R.drawable.tips_warning, "请选择客户！");
		} else {
			FxBillBean billBean = (FxBillBean) mAppContext.getAttribute("FxBillData");
			if (billBean == null) {
				billBean = new FxBillBean();
			}
			// These fields are written before validation, so an existing FxBillData bean keeps
			// them even when saving fails, while a newly created bean is stored only on success.
			int selectBillType = getBillType();
			billBean.setBillType(selectBillType);
			billBean.setCustomInfo(mSelectCustomerBean);
			billBean.setAddress(mDeliAddress.getText().toString());
			billBean.setStreetInfo(mStreetInfo.getText().toString());
			billBean.setOrderId(mCustomOrderCodeID.getText().toString().trim());

			if(TextUtils.isEmpty(mCustomOrderCodeID.getText().toString().trim())) {
                UIHelper.showTips(getActivity(), R.drawable.tips_warning, "请填写订单号！");
                saveResult = false;
			} else {
				// Sample bills (type 1) must use send-to-door; e.g. a sample bill with the box
				// unchecked stops here with the select-store tip.
				if ((selectBillType == 1) && (!mSendToDoor.isChecked())) {
					UIHelper.showTips(getActivity(), R.drawable.tips_warning, "请选择门店！");
					saveResult = false;
				} else {
					if (mSendToDoor.isChecked()) {
						if (mSelectStoreBean == null) {
							UIHelper.showTips(getActivity(),
									R.drawable.tips_warning, "请选择门店！");
							return saveResult;
						}
					}
					//保存部门
					String userBM = (String) fx_first_bm_tv
							.getTag();
					if("-1".equals(userBM)){
						
						UIHelper.showTips(getActivity(), R.drawable.tips_warning,
								"请选择部门！");
						return false;
					}
					
					FxCustomerAddressBean selectCustomerAddress = (FxCustomerAddressBean) AppContext
							.getInstance().getAttribute("selectCustomerAddress");
					// Self-pickup hides the address rows, so only delivery asks for an address.
					boolean delivery = getReceiveMode() == 0;
					if (delivery && selectCustomerAddress == null) {
						UIHelper.showTips(getActivity(),
								R.drawable.tips_warning, "送货地址不完整，请完善到“镇/街道”一级！");
						saveResult = false;
					} else if (delivery && StringUtils.isBlank(selectCustomerAddress
							.getProvince())) {
						UIHelper.showTips(getActivity(),
								R.drawable.tips_warning, "送货地址不完整，请完善到“镇/街道”一级！");
						saveResult = false;
					} else if (delivery && StringUtils.isBlank(selectCustomerAddress
							.getCity())) {
						UIHelper.showTips(getActivity(),
								R.drawable.tips_warning, "送货地址不完整，请完善到“镇/街道”一级！");
						saveResult = false;
					} else if (delivery && StringUtils.isBlank(mStreetInfo.getText()
							.toString())) {
						UIHelper.showTips(getActivity(),
								R.drawable.tips_warning, "没有详细地址，请填写完整！");
						saveResult = false;
					} else {
						// Reached only when every check has passed; the department saved is the
						// tag's bm01.
						billBean.bm01 = userBM;
						billBean.setCustomMdInfo(mSelectStoreBean);
						billBean.setRemarks(this.mRemarkInfo.getText()
								.toString());
						String orderId = mCustomOrderCodeID.getText().toString().trim();						
						
						//该订单编号有可能是0,或者其他自定义编号
						 billBean.setOrderId(orderId);
						
						int receiveMode = getReceiveMode();
						billBean.setReceiveMode(receiveMode);

						// FxBillData is replaced only after all checks pass, which is when
						// saveData returns true.
						mAppContext.setAttribute("FxBillData", billBean);
						saveResult = true;

					}

				}
			}
		}
		return saveResult;
	}
	/**
	 * 获取提货方式
	 * @return 1-自提  0-送货
	 */
	private int getReceiveMode() {
		// Any other state, including nothing checked, counts as delivery (0).
		if(mDistriRgp.getCheckedRadioButtonId() == R.id.pickMethod_rbtn) {
			return 1;
		} else {
			return 0;
		}
	}
	/**
	 * 获取销售类型
	 * 
	 * @return 1-样机，0-实销
	 */
	private int getBillType() {
		// Anything but the sample button, including no selection, counts as a sale (0).
		if (mBillTypeGrp.getCheckedRadioButtonId() == R.id.sample_rdtn) {
			return 1;
		}
		return 0;
	}
}
