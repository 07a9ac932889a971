/*
 * Drives the retail sales module (module 1) end to end on Robolectric as the store operator xiaoli
 * against the stub server. It covers picking a good, submitting a sale report, the form's checks,
 * and the query screen's date presets, paging, totals and landscape mode. Each test signs in and
 * opens the module host through openModule. Work that the screens post, or that runs against the
 * server, is drained with TestSupport and the main looper before anything is asserted. After each
 * test the server is reset so that the next test starts from its seeded data.
 */
package com.obbetia.android.Obbetia.ui.khjxc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.TestSupport;
import com.obbetia.android.Obbetia.ui.ModuleMainActivity;
import com.solnoro.utis.TimeUtils;
import com.solnoro.wight.PulltorefreshListView;
import com.solnoro.wight.listview.XListView;
import com.solnoro.wight.listview.XListViewFooter;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 零售销量 (module 1) as the store operator xiaoli (store MD001). */
@RunWith(RobolectricTestRunner.class)
public class KhjxcScreensTest {

	/**
	 * Pending work is settled before the reset, so a request still in flight cannot reach the
	 * server after its data has been reset.
	 */
	@After
	public void resetServer() {
		TestSupport.settle();
		TestSupport.server().reset();
	}

	/**
	 * Signs in, builds ModuleMainActivity with moduleType 1 through setup, and idles the main
	 * looper so that the first screen's posted work has run before the caller touches any view.
	 */
	private static Activity openModule() {
		TestSupport.signIn("xiaoli", "123456");
		Activity ac = Robolectric.buildActivity(ModuleMainActivity.class,
				new Intent().putExtra("moduleType", 1)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return ac;
	}

	/** Runs what the screens post with a delay. */
	private static void later(long ms) {
		// Advances the main looper's clock by ms, so handlers posted with a delay of up to ms are
		// run now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void type(Activity ac, int id, String text) {
		((TextView) ac.findViewById(id)).setText(text);
	}

	/** The data rows of the sales list (not the pull header, load-more footer or totals footer). */
	private static List<GoodSales> rows(XListView list) {
		// Only adapter items that are GoodSales are kept, which drops header and footer entries
		// whatever their positions.
		List<GoodSales> rows = new ArrayList<GoodSales>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItem(i) instanceof GoodSales) rows.add((GoodSales) a.getItem(i));
		}
		return rows;
	}

	private static void loadMore(XListView list) {
		ListAdapter a = list.getAdapter();
		// Walks the adapter from the end, because the load-more footer sits after the data rows,
		// and clicks the first XListViewFooter it meets; with no footer present nothing is
		// clicked.
		for (int i = a.getCount() - 1; i >= 0; i--) {
			// A null convertView asks the adapter for a fresh view, whose type can then be tested.
			View v = a.getView(i, null, list);
			if (v instanceof XListViewFooter) {
				v.performClick();
				return;
			}
		}
	}

	/**
	 * Consumes the intent that the query screen last started and builds the detail activity from
	 * it, so the detail screen receives the same extras the app sent.
	 */
	private static Activity startedDetail(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(SalesQueryDetailActivity.class, next).setup().get();
	}

	private static XListView salesList(Activity detail) {
		return ((PulltorefreshListView) detail.findViewById(R.id.sales_query_detail_lv)).getListView();
	}

	/** Job 1: pick a good (hot list, then search), enter quantity and price, submit; the query returns it. */
	@Test
	public void salesReportIsSubmittedAndComesBackInTheQuery() {
		Activity ac = openModule();
		type(ac, R.id.customName, "测试客户");
		type(ac, R.id.customTelNum, "13900000099");

		ac.findViewById(R.id.goodsName).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker instanceof GoodSelectDialog);
		TestSupport.settle(); // the picker's first list, which would replace the hot list
		picker.findViewById(R.id.hot_rbtn).performClick();
		XListView list = ((PulltorefreshListView) picker.findViewById(R.id.good_select_lv)).getListView();
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 12);
		// Position 1 is checked rather than 0 because the list holds its pull header ahead of the
		// goods.
		assertEquals("TV挂架A", ((Good) list.getItemAtPosition(1)).SPXX02); // best seller first

		((TextView) picker.findViewById(R.id.good_select_search_txt)).setText("43E");
		// Typing into the search box filters the list, and the wait ends once it holds 3 entries;
		// the good at position 1 is then clicked.
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 3);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		// Closing the picker is posted with a delay, so it is run here before isShowing is
		// checked.
		later(100);
		assertFalse(picker.isShowing());
		assertEquals("43E2000", ((TextView) ac.findViewById(R.id.goodsName)).getText().toString());
		// The picked good is also put in the app's good cache for module 1, with the newest entry
		// first.
		assertEquals("43E2000", AppContext.getInstance().getCacheGoodData(1).get(0).SPXX02);

		// One + tap raises the quantity to 2, which the reply message then confirms.
		ac.findViewById(R.id.add_btn).performClick();
		type(ac, R.id.add_new_goods_price_txt, "1799");
		ac.findViewById(R.id.right_btn).performClick();
		TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog reply = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("销量上报成功：2台", shadowOf(reply).getMessage().toString());
		reply.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the success dialog clears the form, so the next report starts empty.
		assertEquals("", ((TextView) ac.findViewById(R.id.customName)).getText().toString());
		assertEquals("", ((TextView) ac.findViewById(R.id.goodsName)).getText().toString());

		ac.findViewById(R.id.slcx_rbtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ac.findViewById(R.id.sales_query_btn).performClick();
		XListView sales = salesList(startedDetail(ac));
		TestSupport.idleUntil(() -> sales.getAdapter().getCount() > 2);
		GoodSales stored = null;
		for (GoodSales r : rows(sales)) {
			if ("43E2000".equals(r.SPXX02)) stored = r;
		}
		// stored stays null if the submitted good is missing from the query, which makes this line
		// fail.
		assertEquals(2, stored.QUANTITY);
		// MONEY is quantity times unit price: 2 × 1799 = 3598.
		assertEquals(3598, stored.MONEY);
	}

	/** validationVar: an unpicked row, and a picked one without price, stop the submit with a toast. */
	@Test
	public void reportRefusesAnUnpickedRowAndAMissingPrice() {
		Activity ac = openModule();
		type(ac, R.id.customName, "测试客户");
		type(ac, R.id.customTelNum, "13900000099");

		// With no good picked, the submit is refused before any request is made.
		ac.findViewById(R.id.right_btn).performClick();
		assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());

		// A name typed straight into goodsName counts as a picked good, so the next check to fail
		// is the missing unit price.
		type(ac, R.id.goodsName, "55E3500");
		ac.findViewById(R.id.right_btn).performClick();
		assertEquals("请输商品55E3500的单价", ShadowToast.getTextOfLatestToast());
		// After settling, the absence of any alert dialog shows that no report reached the server.
		TestSupport.settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** A lone "-" typed as the quantity is flagged like zero, and + then gives 1. */
	@Test
	public void quantityOfALoneMinusIsFlaggedAndPlusGivesOne() {
		Activity ac = openModule();
		type(ac, R.id.editGoodsNum, "-");
		// The warning tip is shown for a quantity of a lone "-", as it is for zero.
		assertEquals(View.VISIBLE, ac.findViewById(R.id.tip_vt).getVisibility());
		ac.findViewById(R.id.add_btn).performClick();
		assertEquals("1", ((TextView) ac.findViewById(R.id.editGoodsNum)).getText().toString());
	}

	/** Job 2: presets set the dates; the list pages, totals all loaded rows, and turns to landscape and back. */
	@Test
	public void salesQueryPresetsPagesTotalsAndLandscape() {
		StringBuilder ten = new StringBuilder();
		// Builds the spxx payload from ten copies of one fixed segment, so that the seeded order
		// holds enough rows to span more than one page of the query.
		for (int i = 0; i < 10; i++) ten.append("55E3500\u01d4\u03c51\u01d4\u03c52999\u044f\u01d4\u03c5\u3086");
		TestSupport.signIn("xiaoli", "123456");
		// Seeds the order directly through the stub server before the module opens, so the query
		// finds it.
		TestSupport.post("addSaleOrder.do", "md01", "MD001", "customerName", "批量", "phone", "1", "address", "",
				"spxx", ten.toString(), "ryxx01", "R3001");
		Activity ac = openModule();
		ac.findViewById(R.id.slcx_rbtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Each preset button starts the detail screen with startDate and endDate extras; for
		// yesterday both extras hold the same day.
		ac.findViewById(R.id.zuori_btn).performClick();
		Intent yesterday = shadowOf(ac).getNextStartedActivity();
		assertEquals(LocalDate.now().minusDays(1).toString(), yesterday.getStringExtra("startDate"));
		assertEquals(yesterday.getStringExtra("startDate"), yesterday.getStringExtra("endDate"));
		ac.findViewById(R.id.benzhou_btn).performClick();
		Intent week = shadowOf(ac).getNextStartedActivity();
		assertEquals(TimeUtils.getWeekByDate().get("Monday"), week.getStringExtra("startDate"));
		// The week preset also passes type 2 to the detail screen.
		assertEquals(2, week.getIntExtra("type", 0));
		ac.findViewById(R.id.benyue_btn).performClick();
		Activity detail = startedDetail(ac);
		assertEquals(LocalDate.now().withDayOfMonth(1).toString(),
				((TextView) detail.findViewById(R.id.sales_query_detail_start_tv)).getText().toString());
		assertEquals(LocalDate.now().toString(),
				((TextView) detail.findViewById(R.id.sales_query_detail_end_tv)).getText().toString());

		XListView list = salesList(detail);
		// The first page shows ten data rows; the load-more tap below then fetches further rows.
		TestSupport.idleUntil(() -> rows(list).size() == 10);
		loadMore(list);
		// Loading more is posted with a delay, so the clock is advanced past that delay before
		// waiting for the new rows.
		later(1000);
		TestSupport.idleUntil(() -> rows(list).size() > 10);
		// The expected totals are summed over every loaded row from both pages, so the footer must
		// cover all of them and not only the first page.
		int quantity = 0;
		int money = 0;
		for (GoodSales r : rows(list)) {
			quantity += r.QUANTITY;
			money += r.MONEY;
		}
		assertEquals(String.valueOf(quantity), ((TextView) detail.findViewById(R.id.sales_cont_tv)).getText().toString());
		assertEquals(String.valueOf(money), ((TextView) detail.findViewById(R.id.sales_allmoney_tv)).getText().toString());

		// The right image button asks for landscape; in landscape, back is consumed and restores
		// portrait without finishing the activity.
		detail.findViewById(R.id.right_imgbtn).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, detail.getRequestedOrientation());
		assertTrue(detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, detail.getRequestedOrientation());
		assertFalse(detail.isFinishing());

		// A fresh detail activity built under the land qualifier, from the same intent, hides the
		// action bar and the top tab.
		RuntimeEnvironment.setQualifiers("+land");
		Activity land = Robolectric.buildActivity(SalesQueryDetailActivity.class, detail.getIntent()).setup().get();
		assertEquals(View.GONE, land.findViewById(R.id.action_bar).getVisibility());
		assertEquals(View.GONE, land.findViewById(R.id.sales_query_detail_top_tab).getVisibility());
	}
}
