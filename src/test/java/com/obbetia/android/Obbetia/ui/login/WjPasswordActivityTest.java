/*
 * Runs the forgot-password flow through its four panels. The account and image captcha give the
 * phone number from the server. Checking the SMS code opens the new-password panel. Setting
 * matching passwords opens the last panel, whose login button signs in with the new password. The
 * SMS code is read back from the stub server, which records what it sent for each account.
 */
package com.obbetia.android.Obbetia.ui.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.TestSupport;
import com.obbetia.android.Obbetia.wight.Code;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Forgot password: image captcha, the phone number from the server, the SMS code, a new password,
 * and signing in with it.
 */
@RunWith(RobolectricTestRunner.class)
public class WjPasswordActivityTest {

	@Test
	public void resetsPasswordWithCaptchaAndSmsCodeThenSignsInWithIt() {
		TestSupport.server().reset();
		WjPasswordActivity a = Robolectric.buildActivity(WjPasswordActivity.class).setup().get();
		text(a, R.id.login_txt_name, "admin");
		// The captcha text is read from the Code singleton and typed in lower case, so the check
		// accepts a case-folded answer.
		text(a, R.id.mImageCode, Code.getInstance().getCode().toLowerCase());
		a.findViewById(R.id.ll_first_next).performClick();
		EditText phone = (EditText) a.findViewById(R.id.edit_user_phone);
		TestSupport.idleUntil(() -> phone.getText().length() > 0);
		assertEquals("13812345678", phone.getText().toString());

		text(a, R.id.edit_userphone_code, "0"); // no SMS asked for yet: no code matches
		a.findViewById(R.id.ll_second_next).performClick();
		assertEquals("请输入正确的验证码", lastTip());
		a.findViewById(R.id.send_code).performClick();
		// The wait ends once the stub has recorded a code sent for admin, and that code is then
		// typed in.
		TestSupport.idleUntil(() -> TestSupport.server().sentCode("admin") != null);
		text(a, R.id.edit_userphone_code, TestSupport.server().sentCode("admin"));
		a.findViewById(R.id.ll_second_next).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.wjpassowrd_thrid).getVisibility());

		a.findViewById(R.id.new_password).requestFocus();
		text(a, R.id.new_password, "abc123");
		a.findViewById(R.id.comfir_password).requestFocus();
		text(a, R.id.comfir_password, "abc123");
		a.findViewById(R.id.ll_third_next).performClick();
		TestSupport.idleUntil(() -> a.findViewById(R.id.wjpassowrd_fourth).getVisibility() == View.VISIBLE);

		a.findViewById(R.id.ll_login).performClick();
		TestSupport.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		// The reset leaves no guide count, so signing in with the new password lands on the guide
		// pages.
		assertEquals(GuidePageActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("admin", AppContext.getInstance().czy.CZY01);
	}

	private static void text(WjPasswordActivity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Reads the text of the latest toast from its tips_msg view, where the app's custom toast
	 * layout shows it.
	 */
	private static String lastTip() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg)).getText().toString();
	}
}
