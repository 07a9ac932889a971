/*
 * Lets a signed-in user change their password. Each of the three input fields is checked when it
 * loses focus, and the submit button sends the old and new passwords to the server only when all
 * three checks pass. Each field's check writes its result into its own message TextView and icon.
 * The visibility of the three messages is the shared state the button reads, with GONE meaning the
 * field is valid. The old-password check compares against the password saved in preferences under
 * "skyUserPsw", and a successful change overwrites that saved value.
 */
package com.obbetia.android.Obbetia.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnoro.utis.LogUtil;
import com.solnoro.utis.PreferencesUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppManager;
import com.obbetia.android.Obbetia.UIHelper;
import com.obbetia.android.Obbetia.api.HttpClient;
import com.obbetia.android.Obbetia.base.BaseActivity;
import com.obbetia.android.Obbetia.wight.CustomActionBar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * @describle 修改密码界面
 */
public class ModfiyPasswordFragment extends BaseActivity{


	protected static final String TAG = "ModfiyPasswordFragment";
	private EditText mOldPassword;
	private EditText mNewPassword;
	private EditText mConfirmPassword;
	/**
	 * Snapshots of the field texts, taken in modfiyPassword just before the request is built.
	 */
	private String old;
	private String newPassword;
	private String comfirm;
	private Button btnModfiy;

	/**
	 * Error text under each field; GONE means the field passed its last check, and that is what
	 * the submit button tests.
	 */
	private TextView msg1;
	private TextView msg2;
	private TextView msg3;

	/**
	 * Status icon for each field, shown for both outcomes: del on failure, selected on success.
	 */
	private ImageView msgicon1;
	private ImageView msgicon2;
	private ImageView msgicon3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modfiy_password_layout);

		mOldPassword=(EditText) findViewById(R.id.old_password);
		mNewPassword=(EditText) findViewById(R.id.new_password);
		mConfirmPassword=(EditText) findViewById(R.id.comfir_password);
		btnModfiy=(Button) findViewById(R.id.ll_modify);

		msg1 = (TextView) findViewById(R.id.msg1);
		msg2 = (TextView) findViewById(R.id.msg2);
		msg3 = (TextView) findViewById(R.id.msg3);

		msgicon1 = (ImageView) findViewById(R.id.tips_icon1);
		msgicon2 = (ImageView) findViewById(R.id.tips_icon2);
		msgicon3 = (ImageView) findViewById(R.id.tips_icon3);

		initActionBar();

		// Read once when the screen is created, so the old-password check compares against the
		// value saved at that moment.
		final String skyUserPsw = PreferencesUtils.getString(mContext, "skyUserPsw");
		LogUtil.d("zd", "oldpassword:"+(TextUtils.isEmpty(skyUserPsw) ? "empty" : "***"));
		mOldPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean hasfocus) {
				// Checks run only on blur, not while typing, so an edited field keeps its previous
				// message until focus leaves it again.
				if(!hasfocus){
					String oldpassword = mOldPassword.getText().toString();
					if(TextUtils.isEmpty(oldpassword)){
						msg1.setVisibility(View.VISIBLE);
						msg1.setText("请输入原密码");
						msgicon1.setVisibility(View.VISIBLE);
						msgicon1.setImageResource(R.drawable.del);
					}else if(!skyUserPsw.equals(oldpassword)){
						msg1.setVisibility(View.VISIBLE);
						msg1.setText("原密码不正确");
						msgicon1.setVisibility(View.VISIBLE);
						msgicon1.setImageResource(R.drawable.del);
					}else{
						msg1.setVisibility(View.GONE);
						msgicon1.setVisibility(View.VISIBLE);
						msgicon1.setImageResource(R.drawable.selected);
					}
				}
			}
		});
		mNewPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean hasfocus) {
				if(!hasfocus){
					String newPassword = mNewPassword.getText().toString();
					if(TextUtils.isEmpty(newPassword)){
						msg2.setVisibility(View.VISIBLE);
						msg2.setText("请输入新密码");
						msgicon2.setVisibility(View.VISIBLE);
						msgicon2.setImageResource(R.drawable.del);
					}else if(IsPassword(newPassword)){
						msg2.setVisibility(View.VISIBLE);
						msg2.setText("密码由6-12位字母、数字、字符组合");
						msgicon2.setVisibility(View.VISIBLE);
						msgicon2.setImageResource(R.drawable.del);
					}else if(newPassword.length()<6||newPassword.length()>12){
						msg2.setVisibility(View.VISIBLE);
						msg2.setText("密码由6-12位字母、数字、字符组合");
						msgicon2.setVisibility(View.VISIBLE);
						msgicon2.setImageResource(R.drawable.del);
					}else{
						msg2.setVisibility(View.GONE);
						msgicon2.setVisibility(View.VISIBLE);
						msgicon2.setImageResource(R.drawable.selected);
					}
				}
			}
		});
		mConfirmPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean hasfocus) {
				if(!hasfocus){
					String ConfirmPassword = mConfirmPassword.getText().toString();
					// The new password is re-read at blur time, so a confirmation is only
					// rechecked against an edited new password when this listener runs again.
					String newPassword = mNewPassword.getText().toString();
					if(TextUtils.isEmpty(ConfirmPassword)){
						msg3.setVisibility(View.VISIBLE);
						msg3.setText("请输入确认密码");
						msgicon3.setVisibility(View.VISIBLE);
						msgicon3.setImageResource(R.drawable.del);
					}else if(!ConfirmPassword.equals(newPassword)){
						msg3.setVisibility(View.VISIBLE);
						msg3.setText("确认密码输入不一致");
						msgicon3.setVisibility(View.VISIBLE);
						msgicon3.setImageResource(R.drawable.del);
					}else{
						msg3.setVisibility(View.GONE);
						msgicon3.setVisibility(View.VISIBLE);
						msgicon3.setImageResource(R.drawable.selected);
					}
				}
			}
		});
		btnModfiy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {		
				//移除焦点
				mOldPassword.clearFocus();
				mNewPassword.clearFocus();
				mConfirmPassword.clearFocus();
				// clearFocus may not deliver a focus change when a field was not focused, so the
				// new and confirm listeners are called directly to refresh msg2 and msg3 from the
				// current text. The old-password listener is not called, so msg1 keeps whatever
				// its last blur set, or its layout default.
				mNewPassword.getOnFocusChangeListener().onFocusChange(mNewPassword, false);
				mConfirmPassword.getOnFocusChangeListener().onFocusChange(mConfirmPassword, false);
				// All three messages must be GONE; if any error is visible, the click only
				// refreshes the messages.
				if(msg1.getVisibility()==View.GONE&&msg2.getVisibility()==View.GONE&&msg3.getVisibility()==View.GONE){
					modfiyPassword();
				}
			}
		});
	}
	//全为数字、全为字母或全为符号时返回true
	public static boolean IsPassword(String Password)
    {
        // Every alternative allows zero or more characters from one class, so the empty string
        // also matches; the new-password listener handles the empty case before calling this.
        String regex = "^(?:\\d*|[a-zA-Z]*|[\\x00-\\x2f\\x3a-\\x40\\x5b-\\x60\\x7b-\\x7f]*)$";
        Pattern r = Pattern.compile(regex);
        Matcher m = r.matcher(Password);
        return m.matches();
    }
	/**
	 * @describle 初始化标题栏
	 */
	private void initActionBar() {
		CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.action_bar);
		actionBar.setTitleName("修改密码");
	}
	//修改操作
	private void modfiyPassword(){
		// onStart shows the loading dialog and onFinish closes it, so the dialog is dismissed
		// after both success and failure.
		AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				UIHelper.showLoadDialog(mContext, "正在修改...");
			}
			@Override
			public void onSuccess(String content) {
				LogUtil.d(TAG, content);
				try {
					JSONObject object = new JSONObject(content);
					String type = object.getString("type");
					// The server reports a rejected change with type "0" and a msg; any other type
					// value is handled as success.
					if("0".equals(type)){
						UIHelper.showTips(mContext,
								R.drawable.tips_error, object.getString("msg"));
					}else{
						// The saved password is updated before the screen closes, so later
						// old-password checks and the start-up login use the new value.
						PreferencesUtils.putString(mContext, "skyUserPsw", mNewPassword.getText().toString());
						UIHelper.showTips(mContext,
								R.drawable.tips_success, "您的密码已修改成功");
						AppManager.getAppManager().finishActivity(ModfiyPasswordFragment.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
					UIHelper.showTips(mContext,
							R.drawable.tips_warning, "密码修改失败");
				}
			}
			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				super.onFailure(statusCode, error, content);
				UIHelper.showTips(mContext,
						R.drawable.tips_warning, "密码修改失败");
			}
			@Override
			public void onFinish() {
				super.onFinish();
				UIHelper.colesLoadDialog();
			}
		};
		old = mOldPassword.getText().toString();
		newPassword = mNewPassword.getText().toString();
		comfirm = mConfirmPassword.getText().toString();
		RequestParams params = new RequestParams();
		// The request carries czy01 from the app context and the old and new passwords; the
		// confirmation is checked only on the device.
		params.put("czy01", mAppContext.czy.CZY01);
		params.put("oldPwd", old);
		params.put("newPwd", newPassword);
		HttpClient.findPassword(mHandler, params);
	}
}
