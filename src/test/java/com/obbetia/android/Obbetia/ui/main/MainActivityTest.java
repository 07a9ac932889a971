/*
 * Checks the module grid and the update prompt on the main screen. Tiles the user has rights to
 * open the module host with their module type, and others give a no-permission toast. The first
 * back press only arms the exit, the second shows a dialog whose confirm finishes and kills the
 * process. For a user whose version record calls for an update, confirming the prompt downloads
 * the APK with progress and then starts its install.
 */
package com.obbetia.android.Obbetia.ui.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.TestSupport;
import com.obbetia.android.Obbetia.ui.ModuleMainActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The module grid: permitted tiles open the module host, others are refused, back twice asks to
 * leave; and the update prompt with the APK download.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void gridOpensPermittedModulesRefusesOthersAndBackTwiceExits() {
		TestSupport.server().reset();
		TestSupport.signIn("xiaoli", "123456"); // rights 1 and 9 only
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		MainAdapter tiles = (MainAdapter) grid.getAdapter();
		assertEquals(1, tiles.getId(0));
		assertEquals(5, tiles.getId(2)); // the first greyed tile follows the permitted ones

		// Tapping a permitted tile starts ModuleMainActivity with that tile's id as moduleType.
		grid.performItemClick(null, 0, 0);
		Intent module = shadowOf(a).getNextStartedActivity();
		assertEquals(ModuleMainActivity.class.getName(), module.getComponent().getClassName());
		assertEquals(1, module.getIntExtra("moduleType", 0));
		grid.performItemClick(null, 2, 0);
		assertEquals("没有权限", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg)).getText().toString());
		assertNull(shadowOf(a).getNextStartedActivity());

		// The first back press shows no dialog; only the second one brings up the exit dialog.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(ShadowDialog.getLatestDialog());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		exit.findViewById(R.id.confirm_btn).performClick();
		assertTrue(a.isFinishing());
		// Confirming exit both finishes the activity and kills the app's own process.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void updatePromptDownloadsTheApkWithProgress() throws Exception {
		// External storage is marked as mounted so that the download can be written there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestSupport.server().reset();
		TestSupport.signIn("upd", "123456"); // the server's version record says: update
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) prompt.findViewById(R.id.upapp_tip_tv)).getText().toString().contains("新版本2.0"));

		prompt.findViewById(R.id.upapp_ok_btn).performClick();
		// The progress bar is taken now because the download dialog is cleared once the download
		// ends.
		Object bar = a.mDowloadDialog.findViewById(R.id.download_progressbar);
		TestSupport.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(Environment.getExternalStorageDirectory(), "download/skywortha.apk");
		assertEquals(apk.getPath(), install.getData().getPath());
		// The downloaded file must match the stub server's APK byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/apk/allhere.apk")), Files.readAllBytes(apk.toPath()));
		TestSupport.idleUntil(() -> a.mDowloadDialog == null);
		// The bar's private mProgress is read by reflection and must have reached 100.
		assertEquals(100, (int) ReflectionHelpers.getField(bar, "mProgress"));
	}
}
