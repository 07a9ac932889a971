/*
 * Shows the signed-in user's profile screen and handles the actions offered on it. The first
 * onStart looks up the views, sets up the action bar, attaches click listeners and fills the text
 * from the shared AppContext user. Profile values are read from AppContext.getInstance().user and
 * written back to it, so a new image path or phone number is stored there once the server accepts
 * it. setUserIcon shows a new picture, encodes it into data and uploads it. The phone dialog
 * checks input with isMobileNO before updateNumber sends it.
 */
package com.obbetia.android.Obbetia.ui.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnoro.utis.AppVersionUtil;
import com.solnoro.utis.FileUtils;
import com.solnoro.utis.LogUtil;
import com.solnoro.utis.PictureUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.ImageManager;
import com.obbetia.android.Obbetia.UIHelper;
import com.obbetia.android.Obbetia.api.CustomResponseHandler;
import com.obbetia.android.Obbetia.api.HttpClient;
import com.obbetia.android.Obbetia.base.ResponseBean;
import com.obbetia.android.Obbetia.entity.User;
import com.obbetia.android.Obbetia.ui.login.UpdataUserPhoneActivity;
import com.obbetia.android.Obbetia.wight.CustomActionBar;
import com.obbetia.android.Obbetia.wight.EditDialog;
import com.obbetia.android.Obbetia.wight.ExitDialog;
import com.obbetia.android.Obbetia.wight.PopMenu;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

public class UserFrament extends Fragment {

	/**
	 * Filled by findViewByIds, which searches the whole activity hierarchy for most of these, so
	 * they are null until the first onStart.
	 */
	private TextView verName, usrName, deptName, companyName, modfiy_password,
			jobName, telePhoneNo, user_info_clean_tv, user_info_about_tv,
			updateNumber;

	/**
	 * Also serves as the marker that the views are set up: onStart does its setup only while this
	 * is still null.
	 */
	private ImageView userHeadIcon;
	private Button backBtn;
	protected static final String TAG = "UserFrament";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With a null root, the layout is inflated without being attached and its root layout
		// attributes are not resolved against the container.
		return inflater.inflate(R.layout.user_info_layout, null);
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs every time the fragment becomes visible, and this check limits the setup to
		// the first start. findViewByIds must run first because the three calls after it use the
		// fields it assigns.
		if (userHeadIcon == null) {
			findViewByIds();
			initActionBar();
			setListeners();
			fillData();
		}
	}

	private void initActionBar() {
		CustomActionBar actionBar = ((CustomActionBar) getActivity()
				.findViewById(R.id.action_bar));
		actionBar.setTitleName("我的资料");
		actionBar.setInitListener(true);
		actionBar.setRightBtnVisibility(View.GONE);
	}

	/**
	 * The change link always opens UpdataUserPhoneActivity and passes the current phone under the
	 * "phone" extra, rather than using UpdateNumberListener.
	 */
	private void fillData() {
		usrName.setText(AppContext.getInstance().user.RYXX02);
		deptName.setText(AppContext.getInstance().user.BM02);
		jobName.setText(AppContext.getInstance().user.JOBNAME);
		companyName.setText(AppContext.getInstance().user.COMPANYNAME);
		LogUtil.d("zd", "phone：" + AppContext.getInstance().user.PHONE);
		telePhoneNo.setText(AppContext.getInstance().user.PHONE);
		updateNumber.setText("修改");
		updateNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 打开修改手机号码页面
				Intent intent = new Intent(getActivity(),
						UpdataUserPhoneActivity.class);
				intent.putExtra("phone", AppContext.getInstance().user.PHONE);
				getActivity().startActivity(intent);
			}
		});
	}

	private void setListeners() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			/**
			 * 回到登录页面
			 */
			@Override
			public void onClick(View v) {
				// Asks for confirmation before logging out. Confirm opens the login screen through
				// UIHelper.showLoginAc and then dismisses the dialog, while cancel only dismisses
				// it.
				final ExitDialog dialog = new ExitDialog(getActivity(),
						R.style.exit_dialog_style);
				dialog.setQuitDialogListener(new ExitDialog.QuitDialogListener() {

					@Override
					public void onConfirmClick() {
						UIHelper.showLoginAc(getActivity());
						dialog.dismiss();

					}

					@Override
					public void onCancelClick() {
						dialog.dismiss();

					}
				});
				dialog.show();
				dialog.setDialogTitle("");
				dialog.setDialogContent("确定注销本账户，返回登录吗？");

			}
		});

		userHeadIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The menu drops down anchored to the head icon view that was tapped.
				PopMenu popMenu = new PopMenu(getActivity(), true);
				popMenu.showAsDropDown(v);

			}
		});
		user_info_clean_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The success tip is shown before the deletion runs. The path comes from getSDPath
				// and is an empty string when no card is mounted.
				UIHelper.showTips(getActivity(), R.drawable.tips_success,
						"缓存已清除完成");
				FileUtils.deleteFile(getSDPath());
			}
		});
		user_info_about_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIHelper.showGuidePageAc(getActivity(), false);
			}
		});
		modfiy_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIHelper.showModfiyPwdAc(getActivity());
			}
		});
	}

	/**
	 * 获取SD卡上的缓存目录路径
	 */
	public String getSDPath() {
		// Returns "" when external storage is not mounted. Otherwise it appends the cache folder
		// to the storage root, so a root of "/storage/emulated/0" gives
		// "/storage/emulated/0/skyallherefj/".
		String sdDir = "";
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory().toString()
					+ "/skyallherefj/";
		}

		return sdDir;
	}

	private void findViewByIds() {
		// Only the head icon is looked up in this fragment's own view. The others are found
		// through the activity, which finds them once this fragment's view is attached to it.
		userHeadIcon = (ImageView) getView()
				.findViewById(R.id.user_head_icon);
		usrName = (TextView) getActivity().findViewById(R.id.userName);
		deptName = (TextView) getActivity().findViewById(R.id.deptName);
		jobName = (TextView) getActivity().findViewById(R.id.jobName);
		verName = (TextView) getActivity().findViewById(R.id.verName);
		companyName = (TextView) getActivity().findViewById(R.id.companyName);
		telePhoneNo = (TextView) getActivity().findViewById(R.id.telnum);
		user_info_clean_tv = (TextView) getActivity().findViewById(
				R.id.user_info_clean_tv);
		user_info_about_tv = (TextView) getActivity().findViewById(
				R.id.user_info_about_tv);
		backBtn = (Button) getActivity().findViewById(R.id.backLogin);
		updateNumber = (TextView) getActivity()
				.findViewById(R.id.update_number);

		modfiy_password = (TextView) getActivity().findViewById(
				R.id.modfiy_password);
		// jobName gets COMPANYNAME here, but fillData runs right after this in onStart and
		// replaces it with JOBNAME.
		User user = AppContext.getInstance().user;
		usrName.setText(user.RYXX02);
		deptName.setText(user.BM02);
		jobName.setText(user.COMPANYNAME);
		ImageManager.Load(user.PICTURE, userHeadIcon);

		// The version name of the installed app is shown next to the profile fields.
		String version = AppVersionUtil.getVersionName(getActivity());
		verName.setText(version);

	}

	/**
	 * The order matters: the image is shown at once, then encoded into the data field, which
	 * uploadUserImage reads when it builds the request.
	 */
	public void setUserIcon(Bitmap bitmap) {
		userHeadIcon.setImageBitmap(bitmap);
		data = PictureUtil.bitmapToString(bitmap);
		uploadUserImage();
	}

	/**
	 * The latest encoded head image. It stays empty until setUserIcon runs.
	 */
	private String data = "";

	/**
	 * The upload is identified by RYXX01 from AppContext's czy object, not by the user object, and
	 * always declares the type "png".
	 */
	private void uploadUserImage() {
		String ryxx01 = AppContext.getInstance().czy.RYXX01;
		String type = "png";

		HttpClient.uploadUserImage(new CustomResponseHandler(getActivity()) {

			@Override
			public void onStart() {
				super.onStart();
				UIHelper.showLoadDialog(UserFrament.this.getActivity(), "正在加载");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				super.onSuccess(statusCode, headers, content);
				ResponseBean bean = ResponseBean.resolveMap(content);
				// A "type" of 1 in the reply map means the image was saved. Its "path" then
				// becomes the user's PICTURE, and any other value shows the error tip.
				Integer type = Integer.valueOf(bean.resultMap.get("type"));
				if (type.intValue() == 1) {
					AppContext.getInstance().user.PICTURE = bean.resultMap
							.get("path");
					UIHelper.showTips(UserFrament.this.getActivity(), R.drawable.tips_success,
							"保存成功！");
				} else {
					UIHelper.showTips(UserFrament.this.getActivity(), R.drawable.tips_error,
							"保存失败！");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish follows both success and failure, so the load dialog opened in onStart
				// is closed in either case.
				UIHelper.colesLoadDialog();
			}

		}, data, ryxx01, type);
	}

	/***
	 * 验证手机格式
	 */
	public static boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits that start with 13 and any digit, with 15 and any digit but 4,
		// or with 18 and 0 or 5 to 9. For example, "13812345678" passes, while "15412345678" and
		// "18112345678" fail.
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * Posts CZY01 as "czy01" and the new number as "lxdh". On success it updates the label and the
	 * shared user's PHONE, then switches the link to UpdateNumberListener("1") so the next tap
	 * edits the existing number.
	 */
	private void updateNumber(final String phoneNUmber) {

		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				UIHelper.showLoadDialog(getActivity(), "正在提交数据");
			}

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				super.onFailure(statusCode, error, content);
				UIHelper.showLoadDialog(getActivity(), "操作失败");
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LogUtil.d(TAG, content);
				telePhoneNo.setText(phoneNUmber);
				AppContext.getInstance().user.PHONE = phoneNUmber;
				updateNumber.setText("修改");
				updateNumber
						.setOnClickListener(new UpdateNumberListener("1"));

			}

			@Override
			public void onFinish() {
				super.onFinish();
				UIHelper.colesLoadDialog();
			}

		};
		RequestParams params = new RequestParams();
		params.put("czy01", AppContext.getInstance().czy.CZY01);
		params.put("lxdh", phoneNUmber);
		HttpClient.UpdatePhoneNumber(handler, params);

	}

	/**
	 * 监听修改电话号码
	 */
	private class UpdateNumberListener implements View.OnClickListener {
		/**
		 * Kept as a field so that the dialog callbacks can dismiss it. Each click creates a new
		 * dialog.
		 */
		EditDialog etdialog = null;
		private String type;

		/**
		 * A type of "1" means a number already exists. Any other value opens an empty dialog for
		 * adding a number.
		 */
		public UpdateNumberListener(String type) {
			this.type = type;
		}

		@Override
		public void onClick(View v) {

			// Only clicks on the update_number view open the dialog. Other views fall through and
			// do nothing.
			switch (v.getId()) {
			case R.id.update_number:
				// 弹出对话框，填写新的手机号码
				System.out.println("type=" + type);
				if ("1".equals(type)) {
					etdialog = new EditDialog(getActivity(),
							R.style.exit_dialog_style, "修改手机号码",
							AppContext.getInstance().user.PHONE);
				} else {
					etdialog = new EditDialog(getActivity(),
							R.style.exit_dialog_style, "添加手机号码", "");
				}
				etdialog.setEditQuitDialogListener(new EditDialog.EditQuitDialogListener() {
					@Override
					public void onConfirmClick(EditText quit_dialog_content_tv) {
						// An invalid number keeps the dialog open and shows a warning. A valid one
						// is sent and closes the dialog.
						if (isMobileNO(quit_dialog_content_tv.getText()
								.toString()) == true) {

							// 验证通过，执行修改操作
							updateNumber(quit_dialog_content_tv.getText()
									.toString());
							etdialog.dismiss();
						} else {
							UIHelper.showTips(getActivity(),
									R.drawable.tips_warning, "请输入正确的手机号码");
						}

					}

					@Override
					public void onCancelClick() {
						etdialog.dismiss();
					}
				});
				etdialog.show();
				break;
			}

		}
	}

}
