/*
 * Full-screen dialog that lets the user search customers by keyword and pick one. The constructor
 * inflates the dialog, binds views, wires listeners (which also creates the adapter) and then
 * fills the list from the customer cache kept for userBM. A non-blank keyword starts a paged
 * server query on each edit, while a blank one falls back to the cache. Pull-to-refresh, load-more
 * and the retry callback all go through getDatListFromHttp, whose handler parses the JSON in
 * getDataAndRefreshList. Picking a row writes the customer into the TJDBillBean stored under
 * billKey in AppContext, caches that customer, fires the callback and dismisses the dialog.
 */
package com.obbetia.android.Obbetia.ui.tjd;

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
import com.obbetia.android.Obbetia.ui.tjd.bean.TJDBillBean;
import com.obbetia.android.Obbetia.ui.tjd.bean.TjdCustomerBean;
import com.obbetia.android.Obbetia.ui.tjd.bean.TjdCustomersListResult;
import com.obbetia.android.Obbetia.wight.CustomActionBar;

import java.util.ArrayList;
import java.util.List;

public class TjdSearchCustomerDialog {
    // Dialog对象
    private Dialog dialog;

    // 搜索输入框
    private EditText mSearchKey;

    // 刷新列表
    private PulltorefreshListView mSearchResultList;
    // 搜索列表
    private XListView mListView;
    // 全局变量
    private AppContext mAppContext;
    // 标题栏
    private CustomActionBar mTitleBar;
    // 显示客户
    private TjdSearchCustomerAdapter mAdapter;
    // 搜索页码
    private int mPageIndex = 1;
    private Activity mActivity;
    /**
     * Code passed to the cache read, the cache save and the customer query; it stays null with the
     * one-argument constructor unless setBm is called.
     */
    private String userBM;

    //回调注册
    private KhSelectCoallBack mCoallBack;
    // 选中客户写入的属性：开单用 TjdBillData，查询页用自己的
    private String billKey = "TjdBillData";

    /**
     * The calls run in a fixed order: views must be bound before listeners use them, and
     * setListeners creates mAdapter, which initData needs. Since userBM is still null here,
     * initData reads the cache for a null code.
     */
    public TjdSearchCustomerDialog(Activity activity) {
        this.mActivity = activity;
        onCreate();
        findViewByIds(dialog);
        setListeners();
        initData();
    }

    /**
     * userBM is assigned before initData, so the first cache lookup already uses bm.
     */
    public TjdSearchCustomerDialog(Activity activity, String bm) {
        this.mActivity = activity;
        onCreate();
        findViewByIds(dialog);
        userBM = bm;
        setListeners();
        initData();
    }

    protected void onCreate() {
        dialog = new Dialog(mActivity, R.style.fullscreen_dialog);
        dialog.setContentView(R.layout.fx_first_search);
        mAppContext = AppContext.getInstance();
    }

    /**
     * Shows cached customers for userBM instead of server results; load-more is turned off in both
     * branches, so no page request follows a cache view.
     */
    private void initData() {

        // 拿缓存数据显示
        ArrayList<TjdCustomerBean> mFists = AppContext.getInstance()
                .getTjdCacheKfData(userBM);
        // With no cache the adapter is emptied.
        if (mFists == null) {
             mAdapter.clearALlItems();
             mListView.setPullLoadEnable(false);
        } else {
            // 更新列表
            mAdapter.setDataList(mFists, false);
            mListView.setPullLoadEnable(false);
        }

    }

    private void findViewByIds(Dialog v) {
        mSearchKey = (EditText) v.findViewById(R.id.search_edit);
        mSearchKey.setHint("请输入 客户名称部分关键字");
        mSearchResultList = (PulltorefreshListView) v
                .findViewById(R.id.listview);
        mListView = mSearchResultList.getListView();
        mTitleBar = (CustomActionBar) v.findViewById(R.id.action_bar);
    }

    private void setListeners() {
        // init title bar
        mTitleBar.setInitListener(false);
        mTitleBar.setTitleName("选择客户");
        mTitleBar.setRightBtn("");
        mTitleBar.setLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	dialog.dismiss();
            }
        });

        // Runs on every edit of the box; a non-blank key restarts from page 1 with an emptied
        // list, so each keystroke sends a new request.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int j,
                                      int k) {
                String skey = mSearchKey.getText().toString();
                if (StringUtils.isBlank(skey)) {
                    initData();
                } else {
                    mPageIndex = 1;
                    mAdapter.clearALlItems();

                    getDatListFromHttp(skey, false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        mSearchKey.addTextChangedListener(watcher);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                                    long arg3) {

                // The trimmed keyword is stored on the bill bean along with the chosen customer.
                String kfname = mSearchKey.getText().toString().trim();
                TjdSearchHolder holder = (TjdSearchHolder) view.getTag();
                AppContext ac = (AppContext) mActivity.getApplication();
                // A fresh TJDBillBean is passed as the fallback value for the attribute lookup.
                TJDBillBean bean = (TJDBillBean) ac.getAttribute(billKey, new TJDBillBean());

                if (bean != null) {
                    bean.searchkey = kfname;
                    bean.setCustomInfo((TjdCustomerBean) holder.bean);
                    ac.setAttribute(billKey, bean);
                    // The adapter index is taken as the list position minus one, so clicking
                    // position 3 marks item 2 as selected.
                    mAdapter.setSelectPosition(position - 1);
                    // The picked customer is saved to the cache for userBM, which is what initData
                    // later shows when the keyword is blank.
                    AppContext.getInstance().saveTjdCacheKfData(
                            (TjdCustomerBean) holder.bean, userBM);
                    if (mCoallBack != null) {
                        mCoallBack.onSelectItemClick();
                    }
                    dialog.dismiss();
                }
            }
        });


        mListView.setPullLoadEnable(true);
        mAdapter = new TjdSearchCustomerAdapter(mActivity);
        mListView.setAdapter(mAdapter);
        mListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Refresh waits one second before restarting at page 1; the keyword is read when
                // the runnable runs, not when the pull began.
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPageIndex = 1;
                        getDatListFromHttp(mSearchKey.getText().toString(),
                                false);
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                mListView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The page advances before the request; if it fails, the response handler
                        // steps it back.
                        mPageIndex++;
                        getDatListFromHttp(mSearchKey.getText().toString(),
                                true);
                    }
                }, 1000);
            }
        });

        // set refresh list view
        mSearchResultList
                .setPulltorefreshListViewCallback(new PulltorefreshListView.PulltorefreshListViewCallback() {
                    // Retry always restarts from page 1 with a replacing load.
                    @Override
                    public void onLoadClick() {
                        mPageIndex = 1;
                        getDatListFromHttp(mSearchKey.getText().toString(),
                                false);
                    }
                });
    }

    private void getDatListFromHttp(final String searchKety, final boolean isAdd) {
        // Captures the page this request asks for, so a failure only rolls mPageIndex back if no
        // later call has moved it. Example: load-more raises 2 to 3, the request fails while
        // mPageIndex is still 3, and it returns to 2; if a new search had reset it to 1, page 3 no
        // longer matches and nothing changes.
        final int page = mPageIndex;

        AsyncHttpResponseHandler listener = new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                mSearchResultList.start();
            }

            /**
             * 统一处理服务器返回结果
             */
            @Override
            @Deprecated
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                // A response for a keyword that no longer matches the box is dropped, so an older
                // slow request cannot overwrite the results for newer text.
                if (!searchKety.equals(mSearchKey.getText().toString())) {
                    return;
                }
                if (statusCode == 200) {
                    getDataAndRefreshList(content, isAdd);
                } else {
                    if (isAdd && mPageIndex == page) {
                        mPageIndex--;
                    }
                    // A non-200 success reports error code 1, while the failure path below reports
                    // code 2.
                    mSearchResultList.setErrorCode(1);
                }
            }

            /**
             * 服务器错误
             */
            @Override
            @Deprecated
            public void onFailure(int statusCode, Throwable error, String content) {
                super.onFailure(statusCode, error, content);
                if (isAdd && mPageIndex == page) {
                    mPageIndex--;
                }
                mSearchResultList.setErrorCode(2);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mSearchResultList.success();

            }
        };

        // 网络请求数据

        HttpClient.queryContomNameList(listener, searchKety, mPageIndex, "1", userBM);
    }

    public synchronized void getDataAndRefreshList(String content,
                                                   boolean isAdd) {

        Gson gson = new Gson();
        TjdCustomersListResult TjdCustomersListResult = gson.fromJson(content,
                TjdCustomersListResult.class);
        // Type "1" means the list is usable; a page shorter than 10 entries is treated as the last
        // one, so 7 results turn load-more off and 10 keep it on.
        if (TjdCustomersListResult.getType().equals("1")) {
            List<TjdCustomerBean> list = TjdCustomersListResult.getList();
            if (list != null && list.size() > 0) {
                mAdapter.setDataList(list, isAdd);
                if (list.size() < 10) {
                    mListView.setPullLoadEnable(false);
                } else {
                    mListView.setPullLoadEnable(true);
                }
            } else {
                // An empty or missing list leaves the adapter untouched and only stops load-more.
                mListView.setPullLoadEnable(false);
            }
        } else { // other error
            // Type "0" yields code 1 for a first page and 2 for an appended one; any other type
            // yields 2.
            if (TjdCustomersListResult.getType().equals("0")) {
                if (isAdd) {
                    mSearchResultList.setErrorCode(2);
                } else {
                    mSearchResultList.setErrorCode(1);
                }
            } else {
                mSearchResultList.setErrorCode(2);
            }
        }
    }

    /**
     * Only affects later queries and cache writes; the list already shown is not reloaded.
     */
    public void setBm(String bm) {
        userBM = bm;
    }

    /**
     * Lets a caller store the pick under its own attribute instead of the default bill key.
     */
    public void setBillKey(String key) {
        billKey = key;
    }

    public void show() {
        dialog.show();
    }

    public void setKhSelectCoallBack(KhSelectCoallBack callback) {
        mCoallBack = callback;
    }

    /**
     * 客户搜索选择完毕后回调
     */
    public interface KhSelectCoallBack {
        void onSelectItemClick();
    }

}
