/*
 * Drives module 60 of ModuleMainActivity as admin against the stub server: the four-step offer
 * wizard, the query tab, leaving an unfinished offer, the step checks, deleting goods, switching
 * categories and recreation. setUp resets the server, clears the static
 * ZdTjdFragment.mSelectCustomerBean, builds the module and waits at step 1/4. The helpers then
 * move through steps with the title bar's right button and confirm each move by the title text
 * 特价单n/4. Shared state lives in AppContext (tjdList, the TjdBillData attribute, startTime), which
 * tests read to see what a submission or an exit left behind.
 */
package com.obbetia.android.Obbetia.ui.tjd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.TestSupport;
import com.obbetia.android.Obbetia.ui.ModuleMainActivity;
import com.obbetia.android.Obbetia.ui.khjxc.Good;
import com.obbetia.android.Obbetia.ui.tjd.bean.QueryResultBean;
import com.obbetia.android.Obbetia.ui.tjd.bean.TJDBillBean;
import com.obbetia.android.Obbetia.ui.tjd.bean.TjdCustomerBean;
import com.google.gson.Gson;
import com.solnoro.wight.PulltorefreshListView;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * 特价申请 (module 60): the four-step special offer, the query tab and leaving an unfinished offer,
 * through the app's screens against the stub server, and the checks they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class TjdWizardTest {

	/**
	 * LocalDate.toString gives ISO yyyy-MM-dd, the form the date fields and the server queries are
	 * compared in.
	 */
	private static final String TODAY = LocalDate.now().toString();

	private ActivityController<ModuleMainActivity> controller;
	private ModuleMainActivity a;

	@Before
	public void setUp() {
		TestSupport.server().reset();
		TestSupport.signIn("admin", "123456");
		// The static customer selection would otherwise carry one test's customer into the next
		// test's step 1.
		ZdTjdFragment.mSelectCustomerBean = null;
		controller = Robolectric.buildActivity(ModuleMainActivity.class, new Intent().putExtra("moduleType", 60)).setup();
		a = controller.get();
		step("1/4");
		// Runs the short delayed work step 1 posts before the test starts clicking.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	@After
	public void tearDown() {
		TestSupport.settle();
	}

	@Test
	public void offerGoesFromStepOneToAStoredSubmission() {
		stepOne("深圳华强电器");
		stepsTwoAndThree(new String[] { "55E3500", "65E3500" }, "2500", "3500");
		// The 4/4 summary shows the date range as "<today>  至  <today>", with two spaces on each
		// side, followed by 否, the category, the customer, the goods and their prices.
		assertTrue(TestSupport.texts(a).containsAll(Arrays.asList(TODAY + "  至  " + TODAY, "否", "彩电",
				"深圳华强电器", "55E3500", "65E3500", "2500", "3500")));

		a.getmTitleBar().performRightBtnClick();
		// Waits for the reply alert that carries the submission number.
		AlertDialog reply = TestSupport.alert("提交成功，单号TJ");
		reply.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		step("1/4");
		// After the reply is confirmed, the wizard is back at 1/4 and no bill is left in tjdList.
		assertTrue(AppContext.getInstance().tjdList.isEmpty());
		// The next offer starts without a customer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		next("1/4");
		assertEquals("请选择客户！", TestSupport.tip());

		List<String> stored = new ArrayList<String>();
		// Reads the stored offers for customer K0001 for today through Gson and flattens each row
		// to SPXX02/KHTJ/DWJGWJ02/OAXX, for example "55E3500/2500/<today>/待审核". containsAll
		// ignores other stored offers, and the list is the failure message.
		for (QueryResultBean.ResultBean r : new Gson().fromJson(TestSupport.post("querySpecialOfferList.do", "khdm", "K0001",
				"startDate", TODAY, "endDate", TODAY, "czy01", "admin"), QueryResultBean.class).tjdList) {
			stored.add(r.SPXX02 + "/" + r.KHTJ + "/" + r.DWJGWJ02 + "/" + r.OAXX);
		}
		assertTrue(stored.toString(), stored.containsAll(Arrays.asList("55E3500/2500/" + TODAY + "/待审核", "65E3500/3500/" + TODAY + "/待审核")));
	}

	@Test
	public void queryTabListsTheCustomersOffersAndLeavesTheBillsCustomer() {
		// Picking a customer on step 1 first gives the bill a customer that the query tab must not
		// change.
		chooseCustomer(R.id.tjd_first_bm_tv, R.id.tjd_first_step_username_tv, "深圳办事处", "深圳华强电器");
		tab("查询特价单");
		// The query tab hides the wizard's 下一步 and defaults its range from today to tomorrow.
		assertFalse(TestSupport.texts(a).contains("下一步"));
		assertEquals(TODAY, text(R.id.query_start_day));
		assertEquals(LocalDate.now().plusDays(1).toString(), text(R.id.query_end_day));

		chooseCustomer(R.id.tjd_query_first_bm_tv, R.id.tjd_query_first_step_username_tv, "深圳办事处", "深圳南山家电城");
		a.findViewById(R.id.btn_tjdquery).performClick();
		TestSupport.idleUntil(() -> rows().size() == 1);
		// Only the first four columns are compared; the validity column is left out.
		assertEquals(Arrays.asList("TJ0004", "深圳南山家电城", "BCD-520/2600", "待审核"), rows().get(0).subList(0, 4));

		chooseCustomer(R.id.tjd_query_first_bm_tv, R.id.tjd_query_first_step_username_tv, "深圳办事处", "深圳华强电器");
		a.findViewById(R.id.btn_tjdquery).performClick();
		TestSupport.idleUntil(() -> rows().size() == 3);
		for (List<String> row : rows()) {
			// Three rows come back under only TJ0001 and TJ0002, so several rows can share one 单号.
			assertTrue(row.toString(), row.get(0).matches("TJ000[12]") && row.get(1).equals("深圳华强电器"));
		}

		// The bill being made keeps the customer picked on its own tab.
		TJDBillBean bill = (TJDBillBean) AppContext.getInstance().getAttribute("TjdBillData");
		// WLDW01 K0001 belongs to 深圳华强电器, the customer picked on step 1.
		assertEquals("K0001", bill.getCustomInfo().getWLDW01());
		chooseCustomer(R.id.tjd_query_first_bm_tv, R.id.tjd_query_first_step_username_tv, "深圳办事处", "深圳南山家电城");
		assertEquals("K0001", bill.getCustomInfo().getWLDW01());
		assertEquals("深圳华强电器", text(R.id.tjd_first_step_username_tv));
	}

	@Test
	public void leavingAnUnfinishedOfferAsksAndClearsTheBill() {
		stepOne("深圳华强电器");
		stepsTwoAndThree(new String[] { "55E3500" }, "2500");

		// 4/4's left text asks first; cancelling keeps the offer.
		a.getmTitleBar().findViewById(R.id.left_btn).performClick();
		exitDialog("是否放弃提交特价申请单?").findViewById(R.id.cancel_btn).performClick();
		assertEquals(1, AppContext.getInstance().tjdList.size());

		// The back key goes through onKeyDown and shows the same question. Confirming finishes the
		// activity and clears the bill list, the TjdBillData attribute and startTime.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		exitDialog("是否放弃提交特价申请单?").findViewById(R.id.confirm_btn).performClick();
		assertTrue(a.isFinishing());
		assertTrue(AppContext.getInstance().tjdList.isEmpty());
		assertNull(AppContext.getInstance().getAttribute("TjdBillData"));
		assertNull(AppContext.getInstance().startTime);
	}

	@Test
	public void stepChecksAndJumpsKeepTheirPlace() {
		// Step 1 checks the customer first, then the end date, and stays at 1/4 until both are
		// set.
		next("1/4");
		assertEquals("请选择客户！", TestSupport.tip());
		chooseCustomer(R.id.tjd_first_bm_tv, R.id.tjd_first_step_username_tv, "深圳办事处", "深圳华强电器");
		next("1/4");
		assertEquals("请选择结束日期！", TestSupport.tip());
		pickEndDate();
		next("2/4");

		// Changing the category while searching searches the new category.
		next("2/4");
		assertEquals("请选择商品！", TestSupport.tip());
		((EditText) a.findViewById(R.id.good_select_search_txt)).setText("BCD");
		ViewGroup categories = (ViewGroup) a.findViewById(R.id.goods_type_gp);
		TestSupport.idleUntil(() -> categories.findViewById(2) != null);
		categories.findViewById(2).performClick();
		TestSupport.idleUntil(() -> TestSupport.position(goodsList(), Good.class, g -> g.SPXX02.equals("BCD-520")) >= 0);
		TestSupport.clickRow(goodsList(), Good.class, g -> g.SPXX02.equals("BCD-520"));
		// Counts the goods chosen so far.
		assertEquals("1", text(R.id.selected_goods_type_num));
		next("3/4");

		// Quantity, not price, must be above 0; a price of 0 goes to the server's check.
		price("BCD-520", "", "1");
		next("3/4");
		// An empty price is rejected with an alert that names the good, not with a tip.
		assertEquals("BCD-520商品价格至少大于0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		price("BCD-520", "2000", "0");
		next("3/4");
		assertEquals("商品数量不能为0！", TestSupport.tip());
		price("BCD-520", "0", "1");
		next("3/4");
		// The server rejects a price of 0 as below the floor price; the alert is confirmed to stay
		// on 3/4.
		TestSupport.alert("BCD-520特价低于最低限价").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// 添加商品 goes back to step 2, and a later resume of the wizard stays there.
		a.findViewById(R.id.tjd_add_good).performClick();
		step("2/4");
		// Calls the fragment's onResume directly, as a return to the screen would.
		wizard().onResume();
		step("2/4");
		next("3/4");
		price("BCD-520", "3000", "2");
		next("3/4");
		exitDialog("是否已确认商品价格?").findViewById(R.id.confirm_btn).performClick();
		step("4/4");
		// The 4/4 card shows the category 白电 with the good, price and quantity.
		assertTrue(TestSupport.texts(a).containsAll(Arrays.asList("白电", "BCD-520", "3000", "2")));

		// A second customer (same department), then editing the first keeps each card's own
		// customer; a resume stays on the edit.
		a.findViewById(R.id.add_kh).performClick();
		// The second card keeps the department, so chooseCustomer gets null and skips the
		// department dialog.
		step("1/4");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("深圳办事处", text(R.id.tjd_first_bm_tv));
		chooseCustomer(R.id.tjd_first_bm_tv, R.id.tjd_first_step_username_tv, null, "深圳南山家电城");
		next("2/4");
		pickGoods("BCD-320");
		next("3/4");
		price("BCD-320", "2000", "1");
		next("3/4");
		exitDialog("是否已确认商品价格?").findViewById(R.id.confirm_btn).performClick();
		step("4/4");
		((ViewGroup) a.findViewById(R.id.step_frame)).getChildAt(0).findViewById(R.id.ll_modfiy).performClick();
		step("1/4");
		wizard().onResume();
		step("1/4");
		assertEquals("深圳华强电器", text(R.id.tjd_first_step_username_tv));
		next("2/4");
		next("3/4");
		// Until queryProductPriceList.do answers, step 3 still shows the second card's goods and prices.
		TestSupport.idleUntil(() -> findRow("BCD-520") != null);
		next("3/4");
		exitDialog("是否已确认商品价格?").findViewById(R.id.confirm_btn).performClick();
		step("4/4");
		List<String> names = new ArrayList<String>();
		for (TJDBillBean b : AppContext.getInstance().tjdList) {
			names.add(b.customName + "/" + b.getCustomInfo().getWLDW02());
		}
		// Each bill keeps its own customer in the same order, and customName agrees with WLDW02.
		assertEquals(Arrays.asList("深圳华强电器/深圳华强电器", "深圳南山家电城/深圳南山家电城"), names);
	}

	@Test
	public void deletingTwoGoodsBeforeThePricesReloadKeepsTheThird() {
		stepOne("深圳华强电器");
		pickGoods("55E3500", "65E3500", "32E1000");
		next("3/4");
		// Row 2 is deleted before the re-query after row 0's deletion returns.
		for (View r : new View[] { row("55E3500"), row("32E1000") }) {
			// Each delete asks for confirmation through the latest dialog.
			r.findViewById(R.id.tjd_del).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		}
		TestSupport.settle();
		assertNull(findRow("55E3500"));
		assertNull(findRow("32E1000"));
		// row waits for the one good that was not deleted.
		row("65E3500");
	}

	@Test
	public void switchingCategoryWhileSearchingDropsTheOldCategorysResults() {
		stepOne("深圳华强电器");
		((EditText) a.findViewById(R.id.good_select_search_txt)).setText("0");
		TestSupport.idleUntil(() -> TestSupport.position(goodsList(), Good.class, g -> g.SPXX02.equals("40E1000")) >= 0);
		ViewGroup categories = (ViewGroup) a.findViewById(R.id.goods_type_gp);
		TestSupport.idleUntil(() -> categories.findViewById(2) != null);
		categories.findViewById(2).performClick();
		TestSupport.idleUntil(() -> TestSupport.position(goodsList(), Good.class, g -> g.SPXX02.equals("BCD-520")) >= 0);
		assertEquals(-1, TestSupport.position(goodsList(), Good.class, g -> g.SPXX02.equals("40E1000")));
	}

	@Test
	public void aRecreatedModuleStartsAgainAtStepOne() {
		stepOne("深圳华强电器");
		// recreate builds a new activity instance, so the field is reassigned before the step is
		// checked.
		a = controller.recreate().get();
		step("1/4");
	}

	// ------------------------------------------------------------------ helpers

	private void stepOne(String customer) {
		chooseCustomer(R.id.tjd_first_bm_tv, R.id.tjd_first_step_username_tv, "深圳办事处", customer);
		assertEquals(TODAY, text(R.id.start_day));
		pickEndDate();
		next("2/4");
	}

	/** Picks the goods from the hot list, enters one special price per good and confirms step 3. */
	private void stepsTwoAndThree(String[] goods, String... prices) {
		pickGoods(goods);
		next("3/4");
		for (int i = 0; i < goods.length; i++) {
			// Prices pair with goods by index and each quantity is 1, so {55E3500, 65E3500} with
			// 2500, 3500 gives 55E3500 at 2500 and 65E3500 at 3500.
			price(goods[i], prices[i], "1");
		}
		// Checks the price type shown on the first row.
		assertEquals("A价", ((TextView) row(goods[0]).findViewById(R.id.tjd_price_type)).getText().toString());
		next("3/4");
		exitDialog("是否已确认商品价格?").findViewById(R.id.confirm_btn).performClick();
		step("4/4");
	}

	/**
	 * A null bm02 leaves the department as it is. Otherwise the department row whose BM02 matches
	 * is clicked first. The customer is then typed into the search and picked by exact WLDW02.
	 */
	private void chooseCustomer(int bmView, int customerView, String bm02, String name) {
		if (bm02 != null) {
			a.findViewById(bmView).performClick();
			Dialog bm = ShadowDialog.getLatestDialog();
			TestSupport.clickRow((AdapterView<?>) bm.findViewById(R.id.khfl_bm_select_lv), HashMap.class, m -> bm02.equals(m.get("BM02")));
		}
		a.findViewById(customerView).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.search_edit)).setText(name);
		TestSupport.clickRow(((PulltorefreshListView) d.findViewById(R.id.listview)).getListView(), TjdCustomerBean.class,
				c -> c.getWLDW02().equals(name));
		assertEquals(name, text(customerView));
	}

	private void pickEndDate() {
		// Confirming the date dialog with btn_pos without changing it sets today.
		a.findViewById(R.id.end_day).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		assertEquals(TODAY, text(R.id.end_day));
	}

	private void pickGoods(String... names) {
		// hot_btn shows the hot list, and each named good is clicked once in that list.
		a.findViewById(R.id.hot_btn).performClick();
		for (String name : names) {
			TestSupport.clickRow(goodsList(), Good.class, g -> g.SPXX02.equals(name));
		}
	}

	private AdapterView<?> goodsList() {
		return ((PulltorefreshListView) a.findViewById(R.id.fx_used_goods_listView)).getListView();
	}

	/** Types the special price and the quantity of a step-3 row, leaving each field as a user does. */
	private void price(String goods, String price, String num) {
		View row = row(goods);
		// The price field is filled before the quantity field; the value is chosen by which id the
		// loop is at.
		for (int id : new int[] { R.id.tjd_tejia_price_threh, R.id.tjd_goodsnum }) {
			EditText e = (EditText) row.findViewById(id);
			e.requestFocus();
			e.setText(id == R.id.tjd_goodsnum ? num : price);
			e.clearFocus();
		}
	}

	private View row(String goods) {
		// Waits for the row, because step 3's rows appear after the screen loads.
		TestSupport.idleUntil(() -> findRow(goods) != null);
		return findRow(goods);
	}

	private View findRow(String goods) {
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.tjd_step_thrid_goods);
		// Returns null when the goods container is absent, as it is off step 3, or when no row's
		// tjd_goodname equals the name.
		for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
			if (goods.equals(((TextView) rows.getChildAt(i).findViewById(R.id.tjd_goodname)).getText().toString())) {
				return rows.getChildAt(i);
			}
		}
		return null;
	}

	/** The query tab's result rows: 单号, 客户, 商品/价格, 审核, 有效期. */
	private List<List<String>> rows() {
		List<List<String>> rows = new ArrayList<List<String>>();
		ViewGroup list = (ViewGroup) a.findViewById(R.id.ll_query_result);
		for (int i = 0; i < list.getChildCount(); i++) {
			View r = list.getChildAt(i);
			List<String> row = new ArrayList<String>();
			// Columns are read in the order listed above, so callers index them 0 to 4.
			for (int id : new int[] { R.id.danhao, R.id.khmc, R.id.price, R.id.sphj, R.id.date }) {
				row.add(((TextView) r.findViewById(id)).getText().toString());
			}
			rows.add(row);
		}
		return rows;
	}

	private void tab(String title) {
		// Finds the tab by its exact text anywhere under R.id.tabs, clicks it and runs the main
		// looper's pending work.
		View tab = find(a.findViewById(R.id.tabs), title);
		tab.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search in child order returning the first view whose text equals the string
	 * exactly, or null.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	private TjdFragment wizard() {
		// The wizard is the TjdFragment in R.id.content.
		return (TjdFragment) a.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	/**
	 * When a check fails the step text does not change, so next with the current step returns at
	 * once and the test then reads the tip or alert.
	 */
	private void next(String expected) {
		a.getmTitleBar().performRightBtnClick();
		step(expected);
	}

	private void step(String n) {
		// Waits until some text on screen equals "特价单" plus n, for example "特价单3/4".
		TestSupport.idleUntil(() -> TestSupport.texts(a).contains("特价单" + n));
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Dialog exitDialog(String content) {
		// Waits until the latest dialog is showing and its quit_dialog_content_tvss text equals
		// the content exactly, so the caller presses cancel or confirm on the right question.
		TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.quit_dialog_content_tvss) != null
				&& content.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.quit_dialog_content_tvss)).getText().toString()));
		return ShadowDialog.getLatestDialog();
	}

}
