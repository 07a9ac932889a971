/*
 * Opens ModuleMainActivity with a moduleType extra, after resetting the stub server and signing in
 * as an account with rights 6 to 9. The tests then check the title, the content chosen for the
 * module, and the footer of module buttons. For module 70 the activity loads a portal login URL
 * carrying the saved user name and password. The tests fetch that URL from the stub server to see
 * that the sign-in is accepted.
 */
package com.obbetia.android.Obbetia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.TestSupport;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The module host: its footer of permitted modules, the 功能未开放 page, and module 70's portal.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleMainActivityTest {

	@Before
	public void setUp() {
		// reset() drops submissions stored by earlier tests, such as the password changed in the
		// ampersand test, so each test can sign in with 123456.
		TestSupport.server().reset();
		// Points the host setting at the stub server's port, from which the portal URL checked in
		// the module 70 tests is built.
		System.setProperty("obbetia.host", "127.0.0.1:" + TestSupport.server().port());
		TestSupport.signIn("wang", "123456"); // rights 6, 7, 8, 9
	}

	private static ModuleMainActivity open(int moduleType) {
		return Robolectric.buildActivity(ModuleMainActivity.class, new Intent().putExtra("moduleType", moduleType))
				.setup().get();
	}

	private static String title(ModuleMainActivity a) {
		return ((TextView) a.findViewById(R.id.title_tv)).getText().toString();
	}

	@Test
	public void footerListsPermittedModulesAndSwitchesUnknownIdShowsNotOpen() {
		// 99 is not a known module number, so the host shows the not-open page with TestFrament as
		// its content fragment.
		ModuleMainActivity a = open(99);
		assertEquals("功能未开放", title(a));
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.content) instanceof TestFrament);

		RadioGroup footer = (RadioGroup) a.findViewById(R.id.foot_nav_bar_rgroup);
		List<String> names = new ArrayList<String>();
		// Non-RadioButton children of the group are skipped when collecting the names.
		for (int i = 0; i < footer.getChildCount(); i++) {
			if (footer.getChildAt(i) instanceof RadioButton) {
				names.add(((RadioButton) footer.getChildAt(i)).getText().toString());
			}
		}
		assertEquals(Arrays.asList("报告审批", "业务报表", "文件通知", "我的资料", "六龙系统"), names);

		// check(7) selects the button whose view id is 7, which opens the report module. Its list
		// comes from the server, so the test waits for its text to appear.
		footer.check(7);
		assertEquals("报表", title(a));
		TestSupport.idleUntil(() -> TestSupport.texts(a).contains("销量进度表"));
		assertFalse(TestSupport.texts(a).contains("功能未开放"));
	}

	@Test
	public void module70OpensThePortalSignedInAsTheUser() throws Exception {
		ModuleMainActivity a = open(70);
		assertEquals("广告物料", title(a));
		WebView web = (WebView) a.findViewById(R.id.webview);
		String url = shadowOf(web).getLastLoadedUrl();
		// The query carries the account name and password that signIn saved, and the host part
		// comes from the obbetia.host setting.
		assertEquals("http://127.0.0.1:" + TestSupport.server().port() + "/zLogin.aspx?id=wang&pwd=123456", url);
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("欢迎，王经理（wang）"));
		}
		// The shadow WebView loads nothing itself, so the test calls onPageFinished to make the
		// activity hide its loading view.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertEquals(View.GONE, a.findViewById(R.id.loading_view_rt).getVisibility());
	}

	@Test
	public void module70SendsAPasswordWithAnAmpersandWhole() throws Exception {
		// Changes the account's password on the stub server to one containing an ampersand, then
		// signs in again so the saved password is the new one.
		TestSupport.post("appFindPassword.do", "czy01", "wang", "oldPwd", "123456", "newPwd", "12&34");
		TestSupport.signIn("wang", "12&34");
		String url = shadowOf((WebView) open(70).findViewById(R.id.webview)).getLastLoadedUrl();
		// The welcome text appears only if the portal accepts the full password 12&34, so the
		// ampersand must arrive as part of the value rather than as a parameter separator.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("欢迎，王经理（wang）"));
		}
	}
}
