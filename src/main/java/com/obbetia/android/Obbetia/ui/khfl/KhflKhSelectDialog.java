/*
 * A dialog for picking a customer. It first lists the customers cached from earlier picks under
 * the bscbm key. Once the user types a keyword, it switches to paged server results for that
 * keyword. A tap passes the customer code, name and current keyword to the registered callback,
 * and records the row in the cache so it shows in later cached lists. mPage is shared by the
 * search box, pull-to-refresh, load-more and the response handler, which steps it back when a page
 * fails.
 */
package com.obbetia.android.Obbetia.ui.khfl;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.solnoro.utis.StringUtils;
import com.solnoro.wight.PulltorefreshListView;
import com.solnoro.wight.listview.XListView;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.api.CustomResponseHandlerTest;
import com.obbetia.android.Obbetia.api.HttpClient;
import com.obbetia.android.Obbetia.wight.CustomActionBar;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择客户弹出Dialog
 */
public class KhflKhSelectDialog extends Dialog {

   private  Context mContext;
   private RadioGroup good_tab_rGroup;
   private PulltorefreshListView mPListView;
   private XListView mListView;
   private KhflKhAdapter mAdapter;
   private EditText kh_select_search_txt;
   /**
    * Next page to request; reset to 1 for each new search or refresh and raised by one on
    * load-more.
    */
   private int mPage=1;
   private KhflKhSelectCoallBack mCoallBack;
   /**
    * Query type sent with each request; loadData sets it to 0 before every call.
    */
   private int djtype = 0;
   /**
    * Key for both the cached customer list and the server query; set only by the three-argument
    * constructor.
    */
   private String bscbm;
   private AppContext mAppContext;

   public KhflKhSelectDialog(Context context) {
      super(context);
      mContext=context;
   }

   public KhflKhSelectDialog(Context context, int theme,String bscbm) {
      super(context, theme);
      mContext=context;
      this.bscbm = bscbm;
      mAppContext = AppContext.getInstance();
   }
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.khfl_kh_select_dialog);
      initActionBar();
      findViews();
      initListView();
      // Order matters: loadCacheData fills the adapter and list that initListView builds, so it
      // must run last.
      loadCacheData();
   }
   
   /**
    *  初始化ActionBar
    */
   private void initActionBar(){
      CustomActionBar actionBar=(CustomActionBar)findViewById(R.id.action_bar);
      actionBar.setTitleName("选择客户");
      actionBar.setLeftBtnOnClickListener(new View.OnClickListener() {

         public void onClick(View v) {
            dismiss();
         }
      });
      actionBar.setRightBtnVisibility(View.GONE);
   }
   
   /**
    *  获取控件
    */
   private void findViews() {
      kh_select_search_txt = (EditText) findViewById(R.id.kh_select_search_txt);
      kh_select_search_txt.setHint("请输入 客户名称部分关键字");
      TextWatcher watcher = new TextWatcher() {
         public void onTextChanged(CharSequence s, int start, int before,
               int count) {
            String key = kh_select_search_txt.getText().toString();
            // An empty or whitespace-only box falls back to the cached list. Any other text
            // restarts the server search at page 1, so each keystroke drops the old rows and asks
            // for fresh ones.
            if(StringUtils.isBlank(key)){
               mAdapter.clearAllItem();
               loadCacheData();
            } else {
               mPage = 1;
               mAdapter.clearAllItem();
               loadData();
            }
         }
         public void beforeTextChanged(CharSequence s, int start, int count,
               int after) {
         }
         public void afterTextChanged(Editable s) {
         }
      };
      kh_select_search_txt.addTextChangedListener(watcher);
   }
   
   /**
    *  初始化客户列表
    */
   private void initListView() {
      mPListView = (PulltorefreshListView) findViewById(R.id.good_select_lv);
      mListView = mPListView.getListView();
      mListView.setPullLoadEnable(true);
      mListView.setPullRefreshEnable(true);
      mAdapter = new KhflKhAdapter(mContext,true);
      mListView.setAdapter(mAdapter);
      mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

         public void onItemClick(AdapterView<?> parent, View view, int position,
               long id) {
            // The adapter index is one less than the clicked position, so position 1 reads item 0.
            HashMap<String, Object> hashMap = (HashMap<String, Object>) mAdapter.getItem(position - 1);
            String khbm = hashMap.get("khbm").toString();
            String khmc = hashMap.get("khmc").toString();
            String key = kh_select_search_txt.getText().toString().trim();
            // The callback is optional; the row is cached whether or not one is registered.
            if(mCoallBack != null){
               mCoallBack.onSelectItemClick(khbm,khmc,key);
            }
            // 保存记录
            AppContext.getInstance().saveCacheKfflData(hashMap, bscbm);
         }
      });
      mListView.setXListViewListener(new XListView.IXListViewListener() {

         public void onRefresh() {
            // Both pull gestures wait one second on the list's message queue before querying.
            mListView.postDelayed(new Runnable() {

               public void run() {
                  mPage=1;
                  // 清空所有的数据
                  mAdapter.clearAllItem();
                  loadData();
               }
            }, 1000);

         }

         public void onLoadMore() {
            mListView.postDelayed(new Runnable() {

               @Override
               public void run() {
                  // Moves to the next page; the failure paths in loadData step it back if that
                  // page cannot be loaded.
                  mPage +=1;
                  loadData();
               }
            }, 1000);

         }
      });
      mPListView.setPulltorefreshListViewCallback(new PulltorefreshListView.PulltorefreshListViewCallback() {
			
			@Override
			public void onLoadClick() {
			}
		});
   }
   
   /**
    *  加载缓存客户
    */
   private void loadCacheData(){
      ArrayList<HashMap<String, Object>> cacheKfflList = AppContext.getInstance().getCacheKhflData(bscbm);
      // 缓存有数据
      if(cacheKfflList != null && cacheKfflList.size() != 0){
         mAdapter.addItems(cacheKfflList);
      }
      // Cached rows are not paged, so load-more is turned off whatever the cache holds.
      mListView.setPullLoadEnable(false);
   }
   
   /**
    *  服务器加载
    */
   private void loadData() {
	   djtype = 0;
	   String ryxx01 = mAppContext.czy.RYXX01;
	   // The keyword and page are captured at request time so the handler can tell whether its
	   // response still matches the screen.
	   final String match = kh_select_search_txt.getText().toString().trim();
	   final int page = mPage;
	   CustomResponseHandlerTest hanlder = new CustomResponseHandlerTest(mContext, false) {
			
			@Override
			public void onStart() {
				super.onStart();
				mPListView.start();
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// A response for an older keyword is dropped, e.g. the late results for "a" are
				// discarded once the box reads "ab".
				if(!match.equals(kh_select_search_txt.getText().toString().trim())){
					return;
				}
				if(statusCode==200){
					KhflKhBaen baen=new KhflKhBaen(content);
					if(baen.type==1){
						mAdapter.addItems(baen.listData);
						// Load-more stays on only when the page brought more than 10 rows; 10 or
						// fewer, or a null list, is treated as the last page.
						if(baen.listData!=null&&baen.listData.size()>10){
							mListView.setPullLoadEnable(true);
						}else{
							mListView.setPullLoadEnable(false);
						}
					}else if(baen.type==0){
						mPListView.setErrorCode(1);
						// mPage is rolled back only if no newer request has changed it and the
						// failed page was past the first. For example, a failed page 3 leaves
						// mPage at 2, so the next load-more asks for page 3 again.
						if(mPage==page&&page>1) mPage=page-1;
					}
				}else{
					mPListView.setErrorCode(1);
					if(mPage==page&&page>1) mPage=page-1;
				}
			}
			
			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				super.onFailure(statusCode, error, content);
				mPListView.setErrorCode(1);
				if(mPage==page&&page>1) mPage=page-1;
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				// Ends the loading state that onStart began.
				mPListView.success();
			}
		};
		// mPage is sent here rather than the captured page; the two are equal at this point
		// because page was read from it above.
		HttpClient.queryKhFlKhList(hanlder, djtype, bscbm, ryxx01, mPage, match);
   }
   
   public void setKhflKhSelectCoallBack(KhflKhSelectCoallBack coallBack){
      mCoallBack = coallBack;
   }
   
   /**
    *  Item Click回调
    */
   public interface KhflKhSelectCoallBack{
      void onSelectItemClick(String khbm,String khmc,String key);
   }
}
