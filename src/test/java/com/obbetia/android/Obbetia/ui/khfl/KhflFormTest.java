/*
 * Drives the 客户返利 form (moduleType 50) as admin against the stub server. Each test waits for the
 * two rebate-type buttons to load, then fills the department and customer through dialogs and
 * waits for the customer's balance to show. The amount and notes are typed, and a gallery pick is
 * fed back through receiveResult. right_btn submits the form. Results are checked by posting
 * directly: the remaining balance, the approval document found by its generated title, and its
 * attached files.
 */
package com.obbetia.android.Obbetia.ui.khfl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.TestSupport;
import com.obbetia.android.Obbetia.ui.ModuleMainActivity;
import com.solnoro.wight.PulltorefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** 客户返利 (module 50) as admin: the rebate form from empty to a stored application, and its refusals. */
@RunWith(RobolectricTestRunner.class)
public class KhflFormTest {

	/**
	 * Rebuilt before each test, signed in as admin.
	 */
	private ModuleMainActivity module;

	@Before
	public void setUp() {
		TestSupport.server().reset();
		TestSupport.signIn("admin", "123456");
		module = Robolectric.buildActivity(ModuleMainActivity.class, new Intent().putExtra("moduleType", 50)).setup().get();
		RadioGroup types = (RadioGroup) module.findViewById(R.id.khfl_type_rgroup);
		// The type buttons arrive with a reply, and a form with fewer than two of them is not
		// ready.
		TestSupport.idleUntil(() -> types.getChildCount() == 2);
	}

	@After
	public void tearDown() {
		TestSupport.settle();
	}

	private TextView view(int id) {
		return (TextView) module.findViewById(id);
	}

	private static String balance(String khbm) throws Exception {
		// khflsqye is the customer's remaining rebate balance for spfl 01.
		return new JSONObject(TestSupport.post("queryKhFlApplyBalance.do", "khbm", khbm, "spfl", "01")).getString("khflsqye");
	}

	private void department(String name) {
		view(R.id.khfl_bm_tv).performClick();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.khfl_bm_select_lv);
		// Department rows are Maps keyed by BM02.
		TestSupport.clickRow(list, Map.class, m -> name.equals(m.get("BM02")));
		assertEquals(name, view(R.id.khfl_bm_tv).getText().toString());
	}

	/** Opens the customer dialog and, when a keyword is given, types it and picks the match. */
	private Dialog customer(String keyword, String name) {
		view(R.id.khfl_lhmc_tv).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A null keyword only opens the dialog, which then lists the recent customers.
		if (keyword != null) {
			((EditText) dialog.findViewById(R.id.kh_select_search_txt)).setText(keyword);
			TestSupport.clickRow(((PulltorefreshListView) dialog.findViewById(R.id.good_select_lv)).getListView(), Map.class, m -> name.equals(m.get("khmc")));
		}
		return dialog;
	}

	/** The whole form: type, department, searched customer, balance, amount, texts, a picked photo, 提交. */
	@Test
	public void applicationGoesFromEmptyFormToStoredSubmission() throws Exception {
		RadioButton first = (RadioButton) ((RadioGroup) module.findViewById(R.id.khfl_type_rgroup)).getChildAt(0);
		assertEquals("彩电", first.getText().toString());
		assertTrue(first.isChecked());
		department("深圳办事处");
		customer("南山", "深圳南山家电城");
		// The balance for the picked customer loads after the pick.
		TestSupport.idleUntil(() -> view(R.id.khfl_kyed_tv).getText().toString().equals("5000.00"));
		assertEquals("深圳南山家电城", view(R.id.khfl_lhmc_tv).getText().toString());
		view(R.id.khfl_sqje_edit).setText("1200");
		view(R.id.khfl_fuinfo_edit).setText("春节档陈列");
		view(R.id.khfl_info_edit).setText("返利用于门店端架陈列");

		module.findViewById(R.id.khfl_pic1_iv).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.menu_popw_cscsz_btn).performClick();
		// The popup button asks the gallery for a pick. Its intent is later handed back with a
		// result.
		Intent request = shadowOf(module).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, request.getAction());
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shelf.png");
		// An 8×8 PNG in the cache directory stands for the photo the gallery returns.
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(module).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// A tag on the slot marks that it holds a picked photo.
		assertNotNull(module.findViewById(R.id.khfl_pic1_iv).getTag());

		module.findViewById(R.id.right_btn).performClick();
		TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog reply = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(reply).getMessage().toString().startsWith("申请已提交，单号FL"));
		// The balance drops by the amount: 5000.00 - 1200 = 3800.00.
		assertEquals("3800.00", balance("K0002"));
		// The document title is the department, the customer, 申请, the type, 返利费用使用额度, the amount
		// and 元, in that order.
		String title = "深圳办事处深圳南山家电城申请彩电返利费用使用额度1200元";
		JSONObject doc = new JSONObject(TestSupport.post("queryMyApprovalList.do", "czy01", "admin", "dockey", title))
				.getJSONArray("list").getJSONObject(0);
		JSONObject detail = new JSONObject(TestSupport.post("addApprovalInit.do", "czy01", "admin", "ywdh", doc.get("ywdh").toString()));
		// The two note fields are stored joined by one space.
		assertEquals("春节档陈列 返利用于门店端架陈列", detail.getJSONArray("spList").getJSONObject(0).getString("clls"));
		JSONArray files = detail.getJSONArray("listFile");
		assertEquals(1, files.length());
		assertTrue(files.getJSONObject(0).getString("fjlj").startsWith("upload/"));

		reply.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the reply clears the form, and the photo tag with it.
		TestSupport.idleUntil(() -> view(R.id.khfl_lhmc_tv).getText().length() == 0);
		assertNull(module.findViewById(R.id.khfl_pic1_iv).getTag());
		// the customer is now among the recent ones offered before any keyword
		ListView recent = ((PulltorefreshListView) customer(null, null).findViewById(R.id.good_select_lv)).getListView();
		assertTrue(TestSupport.position(recent, Map.class, m -> "深圳南山家电城".equals(m.get("khmc"))) >= 0);
	}

	/** Picks a photo into a picture slot, as the gallery returns it. */
	private void photo(int slot) throws Exception {
		module.findViewById(slot).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.menu_popw_cscsz_btn).performClick();
		// Each call writes over the same cache file.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shelf.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(module).receiveResult(shadowOf(module).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
	}

	/** Submits with the amount typed and returns the reply dialog. */
	private AlertDialog submit(String amount) {
		// The old dialog is kept so the wait ends only when a different dialog appears.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		view(R.id.khfl_sqje_edit).setText(amount);
		module.findViewById(R.id.right_btn).performClick();
		TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** A photo sent with one application is not put back by the next photo's preview, nor sent again. */
	@Test
	public void sentPhotoIsNotSentAgainWithTheNextApplication() throws Exception {
		department("深圳办事处");
		customer("南山", "深圳南山家电城");
		TestSupport.idleUntil(() -> view(R.id.khfl_kyed_tv).getText().toString().equals("5000.00"));
		photo(R.id.khfl_pic1_iv);
		submit("100").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		customer("南山", "深圳南山家电城");
		// 5000.00 - 100 = 4900.00 after the first application.
		TestSupport.idleUntil(() -> view(R.id.khfl_kyed_tv).getText().toString().equals("4900.00"));
		photo(R.id.khfl_pic2_iv);
		// Opening and dismissing the second slot's popup must not put the sent photo back into the
		// first slot.
		module.findViewById(R.id.khfl_pic2_iv).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		assertNull(module.findViewById(R.id.khfl_pic1_iv).getTag());
		assertTrue(shadowOf(submit("200")).getMessage().toString().startsWith("申请已提交"));
		String title = "深圳办事处深圳南山家电城申请彩电返利费用使用额度200元";
		JSONObject doc = new JSONObject(TestSupport.post("queryMyApprovalList.do", "czy01", "admin", "dockey", title))
				.getJSONArray("list").getJSONObject(0);
		JSONObject detail = new JSONObject(TestSupport.post("addApprovalInit.do", "czy01", "admin", "ywdh", doc.get("ywdh").toString()));
		// Only the second photo is attached to the second application.
		assertEquals(1, detail.getJSONArray("listFile").length());
	}

	/** Missing fields are refused in the code's order (department, customer, amount, amount > 0) and nothing is posted. */
	@Test
	public void missingFieldsAreRefused() throws Exception {
		TextView submit = (TextView) module.findViewById(R.id.right_btn);
		submit.performClick();
		assertEquals("请选择部门！", TestSupport.tip());
		view(R.id.khfl_lhmc_tv).performClick();
		// The customer picker is also refused until a department is chosen.
		assertEquals("请选择部门！", TestSupport.tip());
		department("广州办事处");
		submit.performClick();
		assertEquals("请选择客户！", TestSupport.tip());
		customer("天河", "广州天河电器");
		TestSupport.idleUntil(() -> view(R.id.khfl_kyed_tv).getText().toString().equals("6000.00"));
		submit.performClick();
		// An empty amount is shown as an error on the field, not as a tip.
		assertTrue(((EditText) view(R.id.khfl_sqje_edit)).getError().toString().contains("请输入申请金额！"));
		view(R.id.khfl_sqje_edit).setText("0");
		submit.performClick();
		assertEquals("申请金额不能小于等于0", TestSupport.tip());
		TestSupport.idleUntil(() -> true);
		// No reply dialog means nothing was submitted, and the balance of 6000.00 below confirms
		// it.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("6000.00", balance("K0004"));
	}
}
