/*
 * Drives module 6 of ModuleMainActivity under Robolectric with native graphics against the stub
 * server. It covers approving from 待办, recalling one's own document, a new report with nine
 * pictures, a department pick kept over a restart, the submit dialog closing on failure, and
 * SpLcBaen parsing. Each screen test signs in and builds the module through open, then reaches the
 * detail screen by clicking a list row and building SpDetailActivity from the intent the module
 * started. Results are checked on screen and also by posting to the server's .do endpoints, whose
 * raw reply text is searched or parsed.
 */
package com.obbetia.android.Obbetia.ui.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.TestSupport;
import com.obbetia.android.Obbetia.constants.URLs;
import com.obbetia.android.Obbetia.ui.ModuleMainActivity;
import com.obbetia.android.Obbetia.wight.MyDialog;
import com.solnoro.wight.PulltorefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The three jobs of 报告审批 (module 6) through the app's screens against the stub server, and the
 * rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpJobsTest {

	/**
	 * Kept so a test can drive lifecycle steps such as pause, stop and restart on the same
	 * activity instance that module points to.
	 */
	private ActivityController<ModuleMainActivity> controller;
	private ModuleMainActivity module;

	@Before
	public void setUp() {
		// Reset before every test, because the approval, recall and new-report tests change the
		// server's documents and later assertions expect a known starting set.
		TestSupport.server().reset();
	}

	@After
	public void tearDown() {
		// Lets work the test started run out before the next test's reset.
		TestSupport.settle();
	}

	/**
	 * Signs in with the given czy01 and password 123456, then builds module 6 through setup. It
	 * waits for sp_tab_rGroup to exist, since the tab buttons the tests click live under it.
	 */
	private void open(String czy01) {
		TestSupport.signIn(czy01, "123456");
		controller = Robolectric.buildActivity(ModuleMainActivity.class, new Intent().putExtra("moduleType", 6)).setup();
		module = controller.get();
		TestSupport.idleUntil(() -> module.findViewById(R.id.sp_tab_rGroup) != null);
	}

	/**
	 * Row clicks and adapter reads go to the inner list from getListView, not to the
	 * PulltorefreshListView wrapper; the root can be a dialog's decor view.
	 */
	private static AdapterView<?> pullList(View root, int id) {
		return ((PulltorefreshListView) root.findViewById(id)).getListView();
	}

	/**
	 * Searches the activity's whole decor view.
	 */
	private static AdapterView<?> pullList(Activity activity, int id) {
		return pullList(activity.getWindow().getDecorView(), id);
	}

	/**
	 * Matches a list document by exact dockey.
	 */
	private static Predicate<SpListBaen.SpDocuments> dockey(String key) {
		return d -> key.equals(d.dockey);
	}

	/**
	 * Compares String.valueOf of the map value, so numeric values match by their text and a
	 * missing key reads as "null".
	 */
	@SuppressWarnings("rawtypes")
	private static Predicate<HashMap> field(String key, String value) {
		return m -> value.equals(String.valueOf(m.get(key)));
	}

	/**
	 * Clicks the row whose dockey matches. Robolectric records the intent but does not launch it,
	 * so the detail is built from that intent here. The method returns once loading_view_rt is
	 * GONE.
	 */
	private SpDetailActivity openDetail(int listId, String key) {
		TestSupport.idleUntil(() -> module.findViewById(listId) != null);
		TestSupport.clickRow(pullList(module, listId), SpListBaen.SpDocuments.class, dockey(key));
		// getNextStartedActivity consumes the recorded intent, so each call must follow exactly
		// one row click.
		Intent next = shadowOf(module).getNextStartedActivity();
		SpDetailActivity detail = Robolectric.buildActivity(SpDetailActivity.class, next).setup().get();
		TestSupport.idleUntil(() -> detail.findViewById(R.id.loading_view_rt).getVisibility() == View.GONE);
		return detail;
	}

	/** Waits for the reply's message dialog, confirms it and returns the message. */
	private static String confirmMessage() {
		// Waits for an alert dialog to exist, reads its message, then presses the positive button.
		TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waiting for the dismissal means the caller's later checks, such as isFinishing, see what
		// the confirm did.
		TestSupport.idleUntil(() -> !dialog.isShowing());
		return message;
	}

	/**
	 * Returns the raw reply text for page 1 of the operator's 待办; tests only search it by
	 * substring.
	 */
	private static String todo(String czy01) {
		return TestSupport.post("queryApprovalInfo.do", "curPage", "1", "czy01", czy01);
	}

	/** Job 1: 待办 → detail → people picked through the search → 审批 moves the document on. */
	@Test
	public void approvingMovesTheDocumentToTheNextStep() {
		open("admin");
		SpDetailActivity detail = openDetail(R.id.approval_lv, "关于6月促销费用的申请");
		assertTrue(TestSupport.texts(detail).contains("申请金额"));
		ViewGroup steps = (ViewGroup) detail.findViewById(R.id.approval_detail_processes_content_lt);
		// Stays null when no process step carries that name; if several do, the loop keeps the
		// last.
		SpDetailProcessesItme executor = null;
		for (int i = 0; i < steps.getChildCount(); i++) {
			SpDetailProcessesItme item = (SpDetailProcessesItme) steps.getChildAt(i);
			if ("同意并交执行人".equals(item.getName())) {
				executor = item;
			}
		}
		// imageView1 opens the people picker, which is the latest dialog.
		executor.findViewById(R.id.imageView1).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((EditText) picker.findViewById(R.id.executop_txt)).setText("赵");
		// The picker shows search results for the typed "赵", and the row whose RYMC is 赵六 is
		// picked from them.
		TestSupport.clickRow((AdapterView<?>) picker.findViewById(R.id.pullToRefreshListView), HashMap.class,
				field("RYMC", "赵六"));
		picker.findViewById(R.id.ok_btn).performClick();
		// The checkbox label becomes the step name followed by the chosen people in brackets, here
		// 李四 and 赵六.
		assertEquals("同意并交执行人(李四,赵六)",
				((CheckBox) executor.findViewById(R.id.radioButton1)).getText().toString());

		detail.findViewById(R.id.approval_detail_cytj_btn).performClick();
		assertEquals("审批成功", confirmMessage());
		assertTrue(detail.isFinishing());
		// Checked against the server directly: the document left admin's 待办 and now waits in
		// lisi's.
		assertFalse(todo("admin").contains("关于6月促销费用的申请"));
		assertTrue(todo("lisi").contains("关于6月促销费用的申请"));
	}

	/** Job 2: 本人单据 → read-only detail → 回收 with a reason. */
	@Test
	public void recallingOwnDocumentTakesItOutOfApproval() {
		open("lisi");
		// brdj_rbtn switches to the 本人单据 tab, whose list is sp_documents_lv.
		module.findViewById(R.id.brdj_rbtn).performClick();
		SpDetailActivity detail = openDetail(R.id.sp_documents_lv, "李四5月差旅费报销");
		// The 提交 button stays hidden on one's own document, so only 回收 is offered.
		assertEquals(View.GONE, detail.findViewById(R.id.approval_detail_cytj_btn).getVisibility());
		detail.findViewById(R.id.approval_detail_hs_btn).performClick();
		((EditText) detail.findViewById(R.id.approval_detail_hsreason_txt)).setText("信息填错");
		detail.findViewById(R.id.approval_detail_hscommint_btn).performClick();

		assertEquals("回收成功", confirmMessage());
		assertTrue(detail.isFinishing());
		// Searching lisi's documents by "差旅" with status "1" shows the document as 已回收, and it no
		// longer waits in admin's 待办.
		assertTrue(TestSupport.post("queryMyApprovalList.do", "czy01", "lisi", "curPage", "1", "dockey", "差旅",
				"status", "1").contains("已回收"));
		assertFalse(todo("admin").contains("李四5月差旅费报销"));
	}

	/** Opens 新建报告 and waits for its department, filled from queryReceiptBmList.do. */
	private GridView newReportTab() {
		module.findViewById(R.id.xjbg_rbtn).performClick();
		TestSupport.idleUntil(() -> module.findViewById(R.id.sp_xjbg_bm_tv) != null);
		// The department text is filled asynchronously, so the method waits for the text itself,
		// not only for the view.
		TextView bm = (TextView) module.findViewById(R.id.sp_xjbg_bm_tv);
		TestSupport.idleUntil(() -> "深圳办事处".contentEquals(bm.getText()));
		return (GridView) module.findViewById(R.id.test_gridview);
	}

	/**
	 * Writes a 4×4 ARGB PNG named p<n>.png to the cache directory and returns its file Uri, so
	 * each n gives a separate image file.
	 */
	private static Uri picture(int n) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p" + n + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	/** Taps the add tile and picks a picture through PopMenu's gallery choice. */
	private void pick(GridView grid, int tile, int n) throws Exception {
		// The grid must have laid out one child per adapter item, or getChildAt(tile) would return
		// null.
		TestSupport.idleUntil(() -> grid.getChildCount() == grid.getAdapter().getCount());
		grid.performItemClick(grid.getChildAt(tile), tile, tile);
		// The add tile opens PopMenu as a popup window; menu_popw_cscsz_btn is its gallery choice.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.menu_popw_cscsz_btn).performClick();
		// Answers the captured startActivityForResult request with RESULT_OK and the picture's
		// Uri, in place of a real gallery.
		Intent request = shadowOf(module).getNextStartedActivityForResult().intent;
		shadowOf(module).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picture(n)));
	}

	/**
	 * Returns the first shown dialog of the type that is still showing, or null. This matters
	 * because the latest dialog may be a different one, such as a progress dialog.
	 */
	private static Dialog shown(Class<? extends Dialog> type) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(dialog) && dialog.isShowing()) {
				return dialog;
			}
		}
		return null;
	}

	/**
	 * The add tile is the adapter item whose map has no imageUri.
	 */
	private static boolean isAddTile(GridView grid, int i) {
		return ((Map<?, ?>) grid.getAdapter().getItem(i)).get("imageUri") == null;
	}

	/** Job 3: process template, department, nine images (one swapped after a delete) → 本人单据. */
	@Test
	public void newReportWithNineImagesShowsInMyDocuments() throws Exception {
		open("lisi");
		GridView grid = newReportTab();
		module.findViewById(R.id.sp_xjbg_lc_tv).performClick();
		// The process picker lists types first (lxmc), then items (xmmc). The latest dialog is
		// looked up again before the second click.
		TestSupport.clickRow(pullList(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.listview), HashMap.class,
				field("lxmc", "费用类"));
		TestSupport.clickRow(pullList(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.listview), HashMap.class,
				field("xmmc", "促销费用申请"));
		assertEquals("促销费用申请", ((TextView) module.findViewById(R.id.sp_xjbg_lc_tv)).getText().toString());
		((EditText) module.findViewById(R.id.sp_xjbg_title_edit)).setText("七月新品陈列申请");
		((EditText) module.findViewById(R.id.sp_xjbg_content_edit)).setText("申请陈列费用，附现场照片。");
		for (int n = 0; n < 9; n++) {
			// After n pictures the add tile sits at position n, so tile and picture number move
			// together: picture 0 at tile 0, up to picture 8 at tile 8.
			pick(grid, n, n);
		}
		// With nine pictures the grid still has nine items and the last is no longer the add tile,
		// so nine is the cap.
		assertEquals(9, grid.getAdapter().getCount());
		assertFalse(isAddTile(grid, 8));
		TestSupport.idleUntil(() -> grid.getChildCount() == 9);
		// Tapping tile 0 opens the preview popup. Checking then unchecking its checkbox removes
		// that picture, leaving eight pictures plus the add tile at position 8.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		PopupWindow preview = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		TestSupport.idleUntil(() -> preview.getContentView().findViewById(R.id.khfl_img_page_item_cbox) != null);
		CheckBox keep = (CheckBox) preview.getContentView().findViewById(R.id.khfl_img_page_item_cbox);
		keep.setChecked(true);
		keep.setChecked(false);
		preview.dismiss();
		assertEquals(9, grid.getAdapter().getCount());
		assertTrue(isAddTile(grid, 8));
		// Picture 9 fills the freed tile, so nine pictures go out with one of them swapped.
		pick(grid, 8, 9);

		module.findViewById(R.id.right_btn).performClick();
		TestSupport.idleUntil(() -> shown(MyDialog.class) != null);
		// The submit result appears in a MyDialog whose confirm_btn must be pressed before going
		// on.
		shown(MyDialog.class).findViewById(R.id.confirm_btn).performClick();
		module.findViewById(R.id.brdj_rbtn).performClick();
		TestSupport.idleUntil(() -> module.findViewById(R.id.sp_documents_lv) != null);
		AdapterView<?> mine = pullList(module, R.id.sp_documents_lv);
		// The new report reaches 本人单据 asynchronously, so its row is awaited before being read.
		TestSupport.idleUntil(() -> TestSupport.position(mine, SpListBaen.SpDocuments.class, dockey("七月新品陈列申请")) >= 0);
		int row = TestSupport.position(mine, SpListBaen.SpDocuments.class, dockey("七月新品陈列申请"));
		SpListBaen.SpDocuments doc = (SpListBaen.SpDocuments) mine.getAdapter().getItem(row);
		// Renders the row to read its author field.
		View item = mine.getAdapter().getView(row, null, (ViewGroup) mine);
		assertEquals("李四", ((TextView) item.findViewById(R.id.approval_item_ngr_tv)).getText().toString());
		String reply = TestSupport.post("addApprovalInit.do", "ywdh", "" + doc.ywdh, "xxbh", "0", "czy01", "lisi");
		// The limit -1 keeps trailing empty pieces, so the piece count minus one is the number of
		// "fjlj" keys: nine keys split the reply into ten pieces.
		assertEquals(9, reply.split("\"fjlj\"", -1).length - 1);
	}

	/** A department picked before the screen stops and starts again is the one the report carries. */
	@Test
	public void pickedDepartmentSurvivesARestart() throws Exception {
		open("admin");
		module.findViewById(R.id.xjbg_rbtn).performClick();
		TestSupport.idleUntil(() -> module.findViewById(R.id.sp_xjbg_bm_tv) != null);
		// Lets the department filled from the server arrive before the manual pick, so the pick is
		// the last value set.
		TestSupport.settle();
		module.findViewById(R.id.sp_xjbg_bm_tv).performClick();
		TestSupport.clickRow((AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.khfl_bm_select_lv), HashMap.class,
				field("BM02", "广州办事处"));
		// A full pause, stop, restart, start and resume cycle on the same instance.
		controller.pause().stop().restart().start().resume();
		TestSupport.settle();
		module.findViewById(R.id.sp_xjbg_lc_tv).performClick();
		TestSupport.clickRow(pullList(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.listview), HashMap.class,
				field("lxmc", "费用类"));
		TestSupport.clickRow(pullList(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.listview), HashMap.class,
				field("xmmc", "促销费用申请"));
		((EditText) module.findViewById(R.id.sp_xjbg_title_edit)).setText("八月备货申请");
		((EditText) module.findViewById(R.id.sp_xjbg_content_edit)).setText("申请备货费用。");
		module.findViewById(R.id.right_btn).performClick();
		TestSupport.idleUntil(() -> shown(MyDialog.class) != null);
		// Finds the new report by its dockey with status "0" and takes the first entry's ywdh. The
		// init reply for it must name 广州办事处, the department picked before the restart.
		JSONObject doc = new JSONObject(TestSupport.post("queryMyApprovalList.do", "czy01", "admin", "curPage", "1",
				"dockey", "八月备货申请", "status", "0")).getJSONArray("list").getJSONObject(0);
		assertTrue(TestSupport.post("addApprovalInit.do", "ywdh", doc.get("ywdh").toString(), "xxbh", "0", "czy01", "admin")
				.contains("广州办事处"));
	}

	/** The "正在提交……" dialog closes when a check fails after the upload, and when an upload fails. */
	@Test
	public void submitDialogClosesWhenACheckOrAnUploadFails() throws Exception {
		open("lisi");
		GridView grid = newReportTab();
		// One picture but no process, title or content, so a check fails after the upload and the
		// dialog shown at submit must close.
		pick(grid, 0, 0);
		module.findViewById(R.id.right_btn).performClick();
		Dialog checking = ShadowDialog.getLatestDialog();
		TestSupport.idleUntil(() -> !checking.isShowing());

		String base = URLs.SERVER_URL;
		// Port 1 on loopback makes the upload's connection fail. SERVER_URL is static and shared,
		// so it is put back in finally for the tests that follow.
		URLs.SERVER_URL = "http://127.0.0.1:1/app_test/";
		try {
			module.findViewById(R.id.right_btn).performClick();
			Dialog uploading = ShadowDialog.getLatestDialog();
			// The upload dialog must be a new dialog, not the earlier checking one, and it must be
			// showing before it is awaited to close.
			assertTrue(uploading != checking && uploading.isShowing());
			TestSupport.idleUntil(() -> !uploading.isShowing());
		} finally {
			URLs.SERVER_URL = base;
		}
	}

	/** Process replies keep JSON integers as Integer (the dialogs cast xjbj and cusbj) and never throw. */
	@Test
	public void processRepliesKeepIntegerFlagsAndSurviveBadJson() {
		SpLcBaen types = new SpLcBaen("{\"type\":1,\"list\":[{\"lxmc\":\"费用类\",\"lxdm\":\"FY\",\"xjbj\":1}]}");
		// The integer flag xjbj stays an Integer 1, not a floating value.
		assertEquals(Integer.valueOf(1), types.listData.get(0).get("xjbj"));
		assertEquals("FY", types.listData.get(0).get("lxdm"));
		SpLcBaen none = new SpLcBaen("{\"type\":0,\"msg\":\"无\"}");
		// A reply with type 0 gives no list, and so does text that is not JSON at all, without
		// throwing.
		assertEquals(0, none.type);
		assertNull(none.listData);
		assertNull(new SpLcBaen("<html>").listData);
	}
}
