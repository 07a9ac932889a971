/*
 * A four-step password-reset screen that shows one of four panels at a time by toggling their
 * visibility. Step one checks the account name against an image captcha. Step two loads the
 * account's phone number from the server and sends it a six-digit-or-shorter random code, with a
 * 90-second resend timer. Step three checks the new password and posts it. Step four logs in with
 * the new credentials on a background thread, which reports back through mhandler. The step
 * methods share the view fields and the `code` and `realCode` values, so the steps must run in
 * order.
 */
package com.obbetia.android.Obbetia.ui.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnoro.utis.AppVersionUtil;
import com.solnoro.utis.DeviceInfo;
import com.solnoro.utis.LogUtil;
import com.solnoro.utis.PreferencesUtils;
import com.solnoro.utis.StringUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.UIHelper;
import com.obbetia.android.Obbetia.api.CustomResponseHandler;
import com.obbetia.android.Obbetia.api.CustomResponseHandlerTest;
import com.obbetia.android.Obbetia.api.HttpClient;
import com.obbetia.android.Obbetia.base.BaseActivity;
import com.obbetia.android.Obbetia.constants.URLs;
import com.obbetia.android.Obbetia.wight.Code;
import com.obbetia.android.Obbetia.wight.CustomActionBar;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class WjPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	protected static final String TAG = "WjPasswordActivity";
	private CustomActionBar actionBar;
	//第一个
	private EditText editUserName;
	private EditText mImageCode;
	private ImageView ImageCode;
	private Button ll_first_next;
	//第二个
	private EditText editUserPhone;
	private EditText mPhoneCode;
	private TextView mSendCode;
	private Button ll_second_next;
	/**
	 * Created once in onCreate and restarted on each send, so a resend always counts down the full
	 * 90 seconds.
	 */
	private TimeCount mTimeCount;
	
	//第三个
	private EditText editNewPassword;
	private EditText editConfirmPassword;
	private ImageView tips_icon;
	private ImageView tips_icon2;
	private Button ll_third_next;
	private TextView msg1;
	private TextView msg2;
	
	//第四个
	private Button ll_login;
	
	/**
	 * Captcha text captured at the moment step one is checked; compared against user input
	 * ignoring case.
	 */
	private String realCode;
	/**
	 * SMS code sent in step two; stays -1 until the first successful send request is started.
	 */
	private int code = -1;
	
	CharSequence temp;
	
	/**
	 * Built during field initialisation on the main thread, so handleMessage runs on the UI thread
	 * and may touch views posted from oldHttpLogin's worker.
	 */
	private Handler mhandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 0 means the login request failed or returned an empty body; what 1 carries the
			// response JSON string in obj.
			switch (msg.what) {
			case 0:	
				UIHelper.colesLoadDialog();
				Toast.makeText(WjPasswordActivity.this, "登录失败！", Toast.LENGTH_SHORT).show();
				break;
				
			case 1:
				UIHelper.colesLoadDialog();
				resolveLoginRequest((String)msg.obj);
				break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wjpassword_main_layout);
		
		initActionBar();
		
		// 90000 ms total with a 1000 ms tick gives a 90-second countdown that updates once per
		// second.
		mTimeCount = new TimeCount(90000, 1000);// 构造CountDownTimer对象

		initFirst();

	}

	private void initActionBar() {
		actionBar = (CustomActionBar) findViewById(R.id.action_bar);
		actionBar.setTitleName("修改密码");
	}

	/**
	 * Shows only the first panel, wires the next button and the captcha image, and draws the first
	 * captcha bitmap.
	 */
	private void initFirst() {
		findViewById(R.id.wjpassowrd_first).setVisibility(View.VISIBLE);
		findViewById(R.id.wjpassowrd_second).setVisibility(View.GONE);
		findViewById(R.id.wjpassowrd_thrid).setVisibility(View.GONE);
		findViewById(R.id.wjpassowrd_fourth).setVisibility(View.GONE);
		
		//第一个
		editUserName = (EditText) findViewById(R.id.login_txt_name);
		mImageCode = (EditText)findViewById(R.id.mImageCode);
		ll_first_next = (Button)findViewById(R.id.ll_first_next);
		ImageCode = (ImageView)findViewById(R.id.code);
		
		
		ll_first_next.setOnClickListener(this);
		ImageCode.setImageBitmap(Code.getInstance().createBitmap());
		ImageCode.setOnClickListener(this);
		
		// Pre-fills the account from the name saved by saveUserInfo, or leaves it blank when none
		// is stored.
		String UserName = PreferencesUtils.getString(mContext, "skyUserName", "");
		editUserName.setText(UserName);
	}
	
	/**
	 * Switches to the second panel and asks the server for the phone number tied to the account
	 * typed in step one.
	 */
	private void initSecond() {
		findViewById(R.id.wjpassowrd_first).setVisibility(View.GONE);
		findViewById(R.id.wjpassowrd_second).setVisibility(View.VISIBLE);
		findViewById(R.id.wjpassowrd_thrid).setVisibility(View.GONE);
		findViewById(R.id.wjpassowrd_fourth).setVisibility(View.GONE);
		//第二个
		editUserPhone = (EditText) findViewById(R.id.edit_user_phone);
		mPhoneCode = (EditText) findViewById(R.id.edit_userphone_code);
		ll_second_next = (Button)findViewById(R.id.ll_second_next);
		mSendCode = (TextView) findViewById(R.id.send_code);
		
		ll_second_next.setOnClickListener(this);
		mSendCode.setOnClickListener(this);
		
		queryPhone();
		
		// The phone field is filled only by queryPhone, so the user cannot type a different
		// number.
		editUserPhone.setEnabled(false);
		
	}
	
	/**
	 * Switches to the third panel and attaches focus listeners that show an inline message and a
	 * cross or tick icon for each password field.
	 */
	private void initThird() {
		
		findViewById(R.id.wjpassowrd_first).setVisibility(View.GONE);
		findViewById(R.id.wjpassowrd_second).setVisibility(View.GONE);
		findViewById(R.id.wjpassowrd_thrid).setVisibility(View.VISIBLE);
		findViewById(R.id.wjpassowrd_fourth).setVisibility(View.GONE);
		
		//第三个
		editNewPassword = (EditText)findViewById(R.id.new_password);
		editConfirmPassword = (EditText)findViewById(R.id.comfir_password);
		tips_icon = (ImageView)findViewById(R.id.tips_icon);
		tips_icon2 = (ImageView)findViewById(R.id.tips_icon2);
		msg1 = (TextView) findViewById(R.id.msg);
		msg2 = (TextView) findViewById(R.id.msg2);
		ll_third_next = (Button)findViewById(R.id.ll_third_next);
		
		ll_third_next.setOnClickListener(this);
		
		editNewPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			  public void onFocusChange(View v, boolean hasFocus) {
			    if (!hasFocus) {
			    	String password = editNewPassword.getText().toString().trim();
			    	// Checks run in order (empty, single kind of character, then length), so only
			    	// the first failing rule is shown. For example, "abc12" mixes kinds but fails
			    	// on length 5, and "abcdef" fails because it is letters only.
			    	if(TextUtils.isEmpty(password)){
			    		msg1.setVisibility(View.VISIBLE);
			    		msg1.setText("密码不能为空");
			    		tips_icon.setImageResource(R.drawable.del);
			            tips_icon.setVisibility(View.VISIBLE);
			    	}else if(IsPassword(password)){
			    		msg1.setVisibility(View.VISIBLE);
			    		msg1.setText("密码由6-12位字母、数字、符号组合");
			    		tips_icon.setImageResource(R.drawable.del);
			            tips_icon.setVisibility(View.VISIBLE);
			    	}else if(!(password.length() >= 6 && password.length() <= 12)){
			    		msg1.setVisibility(View.VISIBLE);
			    		msg1.setText("密码由6-12位字母、数字、符号组合");
			    		tips_icon.setImageResource(R.drawable.del);
			            tips_icon.setVisibility(View.VISIBLE);
			    	}else{
			    		msg1.setVisibility(View.GONE);
			    		tips_icon.setImageResource(R.drawable.selected);
			            tips_icon.setVisibility(View.VISIBLE);
			    	}
			    }
			  }
		});
		
		editConfirmPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			  public void onFocusChange(View v, boolean hasFocus) {
				// Both values are trimmed before comparing, so trailing spaces do not cause a
				// mismatch message.
				String confirpassword = editConfirmPassword.getText().toString().trim();
				String passwords = editNewPassword.getText().toString().trim();
			    if (!hasFocus) {
			    	if(TextUtils.isEmpty(confirpassword)){
			    		msg2.setVisibility(View.VISIBLE);
			    		msg2.setText("确认密码不能为空");
			    		tips_icon2.setImageResource(R.drawable.del);
			            tips_icon2.setVisibility(View.VISIBLE);
			    	}else if(!passwords.equals(confirpassword)){
			    		msg2.setVisibility(View.VISIBLE);
			    		msg2.setText("两次密码输入不一致");
			    		tips_icon2.setImageResource(R.drawable.del);
			            tips_icon2.setVisibility(View.VISIBLE);
			    	}else{
			    		msg2.setVisibility(View.GONE);
			    		tips_icon2.setImageResource(R.drawable.selected);
			            tips_icon2.setVisibility(View.VISIBLE);
			    	}
			    }
			  }
		});
		
	}
	
	private void initFourth() {
		findViewById(R.id.wjpassowrd_first).setVisibility(View.GONE);
		findViewById(R.id.wjpassowrd_second).setVisibility(View.GONE);
		findViewById(R.id.wjpassowrd_thrid).setVisibility(View.GONE);
		findViewById(R.id.wjpassowrd_fourth).setVisibility(View.VISIBLE);
		
		ll_login = (Button)findViewById(R.id.ll_login);
		
		ll_login.setOnClickListener(this);
	}
	
	/**
	 * Returns true only when the account is non-empty and the captcha input equals the current
	 * captcha text, ignoring case ("aB3x" matches "AB3X"); otherwise it shows the first failing
	 * tip.
	 */
	private boolean checkInfoFrist() {
		boolean valid = false;
		String name = editUserName.getText().toString();
		String code = mImageCode.getText().toString();
		
		realCode = Code.getInstance().getCode();

		// 判断  用户名是否为空
		if (TextUtils.isEmpty(name)) {
			UIHelper.showTips(mContext, R.drawable.tips_warning, "请输入账号！");
		} else if (TextUtils.isEmpty(code)) {
			UIHelper.showTips(mContext, R.drawable.tips_warning, "请填写图形验证码！");
		} else if(!code.equalsIgnoreCase(realCode)){
			UIHelper.showTips(mContext, R.drawable.tips_warning, "请填写正确的验证码！");
		}else{
			valid = true;
		}
		return valid;
	}
	
	/**
	 * Only checks that both fields are non-empty; onClick compares the code itself afterwards.
	 */
	private boolean checkInfoSecond() {
		boolean valid = false;
		String phone = editUserPhone.getText().toString();
		String phonecode = mPhoneCode.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			UIHelper.showTips(mContext, R.drawable.tips_warning, "请输入手机号！");
		} else if (TextUtils.isEmpty(phonecode)) {
			UIHelper.showTips(mContext, R.drawable.tips_warning, "请输入验证码！");
		}  else {
			valid = true;
		}

		return valid;
	}
	
	private boolean checkInfoThrid() {
		boolean valid = false;
		String password = editNewPassword.getText().toString();
		String confirmPassword = editConfirmPassword.getText().toString();
		if (TextUtils.isEmpty(password)) {
			UIHelper.showTips(mContext, R.drawable.tips_warning, "请输入密码");
		} else if (!password.equals(confirmPassword)) {
			UIHelper.showTips(mContext, R.drawable.tips_warning, "两次密码输入不一致");
		}else if(!IsPassword(password)){
			UIHelper.showTips(mContext, R.drawable.tips_warning, "密码由6-12位字母、数字组合");
		} else {
			valid = true;
		}

		return valid;
	}

	/**
	 * Routes every click on this screen; each step advances only when its own check passes.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.code:
			ImageCode.setImageBitmap(Code.getInstance().createBitmap());
			break;
		case R.id.ll_first_next:
			if(checkInfoFrist()){
				initSecond();
			}
			break;
		case R.id.ll_login:
			HttpLogin();
			break;
		case R.id.send_code:
			String phone = editUserPhone.getText().toString();
			if(TextUtils.isEmpty(phone)){
					UIHelper.showTips(mContext, R.drawable.tips_warning,
							"请输入手机号！");
			}else if(!isMobileNO(phone)){
				UIHelper.showTips(mContext, R.drawable.tips_warning,
						"请输入正确的手机号码！");
			}else{
				// Yields 0 to 999999. It is later compared by String.valueOf with no zero padding,
				// so a code of 4821 must be typed as "4821".
				code = new SecureRandom().nextInt(1000000);
				
				// The button is disabled before the request starts; TimeCount.onFinish is what
				// re-enables it.
				mSendCode.setEnabled(false);
				mTimeCount.start();// 开始计时
				
				getCode(code);
			}
			
			break;
		case R.id.ll_second_next:
			if(checkInfoSecond()){
				// Exact string match against the last generated code; a resend replaces it, so
				// only the newest code passes.
				if(mPhoneCode.getText().toString().equals(String.valueOf(code))){
					initThird(); 
				}else{
					UIHelper.showTips(mContext, R.drawable.tips_warning,
							"请输入正确的验证码");
				}
				
			}
			break;
		case R.id.ll_third_next:
			// The listeners are called by hand with hasFocus false so both fields are checked even
			// if the user never left them. msg1 and msg2 being GONE afterwards is the only gate
			// for submitting.
			editNewPassword.clearFocus();
			editConfirmPassword.clearFocus();
			editNewPassword.getOnFocusChangeListener().onFocusChange(editNewPassword, false);
			editConfirmPassword.getOnFocusChangeListener().onFocusChange(editConfirmPassword, false);
			if(msg1.getVisibility() == View.GONE && msg2.getVisibility() == View.GONE){
				updatePassword();
			}
			break;
		}
	}
	
	/**
	 * Sends the account, the displayed phone number and the code as a string to the server. A
	 * success response is only logged, and a failure shows a tip. The countdown keeps running
	 * either way.
	 */
	private void getCode(int code) {
		HttpClient.sendCode(new AsyncHttpResponseHandler() {
			public void onSuccess(String content) {
				LogUtil.d(TAG, content);
				try {
					JSONObject json = new JSONObject(content);
					String type = json.getString("type");
					String msg = json.getString("msg");
					System.out.println("type=" + type + "  msg:" + msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};

			public void onFailure(int statusCode, Throwable error,
					String content) {
				super.onFailure(statusCode, error, content);
				UIHelper.showTips(mContext, R.drawable.tips_warning,
						"获取验证码失败");
			}

		}, editUserName.getText().toString(), editUserPhone.getText()
				.toString(), code + "");
	}
	
	/**
	 * Posts the account, new password and confirmation. The loading dialog opens in onStart and
	 * closes in onFinish, so it closes on both success and failure.
	 */
	private void updatePassword(){
		AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				super.onStart();
				UIHelper.showLoadDialog(mContext, "正在修改...");
			}
			public void onSuccess(String content) {
				LogUtil.d(TAG,content);
				try {
					JSONObject object = new JSONObject(content);
					String type = object.getString("type");
					// A type of "1" means success. The new password is then stored under the same
					// key saveUserInfo uses, and the screen moves to the login step. Any other
					// type shows the server's msg.
					if ("1".equals(type)) {
						
						PreferencesUtils.putString(mContext, "skyUserPsw", editNewPassword.getText().toString());
						initFourth();
						
					} else {
						UIHelper.showTips(mAppContext, R.drawable.tips_error, object.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					UIHelper.showTips(mContext, R.drawable.tips_warning,
							"密码找回失败");
				}
			};
			
			@Override
			public void onFinish() {
				super.onFinish();
				UIHelper.colesLoadDialog();
			}
			
			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				super.onFailure(statusCode, error, content);
				UIHelper.showTips(mContext, R.drawable.tips_warning,
						"密码找回失败");
			}
		};
		RequestParams params = new RequestParams();
		params.put("czy01", editUserName.getText().toString());
		params.put("password", editNewPassword.getText().toString());
		params.put("confirmPassword", editConfirmPassword.getText().toString());
		HttpClient.UpdatePassword(mHandler, params);
	}
	
	/**
	 * Drives the resend label; onTick keeps the button disabled and onFinish restores it with
	 * resend text.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			mSendCode.setText("重复发送验证码");
			mSendCode.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			mSendCode.setEnabled(false);
			// Whole seconds remaining, truncated; for example, 45300 ms shows as 45.
			mSendCode.setText(millisUntilFinished / 1000 + "秒后可重新获取");
		}
	}
	
	
	/**
	 * Accepts exactly 11 digits starting with 13, 14, 17 or 18 followed by any digit, or 15
	 * followed by any digit except 4. For example, "13812345678" passes and "15412345678" fails.
	 */
	public boolean isMobileNO(String mobiles){  
	    Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$");  
	    Matcher m = p.matcher(mobiles);  
	    return m.matches();  
	}
	
	public static boolean IsPassword(String password) {
		// Matches strings made of only digits, only ASCII letters, or only the listed
		// non-alphanumeric ASCII characters, including the empty string. "123456" returns true and
		// "abc123" returns false, so true means a single kind of character.
		String regex = "^(?:\\d*|[a-zA-Z]*|[\\x00-\\x2f\\x3a-\\x40\\x5b-\\x60\\x7b-\\x7f]*)$";
		Pattern pattern = Pattern.compile(regex);
		Matcher match = pattern.matcher(password);
		return match.matches();
	}
	
	/**
	 * Returns silently if the account or new password is empty. Otherwise it saves both to
	 * preferences before the request, then logs in with device IMEI, type 2 and the app version
	 * code.
	 */
	private void HttpLogin() {
		String czy01 = editUserName.getText().toString();
		if(StringUtils.isEmpty(czy01)){
			return;
		}
		String czy02 = editNewPassword.getText().toString();
		if(StringUtils.isEmpty(czy02)){
			return;
		}
		String imei = DeviceInfo.getImei(this);
		int type = 2;
		int versionCode = AppVersionUtil.getVersionCode(mContext);
		saveUserInfo(czy01, czy02);
		 new CustomResponseHandlerTest(this, true, "正在登录……") {

			@Override
			public void onRefreshData(String content) {
				LoginBaen baen = new LoginBaen(WjPasswordActivity.this, content);
				if (baen.type == 1) {
					if (PreferencesUtils.getInt(mContext, "guideCont", 1) >= 5) {
						UIHelper.showMainAc(WjPasswordActivity.this);
					} else {
						UIHelper.showGuidePageAc(WjPasswordActivity.this, true);
					}
				} else {
					UIHelper.showTips(WjPasswordActivity.this,
							R.drawable.tips_error, baen.error);
				}
			}
		};
		oldHttpLogin(czy01, czy02, imei, type + "", versionCode + "");
	}
	
	/**
	 * Shows the loading dialog on the caller's thread, then does a blocking form POST on a new
	 * thread, because network calls cannot run on the main thread.
	 */
	private void oldHttpLogin(final String czy01, final String czy02,
			final String imei, final String type, final String version) {
		UIHelper.showLoadDialog(this, "正在登录……");
		new Thread(new Runnable() {
			@Override
			public void run() {

				HttpPost httpPost = new HttpPost(URLs.SERVER_URL + "userlogin.do");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("czy01", czy01));
				params.add(new BasicNameValuePair("czy02", czy02));
				params.add(new BasicNameValuePair("imei", imei));
				params.add(new BasicNameValuePair("type", type));
				params.add(new BasicNameValuePair("version", version));
				// The logged URL replaces the password with asterisks.
				String ss = URLs.SERVER_URL + "userlogin.do" + "?czy01="
						+ czy01 + "&czy02=***"+"&imei="+imei+"&type=1&version="+version;
				LogUtil.d("HttpClient",ss);
				String jsonStr = null;
				DefaultHttpClient client = new DefaultHttpClient();
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse httpResponse = client
							.execute(httpPost);
					// Only an HTTP 200 body is kept; any other status leaves jsonStr null, which
					// is reported as failure below.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						// 使用getEntity方法获得返回结果
						jsonStr = EntityUtils.toString(httpResponse.getEntity());
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs whether or not execute threw, so the one-off client releases its
					// connections each time.
					client.getConnectionManager().shutdown();
				}

				// An empty body is treated the same as an exception, and is sent as message 0.
				if (TextUtils.isEmpty(jsonStr)) {
					Message message = new Message();
					message.what = 0;
					mhandler.sendMessage(message);
				} else {
					Message message = new Message();
					message.what = 1;
					message.obj = jsonStr;
					mhandler.sendMessage(message);
				}
			}
		}).start();
	}

	/**
	 * Runs on the UI thread via mhandler. The response is wrapped in LoginBaen, and type 1 means
	 * the login succeeded.
	 */
	private void resolveLoginRequest(String content) {
		LogUtil.e("login_success",content);
		LoginBaen baen = new LoginBaen(WjPasswordActivity.this, content);
		if (baen.type == 1) {
			// guideCont defaults to 1 when unset; only a stored value of 5 or more skips the guide
			// pages and opens the main screen.
			if (PreferencesUtils.getInt(mContext, "guideCont", 1) >= 5) {
				UIHelper.showMainAc(WjPasswordActivity.this);
			} else {
				UIHelper.showGuidePageAc(WjPasswordActivity.this, true);
			}
		} else {
			UIHelper.showTips(WjPasswordActivity.this, R.drawable.tips_error,
					baen.error);
		}
	}
	
	/**
	 * Stores the credentials under the keys that initFirst and updatePassword also use.
	 */
	private void saveUserInfo(String userName, String password) {
		PreferencesUtils.putString(WjPasswordActivity.this, "skyUserName",
				userName);
		PreferencesUtils.putString(WjPasswordActivity.this, "skyUserPsw",
				password);
	}
	
	/**
	 * Fills the phone field from the server's msg for the account. A type of "0" or a msg of the
	 * literal text "null" means no phone is on record, and a dialog then ends the screen. JSON
	 * errors are only printed.
	 */
	private void queryPhone(){
		CustomResponseHandler handler = new CustomResponseHandler(WjPasswordActivity.this,true){
			
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				LogUtil.d("zd", ""+content);
				try {
					JSONObject object = new JSONObject(content);
					String type = object.getString("type");
					String msg = object.getString("msg");
					if ("0".equals(type)) {
						showTipDialog("您未维护手机号码，无法在APP重置，请去PC端通过其他渠道处理", mContext);
					}else if("null".equals(msg)){
						showTipDialog("您未维护手机号码，无法在APP重置，请去PC端通过其他渠道处理", mContext);
					}else{
						editUserPhone.setText(object.getString("msg"));
					} 
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		RequestParams params = new RequestParams();
		params.put("czy01", editUserName.getText().toString());
		HttpClient.queryPhone(handler, params);
	}
	
	/**
	 * Shows a single-button dialog; pressing it also finishes the activity, so the reset flow
	 * cannot continue.
	 */
	public void showTipDialog(String msg, Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg);
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						finish();
					}
				});
		builder.show();
	}
	
}
