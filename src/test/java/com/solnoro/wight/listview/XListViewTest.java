/*
 * Checks how XListView inside PulltorefreshListView counts its rows. The adapter count includes
 * the list's header and footer around the items, and those positions hold no item and are
 * disabled. start and success flip the view's ViewSwitcher according to that count measured
 * against the view's empty threshold. The first test swaps adapters with load-more on and then
 * off. The second adds an extra header and raises the threshold.
 */
package com.solnoro.wight.listview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ViewSwitcher;

import com.obbetia.allhere.R;
import com.solnoro.wight.PulltorefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Callers count one header (item positions are position - 1) and one footer (a list of
 * PulltorefreshListView with at most 2 entries is empty).
 */
@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

	/**
	 * The items are copied into a new ArrayList because Arrays.asList alone is fixed-size, and
	 * ArrayAdapter's add or remove would throw on it.
	 */
	private static ListAdapter adapter(Activity a, String... items) {
		return new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1,
				new ArrayList<String>(Arrays.asList(items)));
	}

	@Test
	public void keepsOneHeaderAndOneFooterWhateverIsEnabled() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		PulltorefreshListView view = new PulltorefreshListView(a);
		a.setContentView(view);
		ViewSwitcher switcher = (ViewSwitcher) view.findViewById(R.id.pulltorefresh_list_view_vswit);
		XListView list = view.getListView();

		// as the list screens do: load-more switched before the adapter, adapters swapped
		list.setPullLoadEnable(true);
		list.setPullRefreshEnable(false);
		list.setAdapter(adapter(a));
		// Setting a second adapter must not add another header or footer: zero items still count
		// as 2.
		list.setAdapter(adapter(a));
		assertEquals(2, list.getAdapter().getCount());
		// A count of 2 is at the default threshold, so start shows the second child with its
		// progress bar.
		view.start();
		assertEquals(1, switcher.getDisplayedChild());
		assertEquals(View.VISIBLE, view.findViewById(R.id.loading_view_progressBar).getVisibility());

		list.setPullLoadEnable(false);
		list.setAdapter(adapter(a, "a", "b", "c"));
		view.success();
		// Idles the main looper for a second so whatever success posted has run before the
		// switcher is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(0, switcher.getDisplayedChild());
		// The 3 items plus header and footer give 5, with the items at positions 1 to 3.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("a", list.getItemAtPosition(1));
		assertEquals("c", list.getItemAtPosition(3));
		// header and footer are no items to click
		assertNull(list.getItemAtPosition(0));
		assertFalse(list.getAdapter().isEnabled(0));
		assertFalse(list.getAdapter().isEnabled(4));
	}

	@Test
	public void extraHeaderAddsToTheCount() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		PulltorefreshListView view = new PulltorefreshListView(a);
		XListView list = view.getListView();
		// the documents list adds its own header and sets its empty threshold to 3
		view.setCont(3);
		list.addHeaderView(new View(a));
		list.setAdapter(adapter(a, "x"));
		// One item plus two headers plus the footer gives 4, so the item sits at position 2.
		assertEquals(4, list.getAdapter().getCount());
		view.start();
		// A count of 4 exceeds the threshold of 3, so start shows the first child.
		assertEquals(0, ((ViewSwitcher) view.findViewById(R.id.pulltorefresh_list_view_vswit))
				.getDisplayedChild());
		assertEquals("x", list.getItemAtPosition(2));
	}
}
