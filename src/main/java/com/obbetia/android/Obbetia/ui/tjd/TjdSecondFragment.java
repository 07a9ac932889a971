/*
 * Drives the goods-picking step of a special-price bill. The user ticks up to eight goods from one
 * of three lists: a common list built from a local cache, a paged hot list, or a paged keyword
 * search. All three are filtered by a sales category chosen from radio buttons loaded from the
 * server. onStart builds the list, views and category buttons once; onResume then restores the
 * selection from the shared bill bean, or from an existing bill being modified, and reapplies the
 * category locks. Every pick or unpick goes through addSelectGood, which writes mSelectList back
 * into the bean stored in AppContext under TjdBillData, and saveData commits the list and category
 * code when the step ends.
 */
package com.obbetia.android.Obbetia.ui.tjd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.snowdream.android.util.Log;
import com.solnoro.utis.LogUtil;
import com.solnoro.utis.StringUtils;
import com.solnoro.wight.PulltorefreshListView;
import com.solnoro.wight.listview.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.UIHelper;
import com.obbetia.android.Obbetia.api.CustomResponseHandler;
import com.obbetia.android.Obbetia.api.HttpClient;
import com.obbetia.android.Obbetia.ui.ModuleMainActivity;
import com.obbetia.android.Obbetia.ui.fx.FxSescondStepSelectGoodView;
import com.obbetia.android.Obbetia.ui.khjxc.Good;
import com.obbetia.android.Obbetia.ui.khjxc.GoodSelectAdapter;
import com.obbetia.android.Obbetia.ui.khjxc.GoodSelectBaen;
import com.obbetia.android.Obbetia.ui.tjd.bean.TJDBillBean;
import com.obbetia.android.Obbetia.wight.CustomActionBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds three pieces of state: the selection for one bill (mSelectList), the tab being shown
 * (mCurrentType) and the sales category that filters the goods (mCurrentGoodType). It also
 * receives clicks from the category radio buttons it creates.
 */
@SuppressLint("ValidFragment")
public class TjdSecondFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "TjdSecondFragment";

    /**
     * The hosting activity, set in onCreate; adapters and category buttons are built with it.
     */
    private Context mContext;

    /**
     * Wrapper that shows the loading and error states around mListView. It also marks that the
     * views are already built, which onStart checks.
     */
    private PulltorefreshListView mPListView;

    private XListView mListView;

    private EditText good_select_search_txt;

    /**
     * good_tab_rGroup switches between the common and hot tabs; goods_type_gp holds one radio
     * button per sales category, and each button's view id is the category id.
     */
    private RadioGroup good_tab_rGroup, goods_type_gp;

    private FxSescondStepSelectGoodView mSelectGoodView;

    /**
     * One adapter per tab, so switching tabs keeps each list's items and paging.
     */
    private GoodSelectAdapter mOthenAdapter, mHotAdapter, mSearchAdapter;

    /** 页数 **/
    private int mPage = 1;

    /** 当前Tab类型 **/
    private int mCurrentType;

    /** 已选择的商品 **/
    private ArrayList<Good> mSelectList;

    /**
     * Shows how many goods are currently selected.
     */
    private TextView selected_goods_type_num;

    /**
     * Last category button created; the loops below use local variables of the same name.
     */
    private RadioButton rBtn;

    private LinearLayout ll_goodtype;
    /** 商品类型--一般商品 **/
    private static final int GOOD_TYPE_OTHEN = 0X0001;

    /** 商品类型--热销商品 **/
    private static final int GOOD_TYPE_HOT = 0X0002;

    /**
     * Tab value used while a keyword is typed; it has no radio button, so the tab group is cleared
     * instead.
     */
    private static final int GOOD_TYPE_SEARCH = 0X0003;

    /** 当前商品类型 **/
    private int mCurrentGoodType = GOOD_TYPE_OTHEN;

    /**
     * Shared application state holding the bill bean, the goods caches and the category flags.
     */
    private AppContext mAppContext;

    /**
     * Current search text; empty means no search is active.
     */
    private String keywork = "";

    /**
     * Bumped on each keyword change. loadData captures it and drops any search reply whose
     * captured value no longer matches, so a slow reply for an older keyword cannot land in the
     * list.
     */
    private int mSearchSeq;
    
    /**
     * The bill being edited, read from tjdList at tjdIndex in onResume.
     */
    private TJDBillBean modfiyBean;
    
    /**
     * True while an existing bill is being modified rather than a new one created.
     */
    private boolean ismodfiy;

    /**
     * Set only by the two-argument constructor.
     */
    private String tag;
    
    TjdFragment mParent;
    public TjdSecondFragment(TjdFragment mParent) {
	  
    }
    /**
     * Keeps the tag; the parent argument is not stored.
     */
    public TjdSecondFragment(TjdFragment mParent,String tag){this.tag=tag;}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The selection starts empty, so the counter and the size checks have a list before
        // initData replaces it with the bean's list.
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mAppContext = AppContext.getInstance();
        mSelectList = new ArrayList<Good>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without attaching to the container; later steps look views up through
        // getView().
        View mViewRoot = inflater.inflate(R.layout.tjd_sescond_step_frame, null);
        return mViewRoot;

    }

    @Override
    public void onStart() {
        super.onStart();
        // mPListView stays null until initListView runs, so the lists, views and category buttons
        // are built only on this fragment's first start. initListView runs before findViews
        // because the watcher and tab listener wired there use mListView and the adapters.
        if (mPListView == null) {
            initListView();
            findViews();
            initTopSpxxList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A non-null tjdIndex means an existing bill is opened for editing. Its bean is read from
        // tjdList, and the list and views are rebuilt, which creates fresh adapters and reloads
        // them. findViews adds no second text watcher because the search box is the same view.
        if (mAppContext.tjdIndex != null) {
            ismodfiy = true;
            modfiyBean =mAppContext.tjdList.get(mAppContext.tjdIndex);
            initListView();
            findViews();
        } else {
            ismodfiy= false;
        }
      
        LogUtil.d(TAG, "2:" + mAppContext.isCheck);
        // Runs on every resume so the selection and category locks follow the bean stored in
        // AppContext.
        initData();
    }

    /**
     * Restores the screen from the bean under TjdBillData and does nothing when no bean is stored.
     * In modify mode the selection and category come from the edited bill, and the stored goods
     * type code is parsed as the category id, e.g. "02" gives 2.
     */
    private void initData() {

        TJDBillBean bean = (TJDBillBean) mAppContext.getAttribute("TjdBillData",
                null);

        if (bean != null) {
            if (ismodfiy) {
                
                mCurrentGoodType =Integer.parseInt( mAppContext.getGoodsType());
                mSelectList =  (ArrayList<Good>) modfiyBean.getGoodList();
            } else {
                mSelectList = (ArrayList<Good>) bean.getGoodList();
            }

            System.out.println("goodType---" + mAppContext.getGoodsType());
            selected_goods_type_num.setText(String.valueOf(mSelectList.size()));
            // Once a goods type is recorded, the category buttons are disabled so a bill keeps a
            // single category.
            if (mAppContext.getGoodsType() !=null ) {
                for (int i = 0; i < goods_type_gp.getChildCount(); i++) {
                    RadioButton rBtn = (RadioButton) goods_type_gp
                            .getChildAt(i);
                    rBtn.setEnabled(false);

                }
            }
        
            if (ismodfiy) {
                System.out.println("修改........................");
                // check() on the group only moves the check mark; it does not call this fragment's
                // onClick, so the selection is kept.
                goods_type_gp.check(mCurrentGoodType);
                selected_goods_type_num.setText(String.valueOf(mSelectList.size()));
                // When other bills exist, the buttons stay locked and tapping the group shows a
                // tip. When the edited bill is the only one in tjdList, the buttons are
                // re-enabled.
                if (mAppContext.tjdList.size() != 1) {
                    if (mAppContext.getGoodsType() !=null ) {
                        for (int i = 0; i < goods_type_gp.getChildCount(); i++) {
                            RadioButton rBtn = (RadioButton) goods_type_gp
                                    .getChildAt(i);
                            rBtn.setEnabled(false);
                            rBtn.setClickable(false);
                            rBtn.setFocusable(false);

                        }
                        // With every button disabled, the group itself takes the click so the tip
                        // can be shown.
                        goods_type_gp.setClickable(true);
                        goods_type_gp.setFocusable(true);

                        goods_type_gp
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View arg0) {
                                        UIHelper.showTipDialog("同一张特价单不允许选择多个销售品类",getActivity());
                                    }
                                });
                    }
                } else {
                    if (mAppContext.getGoodsType() !=null) {
                        for (int i = 0; i < goods_type_gp.getChildCount(); i++) {
                            RadioButton rBtn = (RadioButton) goods_type_gp.getChildAt(i);
                            rBtn.setEnabled(true);
                            System.out.println("修改  diyici");
                        }
                    }
                }
            }
            // A missing or empty list from the bean is replaced with a new one, so later adds and
            // size checks have a list to work on.
            if (mSelectList == null || mSelectList.size() == 0) {
                LogUtil.d("zd", "添加新客户");
                mSelectList = new ArrayList<Good>();
                mHotAdapter = new GoodSelectAdapter(mContext,false);
                selected_goods_type_num.setText("0");
                if (mAppContext.getGoodsType() !=null) {
                    for (int i = 0; i < goods_type_gp.getChildCount(); i++) {
                        RadioButton rBtn = (RadioButton) goods_type_gp
                                .getChildAt(i);
                        rBtn.setEnabled(false);
                        rBtn.setClickable(false);
                        rBtn.setFocusable(false);

                    }
                    goods_type_gp.setEnabled(true);
                    goods_type_gp.setClickable(true);
                    goods_type_gp.setFocusable(true);

                    goods_type_gp.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            UIHelper.showTipDialog("同一张特价单不允许选择多个销售品类",getActivity());
                        }
                    });
                }
            }
            // Clearing the search box fires the watcher, which checks the common tab.
            good_select_search_txt.setText("");
            // RadioGroup.check does nothing when the id is already checked, so in that case the
            // common list is read directly. Otherwise checking the tab fires its listener, which
            // reads the cache.
            if (good_tab_rGroup.getCheckedRadioButtonId() == R.id.common_btn) {
                readCacheGoodData();
            } else {
                LogUtil.d("comm", "commm _btn");
                good_tab_rGroup.check(R.id.common_btn);
            }
        }
    }

    /**
     * Builds one radio button per sales category from the server list, sorted by id so the order
     * does not depend on the response. The button whose id equals mCurrentGoodType gets checked;
     * mCurrentGoodType starts at 1, so category 1 is checked by default.
     */
    private void initTopSpxxList() {
        CustomResponseHandler handler = new CustomResponseHandler(getActivity(),false) {
            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            @Deprecated
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    LogUtil.d("zd", "type : " + content );
                    // Only type 1 counts as success; any other reply leaves the group empty.
                    if (jsonObject.getInt("type") == 1) {
                        JSONArray array = jsonObject.getJSONArray("list");
                        ArrayList<GoodTypeBean> goodTypeBeanList = new ArrayList<GoodTypeBean>();
                        for (int i = 0; i < array.length(); i++) {
                            GoodTypeBean goodTypeBean = new GoodTypeBean();
                            JSONObject jObject = array.getJSONObject(i);
                            // The id arrives as a string and is parsed; a non-numeric id throws
                            // NumberFormatException, which this catch does not handle.
                            goodTypeBean.id = Integer.parseInt(jObject
                                            .getString("id"));
                            goodTypeBean.name = jObject.getString("name");
                            goodTypeBeanList.add(goodTypeBean);

                        }
                        Collections.sort(goodTypeBeanList, new SortById());
                        for (GoodTypeBean temp : goodTypeBeanList) {
                            LogUtil.d("zd", temp.id + " : " + temp.name);
                                rBtn = new RadioButton(TjdSecondFragment.this.mContext);
                            rBtn.setButtonDrawable(R.drawable.checkbox_seletor);
                            rBtn.setTextColor(Color.BLACK);
                            rBtn.setText(temp.name);
                            // The category id doubles as the view id, which onClick, check() and
                            // getGoodType rely on.
                            rBtn.setId(temp.id);
                            rBtn.setOnClickListener(TjdSecondFragment.this);
                            goods_type_gp.addView(rBtn);
                            
                        }
                      
                          for (int i = 0; i < goods_type_gp.getChildCount(); i++) {
                            RadioButton rBtn = (RadioButton) goods_type_gp.getChildAt(i);
                            System.out.println("mCurrentGoodType--" +mCurrentGoodType);
                            // When a goods type is recorded, code "02" checks category 2 and loads
                            // its goods at once. Any other code checks the current category and
                            // then sets mCurrentGoodType to 1.
                            if (mCurrentGoodType == rBtn.getId()) {
                                if (mAppContext.getGoodsType() !=null) {
                                    if ("02".equals(mAppContext.getGoodsType())) {
                                        goods_type_gp.check(2);
                                        mCurrentGoodType = 2 ;
                                        loadData("");
                                    } else {
                                       
                                        goods_type_gp.check(mCurrentGoodType);
                                        mCurrentGoodType =1;
                                        
                                    }
                                } else {
                                    goods_type_gp.check(mCurrentGoodType);
                                }
                                    
                            }
 
                              // With a recorded goods type, every category button is disabled,
                              // checked or not.
                              if (mAppContext.goodsType !=null) {
                                  rBtn.setEnabled(false);
                            }
                        }
                       
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            @Deprecated
            public void onFailure(int statusCode, Throwable error, String content) {
                super.onFailure(statusCode, error, content);
            }

            @Override
            public void onFinish() {
                super.onFinish();

            }

        };

        // Single-argument overload, separate from the paged goods query used in loadData.
        HttpClient.queryTopSpxxList(handler);
    }

    /**
     * Id and display name of one sales category from the server list.
     */
    class GoodTypeBean {
        public Integer id;

        public String name;

    }

    /**
     * Orders categories by ascending id; a null id throws when compared.
     */
    class SortById implements Comparator {

        public int compare(Object arg0, Object arg1) {
            GoodTypeBean u1 = (GoodTypeBean) arg0;
            GoodTypeBean u2 = (GoodTypeBean) arg1;
            return u1.id.compareTo(u2.id);
        }

    }

    /**
     * Returns the goods with duplicate SPXX01 values (matched with ==) removed, keeping the first
     * of each, e.g. A(1), B(2), C(1) gives A and B. The TreeSet also drops any good that compares
     * equal to one already held under Good's natural ordering, and that ordering sets the order of
     * the returned list.
     */
    private synchronized ArrayList<Good> filterSpxx(ArrayList<Good> goodList)
    {
        Set<Good> dataList=new TreeSet<Good>(); 
        for (Good oneGood : goodList) {
            boolean isSame=true;
            
            Log.i("wm", oneGood.SPXX02);
            
            if (dataList.size()==0){
                
                dataList.add(oneGood);
                
            }else{
                
            for (Good twoGood : dataList) {
                
                if (oneGood.SPXX01==twoGood.SPXX01){
                    
                    isSame=false;
                    break;
                }
                
            }
            
            if (isSame){
                
                dataList.add(oneGood);
            }
            }
        }
        ArrayList<Good> goodList2=new ArrayList<Good>();
        for (Good goodBean : dataList) {
            
            goodList2.add(goodBean);
        }
    
        return goodList2 ;
    }

    /**
     * Looks up the remaining views and wires the search box, the tab group and the selection
     * panel. It can run again from onResume, so the text watcher is added only when the search box
     * is a different view from the one seen on the last call.
     */
    private void findViews()
    {
    	
        selected_goods_type_num = (TextView) getView().findViewById(
                R.id.selected_goods_type_num);
        EditText searchTxt = (EditText) getView().findViewById(
                R.id.good_select_search_txt);
        boolean hasWatcher = searchTxt == good_select_search_txt;
        good_select_search_txt = searchTxt;
        ll_goodtype = (LinearLayout) getView().findViewById(R.id.ll_goodtype);
        
        if (!hasWatcher) {
            good_select_search_txt.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                        int count) {

                    // A non-empty keyword switches to the search list from page 1 and clears the
                    // tab check. check(-1) fires the tab listener with -1, which matches no case.
                    keywork = good_select_search_txt.getText().toString();
                    if (StringUtils.isEmpty(keywork)) {
                       
                        // An empty box returns to the common tab, whose listener reloads the
                        // cached list.
                        good_tab_rGroup.check(R.id.common_btn);

                    } else {

                        mPage = 1;
                        mCurrentType = GOOD_TYPE_SEARCH;
                        good_tab_rGroup.check(-1);
                        // Bumping the sequence before loading makes replies for the previous
                        // keyword be ignored.
                        mSearchSeq++;
                        mSearchAdapter.clearAllItem();
                        // Selected goods are listed first in the search results, ahead of the
                        // server's matches.
                        mSearchAdapter.addItems(mSelectList);
                     
                        mListView.setAdapter(mSearchAdapter);
                        loadData(keywork);
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                        int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        good_tab_rGroup = (RadioGroup) getView().findViewById(
                R.id.good_tab_rGroup);
        good_tab_rGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId)
                    {
                        switch (checkedId)
                        {
                            // The common tab keeps showing search results while the box holds
                            // text. Only with an empty box does it show the cached list, which has
                            // no further pages.
                            case R.id.common_btn:
                            	
                                keywork = good_select_search_txt.getText()
                                        .toString().trim();
                                if (!StringUtils.isEmpty(keywork)) {
                                    mCurrentType = GOOD_TYPE_SEARCH;
                                    mListView.setAdapter(mSearchAdapter);
                                    mListView.setPullLoadEnable(true);
                                } else {
                                    mCurrentType = GOOD_TYPE_OTHEN;

                                    readCacheGoodData();

                                    mListView.setPullLoadEnable(false);
                                }
                                break;
                            case R.id.hot_btn:

                                mCurrentType = GOOD_TYPE_HOT;
                                // Hot goods are fetched only when the tab opens with an empty
                                // adapter. Later visits reuse the loaded pages and just re-mark
                                // the selected goods.
                                if (mHotAdapter.getCount() == 0) {
                                    mPage = 1;
                                    loadData("");
                                }                          
                                mListView.setAdapter(mHotAdapter);
                                mHotAdapter.setSelectItem(mSelectList);
                                mListView.setPullLoadEnable(true);
                                break;
                        }

                    }
                });

        goods_type_gp = (RadioGroup) getView().findViewById(
                R.id.goods_type_gp);
        mSelectGoodView = (FxSescondStepSelectGoodView) getView().findViewById(
                R.id.fx_sescond_step_selectgoods_vw);
        mSelectGoodView
                .setFxSescondStepSelectGoodViewCallback(new FxSescondStepSelectGoodView.FxSescondStepSelectGoodViewCallback() {

                    // OK hides the panel and presses the title bar's right button; the host
                    // activity must be a ModuleMainActivity or the cast fails.
                    @Override
                    public void onOk() {
                        mSelectGoodView.setVisibility(View.GONE);
                        // 点击确定
                        CustomActionBar titleBar = ((ModuleMainActivity) getActivity())
                                .getmTitleBar();
                        titleBar.performRightBtnClick();
                    }

                    @Override
                    public void onClickGood(Good good) {
                        System.out.println("点击商品：" + good.SPXX02);
                        addSelectGood(good);
                    }

                    @Override
                    public void onAddGood() {
                        mSelectGoodView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 负责初始化List
     */
    private void initListView() {
        // Pull-to-refresh is off and load-more is on. All three adapters are created here, so
        // calling this again discards any loaded items.
        mPListView = (PulltorefreshListView) getView().findViewById(
                R.id.fx_used_goods_listView);
        mListView = mPListView.getListView();
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);

        mOthenAdapter = new GoodSelectAdapter(mContext,false);
        mHotAdapter = new GoodSelectAdapter(mContext,false);
        mSearchAdapter = new GoodSelectAdapter(mContext,false);
        mListView.setAdapter(mOthenAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
                Good good = null;

                // Positions count the list's header row, so items start at position 1.
                int actPos = position - 1;

                if (mCurrentType == GOOD_TYPE_OTHEN) {
                    good = (Good) mOthenAdapter.getItem(actPos);
                    // Picking a new good is refused once eight are selected: with a size of 8, 8 >
                    // 7 shows the dialog. Unpicking is always allowed.
                    if (!good.isSelect) {
                        if (mSelectList.size() > 7) {
                            showDialog("同一张单一次最多开8个产品，若超过8个请再开一单！");
                            return;
                        }
                    }

                    // addSelectGood below acts on good.isSelect as it stands after this adapter
                    // call.
                    mOthenAdapter.setSelectItem(actPos);
                } else if (mCurrentType == GOOD_TYPE_HOT) {
                    good = (Good) mHotAdapter.getItem(actPos);
                    if (!good.isSelect) {
                        if (mSelectList.size() > 7) {
                            showDialog("同一张单一次最多开8个产品，若超过8个请再开一单！");
                            return;
                        }

                    }

                    mHotAdapter.setSelectItem(actPos);
                } else if (mCurrentType == GOOD_TYPE_SEARCH) {
                    good = (Good) mSearchAdapter.getItem(actPos);
                    if (!good.isSelect) {
                        if (mSelectList.size() > 7) {
                            showDialog("同一张单一次最多开8个产品，若超过8个请再开一单！");
                            return;
                        }

                    }

                    mSearchAdapter.setSelectItem(actPos);
                }
                addSelectGood(good);

                // Every tapped good is stored in the cache for the current category, and that
                // cache is what the common list later shows.
                mAppContext.saveTjdCacheGoodData(good, mCurrentGoodType);
            }
        });

        mListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Waits one second, then advances the page. Search mode passes the keyword; the
                // other tabs pass an empty one.
                mListView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mPage += 1;
                        loadData(mCurrentType == GOOD_TYPE_SEARCH ? keywork : "");
                    }
                }, 1000);
            }
        });

        mPListView
                .setPulltorefreshListViewCallback(new PulltorefreshListView.PulltorefreshListViewCallback() {

                    @Override
                    public void onLoadClick() {
                        // The retry action restarts at page 1 with the current keyword.
                        mPage = 1;

                        loadData(keywork);
                    }
                });

        loadData("");

    }

    /**
     * 点击列表，添加商品
     * 
     * @param good
     */
    private void addSelectGood(Good good) {
        // A selected good is appended with quantity "1"; an unselected one is removed by matching
        // SPXX01. The updated list is then written into the bean under TjdBillData, which must
        // already be stored there.
        if (good.isSelect) {
            good.buyNum = "1";
            mSelectList.add(good);
        } else {
            for (int i = 0; i < mSelectList.size(); i++) {
                if (good.SPXX01 == mSelectList.get(i).SPXX01) {
                    mSelectList.remove(i);
                }
            }
        }
        selected_goods_type_num.setText(String.valueOf(mSelectList.size()));

        TJDBillBean bean = (TJDBillBean) mAppContext.getAttribute(
                "TjdBillData", null);
        bean.setGoodList(mSelectList);
        mAppContext.setAttribute("TjdBillData", bean);
    }

    /**
     * 加载商品
     * 
     * @param spxx02
     */
    private void loadData(String spxx02)
    {
        // The category's spxx01 filter and the branch code bm01 are sent together with the
        // keyword, page and category in the paged query.
        String spxx01 = mAppContext.getTjdSpxx01(mCurrentGoodType);
        String fgs01 = mAppContext.bm01;
        // seq and page are captured at call time: seq lets a stale search reply be dropped, and
        // page lets a failure undo only its own page step.
        final int seq = mSearchSeq;
        final int page = mPage;
        HttpClient.queryTopSpxxList(new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                mPListView.start();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                GoodSelectBaen baen = new GoodSelectBaen((Activity) mContext,
                        content);
               
                if (baen.type == 1) {

                    // A successful reply is not used on the common tab; that list comes from the
                    // cache instead and has no further pages.
                    if (mCurrentType == GOOD_TYPE_OTHEN) {
                        readCacheGoodData();
                        mListView.setPullLoadEnable(false);
                    } else if (mCurrentType == GOOD_TYPE_HOT) {
                        // Fewer than 10 goods marks the last page: 7 disables load-more, 10 keeps
                        // it on. Results are appended, so page 1 relies on an adapter already
                        // cleared.
                        if (baen.goodlList.size() < 10) {
                            mListView.setPullLoadEnable(false);
                        } else {
                            mListView.setPullLoadEnable(true);
                        }
                        mHotAdapter.addItems(baen.goodlList);
                    } else if (mCurrentType == GOOD_TYPE_SEARCH && seq == mSearchSeq) {
                        if (baen.goodlList.size() < 10) {
                            mListView.setPullLoadEnable(false);
                        } else {
                            mListView.setPullLoadEnable(true);
                        }
                        mSearchAdapter.addItems(baen.goodlList);
                    }

                } else {
                    mPListView
                            .setErrorCode(1);
                    // Rolls the page back so the next load-more asks for the same page again; a
                    // failed page-3 load leaves mPage at 2. This is skipped on page 1 or when
                    // mPage has moved since the request.
                    if (mPage == page && page > 1) mPage = page - 1;
                }

            }

            @Override
            public void onFailure(int statusCode, Throwable error,
                    String content) {
                super.onFailure(statusCode, error, content);
                // A network failure shows error code 2 instead of 1, with the same page rollback.
                mPListView
                        .setErrorCode(2);
                if (mPage == page && page > 1) mPage = page - 1;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends the loading state started in onStart, whether the request succeeded or not.
                mPListView.success();
            }
        }, spxx01, spxx02, fgs01, mPage, mCurrentGoodType, true);
    }

    /**
     * 读取缓存数据
     * 
     */
    private void readCacheGoodData() {
        // Builds the common list: selected goods first, marked selected, then the current
        // category's cached goods that are not selected, marked unselected.
        mPListView.start();

        ArrayList<Good> temp = mAppContext
                .getTjdCacheGoodData(mCurrentGoodType);
        if (temp == null) {
            temp = new ArrayList<Good>();
        }
        System.out.println("特价单缓存数量：" + temp.size());
        System.out.println("mSelectList数量：" + mSelectList.size());

        int tempSize = temp.size();
        // After a removal, j steps back and tempSize shrinks, so the element that moved into slot
        // j is still checked. With cache [A,B,C] and B selected, B is removed and the scan goes on
        // to C.
        for (int j = 0; j < tempSize; j++) {
            Good good = temp.get(j);
            for (int i = 0; i < mSelectList.size(); i++) {
                if (mSelectList.get(i).SPXX01 == good.SPXX01) {
                    temp.remove(j);
                    tempSize--;
                    j = j - 1;
                    break;
                }
            }
        }

        ArrayList<Good> mGoodList = new ArrayList<Good>();
        for (Good selGood : mSelectList) {
            // Flags are written on the Good objects themselves, not on copies.
            selGood.isSelect = true;
            mGoodList.add(selGood);
        }
        for (Good good : temp) {
            good.isSelect = false;
            mGoodList.add(good);
        }

        mOthenAdapter.clearAllItem();
        mOthenAdapter.addItems(mGoodList);
        mListView.setAdapter(mOthenAdapter);
        // An empty list shows error code 1, the same state as an unsuccessful server reply.
        if (mGoodList.size() == 0) {
            mPListView
                    .setErrorCode(1);
        }
        mPListView.success();
    }

    private void swGoodType(int goodType)
    {
        // Changing category drops the whole selection and empties the common and hot lists. The
        // search list is emptied and reloaded for the new category.
        mSelectList.clear();
        mHotAdapter.clearAllItem();
        mHotAdapter.notifyDataSetChanged();

        mOthenAdapter.clearAllItem();
        mOthenAdapter.notifyDataSetChanged();

        // The new category is set before reloading so the cache read and the query use it.
        mCurrentGoodType = goodType;
        selected_goods_type_num.setText("0");
        // The common tab reloads from the new category's cache, search reruns the keyword from
        // page 1, and the hot tab gives way to the common tab.
        if (mCurrentType == GOOD_TYPE_OTHEN) {
            readCacheGoodData();
        } else if (mCurrentType == GOOD_TYPE_SEARCH) {
            mPage = 1;
            mSearchAdapter.clearAllItem();
            loadData(keywork);
        } else {
            good_tab_rGroup.check(R.id.common_btn);
            readCacheGoodData();
        }
    }

    /**
     * Asks before switching when goods are already picked, because switching clears them.
     */
    private void showChangeTypeDialog(final int goodType)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("提示\n更换销售品类后原选择的型 号将被清空，确认更换吗？");
        builder.setPositiveButton("更换", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                swGoodType(goodType);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("不更换", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining puts the check back on the category in use.
                goods_type_gp.check(mCurrentGoodType);

                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Plain message dialog with a single OK button that only closes it.
     */
    private void showDialog(String msg)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

 

    /**
     * Maps category ids 1 and 2 to the codes "01" and "02"; any other id gives an empty string.
     */
    public String getGoodType() {

        String goodType = "";
        if (mCurrentGoodType == 1) {
            goodType = "01";
        } else if (mCurrentGoodType == 2) {
            goodType = "02";
        }

        return goodType;

    }

    
    /**
     * 保存数据到BillBean
     */
    public boolean saveData()
    {
        // With nothing picked, it shows a warning and returns false. Otherwise it stores the list
        // in the bean and records the category code, as the goods type when isFirst is false or as
        // a temporary goods type when it is true, and returns true.
        boolean result = false;
        if (mSelectList != null && mSelectList.size() > 0)
        {
            TJDBillBean bean = (TJDBillBean) mAppContext.getAttribute(
                    "TjdBillData", null);

            // 保存销售品类信息
                       String goodType = getGoodType();

            bean.setGoodList(mSelectList);
            if (!mAppContext.isFirst) {
                mAppContext.setGoodsType(goodType);
                
            } else {
                mAppContext.setTempGoodsType(goodType);
            }
            mAppContext.setAttribute("TjdBillData", bean);
            result = true;
        }
        else
        {
            UIHelper.showTips(getActivity(), R.drawable.tips_warning, "请选择商品！");
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // Clicks from the category buttons, whose view id is the category id. With goods picked,
        // the switch needs confirmation; with none, it happens at once.
        int goodType = v.getId();
      System.out.println("id: " + v.getId());
      if (mSelectList.size()>0) {
          showChangeTypeDialog(goodType);
      }else {
          swGoodType(goodType);
      }
    }
}
