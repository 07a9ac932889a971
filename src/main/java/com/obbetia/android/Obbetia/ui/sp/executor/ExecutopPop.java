/*
 * Builds a dialog for picking people. Typing in the search box sends paged queries to
 * queryExecutorUser.do and appends the results to the list. Tapping a row toggles its isCheck flag
 * and its presence in mSelectList. New picks are also counted in a persisted "ryxx_data" list,
 * which is shown as recent picks when the box is empty or the dialog opens with nothing selected.
 * mName, mCurrPage, mLoading, mRequestSeq and mSelectId are shared by the text watcher, the scroll
 * listener and the request callbacks; mRequestSeq lets a newer request or a cleared box make older
 * replies be ignored.
 */
package com.obbetia.android.Obbetia.ui.sp.executor;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.api.HttpClient;
import com.obbetia.android.Obbetia.constants.URLs;
import com.obbetia.android.Obbetia.wight.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class ExecutopPop
{
	private Activity					mContext;
	private Dialog						mDialog;
	private View						mView;
	private ImageView					executop_pop_left_iv;
	private Button						ok_btn;
	/**
	 * Current search text, sent as the "name" parameter.
	 */
	private String						mName			= "";
	/**
	 * One-based page number: raised by scrolling to the footer, reset to 1 on each edit, and
	 * lowered when a request fails.
	 */
	private int							mCurrPage		= 1;
	/**
	 * While true, scrolling to the footer does not start another page load.
	 */
	private boolean						mLoading		= false;
	/**
	 * Raised on every request and whenever the box is cleared; a reply is used only if the value
	 * it captured still matches.
	 */
	private int							mRequestSeq		= 0;
	/**
	 * Comma-joined RYBH values of the selected people, sent as the "id" parameter.
	 */
	private String						mSelectId		= "";
	/**
	 * Chooses the title, whether the search box is shown, and when showDialog loads the cache.
	 */
	private int							mExecutopType	= EXECUTOP_TYPE_JP;
	private String						mTitle			= "请选择人员";
	private AppContext					mAppContext;

	public static final int	EXECUTOP_TYPE_JP	= 1;
	public static final int	EXECUTOP_TYPE_CS	= 2;
	public static final int	EXECUTOP_TYPE_YGDR	= 3;
	public static final int	EXECUTOP_TYPE_NEXT	= 4;
	public static final int	EXECUTOP_TYPE_ZJXR	= 5;

	private PullToRefreshListView				listView1;
	private ExecutopPopAdapter					executopPopAdapter;
	/**
	 * Holds the same map objects as the adapter, so an isCheck change is seen in both.
	 */
	private ArrayList<HashMap<String, Object>>	mSelectList;

	private View		lvComment_footer;
	private TextView	lvComment_foot_more;
	private ProgressBar lvComment_foot_progress;
	
	private EditText executop_txt;

	/**
	 * initListView must run before findViews, because findViews looks up views inside the mView
	 * that initListView inflates.
	 */
	public ExecutopPop(Activity context, int type)
	{
		mContext = context;
		mAppContext =  (AppContext) mContext.getApplication();
		mExecutopType = type;
		mSelectList = new ArrayList<HashMap<String, Object>>();
		initListView();
		findViews();
	}

	private void findViews()
	{
		executop_pop_left_iv = (ImageView) mView.findViewById(R.id.executop_pop_left_iv);
		ok_btn = (Button) mView.findViewById(R.id.ok_btn);
		executop_txt = (EditText) mView.findViewById(R.id.executop_txt);
		executop_txt.setFocusable(true);
		executop_txt.setFocusableInTouchMode(true);
		executop_txt.requestFocus();
		executop_txt.addTextChangedListener(new TextWatcher()
		{
			
			// For an empty box, shows the selected people, or the cached recent list when none are
			// selected. For any other text, lists the selected people first and then starts a
			// fresh page-1 search. Example: with A and B selected, typing "z" sends id "A,B" and
			// appends the results below A and B.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				mName = executop_txt.getText().toString();
				if(TextUtils.isEmpty(mName)){
					// Makes any search reply still in flight stale, so it cannot append rows under
					// the cleared box.
					mRequestSeq++;
					executopPopAdapter.clearItems();
					if (mSelectList.size() > 0)
		        	{
		        		for (HashMap<String, Object> itm : mSelectList)
		        		{
		        			executopPopAdapter.addItem(itm);
		        		}
		        		removeFooterView();
		        	} else
		        	{
		        		getRyxxData();
		        	}
					executopPopAdapter.notifyDataSetChanged();
					
				}else{
					executopPopAdapter.clearItems();
					if (mSelectList.size() > 0)
		        	{
						mSelectId = getVarStr(mSelectList, "RYBH", ",");
		        		for (HashMap<String, Object> itm : mSelectList)
		        		{
		        			executopPopAdapter.addItem(itm);
		        		}
		        		removeFooterView();
		        	} else
		        	{
		        		mSelectId = "";
		        	}
					// The footer is re-added because an earlier short page or empty result removed
					// it.
					mCurrPage = 1;
					addFooterView();
					loadData();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		// Only types 3 and 4 hide the search box; the types differ otherwise only in the title
		// string.
		if (EXECUTOP_TYPE_CS == mExecutopType)
		{
			mTitle = "请选择人员";
			executop_txt.setVisibility(View.VISIBLE);
		} else if (EXECUTOP_TYPE_JP == mExecutopType)
		{
			mTitle = "请选择人员";
			executop_txt.setVisibility(View.VISIBLE);
		} else if (EXECUTOP_TYPE_YGDR == mExecutopType)
		{
			mTitle = "请选择该岗位具体人员";
			executop_txt.setVisibility(View.GONE);
		} else if (EXECUTOP_TYPE_NEXT == mExecutopType)
		{
			mTitle = "请选择更多执行人";
			executop_txt.setVisibility(View.GONE);
		} else if (EXECUTOP_TYPE_ZJXR == mExecutopType)
		{
			mTitle = "请选择更多执行人";
			executop_txt.setVisibility(View.VISIBLE);
		}
		// The title is shown as the OK button's text.
		ok_btn.setText(mTitle);
	}

	public int getExecutopType()
	{
		return mExecutopType;
	}

	private void initListView()
	{
		mView = mContext.getLayoutInflater().inflate(R.layout.executop_pop, null);
		this.listView1 = (PullToRefreshListView) this.mView.findViewById(R.id.pullToRefreshListView);

		lvComment_footer = mContext.getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvComment_foot_more = (TextView) lvComment_footer.findViewById(R.id.listview_foot_more);
		lvComment_foot_progress = (ProgressBar) lvComment_footer.findViewById(R.id.listview_foot_progress);
		// The footer is attached before setAdapter, which older ListView versions require.
		listView1.addFooterView(lvComment_footer);
		executopPopAdapter = new ExecutopPopAdapter(mContext);
		listView1.setAdapter(executopPopAdapter);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// Subtracting one maps the row position to an adapter index, which assumes exactly
				// one row sits above the adapter's items.
				HashMap<String, Object> hashMap = (HashMap<String, Object>) executopPopAdapter.getItem(arg2 - 1);
				boolean isCheck = (Boolean) hashMap.get("isCheck");
				String rybh = hashMap.get("RYBH").toString();
				String tRybh;
				if (isCheck)
				{
					// Unchecking removes every entry in mSelectList with the same RYBH.
					hashMap.put("isCheck", false);
					for (int i = 0; i < mSelectList.size(); i++)
					{
						tRybh = mSelectList.get(i).get("RYBH").toString();
						if (rybh.equals(tRybh))
						{
							mSelectList.remove(i);
						}
					}
				} else
				{
					// ishas stays true only when no selected entry shares this RYBH; only such a
					// new pick is added and recorded in the cache.
					boolean ishas = true;
					hashMap.put("isCheck", true);
					for (int i = 0; i < mSelectList.size(); i++)
					{
						tRybh = mSelectList.get(i).get("RYBH").toString();
						if (rybh.equals(tRybh))
						{
							ishas = false;
						}
					}
					if (ishas)
					{
						mSelectList.add(hashMap);
						addRyxxData(hashMap);
					}
				}
				executopPopAdapter.notifyDataSetChanged();
			}
		});
		listView1.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// A pull-to-refresh just ends at once and reloads nothing.
				listView1.onRefreshComplete();
			}
		});
		listView1.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				listView1.onScrollStateChanged(view, scrollState);
				// An empty list never triggers paging.
				if(executopPopAdapter.getmDataList().size()==0)
					return;
				boolean scrollEnd = false;
				try
				{
					// Any exception here leaves scrollEnd false, so no page is loaded.
					if (view.getPositionForView(lvComment_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e)
				{
				}
				// Reaching the footer on a non-empty list loads the next page unless a request is in
				// flight. mCurrPage is raised before the request is sent.
				if (scrollEnd && !mLoading)
				{
					mCurrPage += 1;
					loadData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				listView1.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
	}
	
	/**
	 * Records every selected person in the persisted cache, raising counts for those already
	 * there.
	 */
	public void cacheSelectData(){
		for (HashMap<String, Object> itm : mSelectList)
		{
			addRyxxData(itm);
		}
	}
	
	/**
	 * Loads the cached list and looks for an entry with the same RYBH and the current operator's
	 * CZY01. A match gets its count raised by one and its time refreshed; otherwise the given map
	 * itself receives count 1, time and czy01 and is appended. The whole list is then saved.
	 * Example: a matching entry with count 2 becomes 3.
	 */
	public void addRyxxData(HashMap<String, Object> hashMap){
		ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) mAppContext.readObject("ryxx_data");
		if(list == null){
			list = new ArrayList<HashMap<String, Object>>();
			hashMap.put("count", 1);
			hashMap.put("time", new Date().getTime());
			hashMap.put("czy01", AppContext.getInstance().czy.CZY01);
			list.add(hashMap);
		}else{
			String rybh = hashMap.get("RYBH").toString();
			if(list.size()!=0){
				boolean ishas = false;
				for (HashMap<String, Object> itm : list)
				{
					// Matching needs both the person and the operator, so two operators picking
					// the same person keep separate entries.
					if(rybh.equals(itm.get("RYBH").toString())&&AppContext.getInstance().czy.CZY01.equals(itm.get("czy01").toString())){
						itm.put("count", ((Integer)itm.get("count"))+1);
						itm.put("time", new Date().getTime());
						itm.put("czy01", AppContext.getInstance().czy.CZY01);
						ishas = true;
					}
				}
				if(!ishas){
					hashMap.put("count", 1);
					hashMap.put("time", new Date().getTime());
					hashMap.put("czy01", AppContext.getInstance().czy.CZY01);
					list.add(hashMap);
				}
			}else{
				hashMap.put("count", 1);
				hashMap.put("time", new Date().getTime());
				hashMap.put("czy01", AppContext.getInstance().czy.CZY01);
				list.add(hashMap);
			}
		}
		mAppContext.saveObject(list, "ryxx_data");
	}
	
	/**
	 * Shows at most 15 cached entries for the current operator; entries without czy01 are skipped.
	 * Collections.sort is stable, so the second sort by time sets the order, latest first, and
	 * count only orders entries with equal times.
	 */
	private void getRyxxData(){
		// The cached list has no further pages, so the footer is removed.
		removeFooterView();
		ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) mAppContext.readObject("ryxx_data");
		if(list!=null){
			ArrayList<HashMap<String, Object>> listNews = new ArrayList<HashMap<String, Object>>();
			String czy01;
			for (HashMap<String, Object> hashMap : list)
			{
				czy01 = (String)hashMap.get("czy01");
				if (czy01!=null&&AppContext.getInstance().czy.CZY01.equals(czy01))
				{
					listNews.add(hashMap);
				}
			}
			Collections.sort(listNews, new Comparator()
			{
				public int compare(Object lhs, Object rhs)
				{
					String count1 = ((HashMap<String, Object>) lhs).get("count").toString();
					String count2 = ((HashMap<String, Object>) rhs).get("count").toString();
					return new Integer(count2).compareTo(new Integer(count1));
				}
			});
			
			Collections.sort(listNews, new Comparator()
			{
				public int compare(Object lhs, Object rhs)
				{
					long count1 = (Long) ((HashMap<String, Object>) lhs).get("time");
					long count2 = (Long) ((HashMap<String, Object>) rhs).get("time");
					return count1 < count2 ? 1 : (count1 > count2 ? -1 : 0);
				}
			});
			int leg = listNews.size();
			if(leg>15)
				leg = 15;
			for(int i=0;i<leg;i++)
			{
				// Each shown entry is reset to unchecked.
				listNews.get(i).put("isCheck", false);
				executopPopAdapter.addItem(listNews.get(i));
			}
			executopPopAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sends the query, the page number and the already-selected ids. Results are appended to the
	 * adapter, not swapped in; replies to a superseded request are dropped.
	 */
	private void loadData()
	{
		mLoading = true;
		// The captured seq ties this request's callbacks to the current value of mRequestSeq.
		final int seq = ++mRequestSeq;
		RequestParams params = new RequestParams();
		params.put("name", mName);
		params.put("page", String.valueOf(mCurrPage));
		params.put("id", mSelectId);
		HttpClient.post("queryExecutorUser.do", params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onStart()
			{
				super.onStart();
			}

			@Override
			public void onSuccess(String jsonStr)
			{
				Log.d("ddd", jsonStr);
				if (seq != mRequestSeq)
					return;
				mLoading = false;

				try
				{
					ExecutopListBaen baen = ExecutopListBaen.resolve(jsonStr);
					if (baen.type == 1 && baen.listData!=null&&baen.listData.size() > 0)
					{
						for (HashMap<String, Object> itm : baen.listData)
						{
							executopPopAdapter.addItem(itm);
						}
						// A page with fewer than 10 rows is treated as the last one, so the footer
						// is removed; for example, 7 rows ends paging, while 10 keeps the footer
						// for another scroll load.
						if (baen.listData.size() < 10)
						{
							removeFooterView();
						} 
						executopPopAdapter.notifyDataSetChanged();
					}else{
						executopPopAdapter.getCount();
						removeFooterView();
						Toast.makeText(mContext, "未搜索到相关数据！", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e)
				{
				}
				
			}

			@Override
			@Deprecated
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				// Moving the page back lets the next scroll retry the same page; for example, a
				// failed page 3 sets mCurrPage to 2, and the next scroll asks for 3 again.
				if (seq == mRequestSeq)
				{
					mLoading = false;
					if (mCurrPage > 1)
						mCurrPage -= 1;
				}
			}
		});
	}
	
	/**
	 * Appends rows supplied by the caller and removes the footer, so no scroll paging follows.
	 */
	public void addItemData (ArrayList<HashMap<String, Object>> list)
	{
		for (HashMap<String, Object> itm : list)
		{
			executopPopAdapter.addItem(itm);
		}
		removeFooterView();
		executopPopAdapter.notifyDataSetChanged();
	}

	/**
	 * Marks adapter rows whose RYBH is in the given list as checked and rebuilds mSelectId. The
	 * caller's list object becomes mSelectList, so later toggles change that same list. The
	 * adapter is not notified here.
	 */
	public void setSelectList(ArrayList<HashMap<String, Object>> arrayList)
	{
		for (HashMap<String, Object> itm : executopPopAdapter.getmDataList())
		{
			String rybh = itm.get("RYBH").toString();
			for (HashMap map : arrayList)
			{
				String rybhs = map.get("RYBH").toString();
				if (rybh.equals(rybhs))
				{
					itm.put("isCheck", true);
				}
			}
		}
		mSelectId = getVarStr(arrayList, "RYBH", ",");
		mSelectList = arrayList;
	}

	public void removeFooterView()
	{
		listView1.removeFooterView(lvComment_footer);
	}
	
	/**
	 * The count check keeps the footer from being added twice.
	 */
	public void addFooterView()
	{
		if (listView1.getFooterViewsCount() == 0)
		{
			listView1.addFooterView(lvComment_footer);
		}
	}

	public ArrayList<HashMap<String, Object>> getSelectList()
	{
		return mSelectList;
	}
	
	/**
	 * Empties the selection and unchecks every row currently in the adapter.
	 */
	public void clearSelectList()
	{
		mSelectList.clear();
		ArrayList<HashMap<String, Object>> arrayList = executopPopAdapter.getmDataList();
		for (HashMap<String, Object> itm : arrayList)
		{
			itm.put("isCheck", false);
		}
		executopPopAdapter.notifyDataSetChanged();
	}

	/**
	 * The same listener serves both the OK button and the left image, so it has to tell them apart
	 * by the view it receives.
	 */
	public void setOnClickListener(View.OnClickListener listener)
	{
		ok_btn.setOnClickListener(listener);
		executop_pop_left_iv.setOnClickListener(listener);
	}

	public void showDialog()
	{
		// For type 3, the cache loads only when the adapter is empty. The dialog is built once and
		// reused on later calls.
		if(mSelectList.size()==0&&mExecutopType != EXECUTOP_TYPE_YGDR){//没有已选人员时，从本地缓存取常用人员
			getRyxxData();
		}else if(mExecutopType == EXECUTOP_TYPE_YGDR&&executopPopAdapter.getCount()==0){
			getRyxxData();
		}
		if (mDialog == null)
		{
			mDialog = new Dialog(mContext, R.style.load_dialog);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setContentView(mView);
		}
		mDialog.show();
	}

	public void closeDialog()
	{
		if (mDialog != null && mDialog.isShowing())
		{
			mDialog.dismiss();
		}
	}
	
	/**
	 * Appends each value followed by the separator, then cuts the last character. Example: RYBH
	 * values A and B with "," give "A,B," and then "A,B". A null or empty list returns "".
	 */
	private String getVarStr(ArrayList<HashMap<String, Object>> arrayList, String keyName, String t)
	{
		if(arrayList!=null&&arrayList.size()!=0){
			StringBuffer buffer = new StringBuffer();
			for (HashMap<String, Object> itms : arrayList)
			{
				buffer.append(itms.get(keyName).toString());
				buffer.append(t);
			}
			String str = buffer.toString();
			if(!TextUtils.isEmpty(str)){
				str=str.substring(0, str.length()-1);
			}
			return str;
		}else{
			return "";
		}
		
	}
	
}
