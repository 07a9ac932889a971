/*
 * Runs a full-screen dialog that queries the server page by page for entries matching the typed
 * keyword. When an entry is tapped, it writes that entry into the YjpdBillData bean kept on
 * AppContext and closes. The constructor builds the dialog, binds views and wires listeners, which
 * also creates the adapter, and only then fires the first request, so setListeners must run before
 * initData. Every request goes through getDatListFromHttp. Every 200 response goes through
 * getDataAndRefreshList, which picks one of two result parsers depending on the
 * operateQXI03/operateQXI04 attributes that the first parser itself saves.
 */
package com.obbetia.android.Obbetia.ui.yjpd;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.google.gson.Gson;
import com.solnoro.wight.PulltorefreshListView;
import com.solnoro.wight.listview.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.api.HttpClient;
import com.obbetia.android.Obbetia.ui.yjpd.bean.YjpdBillBean;
import com.obbetia.android.Obbetia.ui.yjpd.bean.YjpdCustomerBean;
import com.obbetia.android.Obbetia.ui.yjpd.bean.YjpdCustomerMdBean;
import com.obbetia.android.Obbetia.ui.yjpd.bean.YjpdCustomersByMdListResult;
import com.obbetia.android.Obbetia.ui.yjpd.bean.YjpdCustomersByMdListResultFirst;
import com.obbetia.android.Obbetia.wight.CustomActionBar;

import java.util.ArrayList;
import java.util.List;

public class YjpdSearchStoreDialog {
	private Dialog mCusDialog;
	private Activity mActivity;
	private CustomActionBar mTitleBar;
	private PulltorefreshListView mSearchResultList;
	private EditText mSearchKey;
	private XListView mListView;
	/**
	 * 1-based page number sent with each request; reset to 1 for new searches, refreshes and
	 * retries, and incremented for load-more.
	 */
	private int mPageIndex=1;
	private YjpdSearchStoreAdapter mAdapter;
	/**
	 * Optional listener told after a tapped entry has been saved; may stay null, and the click
	 * handler checks for that.
	 */
	private MdSelectCoallBack mCoallBack;

	public YjpdSearchStoreDialog(Activity mActivity) {
		super();
		this.mActivity = mActivity;
		onCreate();
		findViewByIds(mCusDialog);
		setListeners();
		initData();
	}

	/**
	 * Same setup as the one-argument constructor, then attaches the given dismiss listener, which
	 * also fires after the left title button or a selection closes the dialog.
	 */
	public YjpdSearchStoreDialog(Activity mActivity,DialogInterface.OnDismissListener onDismisoisteren) {
		super();
		this.mActivity = mActivity;
		onCreate();
		findViewByIds(mCusDialog);
		setListeners();
		initData();
		mCusDialog.setOnDismissListener(onDismisoisteren);
	}

	protected void onCreate() {
		mCusDialog = new Dialog(mActivity, R.style.fullscreen_dialog);
		mCusDialog.setContentView(R.layout.fx_first_search);
	}
	
	private void initData(){
		// Loads page 1 for whatever text the search box holds at construction, replacing the list.
		getDatListFromHttp(mSearchKey.getText().toString(),false);
	}

	private void findViewByIds(Dialog view) {
		mSearchKey = (EditText) view.findViewById(R.id.search_edit);
		mSearchKey.setHint("请输入门店名称信息");
		mSearchResultList = (PulltorefreshListView) view
				.findViewById(R.id.listview);
		mListView = mSearchResultList.getListView();
		mTitleBar = (CustomActionBar) view.findViewById(R.id.action_bar);
	}

	private void setListeners() {
		mTitleBar.setInitListener(false);
		mTitleBar.setTitleName("选择门店");
		mTitleBar.setRightBtn("");
		mTitleBar.setLeftBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCusDialog.dismiss();
			}
		});
		
		// Each edit resets to page 1 and clears the adapter in onTextChanged, which sends a
		// request. afterTextChanged then either requests again for non-blank text or empties the
		// list, so a non-blank edit sends two page-1 requests.
		TextWatcher mTextWatcher=new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String searchKey = mSearchKey.getText().toString();
				mPageIndex = 1;
				mAdapter.clearAllItems();
				getDatListFromHttp(searchKey,false);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String searchKey = mSearchKey.getText().toString();
				if(searchKey!=null && searchKey.trim().length()>0){
					getDatListFromHttp(mSearchKey.getText().toString(),false);
				}else{
					// Whitespace-only or empty text shows an empty list instead of querying again
					// here.
					mAdapter.setDataList(new ArrayList<Object>(),false);
				}
			}
		};
		mSearchKey.addTextChangedListener(mTextWatcher);
		// Load-more starts enabled; the parsers turn it off once a page returns fewer than 10
		// entries.
		mListView.setPullLoadEnable(true);
		mAdapter = new YjpdSearchStoreAdapter(mActivity);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Refresh and load-more both wait 1000 ms before requesting; refresh replaces from
				// page 1, while load-more moves to the next page and appends with isAdd true.
				mListView.postDelayed(new Runnable() {
					public void run() {
						mPageIndex = 1;
						getDatListFromHttp(mSearchKey.getText().toString(),false);
					}
				}, 1000);
			}

			@Override
			public void onLoadMore() {
				mListView.postDelayed(new Runnable() {
					public void run() {
						mPageIndex++;
						getDatListFromHttp(mSearchKey.getText().toString(),true);
					}
				}, 1000);
			}
		});
		// Tapping the list widget's load prompt retries from page 1, replacing the list.
		mSearchResultList
				.setPulltorefreshListViewCallback(new PulltorefreshListView.PulltorefreshListViewCallback() {
					@Override
					public void onLoadClick() {
						mPageIndex = 1;
						getDatListFromHttp(mSearchKey.getText().toString(),false);
					}
				});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				AppContext app = (AppContext) mActivity.getApplication();
				// The row's holder carries the bean it shows. That bean is stored as the bill's
				// YjpdCustomerMdBean, with a fresh YjpdBillBean passed as the fallback, and the
				// bill is written back under the same key.
				YjpdSearchHolder holder = (YjpdSearchHolder) view.getTag();
				YjpdBillBean data = (YjpdBillBean) app.getAttribute("YjpdBillData",new YjpdBillBean());
				data.setmCustomerMdBean((YjpdCustomerMdBean) holder.bean);
				app.setAttribute("YjpdBillData", data);
				mAdapter.setSelectPosition(position-1);
				if(mCoallBack!=null){
					mCoallBack.onSelectItemClick();
				}
				// The callback runs before dismissal, so it sees the updated YjpdBillData.
				mCusDialog.dismiss();
				
			}
		});
	}

	private void onMore() {
		mPageIndex++;
		getDatListFromHttp(mSearchKey.getText().toString(),true);
	}

	/**
	 * Sends one request for page mPageIndex with the keyword, the bill customer's WLDW01, the
	 * saved operateQXI03/04 values and the logged-in CZY04 and GSXX01. isAdd_ decides whether
	 * results append or replace. YjpdBillData with customer info must already be on AppContext,
	 * since getCustomInfo and getWLDW01 are called without null checks.
	 */
	private void getDatListFromHttp(String searchKety, final boolean isAdd_) {
		AsyncHttpResponseHandler mResultCallback = new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// onStart puts the list widget into its loading state; onFinish calls success() on
				// it after either outcome.
				mSearchResultList.start();
			}

			@Override
			@Deprecated
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// Only status 200 reaches the parsers; any other success status sets error code 1,
				// while onFailure sets code 2.
				if (statusCode == 200) {
					getDataAndRefreshList(content,isAdd_);
				} else {
					mSearchResultList.setErrorCode(1);
				}
			}

			@Override
			@Deprecated
			public void onFailure(int statusCode, Throwable error,String content) {
				super.onFailure(statusCode, error, content);
				mSearchResultList.setErrorCode(2);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				mSearchResultList.success();
			}
		};
		String czy04 = AppContext.getInstance().czy.CZY04;
		String gsxx01 = AppContext.getInstance().czy.GSXX01;
		AppContext app=(AppContext) mActivity.getApplication();
        YjpdBillBean billBean = (YjpdBillBean) app.getAttribute("YjpdBillData");
        YjpdCustomerBean customBean = billBean.getCustomInfo();
        String operateQXI03Value = (String) app.getAttribute("operateQXI03");
        String operateQXI04Value = (String) app.getAttribute("operateQXI04");
		String wldw01 = customBean.getWLDW01();
		HttpClient.queryCustomersByMdList(mResultCallback, searchKety, wldw01, mPageIndex, operateQXI03Value, operateQXI04Value, czy04, gsxx01);

	}

	/**
	 * Chooses the parser from stored state. When either operateQXI03 or operateQXI04 is already
	 * non-blank on AppContext, it parses as YjpdCustomersByMdListResultFirst; otherwise it parses
	 * as YjpdCustomersByMdListResult.
	 */
	public synchronized void getDataAndRefreshList(String content,boolean isAdd_) {
		boolean isFirstMd=isFirstRequestMd();//判断是否是头次加载门店数据
		if(isFirstMd){
			getDataAndRefreshListForFirst(content,isAdd_);
		}else{
			getDataAndRefreshListForNext(content,isAdd_);
		}
	}

	/**
	 * Type "1" fills the adapter. A page of fewer than 10 entries, e.g. 7, disables load-more,
	 * exactly 10 keeps it on, and an empty page disables it without touching the adapter. Type "0"
	 * on a replacing request sets error code 1; any other type, or "0" while appending, sets code
	 * 2.
	 */
	private void getDataAndRefreshListForNext(String content, boolean isAdd) {
		Gson gson = new Gson();
		YjpdCustomersByMdListResult result = gson.fromJson(content,YjpdCustomersByMdListResult.class);
		if (result.getType().equals("1")) {
		    List<Object> list=new ArrayList<>(result.getList());
		    if(list!=null && list.size()>0){
		    	mAdapter.setDataList(list,isAdd);
		    	if(list.size() < 10){
		    		mListView.setPullLoadEnable(false);
		    	}else{
		    		mListView.setPullLoadEnable(true);
		    	}
		    }else{
		    	mListView.setPullLoadEnable(false);
		    }
		}else if(result.getType().equals("0") && !isAdd){
			mSearchResultList.setErrorCode(1);
		}else{
			mSearchResultList.setErrorCode(2);
		}
	}

	/**
	 * Same handling as getDataAndRefreshListForNext, but a type "1" result also carries
	 * operateQXI03/04 values, which are saved before the list is shown.
	 */
	private void getDataAndRefreshListForFirst(String content_, boolean isAdd_) {
		Gson gson = new Gson();
		YjpdCustomersByMdListResultFirst result = gson.fromJson(content_,YjpdCustomersByMdListResultFirst.class);
		if (result.getType().equals("1")) {
			List<Object> list = new ArrayList<>(result.getList());
			String operateQXI03Value = result.getOperateQXI03();
			String operateQXI04Value = result.getOperateQXI04();
			saveOperateQX(operateQXI03Value,operateQXI04Value);
			if (list != null && list.size() > 0) {
				mAdapter.setDataList(list, isAdd_);
				if (list.size() < 10) {
					mListView.setPullLoadEnable(false);
				} else {
					mListView.setPullLoadEnable(true);
				}
			} else {
				mListView.setPullLoadEnable(false);
			}
		} else if (result.getType().equals("0") && !isAdd_) {
			mSearchResultList.setErrorCode(1);
		} else {
			mSearchResultList.setErrorCode(2);
		}
	
	}
	/**
	 * True when at least one of the two stored values is non-null and not just whitespace; both
	 * blank gives false.
	 */
	private boolean isFirstRequestMd(){
		boolean result=false;
        AppContext app=(AppContext) mActivity.getApplication();
        String operateQXI03Value = (String) app.getAttribute("operateQXI03");
        String operateQXI04Value = (String) app.getAttribute("operateQXI04");
        boolean qxi03Valid=false;
        boolean qxi04Valid=false;
        if(operateQXI03Value!=null && operateQXI03Value.trim().length()>0){
        	qxi03Valid=true;
        }
        if(operateQXI04Value!=null && operateQXI04Value.trim().length()>0){
        	qxi04Valid=true;
        }
        if(qxi03Valid || qxi04Valid){
        	result=true;
        }
     	return result;
	}
	/**
	 * Both values are written together, but only if at least one is non-blank, so a response with
	 * both blank leaves earlier values in place. For example, ("A", null) stores "A" and null.
	 */
	private void saveOperateQX(String operateQXI03Value_,String operateQXI04Value_){
		boolean qxi03Valid=false;
        boolean qxi04Valid=false;
        if(operateQXI03Value_!=null && operateQXI03Value_.trim().length()>0){
        	qxi03Valid=true;
        }
        if(operateQXI04Value_!=null && operateQXI04Value_.trim().length()>0){
        	qxi04Valid=true;
        }
        if(qxi03Valid || qxi04Valid){
        	AppContext app=(AppContext) mActivity.getApplication();
        	app.setAttribute("operateQXI03", operateQXI03Value_);
        	app.setAttribute("operateQXI04", operateQXI04Value_);
        }
	}
	/**
	 * The dialog is fully built in the constructor; this only displays it.
	 */
	public void show() {
		mCusDialog.show();
	}

	public void setMdSelectCoallBack(MdSelectCoallBack mdSelectCoallBack) {
		this.mCoallBack = mdSelectCoallBack;
	}
	
	/**
	 * Called after a tapped entry has been written to YjpdBillData and before the dialog closes.
	 */
	public interface MdSelectCoallBack{
		public void onSelectItemClick();
	}

}
