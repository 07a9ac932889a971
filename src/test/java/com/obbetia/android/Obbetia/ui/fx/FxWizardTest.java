/*
 * Walks the four-step 分销开单 wizard (moduleType 5) as admin against the stub server. Step 1 picks
 * department, customer, address and store through dialogs. Step 2 picks goods from a list, step 3
 * sets the warehouse and quantities, and step 4 submits through the title bar's right button. A
 * step counts as reached when "分销开单" plus "n/4" appears among the activity's texts, so next() both
 * clicks and waits. Pickers are read from ShadowDialog's latest dialog, so each helper opens its
 * dialog right before reading it. The customer's address and the bill are shared through
 * AppContext attributes, and some results are checked by posting to the server directly.
 */
package com.obbetia.android.Obbetia.ui.fx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.TestSupport;
import com.obbetia.android.Obbetia.ui.ModuleMainActivity;
import com.obbetia.android.Obbetia.ui.fx.bean.FxCustomerAddressBean;
import com.obbetia.android.Obbetia.ui.fx.bean.FxCustomerBean;
import com.obbetia.android.Obbetia.ui.fx.bean.FxCustomerMdBean;
import com.obbetia.android.Obbetia.ui.fx.bean.FxQuerySynXResult;
import com.obbetia.android.Obbetia.ui.fx.bean.OnSaleGoods;
import com.obbetia.android.Obbetia.ui.fx.bean.StoreHouseBean;
import com.obbetia.android.Obbetia.ui.khjxc.Good;
import com.solnoro.wight.PulltorefreshListView;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * 分销开单 (module 5): the four-step wizard through the app's screens against the stub server, and
 * the rules each step rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class FxWizardTest {

	/**
	 * Rebuilt before every test, already signed in as admin and showing step 1.
	 */
	private ModuleMainActivity a;

	@Before
	public void setUp() {
		TestSupport.server().reset();
		TestSupport.signIn("admin", "123456");
		a = Robolectric.buildActivity(ModuleMainActivity.class, new Intent().putExtra("moduleType", 5)).setup().get();
		// Every test starts from step 1, so its title must be up before any helper clicks.
		step("1/4");
	}

	@After
	public void tearDown() {
		TestSupport.settle();
	}

	@Test
	public void orderGoesFromStepOneToAStoredSubmission() {
		chooseCustomer("深圳办事处", "深圳华强电器");
		// The address fields are filled from the customer's stored address once it loads.
		assertEquals("广东省深圳市南山区粤海街道", text(R.id.deli_address));
		assertEquals("科技园1号", text(R.id.street_info));
		next("2/4");
		pickGoods("55E3500");
		assertEquals("1", text(R.id.selected_goods_type_num));
		next("3/4");
		// The warehouse, balance and stock come with querySynXszldSpKyxy.do's reply, after the step title.
		TestSupport.idleUntil(() -> "深圳仓".equals(text(R.id.storehouseName)));
		assertEquals("深圳仓", text(R.id.storehouseName));
		TestSupport.idleUntil(() -> "可用余额: 80000".equals(text(R.id.balanceNum)));
		assertEquals("可用余额: 80000", text(R.id.balanceNum));
		// findRow, not row, so the wait sees a null cell and a false condition while the row is
		// missing, instead of failing on a null view.
		TestSupport.idleUntil(() -> "30".equals(cell(findRow("55E3500"), R.id.goods_store_num)));
		assertEquals("30", cell(row("55E3500"), R.id.goods_store_num));
		// Another warehouse reloads the stock from it.
		a.findViewById(R.id.storehouseName).performClick();
		TestSupport.clickRow(dialogList(R.id.listview), StoreHouseBean.class, w -> w.CK02.equals("广州仓"));
		assertEquals("广州仓", text(R.id.storehouseName));
		TestSupport.idleUntil(() -> "12".equals(cell(row("55E3500"), R.id.goods_store_num)));
		// Switching the warehouse reloads stock but keeps the quantity already chosen.
		assertEquals("1", quantity("55E3500"));
		row("55E3500").findViewById(R.id.addBtn).performClick();
		// One tap of add takes the quantity from 1 to 2, and 2 × 2600 gives 5200.0.
		assertEquals("5200.0", text(R.id.footer_info_allprice_tv));
		next("4/4");
		assertTrue(TestSupport.texts(a).containsAll(
				Arrays.asList("销售单", "深圳华强电器", "配送", "广州仓", "彩电", "55E3500", "2", "5200.0")));

		// 修改商品 goes back to step 3, and a later resume of the wizard stays there.
		a.findViewById(R.id.modefyGoodBtn).performClick();
		step("3/4");
		// onResume is called on the fragment directly, standing in for the app coming back.
		wizard().onResume();
		step("3/4");
		// Each show of step 3 reloads the stock; a reply landing after the bill is cleared would hit a null bill.
		TestSupport.settle();
		next("4/4");

		a.getmTitleBar().performRightBtnClick();
		AlertDialog reply = TestSupport.alert("提交成功");
		reply.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		step("1/4");
		// A successful submission clears the shared bill and the customer, leaving step 1 empty.
		assertNull(AppContext.getInstance().getAttribute("FxBillData"));
		assertEquals("", text(R.id.fx_first_step_username_tv));

		FxQuerySynXResult now = new Gson().fromJson(TestSupport.post("querySynXszldSpKyxy.do", "khbm", "K0001",
				"spxx", "1", "ckbm", "CK02", "djtype", "0"), FxQuerySynXResult.class);
		// The balance drops by the order's total: 80000 - 2 × 2600 = 74800.
		assertEquals(80000 - 2 * 2600, Double.parseDouble(now.kyye), 0.001);
		// 广州仓 showed 12 in stock, and the order took 2, leaving 10.
		assertEquals("10", now.spxx.get(0).kms);
	}

	@Test
	public void stepOneNeedsCustomerAddressAndAStoreForSamples() {
		// With no customer picked, the step stays at 1/4 and shows a tip.
		next("1/4");
		assertEquals("请选择客户！", TestSupport.tip());

		// A new department drops the customer and the address loaded for it.
		chooseCustomer("深圳办事处", "深圳华强电器");
		assertEquals("440305", address().getArea());
		// Changing the department clears the chosen customer and the shared address attribute.
		chooseDepartment("广州办事处");
		assertEquals("", text(R.id.fx_first_step_username_tv));
		assertNull(AppContext.getInstance().getAttribute("selectCustomerAddress"));
		chooseCustomer("深圳办事处", "深圳华强电器");

		// The region picker drills down to a leaf, which becomes the address.
		a.findViewById(R.id.deli_address).performClick();
		AdapterView<?> areas = dialogList(R.id.fx_area_lv);
		// Each tap drills one level deeper in the same list, and the leaf 粤海街道 becomes the
		// address.
		for (String name : new String[] { "广东省", "深圳市", "南山区", "粤海街道" }) {
			TestSupport.clickRow(areas, FxAreaDialog.Area.class, r -> r.DQXX02.equals(name));
		}
		assertEquals("广东省深圳市南山区粤海街道", text(R.id.deli_address));
		assertEquals("440305001", address().getStreet());
		((EditText) a.findViewById(R.id.street_info)).setText("科技园1号");

		// A sample bill needs a store; the store's address replaces the customer's until unticked.
		a.findViewById(R.id.sample_rdtn).performClick();
		assertEquals(a.getString(R.string.fxtip2), text(R.id.tip_tv));
		next("1/4");
		assertEquals("请选择门店！", TestSupport.tip());
		chooseStore("华强福田店");
		// The store's address, area 440304, replaces the customer's area 440305.
		assertEquals("440304", address().getArea());
		a.findViewById(R.id.send2Door_rbtn).performClick();
		// Unticking the store restores the customer's own address.
		TestSupport.idleUntil(() -> "440305".equals(address().getArea()));
		assertEquals("广东省深圳市南山区粤海街道", text(R.id.deli_address));
		next("1/4");
		// The store is picked again so that step 2 opens.
		chooseStore("华强福田店");
		next("2/4");
	}

	@Test
	public void selfPickupNeedsNoStreet() {
		chooseCustomer("深圳办事处", "深圳华强电器");
		((EditText) a.findViewById(R.id.street_info)).setText("");
		next("1/4");
		// Delivery needs a street. Switching to pickup lets step 1 pass with the street left
		// empty.
		assertEquals("没有详细地址，请填写完整！", TestSupport.tip());
		a.findViewById(R.id.pickMethod_rbtn).performClick();
		next("2/4");
	}

	@Test
	public void stepTwoTakesAtMostEightGoodsAndPagesASearchByItsKeyword() {
		chooseCustomer("深圳办事处", "深圳华强电器");
		next("2/4");
		// With no goods picked, the step stays at 2/4 and shows a tip.
		next("2/4");
		assertEquals("请选择商品！", TestSupport.tip());
		pickGoods("TV挂架A", "55E3500", "32E1000", "65E3500", "43E2000", "50E2000", "55A20", "65A20");
		AdapterView<?> list = goodsList();
		// A ninth good is refused with an alert, and the count stays at 8.
		list.performItemClick(null, TestSupport.position(list, Good.class, g -> g.SPXX02.equals("40E1000")), 0);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("最多开8个产品"));
		assertEquals("8", text(R.id.selected_goods_type_num));

		// "0" matches 11 彩电 goods: page 1 holds 10, and loading more adds the 11th, not hot goods.
		((EditText) a.findViewById(R.id.good_select_search_txt)).setText("0");
		TestSupport.idleUntil(() -> TestSupport.position(list, Good.class, g -> g.SPXX02.equals("40E1000")) >= 0);
		// The list sits in a HeaderViewListAdapter, and its last row is the load-more footer
		// clicked below.
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		rows.getView(rows.getCount() - 1, null, (ViewGroup) list).performClick();
		// Advances the main looper clock by one second so that delayed work queued by the
		// load-more click can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TestSupport.idleUntil(() -> TestSupport.position(list, Good.class, g -> g.SPXX02.equals("65Q80")) >= 0);
		// The extra page holds only the search's 11th match, not a hot good such as 彩电延保3年.
		assertEquals(-1, TestSupport.position(list, Good.class, g -> g.SPXX02.equals("彩电延保3年")));
	}

	@Test
	public void stepThreeCapsQuantitiesAndKeepsSpecialPricesCurrent() {
		chooseCustomer("深圳办事处", "深圳华强电器");
		next("2/4");
		pickGoods("55E3500", "65E3500");
		next("3/4");
		// Stock caps a quantity (65E3500: 20 in 深圳仓); the balance of 80000 refuses one that overdraws.
		quantity("65E3500", "99");
		// Typing 99 is capped to the 20 held in 深圳仓.
		assertEquals("20", quantity("65E3500"));
		quantity("55E3500", "5");
		// Five of 55E3500 would overdraw the 80000 balance while 65E3500 stands at 20, so the
		// quantity falls back to 1.
		assertEquals("1", quantity("55E3500"));
		assertEquals("可用余额不足！", TestSupport.tip());
		// 65E3500 is lowered to 1 so that the later quantities fit the balance.
		quantity("65E3500", "1");

		// A special price applies on a tap and is sent with the order.
		row("55E3500").findViewById(R.id.fx_goods_item_container).performClick();
		AdapterView<?> offers = dialogList(R.id.fx_onsale_select_lv);
		TestSupport.clickRow(offers, OnSaleGoods.class, o -> o.tjdh.equals("TJ0001"));
		// Tapping the row opens the offers, and TJ0001 sets the price to 2300.
		assertEquals("2300", cell(row("55E3500"), R.id.goods_price));
		quantity("55E3500", "8");
		next("4/4");

		// Another order takes 5 of the 10 on offer: back in step 3 the quantity drops to the 5 left.
		TestSupport.post("addSynXszldDj.do", "khbm", "K0001", "ckbm", "CK01", "djtype", "0",
				"spxx", "1\u01d4\u03c52300\u01d4\u03c55\u01d4\u03c52600\u01d4\u03c5TJ0001");
		a.findViewById(R.id.modefyGoodBtn).performClick();
		step("3/4");
		TestSupport.idleUntil(() -> "5".equals(quantity("55E3500")));

		// A refused submission shows the server's message and returns to step 3.
		TestSupport.post("addSynXszldDj.do", "khbm", "K0001", "ckbm", "CK01", "djtype", "0",
				"spxx", "1\u01d4\u03c52300\u01d4\u03c53\u01d4\u03c52600\u01d4\u03c5TJ0001");
		next("4/4");
		a.getmTitleBar().performRightBtnClick();
		TestSupport.alert("数量不足或已失效").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		step("3/4");
	}

	@Test
	public void pickingTheSameStoreAgainKeepsTheGoods() {
		chooseCustomer("深圳办事处", "深圳华强电器");
		chooseStore("华强福田店");
		next("2/4");
		pickGoods("55E3500");
		// The left button goes back one step without clearing the goods.
		a.getmTitleBar().performLeftBtnClick();
		step("1/4");
		a.findViewById(R.id.storeName).performClick();
		// Picking the same store again keeps the goods chosen in step 2.
		TestSupport.clickRow(dialogList(R.id.listview), FxCustomerMdBean.class, s -> s.getBM02().equals("华强福田店"));
		next("2/4");
		assertEquals("1", text(R.id.selected_goods_type_num));
	}

	@Test
	public void clearingASearchAfterPickingASecondCopyOfAGoodListsTheCache() {
		chooseCustomer("深圳办事处", "深圳华强电器");
		next("2/4");
		pickGoods("55E3500");
		EditText search = (EditText) a.findViewById(R.id.good_select_search_txt);
		search.setText("55E3500");
		// !isSelect picks the search's second, unselected copy of a good already chosen.
		TestSupport.clickRow(goodsList(), Good.class, g -> g.SPXX02.equals("55E3500") && !g.isSelect);
		search.setText("");
		// Emptying the search brings back the list of chosen goods, which still holds 55E3500.
		assertTrue(TestSupport.position(goodsList(), Good.class, g -> g.SPXX02.equals("55E3500")) >= 0);
	}

	@Test
	public void aWarehouseSearchWithNoMatchEmptiesTheList() {
		chooseCustomer("深圳办事处", "深圳华强电器");
		next("2/4");
		pickGoods("55E3500");
		next("3/4");
		TestSupport.idleUntil(() -> "深圳仓".equals(text(R.id.storehouseName)));
		a.findViewById(R.id.storehouseName).performClick();
		AdapterView<?> list = dialogList(R.id.listview);
		// The list is waited on until it holds any warehouse, so the filter below starts from a
		// full list.
		TestSupport.idleUntil(() -> TestSupport.position(list, StoreHouseBean.class, w -> true) >= 0);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.search_edit)).setText("无此仓");
		TestSupport.settle();
		// A filter with no match leaves no warehouse row at all.
		assertEquals(-1, TestSupport.position(list, StoreHouseBean.class, w -> true));
	}

	// ------------------------------------------------------------------ helpers

	private void chooseDepartment(String bm02) {
		a.findViewById(R.id.fx_first_bm_tv).performClick();
		Dialog bm = ShadowDialog.getLatestDialog();
		// Department rows are HashMaps keyed by BM02.
		TestSupport.clickRow((AdapterView<?>) bm.findViewById(R.id.khfl_bm_select_lv), HashMap.class, m -> bm02.equals(m.get("BM02")));
		assertEquals(bm02, text(R.id.fx_first_bm_tv));
	}

	private void chooseCustomer(String bm02, String name) {
		chooseDepartment(bm02);
		a.findViewById(R.id.fx_first_step_username_tv).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.search_edit)).setText(name);
		TestSupport.clickRow(dialogList(R.id.listview), FxCustomerBean.class, c -> c.getWLDW02().equals(name));
		assertEquals(name, text(R.id.fx_first_step_username_tv));
		// The customer's address loads after the pick. The helper returns only when the attribute
		// and the address text are both set.
		TestSupport.idleUntil(() -> address() != null && text(R.id.deli_address).length() > 0);
	}

	/** Ticks 送货到门店, which opens the store picker, and picks the store. */
	private void chooseStore(String bm02) {
		// Ticking 送货到门店 opens the store picker itself, so no separate click is needed.
		a.findViewById(R.id.send2Door_rbtn).performClick();
		TestSupport.clickRow(dialogList(R.id.listview), FxCustomerMdBean.class, s -> s.getBM02().equals(bm02));
		assertEquals(bm02, text(R.id.storeName));
		// Waits until the area changes from the customer's 440305. This fits only a store whose
		// area is different.
		TestSupport.idleUntil(() -> address() != null && !"440305".equals(address().getArea()));
	}

	private void pickGoods(String... names) {
		// The hot button fills the goods list before the names are matched in it.
		a.findViewById(R.id.hot_btn).performClick();
		for (String name : names) {
			TestSupport.clickRow(goodsList(), Good.class, g -> g.SPXX02.equals(name));
		}
	}

	/** The list of the dialog shown last. */
	private static AdapterView<?> dialogList(int id) {
		// Each picker is a PulltorefreshListView, and its inner ListView holds the rows.
		return ((PulltorefreshListView) ShadowDialog.getLatestDialog().findViewById(id)).getListView();
	}

	private AdapterView<?> goodsList() {
		return ((PulltorefreshListView) a.findViewById(R.id.fx_used_goods_listView)).getListView();
	}

	/** The step-3 row of a goods model. */
	private View row(String spxh) {
		// Waits for the row to exist. findRow returns at once with null instead.
		TestSupport.idleUntil(() -> findRow(spxh) != null);
		return findRow(spxh);
	}

	private View findRow(String spxh) {
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.maincontext_linLayout);
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Each child of the step-3 container is expected to have a goods_type TextView.
			TextView type = (TextView) rows.getChildAt(i).findViewById(R.id.goods_type);
			if (spxh.equals(type.getText().toString())) {
				return rows.getChildAt(i);
			}
		}
		return null;
	}

	private static String cell(View row, int id) {
		// A missing row gives null, so a wait condition can fail softly.
		return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
	}

	private String quantity(String spxh) {
		return cell(findRow(spxh), R.id.num_edit_tv);
	}

	private void quantity(String spxh, String typed) {
		((EditText) row(spxh).findViewById(R.id.num_edit_tv)).setText(typed);
	}

	private FxCustomerAddressBean address() {
		return (FxCustomerAddressBean) AppContext.getInstance().getAttribute("selectCustomerAddress");
	}

	private Fragment wizard() {
		// The fragment in R.id.content is the wizard's current step.
		return a.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private void next(String expected) {
		a.getmTitleBar().performRightBtnClick();
		step(expected);
	}

	private void step(String n) {
		// Matches the whole title text, for example 分销开单3/4.
		TestSupport.idleUntil(() -> TestSupport.texts(a).contains("分销开单" + n));
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

}
