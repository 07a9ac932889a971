/*
 * Builds a query-result table screen with a horizontally scrolling header, on top of
 * BaseYjpdActivity. onCreate sets the layout, then initViews finds the header rows and the list,
 * registers the header's CHScrollView in the inherited mHScrollViews list, and builds generated
 * rows for a ScrollAdapter.
 */
package com.obbetia.android.Obbetia.ui.yjpd;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solnoro.wight.CHScrollView;
import com.obbetia.allhere.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryResultActivity extends BaseYjpdActivity {
	private LinearLayout gd_head_linearlayout, head_linearlayout;
	private CHScrollView headScrollView;
	private String[] titleList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yjpd_query_scorll_layout);
		initViews();
	}

	private void initViews() {

		gd_head_linearlayout = (LinearLayout) findViewById(R.id.gd_head_lineLayout);
		head_linearlayout = (LinearLayout) findViewById(R.id.head_lineLayout);

		mListView = (ListView) findViewById(R.id.scroll_list);

		headScrollView = (CHScrollView) findViewById(R.id.item_scroll_title);
		// mHScrollViews and mListView are declared in BaseYjpdActivity, so the header scroll view
		// is added to state shared with the base class.
		mHScrollViews.add(headScrollView);

		List<Map<String, String>> datas = new ArrayList<Map<String, String>>();

		// Builds 100 rows. For example, row 3 holds "Title_3" and "Date_1_3" through "Date_6_3"
		// under its seven keys.
		for (int i = 0; i < 100; i++) {
			Map<String, String> data = new HashMap<String, String>();
			data.put("title", "Title_" + i);
			data.put("data_88888888881", "Date_1_" + i);
			data.put("data_88888888882", "Date_2_" + i);
			data.put("data_88888888883", "Date_3_" + i);
			data.put("data_88888888884", "Date_4_" + i);
			data.put("data_88888888885", "Date_5_" + i);
			data.put("data_6", "Date_6_" + i);
			datas.add(data);
		}
		// Seven view ids are passed, one for the title and one for each of six data columns.
		// titleList is passed with whatever value the field holds at this point.
		ScrollAdapter mScrollAdapter = new ScrollAdapter(this, datas,
				R.layout.item, titleList, new int[] { R.id.item_title,
						R.id.item_data1, R.id.item_data2, R.id.item_data3,
						R.id.item_data4, R.id.item_data5, R.id.item_data6 });

	}

	private void initHeadViews() {

		// Nineteen column headings, from branch office through confirmation time.
		titleList = new String[] { "分公司", "办事处", "客户代码", "客户名称", "门店编码",
				"门店名称", "销售品类", "商品名称", "账面数量", "实盘数量", "差异数量", "差异原因", "样机类型",
				"盘点人", "盘点时间", "样机截取时间", "盘点人岗位", "确认人", "确认时间" };
	}

}
