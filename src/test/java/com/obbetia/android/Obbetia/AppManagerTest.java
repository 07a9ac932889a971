/*
 * Checks how the app keeps track of its open screens, using real activities. One test closes a
 * single screen from its title bar, and closing every screen of one class when sending the user to
 * login. The other covers the exit dialog that finishes every screen and ends the process. Each
 * test signs in against the stub server before it opens any screen.
 */
package com.obbetia.android.Obbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.TextView;

import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.ui.login.LoginActivity;
import com.obbetia.android.Obbetia.ui.login.ModfiyPasswordFragment;
import com.obbetia.android.Obbetia.ui.main.MainActivity;
import com.obbetia.android.Obbetia.wight.ExitDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

	/** The title bar's back button closes only its own screen; showLoginAc closes every screen of the caller's class. */
	@Test
	public void closesScreensByInstanceAndByClass() {
		TestSupport.signIn("admin", "123456");
		// Three instances of one activity class, so closing by instance can be told apart from
		// closing by class.
		ModfiyPasswordFragment first = Robolectric.buildActivity(ModfiyPasswordFragment.class).setup().get();
		ModfiyPasswordFragment second = Robolectric.buildActivity(ModfiyPasswordFragment.class).setup().get();
		ModfiyPasswordFragment third = Robolectric.buildActivity(ModfiyPasswordFragment.class).setup().get();

		first.findViewById(R.id.left_imgbtn).performClick();
		assertTrue(first.isFinishing());
		assertFalse(second.isFinishing());

		// Called from third, this finishes second and third and starts the login screen from
		// third, which the shadow records as third's next started activity.
		UIHelper.showLoginAc(third);
		assertTrue(second.isFinishing());
		assertTrue(third.isFinishing());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(third).getNextStartedActivity().getComponent().getClassName());
	}

	/** Back twice on the module grid asks (default texts) and confirming closes every screen and the process. */
	@Test
	public void exitDialogConfirmLeavesTheApp() {
		TestSupport.signIn("admin", "123456");
		// A second screen, so the test can see that confirming the dialog also finishes screens
		// other than the one that showed it.
		ModfiyPasswordFragment other = Robolectric.buildActivity(ModfiyPasswordFragment.class).setup().get();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		// The first back press is not consumed. The second one, right after, is consumed and opens
		// the exit dialog.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ExitDialog && dialog.isShowing());
		assertEquals("确定要退出吗？",
				((TextView) dialog.findViewById(R.id.quit_dialog_content_tvss)).getText().toString());

		// Confirming finishes both activities and kills the current process, which ShadowProcess
		// records instead of ending the JVM.
		dialog.findViewById(R.id.confirm_btn).performClick();
		assertTrue(main.isFinishing());
		assertTrue(other.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
