/*
 * Shows a grid of modules gated by each item's permissions flag, offers an app update when the
 * shared version info has type 1, and confirms exit on a quick second back press. The update path
 * runs from showUpAppTip through showdowloadDialog, which builds the progress dialog, into
 * updateApp, whose worker thread saves the package to external storage and posts progress, done or
 * error codes to handler on the main thread. handler, the download dialog and its progress bar are
 * the state shared between those threads.
 */
package com.obbetia.android.Obbetia.ui.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.solnoro.utis.FileUtils;
import com.solnoro.utis.LogUtil;
import com.solnoro.utis.PreferencesUtils;
import com.solnoro.wight.NumberProgressBar;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.AppManager;
import com.obbetia.android.Obbetia.UIHelper;
import com.obbetia.android.Obbetia.base.BaseActivity;
import com.obbetia.android.Obbetia.constants.URLs;
import com.obbetia.android.Obbetia.entity.Menu;
import com.obbetia.android.Obbetia.wight.ExitDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity {

	private GridView mGridView;
	private MainAdapter mAdapter;

	public Dialog mDowloadDialog;
	/**
	 * Written only in showdowloadDialog; handler's progress case reads it, so the dialog must be
	 * built before any download starts.
	 */
	private NumberProgressBar mNumberProgressBar;

	/**
	 * After the grid is set up and the update check runs, stores the signed-in user's PHONE under
	 * "skyUserPhone" in preferences; nothing is stored when there is no user.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		initGridView();

		isUpdateApp();

		if (mAppContext.user != null) {
			PreferencesUtils.putString(this, "skyUserPhone", mAppContext.user.PHONE);
			LogUtil.d("zd", mAppContext.user.PHONE);
		}

	}

	/**
	 * A tap opens the module for the adapter's id at that position when the Menu item's
	 * permissions flag is true; otherwise it shows an error tip and opens nothing.
	 */
	@SuppressWarnings("deprecation")
	private void initGridView() {
		mGridView = (GridView) findViewById(R.id.gridview);
		mAdapter = new MainAdapter(MainActivity.this);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Menu mMenu = (Menu) mAdapter.getItem(position);
				if (mMenu.permissions) {
					int rightsid = mAdapter.getId(position);
					System.out.println("rightsid:" + rightsid);
					UIHelper.showModuleMainAc(MainActivity.this, rightsid);
				} else {
					mAdapter.getId(position);
					UIHelper.showTips(MainActivity.this, R.drawable.tips_error, "没有权限");
				}
			}
		});
	}

	/**
	 * Back needs two presses no more than 2000 ms apart: the first only records its time and
	 * returns false, the second shows ExitDialog and returns true. Because secondTime starts at 0,
	 * the very first press is always a first press. Example: presses at 10000 and 11500 ms differ
	 * by 1500, so the dialog appears. Other keys go to the base class.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isback = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long firstTime = System.currentTimeMillis();
			long _spaceTime = firstTime - secondTime;
			secondTime = firstTime;
			if (_spaceTime > 2000) {
				isback = false;
			} else {
				final ExitDialog dialog = new ExitDialog(this, R.style.exit_dialog_style);
				dialog.setQuitDialogListener(new ExitDialog.QuitDialogListener() {

					@Override
					public void onConfirmClick() {
						AppManager.getAppManager().AppExit(getApplicationContext());
					}

					@Override
					public void onCancelClick() {
						dialog.dismiss();
					}
				});
				dialog.show();
				isback = true;
			}

		} else {
			isback = super.onKeyDown(keyCode, event);
		}
		return isback;
	}

	/**
	 * Time in ms of the previous back press, updated on every press; 0 until the first one.
	 */
	private long secondTime = 0;

	/**
	 * 是否需要升级
	 */
	private void isUpdateApp() {
		// Only non-null version info with type 1 shows the update prompt; any other type, or no
		// info, skips it.
		if (mAppContext.versionoInfo != null)
			if (mAppContext.versionoInfo.type == 1) {
				showUpAppTip();
			}
	}

	/**
	 * Runs on a new thread so network and file work stay off the main thread, and rechecks type 1.
	 * With storage mounted the package is saved as skywortha.apk under the external download
	 * folder and passed to update; otherwise the URL is opened with an ACTION_VIEW intent. UI
	 * changes go only through handler messages 2, 3 and 4.
	 */
	public void updateApp() {
		new Thread() {
			public void run() {
				if (mAppContext.versionoInfo.type == 1) {
					String apkUrl = URLs.SERVER_URL + mAppContext.versionoInfo.url;
					String sdpath = Environment.getExternalStorageDirectory() + "/download";
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						InputStream is = null;
						FileOutputStream fos = null;
						try {
							HttpClient client = new DefaultHttpClient();
							HttpGet get = new HttpGet(apkUrl);
							HttpResponse response = client.execute(get);
							HttpEntity entity = response.getEntity();
							long length = entity.getContentLength();
							is = entity.getContent();
							File myTempFile = null;
							File file = new File(sdpath);
							if (!file.exists()) {
								file.mkdir();
							}
							if (is != null) {
								myTempFile = new File(sdpath, "skywortha.apk");
								fos = new FileOutputStream(myTempFile);
								byte[] buf = new byte[1024];
								int ch = -1;
								int count = 0;
								while ((ch = is.read(buf)) != -1) {
									fos.write(buf, 0, ch);
									count += ch;
									// Percentage done, computed in long arithmetic so count*100
									// cannot overflow int on large files; e.g. 512000 of 1024000
									// bytes gives 50. When the server sends no length (0 or -1)
									// progress stays 0.
									int k = length > 0 ? (int) (count * 100L / length) : 0;
									Message message = new Message();
									message.what = 2;
									message.obj = k;
									handler.sendMessage(message);

								}
							}
							fos.flush();
							if (fos != null) {
								fos.close();
							}
							// The installer is started and the app exited before the done message
							// is sent.
							update(myTempFile);
							Message message = new Message();
							message.what = 3;
							handler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
							Message message = new Message();
							message.what = 4;
							handler.sendMessage(message);
						} finally {
							FileUtils.close(is);
							FileUtils.close(fos);
						}
					} else {
						Uri uri = Uri.parse(apkUrl);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					}
				}
			}
		}.start();
	}

	private void showUpAppTip() {
		AppContext appContext = AppContext.getInstance();
		String msg = appContext.versionoInfo.desc;
		final UpAppTipDialog dialog = new UpAppTipDialog(MainActivity.this, msg, "");
		dialog.setUpAppTipDialogCallback(new UpAppTipDialog.UpAppTipDialogCallback() {
			public void onReset() {
				dialog.dismiss();
			}

			public void onOkbtn() {
				showdowloadDialog(MainActivity.this);
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Created with the activity on the main thread, so the worker's messages run there: 2 sets the
	 * bar to the percentage in obj, 3 closes the download dialog, 4 closes it and shows a download
	 * error tip. Clearing the field means a later message finds no dialog to close.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				int k = (Integer) msg.obj;
				mNumberProgressBar.setProgress(k);
				break;
			case 3:
				if (mDowloadDialog != null && mDowloadDialog.isShowing()) {
					mDowloadDialog.dismiss();
					mDowloadDialog = null;
				}
				break;
			case 4:
				if (mDowloadDialog != null && mDowloadDialog.isShowing()) {
					mDowloadDialog.dismiss();
					mDowloadDialog = null;
				}
				UIHelper.showTipDialog("下载更新文件出错！", mContext);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Opens the saved file with the package-archive MIME type so the system installer takes over,
	 * then exits the whole app through AppManager.
	 */
	void update(File f) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
		startActivity(intent);
		AppManager.getAppManager().AppExit(getApplicationContext());
	}

	/**
	 * Returns at once on a null context. Sizes the dialog to 85% of screen width, e.g. 918 px on a
	 * 1080 px display, shows it and only then calls updateApp, so mNumberProgressBar exists before
	 * the first progress message.
	 */
	public void showdowloadDialog(Context context) {
		if (context == null)
			return;

		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View login_doag = mInflater.inflate(R.layout.dowlad_dialog_view, null);
		mNumberProgressBar = (NumberProgressBar) login_doag.findViewById(R.id.download_progressbar);
		mNumberProgressBar.setMax(100);
		mDowloadDialog = new Dialog(context, R.style.load_dialog);
		mDowloadDialog.setCanceledOnTouchOutside(false);
		mDowloadDialog.setContentView(login_doag);

		Window dialogWindow = mDowloadDialog.getWindow();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用

		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		lp.width = (int) (d.getWidth() * 0.85); // 宽度设置为屏幕的0.85
		dialogWindow.setAttributes(lp);
		mDowloadDialog.show();
		updateApp();
	}
}
