/*
 * Shows the login screen, refills the name and password fields from saved preferences on each
 * resume, and, when the login button is tapped, posts the entered values, device IMEI, a type and
 * the app version code as a form to userlogin.do on a background thread. The worker reports back
 * through mhandler on the main thread: what 0 means an empty or failed response, and what 1
 * carries the body. resolveLoginRequest parses that body with LoginBaen and opens the main, guide,
 * phone-update or error-tip view. A second handler scrolls the resizing layout when the soft
 * keyboard opens or closes.
 */
package com.obbetia.android.Obbetia.ui.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnoro.utis.AppVersionUtil;
import com.solnoro.utis.CommonUtil;
import com.solnoro.utis.DeviceInfo;
import com.solnoro.utis.LogUtil;
import com.solnoro.utis.PreferencesUtils;
import com.solnoro.utis.StringUtils;
import com.solnoro.wight.ResizeLayout;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.UIHelper;
import com.obbetia.android.Obbetia.api.CustomResponseHandlerTest;
import com.obbetia.android.Obbetia.base.BaseActivity;
import com.obbetia.android.Obbetia.constants.URLs;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 登录界面
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText login_txt_name;// 用户名
	private EditText login_txt_psw;// 用户密码
	private Button login_btn;// 登录按钮
	/**
	 * Its measured height sets the scroll offset used when the keyboard opens (see
	 * resizeScrollView).
	 */
	private LinearLayout lt_logint;
	private TextView unrember_password_tv;
	/**
	 * Layout whose size-change callback drives keyboard scrolling; its window token is also used
	 * to hide the keyboard.
	 */
	private ResizeLayout scrollView1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// Adjust-resize makes the window shrink when the keyboard appears, which is what fires
		// ResizeLayout's OnResize and the scrolling below.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// findViews must run first, because setClickListener dereferences every view it assigns.
		findViews();
		setClickListener();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the fields are refilled from preferences each time the screen
		// returns, replacing anything typed before leaving.
		initUserInfo();
		// Clearing focus and hiding the keyboard keeps the refilled screen from opening with the
		// keyboard up.
		login_txt_name.clearFocus();
		login_txt_psw.clearFocus();
		hideSystemKeyBoard(mContext, scrollView1);
	}

	/**
	 * 查询控件
	 */
	private void findViews() {
		login_txt_name = (EditText) findViewById(R.id.login_txt_name);
		login_txt_psw = (EditText) findViewById(R.id.login_txt_psw);
		login_btn = (Button) findViewById(R.id.login_btn);
		lt_logint = (LinearLayout) findViewById(R.id.lt_logint);
		unrember_password_tv = (TextView) findViewById(R.id.unrember_password_tv);
		scrollView1 = (ResizeLayout) findViewById(R.id.scrollView1);
	}

	/**
	 * 设置监听
	 */
	private void setClickListener() {
		login_btn.setOnClickListener(this);
		lt_logint.setOnClickListener(this);
		unrember_password_tv.setOnClickListener(this);
		resizeScrollView();
	}
	
	private void resizeScrollView(){
		// Created on the main thread; OnResize posts to it, so the scroll runs as a separate
		// message after the resize callback returns.
		final Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what){
					case 3:
						// Example: lt_logint measured at 900 px in a 500 px tall layout gives off
						// 400, so the bottom of lt_logint lines up with the bottom of the visible
						// area.
						int off =lt_logint.getMeasuredHeight() - scrollView1.getHeight();
						scrollView1.scrollTo(0, off);
						break;
					case 4:
						scrollView1.scrollTo(0, 0);
						break;
				}	
			}
		};
		
		scrollView1.setOnResizeListener(new ResizeLayout.OnResizeListener() {

			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				// 11 matches no handler case, so a resize that neither shrinks nor grows from a
				// known height does nothing; oldh>0 excludes the first layout pass, where oldh is
				// 0.
				int change = 11;
				if(h<oldh){//软键盘调出
					change = 3;
				}  
				else if(oldh>0&&h>oldh){//软键盘被关闭
					change = 4;
				}
				
				Message msg = new Message();
				msg.what = change;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 按键点击
	 * @param v
	 */
	public void onClick(View v) {
		// Taps that CommonUtil.isFastDoubleClick reports as too quick are dropped, so one rapid
		// double press does not start two logins.
		if (!CommonUtil.isFastDoubleClick()) {
			switch (v.getId()) {
			// 登录
			case R.id.login_btn:
				HttpLogin();
				break;
			case R.id.unrember_password_tv://忘记密码
				UIHelper.showWjPasswordAc(this);
			break;

			default:
				break;
			}
		}
	}

	//登录网络请求
	private void HttpLogin(){

		// An empty name or password ends the attempt silently: nothing is shown, saved or sent.
		String czy01 = login_txt_name.getText().toString();
		if(StringUtils.isEmpty(czy01))
			return;
		String czy02 = login_txt_psw.getText().toString();
		if(StringUtils.isEmpty(czy02))
			return;
		String imei = DeviceInfo.getImei(LoginActivity.this);
		int type = 2;

		int versionCode = AppVersionUtil.getVersionCode(mContext); 
		// Saved before the request, so the values come back on the next resume even when the login
		// fails.
		saveUserInfo(czy01,czy02);
		
		new CustomResponseHandlerTest(this, true, "正在登录……"){

			@Override
			public void onRefreshData(String content) {
				LoginBaen baen = new LoginBaen(LoginActivity.this, content);
				LogUtil.d("zd", "login phone :"+AppContext.getInstance().user
						.PHONE);

				//跳转检查
				if(!"null".equals(AppContext.getInstance().user.PHONE)&&
						!StringUtils.isBlank(AppContext.getInstance().user.PHONE)){
					if (baen.type == 1) {
						
						//进入主界面 
						if(PreferencesUtils.getInt(mContext,"guideCont",1)>=5){
							UIHelper.showMainAc(LoginActivity.this);
						}else{
							UIHelper.showGuidePageAc(LoginActivity.this,true);
						}

					} else {
						UIHelper.showTips(LoginActivity.this,
								R.drawable.tips_error, baen.error);
					}
				}else{
					LogUtil.d("zd", "去维护手机号码。。。");
				}
				
			}

		};
		
		// Performs the request; type and version code are turned into strings because form pairs
		// hold only string values.
		oldHttpLogin(czy01, czy02, imei, String.valueOf(type), String.valueOf(versionCode));

	}


	/**
	 * Writes the keys that initUserInfo reads back.
	 */
	private void saveUserInfo(String cyy01,String czy02){
		PreferencesUtils.putString(this, "skyUserName",cyy01);
		PreferencesUtils.putString(this, "skyUserPsw",czy02);
	}
	
	/**
	 * Reads the keys saveUserInfo writes; when no name is stored, the name field is made
	 * focusable, including by touch.
	 */
	private void initUserInfo(){
		String skyUserName =  PreferencesUtils.getString(this, "skyUserName");
		String skyUserPsw = PreferencesUtils.getString(this, "skyUserPsw");
		login_txt_name.setText(skyUserName);
		login_txt_psw.setText(skyUserPsw);
		
		if(StringUtils.isEmpty(skyUserName)){
			login_txt_name.setFocusable(true);
			login_txt_name.setFocusableInTouchMode(true);
		}
		
	}
	
	

	/**
	 * 老版本创维allhere检查函数
	 */
	private void checkOldAppuninstall(){
		
		PackageInfo packageInfo = null;
		
		try {
			// getPackageInfo throws NameNotFoundException when that package is not installed;
			// packageInfo then stays null and no dialog appears.
			packageInfo = getPackageManager().getPackageInfo("com.obbetia.android.Obbetia", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		if(packageInfo==null)
			return;
		
		
		showUninstallTip();
		
	}
	
	/**
	 * Only a positive button is set; confirming opens the system uninstall screen for the package
	 * in the URI and then dismisses the dialog.
	 */
	public void showUninstallTip(){
		AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
		builder.setMessage("系统检测到《创维allhere》的旧应用，需要卸载");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Uri packageURI = Uri.parse("package:com.obbetia.android.Obbetia");
				Intent uninstallIntent =
				new Intent(Intent.ACTION_DELETE,packageURI);
				startActivity(uninstallIntent);
				dialog.dismiss();
			}
		});
		
		builder.show();
	}
	
	//解析登录数据
	private void resolveLoginRequest(String jsContent2) {
		LogUtil.e("login_success", jsContent2);

		// Building LoginBaen parses the JSON and, when type is 1, fills AppContext's user, czy,
		// version info and menus; the checks below read that state.
		LoginBaen baen = new LoginBaen(LoginActivity.this, jsContent2);

		if (baen.type == 1) {
			LogUtil.d("zd", "login phone :"+AppContext.getInstance().user
					.PHONE);

			// A PHONE that is blank or the literal text "null" counts as missing and leads to the
			// phone-update screen. Otherwise guideCont, which defaults to 1, decides: 5 or more
			// opens the main screen, and anything less shows the guide pages first.
			if(!"null".equals(AppContext.getInstance().user.PHONE)&&
					!StringUtils.isBlank(AppContext.getInstance().user.PHONE)){
				//检查是否第一次安装
				if(PreferencesUtils.getInt(mContext,"guideCont",1)>=5)
					UIHelper.showMainAc(LoginActivity.this);
				else
					UIHelper.showGuidePageAc(LoginActivity.this,true);
			}else{
				LogUtil.d("zd", "去维护手机号码。。。");
				//去维护手机号码
				UIHelper.showUpdataPhoneAc(LoginActivity.this);
			}
		} else {
			UIHelper.showTips(LoginActivity.this,
					R.drawable.tips_error, baen.error);
		}

	}
	
	
	private void oldHttpLogin(final String czy01,final String czy02,final String imei,final String type,final String version){
		// The load dialog is shown on the main thread before the worker starts; both mhandler
		// cases close it.
		UIHelper.showLoadDialog(LoginActivity.this, "正在登录……");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Runs off the main thread because Android forbids network calls there; the result
				// returns only through mhandler.
				HttpPost httpPost = new HttpPost(URLs.SERVER_URL + "userlogin.do");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("czy01", czy01));
				params.add(new BasicNameValuePair("czy02", czy02));
				params.add(new BasicNameValuePair("imei", imei));
				params.add(new BasicNameValuePair("type", type));
				params.add(new BasicNameValuePair("version", version));
				
				// 密码不写入日志
				String ss =URLs.SERVER_URL + "userlogin.do"+"?"+"czy01="+czy01+"&"+"czy02=***"
						+"&"+"imei="+imei+"&"+"type=1"+"&"+"version="+version;
				LogUtil.d("LoginActivity", ss);
				

				HttpResponse httpResponse;
				String jsonStr=null;
				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					httpResponse = httpClient.execute(httpPost);
					// Only status 200 reads the body; any other status or an exception leaves
					// jsonStr null, which is reported as what 0.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						jsonStr = EntityUtils.toString(httpResponse.getEntity());
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// A new client is made per request, so its connection manager is shut down in
					// finally whether or not the call succeeded.
					httpClient.getConnectionManager().shutdown();
				}
				
				// TextUtils.isEmpty treats a null and an empty body alike as failure.
				if(TextUtils.isEmpty(jsonStr)){
					Message message = new Message();
					message.what = 0;
					mhandler.sendMessage(message);
				}else{
					Message message = new Message();
					message.what = 1;
					message.obj = jsonStr;
					mhandler.sendMessage(message);
				}
			}
		}).start();
	
	}
	
	/**
	 * Built in a field initializer, so it is bound to the main thread that constructs the
	 * activity; worker results are handled there, where views and dialogs may be touched.
	 */
	private Handler mhandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				UIHelper.colesLoadDialog();
				Toast.makeText(LoginActivity.this, "登录失败！", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				UIHelper.colesLoadDialog();
				resolveLoginRequest((String)(msg.obj));
				break;

			default:
				break;
			}
		}

	};
	
	/**
	 * Casts the context to LoginActivity, so passing any other Context throws ClassCastException;
	 * flag 0 hides the keyboard for the window holding v.
	 */
	public static void hideSystemKeyBoard(Context mcontext, View v) { 
		InputMethodManager imm = (InputMethodManager)((LoginActivity)mcontext).getSystemService( 
			Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘 
	} 

}
