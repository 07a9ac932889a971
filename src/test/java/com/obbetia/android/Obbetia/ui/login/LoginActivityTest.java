/*
 * Checks where each kind of login answer from the stub server leads. login builds the login
 * screen, types an account and password, and taps the button. next waits for and takes the
 * activity that the screen starts. The tests cover the grid with the user's modules, the
 * wrong-password message with no navigation, the phone screen for a user without a phone, and menu
 * parsing for a right that has no module.
 */
package com.obbetia.android.Obbetia.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.TestSupport;
import com.obbetia.android.Obbetia.entity.Menu;
import com.obbetia.android.Obbetia.ui.main.MainActivity;
import com.solnoro.utis.PreferencesUtils;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The login screen against the stub server: where each kind of answer leads.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() {
		// Resetting the signed-in user makes the later null check prove that a failed login set
		// nobody, not that an earlier test left nobody behind.
		TestSupport.server().reset();
		AppContext.getInstance().user = null;
	}

	/** Types the account and password and taps 登录; the login screen. */
	private static LoginActivity login(String name, String psw) throws InterruptedException {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.login_txt_name)).setText(name);
		((EditText) a.findViewById(R.id.login_txt_psw)).setText(psw);
		Thread.sleep(800); // a tap within 800 ms of the last one is ignored as a double click
		a.findViewById(R.id.login_btn).performClick();
		return a;
	}

	private static Intent next(Activity a) {
		// Waits until an activity has been started, then consumes that intent so a later call can
		// only see a newer one.
		TestSupport.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void rightPasswordOpensGridWithTheUsersModules() throws Exception {
		// A guideCont of 5 makes the sign-in skip the guide pages and go to the grid, as the
		// splash tests show.
		RuntimeEnvironment.getApplication().getSharedPreferences(PreferencesUtils.PREFERENCE_NAME, 0).edit()
				.putInt("guideCont", 5).commit();
		Intent main = next(login("admin", "123456"));
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

		MainActivity grid = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		// The grid loads its tiles asynchronously, so the wait ends once the last expected title
		// appears.
		TestSupport.idleUntil(() -> TestSupport.texts(grid).contains("六龙系统"));
		assertTrue(TestSupport.texts(grid).containsAll(Arrays.asList("零售销量", "分销开单", "报告审批", "业务报表",
				"文件通知", "我的资料", "客户返利", "特价申请", "六龙系统")));
	}

	@Test
	public void wrongPasswordShowsServerMessageAndEmptyFieldSignsNobodyIn() throws Exception {
		LoginActivity a = login("admin", "wrong");
		TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("用户名或密码错误",
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg)).getText().toString());
		assertNull(shadowOf(a).getNextStartedActivity());

		// An empty password must not sign anyone in; the sleep and the single looper drain give
		// any background answer time to land before the checks.
		LoginActivity b = login("admin", "");
		Thread.sleep(300);
		TestSupport.idleUntil(() -> true);
		assertNull(shadowOf(b).getNextStartedActivity());
		assertNull(AppContext.getInstance().user);
	}

	@Test
	public void userWithoutPhoneIsSentToThePhoneScreen() throws Exception {
		// xiaoli's account has no phone number, so the login goes to the phone screen rather than
		// to the grid.
		Intent phone = next(login("xiaoli", "123456"));
		assertEquals(UpdataUserPhoneActivity.class.getName(), phone.getComponent().getClassName());
	}

	/** A top-level right the app has no module for (10) gets no tile: a nameless one would open no module. */
	@Test
	public void unknownTopLevelRightGetsNoTile() throws Exception {
		// Takes a real login reply from the stub, appends a top-level menu entry with RIGHTSID 10
		// and PARENTID -1, and feeds the result to LoginBaen, which fills the app's menus that are
		// then read back.
		JSONObject reply = new JSONObject(TestSupport.post("userlogin.do", "czy01", "admin", "czy02", "123456"));
		reply.getJSONArray("menu").put(new JSONObject().put("RIGHTSID", 10).put("PARENTID", -1));
		new LoginBaen(RuntimeEnvironment.getApplication(), reply.toString());
		for (Menu tile : AppContext.getInstance().menus) {
			assertNotNull(tile.NAME);
		}
	}
}
