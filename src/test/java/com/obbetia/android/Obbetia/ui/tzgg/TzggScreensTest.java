/*
 * Checks module 8's notice list, the notice detail and the attachment download as admin against
 * the stub server. openList signs in, builds the module and waits for the first ten notices;
 * openDetail builds TzggDetailActivity for an xxbh and waits until its ViewSwitcher shows child 0.
 * Notices are located by xxbh through the adapter with month headers (itemType 2) left out. Rows
 * are rendered through getView to read their titles and spans. After each test, pending work is
 * settled before the server is reset.
 */
package com.obbetia.android.Obbetia.ui.tzgg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.TestSupport;
import com.obbetia.android.Obbetia.ui.ModuleMainActivity;
import com.obbetia.android.Obbetia.ui.fjxz.FjxjDialog;
import com.solnoro.wight.PulltorefreshListView;
import com.solnoro.wight.listview.XListView;
import com.solnoro.wight.listview.XListViewFooter;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** 文件通知 (module 8) as admin: 13 seeded notices, 11 with a .zip and 12 with a .rar attachment. */
@RunWith(RobolectricTestRunner.class)
public class TzggScreensTest {

	@After
	public void resetServer() {
		// Settled first so requests still in flight finish before the server's data is reset.
		TestSupport.settle();
		TestSupport.server().reset();
	}

	private static void later(long ms) {
		// Advances the main looper clock, running tasks posted with a delay within that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** List positions of the notices (month headers left out), keyed by xxbh. */
	private static HashMap<Integer, Integer> notices(XListView list) {
		// Only positions holding a Tzgg that is not a month header are kept.
		HashMap<Integer, Integer> at = new HashMap<Integer, Integer>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItem(i) instanceof TzggBaen.Tzgg && ((TzggBaen.Tzgg) a.getItem(i)).itemType != 2) {
				at.put(((TzggBaen.Tzgg) a.getItem(i)).xxbh, i);
			}
		}
		return at;
	}

	private static int rowCount(XListView list) {
		// Leaves out the two positions that hold no notice or header: position 0 is the pull
		// header, since position 1 is the first month header, and the last is the load-more
		// footer.
		return list.getAdapter().getCount() - 2;
	}

	private static XListView openList(Activity[] holder) {
		TestSupport.signIn("admin", "123456");
		// The holder array hands the activity back to callers that need its started intents.
		Activity ac = Robolectric.buildActivity(ModuleMainActivity.class,
				new Intent().putExtra("moduleType", 8)).setup().get();
		holder[0] = ac;
		XListView list = ((PulltorefreshListView) ac.findViewById(R.id.tzgg_lv)).getListView();
		// The first page holds ten notices.
		TestSupport.idleUntil(() -> notices(list).size() == 10);
		return list;
	}

	private static Activity openDetail(int xxbh) {
		Activity detail = Robolectric.buildActivity(TzggDetailActivity.class,
				new Intent().putExtra("xxbh", xxbh)).setup().get();
		ViewSwitcher vs = (ViewSwitcher) detail.findViewById(R.id.tzgg_details_vswit);
		TestSupport.idleUntil(() -> vs.getDisplayedChild() == 0);
		return detail;
	}

	private static void pull(XListView list, float from, float to) {
		// A synthetic drag with one timestamp in 50-pixel steps. From 10 to 900 it sends MOVE at
		// 10, 60, up to 860, which is eighteen events, then UP at 900.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
		for (float y = from; y <= to; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, to, 0));
	}

	/** Job 1: pages with month headers and the attachment mark; load-more appends, pull-to-refresh reloads page 1 alone. */
	@Test
	public void listPagesMarksAttachmentsAndRefreshesToPageOne() {
		XListView list = openList(new Activity[1]);
		// Position 1 is a month header whose label ends with 月.
		assertEquals(2, ((TzggBaen.Tzgg) list.getItemAtPosition(1)).itemType); // a month header first
		View header = list.getAdapter().getView(1, null, list);
		assertTrue(((TextView) header.findViewById(R.id.tzgg_group_item_month_tv)).getText().toString().endsWith("月"));
		// Notice 11's title carries one ImageSpan, the attachment mark, and notice 13's title
		// carries none.
		assertEquals(1, icons(list, 11)); // has 放假安排.zip
		assertEquals(0, icons(list, 13));
		int firstPage = rowCount(list);

		// Each position is rendered and the XListViewFooter is clicked to load the next page,
		// which brings the count to all 13 notices.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (v instanceof XListViewFooter) v.performClick();
		}
		later(1000);
		TestSupport.idleUntil(() -> notices(list).size() == 13);

		// A pull far past the header refreshes the list. Page 1 must replace the list rather than
		// add to it, so both the notice count and the row count return to those of the first load.
		pull(list, 10, 900);
		later(1000);
		TestSupport.idleUntil(() -> notices(list).size() == 10);
		later(1000);
		assertEquals(firstPage, rowCount(list));
	}

	private static int icons(XListView list, int xxbh) {
		View row = list.getAdapter().getView(notices(list).get(xxbh), null, list);
		CharSequence title = ((TextView) row.findViewById(R.id.tzgg_item_name_tv)).getText();
		// A title that is plain text, not Spanned, counts as zero marks.
		return title instanceof Spanned ? ((Spanned) title).getSpans(0, title.length(), ImageSpan.class).length : 0;
	}

	/** Job 2: a tapped notice opens its detail: body through test.htm in the WebView, attachments below. */
	@Test
	public void detailShowsBodyAndAttachments() {
		Activity[] ac = new Activity[1];
		XListView list = openList(ac);
		int pos = notices(list).get(11);
		// The tap records an intent to TzggDetailActivity with extra xxbh 11, which then builds
		// the detail screen.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, 0);
		Intent next = shadowOf(ac[0]).getNextStartedActivity();
		assertEquals(TzggDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(11, next.getExtras().getInt("xxbh"));

		Activity detail = Robolectric.buildActivity(TzggDetailActivity.class, next).setup().get();
		ViewSwitcher vs = (ViewSwitcher) detail.findViewById(R.id.tzgg_details_vswit);
		TestSupport.idleUntil(() -> vs.getDisplayedChild() == 0);
		// Reads the HTML last handed to the WebView as data and checks the heading and paragraph
		// of notice 11.
		String page = shadowOf((android.webkit.WebView) detail.findViewById(R.id.tzgg_web)).getLastLoadData().data;
		assertTrue(page.contains("<h3>关于端午节放假安排的通知</h3>"));
		assertTrue(page.contains("<p>各部门：端午节放假三天，请提前安排好值班。</p>"));
		ListView files = (ListView) detail.findViewById(R.id.attachment_test_lv);
		assertEquals(1, files.getAdapter().getCount());
		assertTrue(TestSupport.texts(detail).contains("放假安排.zip"));
	}

	/** Job 3: a tapped .zip is fetched, kept, unpacked and listed; a listed file opens with the intent for its type. */
	@Test
	public void attachmentDownloadsUnpacksAndOpens() {
		// External storage is marked mounted so the attachment can be saved under the external
		// storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestSupport.signIn("admin", "123456");
		Activity detail = openDetail(11);
		ListView files = (ListView) detail.findViewById(R.id.attachment_test_lv);
		files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
		Dialog download = ShadowDialog.getLatestDialog();
		// Tapping the first attachment shows FjxjDialog during the download.
		assertTrue(download instanceof FjxjDialog);

		// A new dialog replaces the download dialog once the download and unpacking are done; the
		// old one must be closed.
		TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != download);
		assertFalse(download.isShowing());
		Dialog listed = ShadowDialog.getLatestDialog();
		// The listed dialog names the archive without its .zip ending and lists its one file.
		assertEquals("放假安排", ((TextView) listed.findViewById(R.id.fi_dialog_name_tv)).getText().toString());
		ListView inside = (ListView) listed.findViewById(R.id.fj_dialog_lv);
		assertEquals(1, inside.getAdapter().getCount());
		String root = Environment.getExternalStorageDirectory() + "/skyallherefj/";
		// The archive is kept under acht11 and unpacked into a folder of the same name, and no
		// copy stays in tempfolder.
		assertTrue(new File(root + "acht11/放假安排.zip").isFile());
		assertTrue(new File(root + "acht11/放假安排/holiday.txt").isFile());
		assertFalse(new File(root + "tempfolder/放假安排.zip").exists());

		// Tapping the listed file starts ACTION_VIEW with type text/plain on the unpacked file's
		// path.
		inside.performItemClick(inside.getAdapter().getView(0, null, inside), 0, 0);
		Intent open = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("text/plain", open.getType());
		assertTrue(open.getData().getPath().endsWith("acht11/放假安排/holiday.txt"));
	}
}
