/*
 * Shows a full-screen dialog for picking a customer. With blank search text it lists the customers
 * cached under userBM; with other text it queries the server page by page through
 * HttpClient.queryContomNameList and fills FxSearchCustomerAdapter. Refresh, load-more and retry
 * on the pull-to-refresh list all go through getDatListFromHttp, and its handler parses replies in
 * getDataAndRefreshList, with mPageIndex as the shared page cursor. Picking a row stores the
 * customer and the search key in the application's FxBillData attribute, caches the customer,
 * notifies the optional callback and dismisses the dialog.
 */
package com.obbetia.android.Obbetia.ui.fx;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.google.gson.Gson;
import com.solnoro.utis.StringUtils;
import com.solnoro.wight.PulltorefreshListView;
import com.solnoro.wight.listview.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.api.HttpClient;
import com.obbetia.android.Obbetia.ui.fx.bean.CustomersListResult;
import com.obbetia.android.Obbetia.ui.fx.bean.FxBillBean;
import com.obbetia.android.Obbetia.ui.fx.bean.FxCustomerBean;
import com.obbetia.android.Obbetia.wight.CustomActionBar;

import java.util.ArrayList;
import java.util.List;

public class FxSearchCustomerDialog {

    private EditText mSearchKey;
    private CustomActionBar mTitleBar;
    private PulltorefreshListView mSearchResultList;
    private XListView mListView;

    /**
     * Next page to request, starting at 1. It is reset to 1 on every new search or refresh, raised
     * by load-more, and lowered again when that load fails.
     */
    private int mPageIndex = 1;
    private FxSearchCustomerAdapter mAdapter;
    private Dialog dialog;

    private Activity mActivity;

    private KhSelectCoallBack mCoallBack;

    /**
     * Key for the local customer cache, also sent with each search. It stays null when the
     * one-argument constructor is used and setBm is never called.
     */
    private String userBM;

    /**
     * Order matters: the content view must be set before views are looked up, and setListeners
     * creates mAdapter, which initData then uses.
     */
    public FxSearchCustomerDialog(Activity activity) {
        mActivity = activity;
        onCreate();
        findViewByIds(dialog);
        setListeners();
        initData();
    }

    public FxSearchCustomerDialog(Activity activity, String bm01) {
        mActivity = activity;
        onCreate();
        findViewByIds(dialog);
        // Set before initData so the first list shown is the one cached under bm01.
        userBM = bm01;
        setListeners();
        initData();
    }

    protected void onCreate() {
        dialog = new Dialog(mActivity, R.style.fullscreen_dialog);
        dialog.setContentView(R.layout.fx_first_search);
    }

    /**
     * Shows the cached customers for userBM, or an empty list when nothing is cached. Load-more is
     * turned off in both cases because the cached list is not paged.
     */
    private void initData() {
        ArrayList<FxCustomerBean> arrayList = AppContext.getInstance().getCacheKfData(userBM);
        if (arrayList == null) {
            mAdapter.clearALlItems();
            mListView.setPullLoadEnable(false);
        } else {
            mAdapter.setDataList(arrayList, false);
            mListView.setPullLoadEnable(false);
        }
    }

    private void findViewByIds(Dialog localDialog) {
        mSearchKey = (EditText) localDialog.findViewById(R.id.search_edit);
        mSearchKey.setHint("请输入 客户名称部分关键字");
        mSearchResultList = (PulltorefreshListView) localDialog.findViewById(R.id.listview);
        mListView = mSearchResultList.getListView();
        mTitleBar = (CustomActionBar) localDialog.findViewById(R.id.action_bar);

    }

    private void setListeners() {
        mTitleBar.setInitListener(false);
        mTitleBar.setTitleName("选择客户");
        mTitleBar.setRightBtn("");
        mTitleBar.setLeftBtnOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextWatcher watcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                final String key = mSearchKey.getText().toString();
                // Blank text goes back to the cached list instead of searching the server; any
                // other edit restarts at page 1 on an emptied list.
                if (StringUtils.isBlank(key)) {
                    initData();
                } else {
                    mPageIndex = 1;
                    mAdapter.clearALlItems();
                    getDatListFromHttp(key, false);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        mSearchKey.addTextChangedListener(watcher);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                final String searchkey = mSearchKey.getText().toString().trim();
                FxSearchHolder holder = (FxSearchHolder) view.getTag();
                AppContext app = (AppContext) mActivity.getApplication();
                // Reuses the bill held in the application attribute, or a new FxBillBean when none
                // is stored, and writes it back after adding the search key and customer.
                FxBillBean billData = (FxBillBean) app.getAttribute("FxBillData", new FxBillBean());
                billData.searchkey = searchkey;
                billData.setCustomInfo((FxCustomerBean) holder.bean);
                app.setAttribute("FxBillData", billData);
                // The click position is lowered by one before it is handed to the adapter as its
                // selected index, so a row reported at position 3 is stored as 2.
                mAdapter.setSelectPosition(position - 1);
                // Remembers the chosen customer under userBM so it appears whenever the search
                // text is blank.
                AppContext.getInstance().saveCacheKfData((FxCustomerBean) holder.bean, userBM);
                if (null != mCoallBack) {
                    mCoallBack.onSelectItemClick();
                }
                dialog.dismiss();

            }
        });
        mListView.setPullLoadEnable(true);
        mAdapter = new FxSearchCustomerAdapter(mActivity);
        mListView.setAdapter(mAdapter);
        mListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Waits 1000 ms, then reloads page 1 for the current text, replacing the rows.
                mListView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mPageIndex = 1;
                        getDatListFromHttp(mSearchKey.getText().toString(), false);
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                mListView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Moves the cursor forward before the request; if the request fails, the
                        // handler moves it back.
                        mPageIndex++;
                        getDatListFromHttp(mSearchKey.getText().toString(), true);
                    }
                }, 1000);

            }
        });

        mSearchResultList.setPulltorefreshListViewCallback(new PulltorefreshListView.PulltorefreshListViewCallback() {
            @Override
            public void onLoadClick() {
                // Retry from the list's load prompt restarts at page 1.
                mPageIndex = 1;
                getDatListFromHttp(mSearchKey.getText().toString(), false);
            }
        });

    }

    private void getDatListFromHttp(final String searchKety, final boolean localIsAdd) {
        // Page this request was made for, captured so that a failure rolls back mPageIndex only if
        // no later request has changed it.
        final int page = mPageIndex;
        AsyncHttpResponseHandler listener = new AsyncHttpResponseHandler() {
            public void onStart() {
                super.onStart();
                mSearchResultList.start();
            }

            @Deprecated
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                // Drops replies for a search key that no longer matches the edit box, so a slow
                // earlier reply cannot overwrite results for newer text.
                if (!searchKety.equals(mSearchKey.getText().toString())) {
                    return;
                }
                if (statusCode == 200) {
                    getDataAndRefreshList(content, localIsAdd);
                } else {
                    // Example: load-more raised the cursor from 2 to 3 and the reply is not 200.
                    // The cursor goes back to 2, so the next load-more asks for page 3 again.
                    if (localIsAdd && mPageIndex == page) {
                        mPageIndex--;
                    }
                    mSearchResultList.setErrorCode(1);
                }
            }

            @SuppressWarnings("deprecation")
            @Deprecated
            public void onFailure(int statusCode, Throwable error, String content) {
                super.onFailure(statusCode, error, content);
                if (localIsAdd && mPageIndex == page) {
                    mPageIndex--;
                }
                // Transport failures report error code 2, while non-200 replies above report code
                // 1.
                mSearchResultList.setErrorCode(2);
            }

            public void onFinish() {
                super.onFinish();
                // Runs after either success or failure, ending the loading state started in
                // onStart.
                mSearchResultList.success();
            }
        };
        HttpClient.queryContomNameList(listener, searchKety, mPageIndex, "1", userBM);
    }

    /**
     * Parses a CustomersListResult. Type "1" fills the adapter, replacing the rows for page 1 and
     * appending them for later pages.
     */
    public synchronized void getDataAndRefreshList(String content, boolean isAdd) {
        Gson gson = new Gson();
        CustomersListResult result = gson.fromJson(content, CustomersListResult.class);
        if (result.getType().equals("1")) {
            List<FxCustomerBean> dataList = result.getList();
            if (dataList != null && dataList.size() > 0) {
                mAdapter.setDataList(dataList, isAdd);
                // A page shorter than 10 rows is treated as the last one: 7 rows turns load-more
                // off, while exactly 10 leaves it on.
                if (dataList.size() < 10) {
                    mListView.setPullLoadEnable(false);
                } else {
                    mListView.setPullLoadEnable(true);
                }
            } else {
                // An empty page leaves the current rows in place and stops further loading.
                mListView.setPullLoadEnable(false);
            }
        } else {
            // Type "0" on a first-page request reports error code 1; any other type, or "0" while
            // appending, reports code 2.
            if (result.getType().equals("0") && !isAdd) {
                mSearchResultList.setErrorCode(1);
            } else {
                mSearchResultList.setErrorCode(2);
            }
        }
    }


    /**
     * Later searches and cache writes use the new value, but the list the constructor already
     * showed is not reloaded.
     */
    public void setBm(String userBM) {
        this.userBM = userBM;
    }

    public void show() {
        dialog.show();
    }

    public void setKhSelectCoallBack(KhSelectCoallBack coallBack) {
        mCoallBack = coallBack;
    }

    /**
     * Called after a selection is stored and before the dialog is dismissed.
     */
    public interface KhSelectCoallBack {
        void onSelectItemClick();
    }

}
