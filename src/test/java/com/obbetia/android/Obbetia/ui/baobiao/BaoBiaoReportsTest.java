/*
 * Drives the business-report module (moduleType 7) of ModuleMainActivity under Robolectric and
 * checks each report screen against the stub server. tiles() signs a user in, opens the module and
 * reads tile names off the grid. open() clicks one tile, and shown() builds the started screen and
 * waits until its switcher shows child 1. Assertions compare the screen, flattened into visible
 * non-empty TextView texts, with rows from posting the same query through TestSupport.post,
 * reduced to chosen JSON fields. Popup picks match a row by its first text and settle before the
 * next pick is made.
 */
package com.obbetia.android.Obbetia.ui.baobiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.TestSupport;
import com.obbetia.android.Obbetia.constants.URLs;
import com.obbetia.android.Obbetia.ui.ModuleMainActivity;
import com.obbetia.android.Obbetia.ui.baobiao.sy.BaoBiaoSYActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 业务报表 (module 7): the three reports reached from their tiles, each against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class BaoBiaoReportsTest {

	/**
	 * Set only by tiles(). open() and the offline test read its grid and its started intent, so
	 * they must call tiles() first in the same test.
	 */
	private ModuleMainActivity module;

	@Before
	public void setUp() {
		// Each test starts from the stub server's reset state, so data changed by one test does
		// not carry into the next.
		TestSupport.server().reset();
	}

	@After
	public void tearDown() {
		TestSupport.settle();
	}

	/**
	 * Every call signs in with the fixed password and builds a new module activity. Names come
	 * back in adapter order, so indexOf on the result gives the position open() clicks.
	 */
	private List<String> tiles(String czy01) {
		TestSupport.signIn(czy01, "123456");
		module = Robolectric.buildActivity(ModuleMainActivity.class, new Intent().putExtra("moduleType", 7)).setup().get();
		GridView grid = (GridView) module.findViewById(R.id.gridview);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// getView with a null convertView builds a fresh tile view. get(0) takes the tile's
			// first visible text and throws if the tile has none.
			names.add(texts(grid.getAdapter().getView(i, null, grid)).get(0));
		}
		return names;
	}

	/** Taps the report's tile and starts the screen it asks for; waits for its table. */
	private Activity open(String czy01, String tile) throws Exception {
		int at = tiles(czy01).indexOf(tile);
		GridView grid = (GridView) module.findViewById(R.id.gridview);
		// A null view and id 0 are enough to reach the grid's item-click listener for position at.
		grid.performItemClick(null, at, 0);
		// The intent the tile's click started is popped from the shadow, so a later call does not
		// see it again.
		return shown(shadowOf(module).getNextStartedActivity());
	}

	@SuppressWarnings("unchecked")
	private static Activity shown(Intent next) throws Exception {
		Class<Activity> c = (Class<Activity>) Class.forName(next.getComponent().getClassName());
		Activity ac = Robolectric.buildActivity(c, next).setup().get();
		// All report screens, 库存明细 included, are found through the same switcher id. Displayed
		// child 1 is taken as the sign that the table is up.
		ViewSwitcher vs = (ViewSwitcher) ac.findViewById(R.id.bao_biao_kcmx_swit);
		TestSupport.idleUntil(() -> vs.getDisplayedChild() == 1);
		return ac;
	}

	private static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		// A view that is not VISIBLE (GONE or INVISIBLE) hides its whole subtree, so a hidden
		// footer reads as an empty list.
		if (v.getVisibility() != View.VISIBLE) return out;
		// Pre-order walk: a TextView's own text comes before any child's text. Empty texts are
		// skipped, so a blank cell shifts every later cell left by one.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	/** The cells of every row of the report's table, as shown. */
	private static List<List<String>> table(Activity ac) {
		ListView list = (ListView) ac.findViewById(R.id.scroll_list);
		List<List<String>> rows = new ArrayList<List<String>>();
		// A list with no adapter yet gives an empty table rather than throwing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			rows.add(texts(list.getAdapter().getView(i, null, list)));
		return rows;
	}

	/** The reply's rows reduced to the given fields, in order. */
	private static List<List<String>> reply(String call, String list, String[] fields, String... form) throws Exception {
		// form holds key/value pairs in turn, for example "czy01", "admin". getJSONArray throws if
		// the reply lacks the named array.
		JSONArray rows = new JSONObject(TestSupport.post(call, form)).getJSONArray(list);
		List<List<String>> out = new ArrayList<List<String>>();
		for (int i = 0; i < rows.length(); i++) {
			List<String> row = new ArrayList<String>();
			// get(f).toString() prints numbers in JSON form (30 gives "30"), so the screen must
			// show a cell in the same form for the rows to be equal.
			for (String f : fields) row.add(rows.getJSONObject(i).get(f).toString());
			out.add(row);
		}
		return out;
	}

	/**
	 * Picks the popup's row (an AdapterView in the latest popup) whose text starts with name, and
	 * lets the report's reload land, so the next pick's reply cannot arrive before it.
	 */
	private static void pick(int listId, String name) {
		// The latest popup is the one opened by the click just before this call.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		AdapterView<?> list = (AdapterView<?>) pop.getContentView().findViewById(listId);
		// The popup's list may still be empty when it opens, so the row is waited for before it is
		// clicked.
		TestSupport.idleUntil(() -> position(list, name) >= 0);
		list.performItemClick(null, position(list, name), 0);
		TestSupport.settle();
	}

	/**
	 * Matches the first visible text exactly. For a ListView with headers the returned position
	 * counts the header rows, and it is -1 when nothing matches.
	 */
	private static int position(AdapterView<?> list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			List<String> t = texts(list.getAdapter().getView(i, null, (ViewGroup) list));
			if (!t.isEmpty() && t.get(0).equals(name)) return i;
		}
		return -1;
	}

	private static String label(Activity ac, int id) {
		// Keeps only the text before the first non-breaking space. A text without one comes back
		// whole.
		return ((TextView) ac.findViewById(id)).getText().toString().split("\u00a0")[0];
	}

	/** Only the reports the user holds a right for get a tile (zhao: module 7 with 库存表 only). */
	@Test
	public void tilesFollowTheReportRights() {
		// zhao holds only the 库存表 right. admin gets all three, in this order.
		assertEquals(Arrays.asList("库存表"), tiles("zhao"));
		assertEquals(Arrays.asList("损益表", "销量进度表", "库存表"), tiles("admin"));
	}

	/** 销量进度表: default type, then the table with its 合计 row by company, type and month picks. */
	@Test
	public void salesScheduleByRankCompanyTypeAndMonth() throws Exception {
		Activity ac = open("admin", "销量进度表");
		Calendar c = Calendar.getInstance();
		// MONTH is zero-based, so 1 is added. m has no leading zero, for example "3".
		String y = c.get(Calendar.YEAR) + "", m = (c.get(Calendar.MONTH) + 1) + "";
		// The office table has one more column (BSC) than the branch ranking.
		String[] branch = { "FGS", "RW", "XL", "WCL" }, office = { "FGS", "BSC", "RW", "XL", "WCL" };
		assertEquals("分公司前后5名", label(ac, R.id.bao_biao_company_tv));
		// Default screen: spfl 1, cxlx 1, type 3, for the current year and month.
		assertEquals(reply("querySalescheduleList.do", "list", branch, "czy01", "admin", "spfl", "1", "cxlx", "1", "type", "3",
				"year", y, "month", m), table(ac));
		assertEquals(View.GONE, ac.findViewById(R.id.sljd_foot_lineLayout).getVisibility()); // no 合计 for a ranking

		ac.findViewById(R.id.bao_biao_type_tv).performClick();
		pick(R.id.bao_biao_kc_pop_lv, "白电");
		ac.findViewById(R.id.bao_biao_company_tv).performClick();
		pick(R.id.bao_biao_kc_pop_lv, "全国办事处");
		// add rolls the year back as well, so in January the previous month is December of the
		// year before.
		c.add(Calendar.MONTH, -1);
		// %d%02d gives six digits, so substring(0, 4) is the year and substring(4) is a two-digit
		// month such as "03". This pads the month, unlike the default query.
		String before = String.format("%d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
		ac.findViewById(R.id.bao_biao_date_tv).performClick();
		pick(R.id.bao_biao_date_years_lv, before);
		List<List<String>> offices = reply("querySalescheduleList.do", "list", office, "czy01", "admin", "spfl", "2",
				"cxlx", "2", "type", "2", "year", before.substring(0, 4), "month", before.substring(4));
		// Each pick reloads the table, and only the reply for all three picks is expected to
		// match.
		TestSupport.idleUntil(() -> table(ac).equals(offices));
		assertEquals(4, offices.size());
		assertEquals("白电", label(ac, R.id.bao_biao_type_tv));
		// The column header row is read from the parent of the head layout, so the texts of its
		// siblings are included too.
		assertEquals(Arrays.asList("分公司", "办事处", "任务(台)", "销量(台)", "完成率"),
				texts((View) ac.findViewById(R.id.sljd_gd_head_lineLayout).getParent()));
		JSONObject sum = new JSONObject(TestSupport.post("querySalescheduleList.do", "czy01", "admin", "spfl", "2", "cxlx", "2",
				"type", "2", "year", before.substring(0, 4), "month", before.substring(4))).getJSONObject("sum");
		// The footer row is 合计 followed by the reply's RWSUM, XLSUM and WCLSUM, read from its sum
		// object.
		assertEquals(Arrays.asList("合计", sum.get("RWSUM").toString(), sum.get("XLSUM").toString(), sum.get("WCLSUM").toString()),
				texts(ac.findViewById(R.id.sljd_foot_lineLayout)));
	}

	/** 损益表: head office rows, then a branch with its offices, then one office drilled into from the company pop. */
	@Test
	public void profitByHeadOfficeBranchAndOffice() throws Exception {
		Activity ac = open("admin", "损益表");
		Calendar c = Calendar.getInstance();
		// yyyyMM of the current month, for example "202403" when the year is 2024 and the month is
		// March.
		String month = String.format("%d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
		String[] hq = { "FGSMC", "LX", "NRW" }, unit = { "BSCMC", "LX", "NRW" };
		// Only the first three cells of each row are compared, matching the three fields asked of
		// the reply.
		assertEquals(reply("queryQryQgsybWx.do", "dataList", hq, "dateType", "1", "cylb", "00", "startTime", month), firstCells(ac));

		View company = ac.findViewById(R.id.bao_biao_company_tv);
		company.performClick();
		pick(R.id.bao_biao_pop_lv, "华南分公司");
		// A branch asks queryQrySybWx.do with type 1 and bmids listing the branch together with
		// its offices.
		List<List<String>> branch = reply("queryQrySybWx.do", "dataList", unit, "type", "1", "dateType", "1",
				"bmids", "100100,10010001,10010002", "cylb", "00", "startTime", month);
		TestSupport.idleUntil(() -> firstCells(ac).equals(branch));
		assertEquals("华南分公司", label(ac, R.id.bao_biao_company_tv));

		company.performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView companies = (ListView) pop.getContentView().findViewById(R.id.bao_biao_pop_lv);
		// > 0 rather than >= 0, because position 0 of this list is a header row.
		TestSupport.idleUntil(() -> position(companies, "华东分公司") > 0);
		// Subtracting the header count turns the list position into a position in the wrapped
		// adapter.
		int at = position(companies, "华东分公司") - companies.getHeaderViewsCount();
		// the expand icon of a company row opens its offices beside the list
		View row = ((HeaderViewListAdapter) companies.getAdapter()).getWrappedAdapter().getView(at, null, companies);
		row.findViewById(R.id.bao_biao_pop_list_item_name_cbox).performClick();
		pick(R.id.bao_biao_pop_child_view_lv, "宁波办事处");
		// A single office is asked with type 2 and its own bmids alone.
		List<List<String>> one = reply("queryQrySybWx.do", "dataList", unit, "type", "2", "dateType", "1",
				"bmids", "10020002", "cylb", "00", "startTime", month);
		TestSupport.idleUntil(() -> firstCells(ac).equals(one));
		assertEquals("宁波办事处", label(ac, R.id.bao_biao_company_tv));
	}

	/** A branch user (wang): picking an office and then the pop's 分公司 header shows the whole branch again. */
	@Test
	public void branchUserReturnsFromAnOfficeToTheBranch() throws Exception {
		Activity ac = open("wang", "损益表");
		List<List<String>> start = firstCells(ac);
		// wang's report starts at his branch followed by its offices, two rows each.
		assertEquals(Arrays.asList("华南分公司", "华南分公司", "深圳办事处", "深圳办事处", "广州办事处", "广州办事处"), column(start));

		View company = ac.findViewById(R.id.bao_biao_company_tv);
		company.performClick();
		pick(R.id.bao_biao_pop_lv, "深圳办事处");
		TestSupport.idleUntil(() -> column(firstCells(ac)).equals(Arrays.asList("深圳办事处", "深圳办事处")));

		company.performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView offices = (ListView) pop.getContentView().findViewById(R.id.bao_biao_pop_lv);
		// Waits until the popup's office rows have loaded below its header before the header is
		// clicked.
		TestSupport.idleUntil(() -> position(offices, "广州办事处") > 0);
		pop.getContentView().findViewById(R.id.bao_biao_pop_head_top_tv).performClick();
		TestSupport.idleUntil(() -> start.equals(firstCells(ac)));
		// After returning to the whole branch, the label reads 分公司 instead of a company name.
		assertEquals("分公司", label(ac, R.id.bao_biao_company_tv));
		assertEquals(start, firstCells(ac));
	}

	/** A branch user (wang) whose office list cannot be fetched gets the no-network panel. */
	@Test
	public void branchUserOfflineSeesTheNoNetworkPanel() {
		int at = tiles("wang").indexOf("损益表");
		// SERVER_URL is a static field, so it is restored in finally to keep a failed wait from
		// breaking the later tests.
		String base = URLs.SERVER_URL;
		// No server is expected to listen on port 1 of the loopback address, so the office-list
		// request fails.
		URLs.SERVER_URL = "http://127.0.0.1:1/";
		try {
			((GridView) module.findViewById(R.id.gridview)).performItemClick(null, at, 0);
			// Built directly instead of through shown(), because shown() waits for a table that
			// never arrives offline.
			Activity ac = Robolectric.buildActivity(BaoBiaoSYActivity.class, shadowOf(module).getNextStartedActivity()).setup().get();
			TestSupport.idleUntil(() -> ac.findViewById(R.id.notnetwork_lt).getVisibility() == View.VISIBLE);
		} finally {
			URLs.SERVER_URL = base;
		}
	}

	private static List<List<String>> firstCells(Activity ac) {
		List<List<String>> rows = new ArrayList<List<String>>();
		// subList(0, 3) throws if a row shows fewer than three texts. It returns views backed by
		// the original rows.
		for (List<String> r : table(ac)) rows.add(r.subList(0, 3));
		return rows;
	}

	private static List<String> column(List<List<String>> rows) {
		List<String> out = new ArrayList<String>();
		for (List<String> r : rows) out.add(r.get(0));
		return out;
	}

	/** 库存表: rows by sort; a blue 分公司可卖数 cell opens 库存明细 with the columns it was given. */
	@Test
	public void stockSortsAndOpensDetailFromABlueCell() throws Exception {
		Activity ac = open("admin", "库存表");
		String[] cols = { "SPXH", "ZBKMSL", "FGSKMSL", "FGSZTSL", "BSCKMS" };
		// The default sort is pxfs 2. Picking 按型号升序 asks again with pxfs 1.
		assertEquals(reply("queryStockList.do", "dataList", cols, "cxbh", "1", "czy01", "admin", "pxfs", "2"), table(ac));
		ac.findViewById(R.id.bao_biao_kc_sort_tv).performClick();
		pick(R.id.bao_biao_kc_pop_lv, "按型号升序");
		List<List<String>> up = reply("queryStockList.do", "dataList", cols, "cxbh", "1", "czy01", "admin", "pxfs", "1");
		TestSupport.idleUntil(() -> table(ac).equals(up));

		ListView list = (ListView) ac.findViewById(R.id.scroll_list);
		View row = list.getAdapter().getView(0, null, list);
		// blue() walks in pre-order, so get(0) is the leftmost blue cell in the row.
		TextView cell = blue(row).get(0);
		assertEquals(up.get(0).get(2), cell.getText().toString()); // FGSKMSL is the first blue column
		assertTrue((cell.getPaintFlags() & Paint.ANTI_ALIAS_FLAG) != 0); // underlined, still anti-aliased
		cell.performClick();
		Intent next = shadowOf(ac).getNextStartedActivity();
		// keyvar pairs each field with its heading, the pairs separated by "/" and each pair
		// joined by "&".
		assertEquals("FGS&分公司/KMSL&数量", next.getStringExtra("keyvar"));
		String spxh = up.get(0).get(0);
		Activity mx = shown(next);
		assertEquals("TV热销TOP30   " + spxh + "的分公司可卖数", ((TextView) mx.findViewById(R.id.kcmx_title_tv)).getText().toString());
		assertEquals(Arrays.asList("分公司", "数量"), texts((View) mx.findViewById(R.id.kcmx_gd_head_lineLayout).getParent()));
		// The detail screen queries by the row's SPXH and shows only the FGS and KMSL columns
		// named in keyvar.
		assertEquals(reply("queryStockDetail.do", "dataList", new String[] { "FGS", "KMSL" }, "spxh", spxh, "czy01", "admin",
				"cxlb", "0", "bm09", "0"), table(mx));
	}

	private static List<TextView> blue(View v) {
		List<TextView> out = new ArrayList<TextView>();
		// Only an exact Color.BLUE (opaque pure blue) counts. A TextView that is also a ViewGroup
		// would be checked both ways.
		if (v instanceof TextView && ((TextView) v).getCurrentTextColor() == Color.BLUE) out.add((TextView) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(blue(((ViewGroup) v).getChildAt(i)));
		return out;
	}
}
