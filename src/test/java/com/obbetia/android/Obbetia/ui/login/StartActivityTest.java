/*
 * Checks the splash screen, which signs in with the account saved in preferences. With an accepted
 * account it opens the guide pages, or the grid once guideCont has reached 5; with no account or a
 * refused password it opens the login screen. launch saves the account, builds StartActivity, and
 * returns the single activity it started. setUp points the app's host at the stub server through a
 * system property.
 */
package com.obbetia.android.Obbetia.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.TestSupport;
import com.obbetia.android.Obbetia.ui.main.MainActivity;
import com.solnoro.utis.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The splash: probe, auto sign-in with the saved account, and where it leads (guide pages, grid or
 * login screen).
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.server().reset();
		// The splash reads obbetia.host for its server address; the later SERVER_URL assertion
		// checks it took the stub's base URL.
		System.setProperty("obbetia.host", "127.0.0.1:" + TestSupport.server().port());
	}

	/** Launches StartActivity with the saved account (none when name is null); the screen it opens. */
	private Intent launch(String name, String psw) {
		// A null name leaves preferences untouched, so the splash finds no saved account.
		if (name != null) {
			PreferencesUtils.putString(app, "skyUserName", name);
			PreferencesUtils.putString(app, "skyUserPsw", psw);
		}
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		TestSupport.idleUntil(() -> shadowOf(start).peekNextStartedActivity() != null);
		Intent next = shadowOf(start).getNextStartedActivity();
		// After the first start, waiting 500 ms and draining again must produce no second start,
		// which would mean the splash signed in twice.
		sleep(500);
		TestSupport.idleUntil(() -> true);
		assertEquals("signed in once", null, shadowOf(start).getNextStartedActivity());
		return next;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void savedAccountSignsInToGuidePagesUntilCountedFiveThenGrid() {
		Intent guide = launch("admin", "123456");
		assertEquals(GuidePageActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals(TestSupport.server().baseUrl(), com.obbetia.android.Obbetia.constants.URLs.SERVER_URL);
		assertEquals("张总", AppContext.getInstance().user.RYXX02);

		GuidePageActivity g = Robolectric.buildActivity(GuidePageActivity.class, guide).setup().get();
		// Opening the guide pages after the splash leaves guideCont at 2; each further build adds
		// one, so three more builds bring it to 5.
		assertEquals(2, PreferencesUtils.getInt(app, "guideCont", 1));
		ViewPager pager = (ViewPager) g.findViewById(R.id.guidePages);
		assertEquals(6, pager.getAdapter().getCount());
		// On the last of six pages, clicking every child shows that exactly one click is handled,
		// and it leaves for the grid and finishes the guide screen.
		pager.setCurrentItem(5);
		TestSupport.idleUntil(() -> true);
		int left = 0;
		for (int i = 0; i < pager.getChildCount(); i++) {
			left += pager.getChildAt(i).performClick() ? 1 : 0;
		}
		assertEquals("only the last page leaves", 1, left);
		assertEquals(MainActivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
		assertTrue(g.isFinishing());

		for (int i = 3; i <= 5; i++) {
			Robolectric.buildActivity(GuidePageActivity.class, guide).setup();
		}
		assertEquals(5, PreferencesUtils.getInt(app, "guideCont", 1));
		// With guideCont at 5 the same saved account now skips the guide pages and goes straight
		// to the grid.
		assertEquals(MainActivity.class.getName(), launch("admin", "123456").getComponent().getClassName());
	}

	@Test
	public void noSavedAccountOrRefusedPasswordOpensLogin() {
		assertEquals(LoginActivity.class.getName(), launch(null, null).getComponent().getClassName());

		assertEquals(LoginActivity.class.getName(), launch("admin", "wrong").getComponent().getClassName());
		assertEquals("用户名或密码错误",
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg)).getText().toString());
	}
}
