/*
 * Checks the phone screen shown to a user without a phone number. The number is checked locally
 * and a bad one is rejected with a message. A good one is sent to the server, stored on the
 * signed-in user, and the grid opens. Signing in again shows that the server kept the number.
 */
package com.obbetia.android.Obbetia.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.TestSupport;
import com.obbetia.android.Obbetia.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Phone number maintenance for a user without one: the number is checked, sent and kept.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdataUserPhoneActivityTest {

	@Test
	public void checksSendsAndKeepsTheNumber() throws Exception {
		TestSupport.server().reset();
		TestSupport.signIn("xiaoli", "123456");
		UpdataUserPhoneActivity a = Robolectric.buildActivity(UpdataUserPhoneActivity.class).setup().get();
		EditText phone = (EditText) a.findViewById(R.id.user_phone);
		TextView msg = (TextView) a.findViewById(R.id.msg);

		// Tapping with the field still empty leaves the message hidden.
		a.findViewById(R.id.ll_modify).performClick();
		assertEquals(View.INVISIBLE, msg.getVisibility());
		phone.requestFocus();
		// A ten-digit number fails the format check and shows the message, and nothing is started.
		phone.setText("1541234567");
		a.findViewById(R.id.ll_modify).performClick();
		assertEquals("手机号码格式不正确", msg.getText().toString());
		// The sleep and drain give any stray request time to finish before asserting that no
		// screen opened.
		Thread.sleep(300);
		TestSupport.idleUntil(() -> true);
		assertNull(shadowOf(a).getNextStartedActivity());

		phone.requestFocus();
		phone.setText("13698765432");
		a.findViewById(R.id.ll_modify).performClick();
		TestSupport.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("13698765432", AppContext.getInstance().user.PHONE);
		// Signing in again reloads the user from the server, so the number held here shows that
		// the server stored it and not only the in-memory user.
		TestSupport.signIn("xiaoli", "123456");
		assertEquals("13698765432", AppContext.getInstance().user.PHONE);
	}

	/** A 17x number is a valid number and is taken. */
	@Test
	public void takesA17xNumber() {
		TestSupport.server().reset();
		TestSupport.signIn("xiaoli", "123456");
		UpdataUserPhoneActivity a = Robolectric.buildActivity(UpdataUserPhoneActivity.class).setup().get();
		EditText phone = (EditText) a.findViewById(R.id.user_phone);
		phone.requestFocus();
		// An eleven-digit number beginning 177 passes the check and is saved like any other.
		phone.setText("17712345678");
		a.findViewById(R.id.ll_modify).performClick();
		TestSupport.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals("17712345678", AppContext.getInstance().user.PHONE);
	}
}
