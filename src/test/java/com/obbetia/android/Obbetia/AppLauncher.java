package com.obbetia.android.Obbetia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.obbetia.allhere.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program here: the stub server, then the app from its launcher activity in Robolectric,
 * which plays the Android host (it opens each activity the app starts). With -Dlaunch.user and
 * -Dlaunch.password it types them into the login screen and leaves the guide pages from their last
 * page, as a user would. Prints every screen reached: activity and visible texts. Not a test: run it
 * by name (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		TestSupport.server();
		Intent next = new Intent(Intent.ACTION_MAIN);
		next.setClassName("com.obbetia.allhere", "com.obbetia.android.Obbetia.ui.login.StartActivity");
		Activity screen = null;
		while (next != null) {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class);
			screen = Robolectric.buildActivity(type, next).setup().get();
			next = waitForNext(screen);
			System.out.println("== " + screen.getClass().getSimpleName() + ": " + TestSupport.texts(screen));
			if (next == null) {
				next = actAsUser(screen);
			}
		}
	}

	/** The user's part: the login form and the guide's last page. */
	private static Intent actAsUser(Activity screen) {
		String user = System.getProperty("launch.user");
		if (user != null && screen.findViewById(R.id.login_btn) != null) {
			((EditText) screen.findViewById(R.id.login_txt_name)).setText(user);
			((EditText) screen.findViewById(R.id.login_txt_psw)).setText(System.getProperty("launch.password", ""));
			screen.findViewById(R.id.login_btn).performClick();
			return waitForNext(screen);
		}
		ViewPager guide = (ViewPager) screen.findViewById(R.id.guidePages);
		if (guide != null) {
			guide.setCurrentItem(guide.getAdapter().getCount() - 1);
			shadowOf(Looper.getMainLooper()).idle();
			guide.getChildAt(guide.getChildCount() - 1).performClick();
			return waitForNext(screen);
		}
		return null;
	}

	/** Idles the main looper (5 s at most) until the screen starts another activity. */
	private static Intent waitForNext(Activity screen) {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return null;
			}
		}
		return null;
	}
}
