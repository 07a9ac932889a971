/*
 * A bill-entry step screen that shows the special-price table for the goods of the bill kept in
 * the app context under "TjdBillData". On each resume it reads that bill's goods, sends their
 * codes to a price query, parses the reply with Gson and builds one editable row per good, pairing
 * good i with price entry i. Field edits are copied into both the Good and its price entry when
 * focus changes. comintTjdCheck first checks every entry locally and then sends one server check
 * per entry. The shared counters and isWhileFlag decide when all replies are back with no failure,
 * and only then does a confirm dialog save the bill and move the parent to step 3.
 */
package com.obbetia.android.Obbetia.ui.tjd;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solnoro.utis.LogUtil;
import com.solnoro.utis.StringUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.UIHelper;
import com.obbetia.android.Obbetia.api.HttpClient;
import com.obbetia.android.Obbetia.ui.khjxc.Good;
import com.obbetia.android.Obbetia.ui.tjd.bean.GoodPriceBean;
import com.obbetia.android.Obbetia.ui.tjd.bean.TJDBillBean;
import com.obbetia.android.Obbetia.wight.EditTextPreIme;
import com.obbetia.android.Obbetia.wight.ExitDialog;

import java.util.List;

import org.json.JSONObject;

/**
 * The parent is passed through a constructor rather than through arguments, and this annotation
 * silences the lint check against that.
 */
@SuppressLint("ValidFragment")
public class TjdThridFragment extends Fragment {
	private static final String TAG = "TjdThridFragment";
	private Context mContext;
	private AppContext mAppContext;
	private String tag;
	public boolean isflag = false;
	public TjdFragment mParent;
	private LinearLayout goodItemView;
	private ImageView mTjdAdd;
	/**
	 * Stays null until a price query reply parses, and is reset to null when parsing fails;
	 * comintTjdCheck refuses to run while it is null.
	 */
	private GoodPriceBean priceBean;
	private String goodsType;
	
	int totalcount = 0;      //商品总数量
	int totalcountResult = 0;
	
	/**
	 * True only while a validation round runs and nothing has failed yet; the first failure clears
	 * it, so later replies stay silent and no confirm dialog appears.
	 */
	boolean isWhileFlag = false;
	
	/**
	 * Server checks sent in the current round (countJudge) against replies finished (countResult);
	 * the round ends when the two are equal.
	 */
	int countJudge = 0;
	int countResult = 0;
	

	/**
	 * Goods of the bill read in initData; rows and deletions work on this list.
	 */
	private List<Good> goodList;

	public TjdThridFragment(TjdFragment parent) {
		mParent = parent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mAppContext=AppContext.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tjd_third_step_fragment, null);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		LogUtil.d("dev", "onstart-------------------");
		// Views are looked up through the activity, which finds them because onStart runs after
		// this fragment's layout is attached.
		findviews();
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.d("dev", "onResume-------------------");
		// Runs on every resume, so coming back from the add-goods step re-queries prices for the
		// current goods.
		initData();
	}

	private void findviews() {
		goodItemView = (LinearLayout) getActivity().findViewById(R.id.tjd_step_thrid_goods);
		mTjdAdd=(ImageView) getActivity().findViewById(R.id.tjd_add_good);
	}

	private void initData() {
		// goodsType is only logged in this class.
		if (!mAppContext.isFirst) {
			goodsType=mAppContext.getGoodsType();
		} else {
			goodsType=mAppContext.getTempGoodsType();
		}
		Log.d(TAG, "商品类型："+goodsType);
		TJDBillBean billBean = (TJDBillBean) mAppContext.getAttribute("TjdBillData", null);
		if (billBean != null) {
			goodList = billBean.getGoodList();
			System.out.println("goodsList:" + goodList.size());

			if (goodList != null && goodList.size() > 0) {
				// Codes are joined with a trailing separator, e.g. goods A01 and B02 give
				// "A01;B02;", and queryGoodPrice strips the last character.
				StringBuffer sb = new StringBuffer();
					for (int i = 0; i < goodList.size(); i++) {
						Good good = goodList.get(i);
						sb.append(good.SPXX01 + ";");
					}
				totalcount = goodList.size();
				LogUtil.d("dev", "totalcount  :  "+totalcount);
				queryGoodPrice(sb.toString());
			}
		}
		
		// The listener is set again on each initData call; it sends the parent back to step index
		// 1 to pick goods.
		mTjdAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mParent.switchFrament(1);
			}
		});
	}

	/**
	 * Called from setData after a reply parses; removing all views first stops a rebuild from
	 * duplicating rows.
	 */
	private void initview() {
		goodItemView.removeAllViews();
		if (goodList != null && goodList.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < goodList.size(); i++) {
				final int postion=i;
				final View item = View.inflate(mAppContext, R.layout.tjd_thrid_item_layout,
						null);
				final TextView goodsName=(TextView) item.findViewById(R.id.tjd_goodname);
				final TextView goodPriceType=(TextView) item.findViewById(R.id.tjd_price_type);
				final TextView commpanyPrice=(TextView) item.findViewById(R.id.tjd_commpany_price);
				final TextView fxPrice=(TextView) item.findViewById(R.id.tjd_fx_price);
				final EditTextPreIme tejiaPrice=(EditTextPreIme) item.findViewById(R.id.tjd_tejia_price_threh);
				final EditText goodnum=(EditText) item.findViewById(R.id.tjd_goodsnum);
				TextView goodDel=(TextView) item.findViewById(R.id.tjd_del);
				final Good good=goodList.get(i);
				goodsName.setText(good.SPXX02);
	    		 goodnum.setText(good.buyNum);
	    		 // Row i takes price entry i, so spjgList must hold an entry for every index of
	    		 // goodList, in the same order.
	    		 final GoodPriceBean.GoodInfo goodInfo=priceBean.spjgList.get(postion);
				if (StringUtils.isBlank(good.TJ)) {
					tejiaPrice.setText("");
				} else {
					tejiaPrice.setText(good.TJ);
				}
				if (priceBean != null) {
					goodPriceType.setText(goodInfo.JGLX);
					commpanyPrice.setText(goodInfo.DZBZDJ);
					fxPrice.setText(goodInfo.PFDJ);
					 goodInfo.NUM=goodnum.getText().toString();
					 goodInfo.SPTj=tejiaPrice.getText().toString();
				}
				
				// Syncs both beans with the field text before any focus change, so a row that is
				// never touched still carries its values.
				good.TJ=tejiaPrice.getText().toString();
				goodInfo.SPTj=tejiaPrice.getText().toString();
				// Both branches copy the text. Typed values reach the beans only when focus
				// changes, which is why comintTjdCheck clears focus before checking.
				tejiaPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View arg0, boolean arg1) {
						if (arg1) {
							 good.TJ = tejiaPrice.getText().toString();
							 goodInfo.SPTj=tejiaPrice.getText().toString();
						}else {
							good.TJ = tejiaPrice.getText().toString();
							goodInfo.SPTj=tejiaPrice.getText().toString();
						}
					}
				});
				
				 
				 goodInfo.NUM=goodnum.getText().toString();
				 good.buyNum=goodnum.getText().toString();
				 goodnum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View arg0, boolean arg1) {
						if (arg1) {
							 good.buyNum=goodnum.getText().toString();
							 goodInfo.NUM=goodnum.getText().toString();
						}else {
							good.buyNum=goodnum.getText().toString();
							goodInfo.NUM=goodnum.getText().toString();
						}
					}
				});
				 // Puts the cursor at the end of the prefilled text.
				 tejiaPrice.setSelection(tejiaPrice.getText().length());
				 goodnum.setSelection(goodnum.getText().length());
				goodDel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						final ExitDialog dialog = new ExitDialog(mContext, R.style.exit_dialog_style);
						dialog.show();
						dialog.setDialogTitle("提示");
						dialog.setDialogContent("是否删除商品?");
						dialog.setQuitDialogListener(new ExitDialog.QuitDialogListener() {

							@Override
							public void onConfirmClick() {
								goodItemView.removeView(item);
								// The good is removed by reference, not by the index captured when
								// this row was built. After removal, initData re-queries prices and
								// rebuilds every row, so the remaining rows get fresh indices.
								goodList.remove(good);
								LogUtil.d(TAG, "删除后商品价格："+goodList.size());
								TjdThridFragment.this.initData();
								dialog.dismiss();
							}

							@Override
							public void onCancelClick() {
								dialog.dismiss();
							}
						});
					}
				});
			
				goodItemView.addView(item);
				
			}

		}
	}

	/**
	 * spbh must not be empty, since length-1 would be -1 and substring would throw; initData only
	 * calls this when at least one good exists.
	 */
	private void queryGoodPrice(String spbh) {
		TJDBillBean billBean = (TJDBillBean) mAppContext.getAttribute("TjdBillData", null);
		String substr = spbh.substring(0, spbh.length()-1);
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				setData(content);
				System.out.println("查询结果："+content);
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
			}
		};
		RequestParams params = new RequestParams();
		// The department code falls back to the operator's BM01 when bm01 is not set.
		if(mAppContext.bm01!=null){
			params.put("sBM", mAppContext.bm01);
		}else{
			params.put("sBM", mAppContext.czy.BM01);
		}
		if (billBean != null) {
			params.put("KHDM", billBean.getCustomInfo().getWLDW01());
		}
		params.put("SPList", substr);
		HttpClient.QueryGoodPrice(handler, params);
	}

	/**
	 * When tjdIndex is set, the bill replaces that entry in tjdList; otherwise it is appended.
	 * Clearing "TjdBillData" afterwards ends the current edit.
	 */
	public void saveData() {
		if (goodList != null && goodList.size() > 0) {
			TJDBillBean billBean = (TJDBillBean) mAppContext.getAttribute("TjdBillData", null);
			if (priceBean != null) {
				billBean.priceBean = priceBean;
			}
			if (mAppContext.tjdIndex != null) {
				mAppContext.tjdList.set(mAppContext.tjdIndex, billBean);
			} else {
				mAppContext.tjdList.add(billBean);
			}
			mAppContext.setAttribute("TjdBillData", null);
		} else {
			UIHelper.showTips(mContext, R.drawable.tips_warning, "请选择商品");
		}

	}
	
 public void comintTjdCheck() {
	  // priceBean is null when the price reply held no entries or failed to parse.
	  if (priceBean == null) { 
		  UIHelper.showTips(mContext,
	  	  R.drawable.tips_warning ,"客户没有绑定价格方案！"); 
   } else {
             // Clearing focus fires the row focus listeners, so the last edited field is copied
             // into its bean before it is checked.
             goodItemView.clearFocus();
             if (goodList != null && goodList.size() > 0) {
				TJDBillBean billBean = (TJDBillBean) mAppContext.getAttribute("TjdBillData", null);
				if (priceBean != null) {
					billBean.priceBean = priceBean;
				}

				// Resets the round so replies from a previous round do not count.
				isWhileFlag = true;
				countResult = 0;
				countJudge = 0;
				for (int i = 0; i < billBean.priceBean.spjgList.size(); i++) {
					List<GoodPriceBean.GoodInfo> spjgList = billBean.priceBean.spjgList;//获取选择的商品
					LogUtil.d(TAG, "spjgList.size："+spjgList.size());
					for (int k = 0; k < spjgList.size(); k++) {
						GoodPriceBean.GoodInfo info = spjgList.get(k);
						// Checks run in order: blank special price, blank quantity, then quantity
						// not above zero; e.g. NUM "0" parses to 0.0 and stops the round with a
						// tip.
						if (StringUtils.isBlank(info.SPTj)&& isWhileFlag) {
							UIHelper.showTipDialog(info.SPXX02+"商品价格至少大于0",getActivity());
							isWhileFlag = false;
							return;
						} else if (StringUtils.isBlank(info.NUM)&& isWhileFlag) {
							UIHelper.showTips(mContext, R.drawable.tips_warning,
									"商品数量不能为空");
							isWhileFlag = false;
							return;
						} else if (Float.parseFloat(info.NUM) <= 0&& isWhileFlag) {
							UIHelper.showTips(mContext, R.drawable.tips_warning,
									"商品数量不能为0！");
							isWhileFlag = false;
							return;
						} else { // 循环检查商品特价
							if (isWhileFlag) {
								
								// Each entry that passes locally is sent for an async server
								// check; no field is passed, so the dialog gets null.
								checkGoodTeJiaPrice(info, null);
								countJudge++;//记录循环次数，准备判断是否循环结束
							}
						}

					}

				}
			}
		}
	}

	private void setData(String content) {
		try {
			JSONObject obj=new JSONObject(content);
			 String string = obj.getString("spjgList");
			// getString gives the array's JSON text, so an empty list "[]" has length 2 and counts
			// as no price plan; a missing key throws and lands in the catch.
			if (string != null&&string.length()>2) {
				priceBean=new Gson().fromJson(content, GoodPriceBean.class);
				LogUtil.d(TAG, priceBean.spjgList.size()+"");
				initview();
			}else {
				UIHelper.showTips(mContext, R.drawable.tips_warning,"客户没有绑定价格方案！");
				return;
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			priceBean = null;
			UIHelper.showTips(mContext, R.drawable.tips_warning,"客户没有绑定价格方案！");
		}
	}
	
	private void checkGoodTeJiaPrice(final GoodPriceBean.GoodInfo bean,final EditText ettext) {
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish follows both success and failure, so every reply is counted; the
				// confirm dialog opens only when the last reply arrives and no check has failed.
				countResult++;
				Log.d(TAG, "countJudge=="+"countResult:"+(countJudge==countResult)+",isWhileFlag = "+isWhileFlag);
				if (countJudge==countResult&&isWhileFlag) {
					UIHelper.colesLoadDialog();
					showTip();
				}
				
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					LogUtil.d(TAG, "价格判断:"+content);
					JSONObject obj = new JSONObject(content);
					String string = obj.getString("type");
					String msg = obj.getString("msg");
					// Type "0" means the server rejected the price; only the first rejection shows
					// its message, because the flag is cleared right after.
					if ("0".equals(string)&&isWhileFlag) {
						
						showDialog(msg, string, ettext, bean.SPTj,bean.SPXX02);
						
						bean.isPass=false;
						isWhileFlag = false;
					} else {
						bean.isPass=true;
					}
				} catch (Exception e) {
					e.printStackTrace();
					bean.isPass=false;
					if (isWhileFlag) {
						isWhileFlag = false;
						UIHelper.colesLoadDialog();
						UIHelper.showTips(mContext, R.drawable.tips_warning, "价格校验失败");
					}
				}

			}

			@Override
			public void onStart() {
				super.onStart();
			}

		};
		RequestParams param = new RequestParams();
		param.put("sSPXX02", bean.SPXX02);
		// sCKBJ is the inverse of isCheck: "1" sends "0", and any other value, null included,
		// sends "1".
		if ("1".equals(mAppContext.isCheck)) {
			param.put("sCKBJ", "0");
		} else {
			param.put("sCKBJ", "1");
		}
		param.put("sZBZDJ", bean.DZBZDJ);
		param.put("sTJ", bean.SPTj);
		HttpClient.checkGoodPrice(handler, param);
	}
	
	/**
	 * The message is the goods name followed by the server text; OK also closes the loading
	 * dialog.
	 */
	private void showDialog(final String msg, final String type,
			final EditText ettext, final String sPTj,String goodname) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(goodname+msg);
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						UIHelper.colesLoadDialog();
						dialog.dismiss();
					}

				});

		builder.show();
	}
	
	/**
	 * 提示
	 */
	
	private void showTip() {
		// Confirming saves the bill into tjdList, then records index 3 on the parent before
		// switching to that step.
		final ExitDialog dialog = new ExitDialog(mContext, R.style.exit_dialog_style);
		dialog.show();
		dialog.setDialogTitle("提示");
		dialog.setDialogContent("是否已确认商品价格?");
		dialog.setQuitDialogListener(new ExitDialog.QuitDialogListener() {

			@Override
			public void onConfirmClick() {
				dialog.dismiss();
				saveData();
				mParent.mFragmentIndex = 3;
				mParent.switchFrament(3);
			}

			@Override
			public void onCancelClick() {
				dialog.dismiss();
			}
			});
	}
}
