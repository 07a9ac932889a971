/*
 * Exercises the user-profile module (moduleType 9 of ModuleMainActivity) under Robolectric, signed
 * in as the admin account. Each test opens the module, drives its views by clicks and typed text,
 * and checks the result through shown texts, toasts, started intents and the user fields held by
 * AppContext. Screens launched from the module are caught as the next started intent and built
 * from that intent, and camera results are fed back with receiveResult. Several tests sign in
 * again to see that a change reached the test server, so every test ends by settling pending work
 * and resetting that server.
 */
package com.obbetia.android.Obbetia.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.TestSupport;
import com.obbetia.android.Obbetia.ui.ModuleMainActivity;
import com.obbetia.android.Obbetia.ui.login.GuidePageActivity;
import com.obbetia.android.Obbetia.ui.login.LoginActivity;
import com.obbetia.android.Obbetia.ui.login.ModfiyPasswordFragment;
import com.obbetia.android.Obbetia.ui.login.UpdataUserPhoneActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 我的资料 (module 9) as admin (张总, R1001). */
@RunWith(RobolectricTestRunner.class)
public class UserFramentTest {

	/**
	 * Runs after every test so the next one starts against a freshly reset server;
	 * TestSupport.settle is called before the reset.
	 */
	@After
	public void resetServer() {
		TestSupport.settle();
		TestSupport.server().reset();
	}

	/**
	 * Signs in before building the screen because the module shows the signed-in user, then idles
	 * the main looper so work posted during setup has run before the caller reads any view.
	 */
	private static Activity openModule() {
		TestSupport.signIn("admin", "123456");
		Activity ac = Robolectric.buildActivity(ModuleMainActivity.class,
				new Intent().putExtra("moduleType", 9)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return ac;
	}

	/**
	 * Builds the target screen from the very intent that was started, so its extras reach it; a
	 * different target fails the assertion, and no started intent at all fails with a
	 * NullPointerException on next.
	 */
	private static <T extends Activity> T started(Activity from, Class<T> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Types into a field the way a user leaves it: the screens check a field when it loses focus. */
	private static void enter(Activity ac, int id, String text) {
		EditText field = (EditText) ac.findViewById(id);
		// Taking focus here removes it from the field entered before, which is what runs that
		// field's check.
		field.requestFocus();
		field.setText(text);
	}

	/**
	 * Drawables are compared by constant state, since two loads of the same resource are distinct
	 * objects that share one constant state.
	 */
	private static boolean tipIcon(int drawable) {
		Toast tip = ShadowToast.getLatestToast();
		ImageView icon = (ImageView) tip.getView().findViewById(R.id.tips_icon);
		return icon.getDrawable().getConstantState()
				.equals(RuntimeEnvironment.getApplication().getDrawable(drawable).getConstantState());
	}

	/** Job 1: the signed-in user's data, the server picture and the app version. */
	@Test
	public void profileShowsTheSignedInUser() {
		Activity ac = openModule();
		List<String> texts = TestSupport.texts(ac);
		assertTrue(texts.contains("我的资料"));
		assertTrue(texts.containsAll(List.of("张总", "营销总部", "总经理", "13812345678", "1.0")));
		ImageView icon = (ImageView) ac.findViewById(R.id.user_head_icon);
		// The server picture arrives after the view is shown, so the test waits for the head icon
		// to get a drawable instead of checking at once.
		TestSupport.idleUntil(() -> icon.getDrawable() != null);
	}

	/** Job 2: a camera picture goes through onActivityResult to uploadUserImage.do and is the picture at the next sign-in. */
	@Test
	public void newPictureIsUploadedAndKept() {
		Activity ac = openModule();
		ac.findViewById(R.id.user_head_icon).performClick();
		// Clicking the head icon opens a popup menu, and its menu_popw_pz_btn button starts the
		// camera for a result.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.menu_popw_pz_btn).performClick();
		Intent camera = shadowOf(ac).getNextStartedActivityForResult().intent;
		// An 8x8 bitmap in the "data" extra has the shape of a camera thumbnail result.
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		shadowOf(ac).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// The upload gives the picture a new name with the "head/R1001_" prefix; the old name,
		// "head/R1001.png", does not match it, so this wait ends only after the upload.
		TestSupport.idleUntil(() -> AppContext.getInstance().user.PICTURE.startsWith("head/R1001_"));
		assertEquals("保存成功！", TestSupport.tip());

		String picture = AppContext.getInstance().user.PICTURE;
		// Signing in again reloads the user from the server, so an equal PICTURE shows the new
		// name was stored there.
		TestSupport.signIn("admin", "123456");
		assertEquals(picture, AppContext.getInstance().user.PICTURE);
	}

	/** A refused upload keeps the old picture and says 保存失败 with the error icon. */
	@Test
	public void refusedPictureShowsTheErrorTip() {
		Activity ac = openModule();
		AppContext.getInstance().czy.RYXX01 = "R9999"; // no such person on the server
		ac.findViewById(R.id.user_head_icon).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.menu_popw_pz_btn).performClick();
		shadowOf(ac).receiveResult(shadowOf(ac).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		// The refusal arrives asynchronously, so the wait checks first that a toast exists at all
		// and then that it carries the failure text.
		TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null && TestSupport.tip().equals("保存失败！"));
		assertTrue(tipIcon(R.drawable.tips_error));
		// The picture name loaded at sign-in is left untouched.
		assertEquals("head/R1001.png", AppContext.getInstance().user.PICTURE);
	}

	/**
	 * Job 3: the password screen checks old, new and confirm, also a new password changed after it
	 * was confirmed; the next sign-in takes the new password.
	 */
	@Test
	public void passwordChangeTakesEffectAtTheNextSignIn() {
		Activity ac = openModule();
		ac.findViewById(R.id.modfiy_password).performClick();
		ModfiyPasswordFragment pwd = started(ac, ModfiyPasswordFragment.class);

		// The first round gets all three fields wrong at once: the old password is not admin's
		// 123456, and the confirmation differs from the new one in its last digit. A single click
		// must then show a message under each field.
		enter(pwd, R.id.old_password, "654321");
		enter(pwd, R.id.new_password, "12345678");
		enter(pwd, R.id.comfir_password, "12345679");
		pwd.findViewById(R.id.ll_modify).performClick();
		assertEquals("原密码不正确", ((TextView) pwd.findViewById(R.id.msg1)).getText().toString());
		assertEquals("密码由6-12位字母、数字、字符组合", ((TextView) pwd.findViewById(R.id.msg2)).getText().toString());
		assertEquals("确认密码输入不一致", ((TextView) pwd.findViewById(R.id.msg3)).getText().toString());

		enter(pwd, R.id.old_password, "123456");
		enter(pwd, R.id.new_password, "abc12345");
		enter(pwd, R.id.comfir_password, "abc12345");
		// Confirmation and new password first agree, and then the new one changes. The click must
		// still flag the mismatch, so the check is repeated on submit, not only when the
		// confirmation field loses focus.
		enter(pwd, R.id.new_password, "abc12399");
		pwd.findViewById(R.id.ll_modify).performClick();
		assertEquals(View.VISIBLE, pwd.findViewById(R.id.msg3).getVisibility());

		enter(pwd, R.id.new_password, "abc12345");
		pwd.findViewById(R.id.ll_modify).performClick();
		TestSupport.idleUntil(pwd::isFinishing);
		assertEquals("您的密码已修改成功", TestSupport.tip());
		// Type 0 is the refused sign-in and 1 the accepted one, so the old password stops working
		// and the new one works.
		assertEquals(0, TestSupport.signIn("admin", "123456").type);
		assertEquals(1, TestSupport.signIn("admin", "abc12345").type);
	}

	/** Job 4: the phone screen gets the current number; the new one is sent and comes back at sign-in. */
	@Test
	public void phoneChangeIsSentAndKept() {
		Activity ac = openModule();
		ac.findViewById(R.id.update_number).performClick();
		UpdataUserPhoneActivity phone = started(ac, UpdataUserPhoneActivity.class);
		// The phone field opens filled with the signed-in user's number.
		assertEquals("13812345678", ((TextView) phone.findViewById(R.id.user_phone)).getText().toString());

		enter(phone, R.id.user_phone, "13912340000");
		phone.findViewById(R.id.ll_modify).performClick();
		TestSupport.idleUntil(() -> "13912340000".equals(AppContext.getInstance().user.PHONE));
		// Clearing the local number first means the value after sign-in can only have come back
		// from the server.
		AppContext.getInstance().user.PHONE = null;
		TestSupport.signIn("admin", "123456");
		assertEquals("13912340000", AppContext.getInstance().user.PHONE);
	}

	/** Job 5: clear cache removes the download folder, About opens the guide, Sign out returns to login. */
	@Test
	public void clearCacheAboutAndSignOut() throws Exception {
		// The cache folder lives on external storage, so storage is marked mounted and a file is
		// written two levels down before the module opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File kept = new File(Environment.getExternalStorageDirectory(), "skyallherefj/acht11/a.zip");
		kept.getParentFile().mkdirs();
		Files.write(kept.toPath(), new byte[] { 1 });
		Activity ac = openModule();
		ac.findViewById(R.id.user_info_clean_tv).performClick();
		// The grandparent folder, skyallherefj, must be gone, so clearing removes the whole folder
		// tree and not just the file.
		assertFalse(kept.getParentFile().getParentFile().exists());
		assertEquals("缓存已清除完成", TestSupport.tip());

		ac.findViewById(R.id.user_info_about_tv).performClick();
		Intent guide = shadowOf(ac).getNextStartedActivity();
		assertEquals(GuidePageActivity.class.getName(), guide.getComponent().getClassName());
		// The default passed here is true, so the assertion also fails when the type extra is
		// missing.
		assertFalse(guide.getBooleanExtra("type", true));

		// A fresh module instance is used so the intents and finishing state read below belong
		// only to the sign-out.
		Activity again = openModule();
		again.findViewById(R.id.backLogin).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("确定注销本账户，返回登录吗？",
				((TextView) dialog.findViewById(R.id.quit_dialog_content_tvss)).getText().toString());
		// Confirming the dialog must both start LoginActivity and finish the module.
		dialog.findViewById(R.id.confirm_btn).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}
}
