/*
 * Splash screen that decides where the app goes on launch. A background thread probes a check
 * link, sets the shared URLs.SERVER_URL to a primary or fallback base, then posts to a main-thread
 * Handler. That Handler reads the saved user name and password, opening the login screen if either
 * is missing, or else posting them from a second background thread to the server's login endpoint.
 * The result returns through another Handler and routes to the login screen, the guide pages or
 * the main screen. The probe must finish first, because the login URL is built from SERVER_URL.
 */
package com.obbetia.android.Obbetia.ui.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.solnoro.utis.AppVersionUtil;
import com.solnoro.utis.DeviceInfo;
import com.solnoro.utis.LogUtil;
import com.solnoro.utis.PreferencesUtils;
import com.solnoro.utis.StringUtils;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.UIHelper;
import com.obbetia.android.Obbetia.api.CustomResponseHandlerTest;
import com.obbetia.android.Obbetia.base.BaseActivity;
import com.obbetia.android.Obbetia.constants.URLs;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 闪屏界面
 */
public class StartActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.start, null);
		setContentView(view);
		checkNewUpdateAppsdd();
		// The fade lasts 3 seconds and its listener does nothing, so navigation is driven by the
		// network callbacks, not by the animation ending.
		AlphaAnimation aa = new AlphaAnimation(0.8f, 1.0f);
		aa.setDuration(3000);
		view.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
			}
		});
	}
	
	 /**
	  * Created as the activity is constructed on the main thread, so HttpLogin and the screens it
	  * opens run on the UI thread even though the probe posts from a background thread.
	  */
	 final Handler handler = new Handler() {
         public void handleMessage(Message msg) {
             super.handleMessage(msg);
             HttpLogin();
         }};
	
         public void checkNewUpdateAppsdd() {
             new Thread(new Runnable() {
                 @Override
                 public void run() {
                     HttpURLConnection con = null;
                     try {
                         URL url = new URL(URLs.host("http://203.0.113.10:8780/app_test/checkLink.do"));
                         con = (HttpURLConnection) url.openConnection();
                         // Only the connect step is bounded to 3 seconds; getResponseCode performs
                         // the request itself.
                         con.setConnectTimeout(3000);
                         // Any status other than 200, and any exception such as a timeout, selects
                         // the fallback base, so SERVER_URL is assigned before the message below
                         // is sent.
                         if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                             URLs.SERVER_URL = URLs.host("http://203.0.113.10:8780/app_test/");
                         } else {
                             URLs.SERVER_URL = URLs.host("http://m.app-service.example:8780/app_test/");
                         }
                     } catch (Exception e) {
                         URLs.SERVER_URL = URLs.host("http://m.app-service.example:8780/app_test/");
                         e.printStackTrace();
                     } finally {
                         if (con != null) {
                             con.disconnect();
                         }
                     }
                     // Sent only after SERVER_URL is set, which makes the login URL built in
                     // oldHttpLogin use the chosen base.
                     handler.sendEmptyMessage(1);
                 }
             }).start();
         }

	/**
	 * @describle 登录
	 */
	private void HttpLogin(){
		String czy01 = PreferencesUtils.getString(this, "skyUserName");
		String czy02 = PreferencesUtils.getString(this, "skyUserPsw");
		// A missing key and an empty value both send the user to the login screen without
		// contacting the server.
		if (czy01 == null || czy01.equals("")) {
			UIHelper.showLoginAc(this);
		}else if (czy02 == null || czy02.equals("")) {
			UIHelper.showLoginAc(this);
		} else {
			String imei = DeviceInfo.getImei(this);
			// type is fixed at 2 and sent with the version code as strings; for example, version
			// 17 becomes "17".
			int type = 2;
			int version = AppVersionUtil.getVersionCode(mContext);
			CustomResponseHandlerTest mHandler = new CustomResponseHandlerTest(mContext,
					false) {
				@Override
				public void onRefreshData(String content) {
					LoginBaen baen = new LoginBaen(mContext, content);
					if (baen.type == 1) {
						if (PreferencesUtils.getInt(mContext,
								"guideCont", 1) >= 5) {
							UIHelper.showMainAc(StartActivity.this);
						} else {
							UIHelper.showGuidePageAc(StartActivity.this,
									true);
						}
					} else {
						UIHelper.showTips(mContext, R.drawable.tips_error,
								baen.error);
						UIHelper.showLoginAc(StartActivity.this);
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					LogUtil.d("ddd", error.toString());
					LogUtil.d("ddd", content+"d");
					UIHelper.showLoginAc(StartActivity.this);
					UIHelper.showTips(mContext, R.drawable.tips_error, "网络错误~~");
				}

			};
			oldHttpLogin(czy01, czy02, imei, ""+type, ""+version);
		}
	}
	/**
	 * Receives the login thread's result: what 0 means there was no usable response, and what 1
	 * carries the response body in obj.
	 */
	private Handler mhandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				UIHelper.showTips(mContext, R.drawable.tips_error, "登录失败~~");
				UIHelper.showLoginAc(StartActivity.this);
				break;
			case 1:
				resolveLoginRequest((String)msg.obj);
				break;
			default:
				break;
			}
		};
	};
	private void resolveLoginRequest(String content) {
		LoginBaen baen = new LoginBaen(mContext, content);
		if (baen.type == 1) {
			LogUtil.d("zd", "login phone :" + AppContext.getInstance().user.PHONE);
			// A successful login still goes to the login screen when the user's PHONE is blank or
			// is the literal text "null", so the number can be filled in there.
			if ("null".equals(AppContext.getInstance().user.PHONE) || StringUtils.isBlank(AppContext.getInstance().user.PHONE)) {// 去维护手机号码
				LogUtil.d("zd", "去维护手机号码。。。");
				UIHelper.showLoginAc(StartActivity.this);
				return;
			}
			// guideCont defaults to 1 when unset, so a first launch shows the guide pages; once
			// the stored count reaches 5, the main screen opens directly.
			if (PreferencesUtils.getInt(mContext,
					"guideCont", 1) >= 5) {
				UIHelper.showMainAc(StartActivity.this);
			} else {
				UIHelper.showGuidePageAc(StartActivity.this,
						true);
			}
		} else {
			UIHelper.showTips(mContext, R.drawable.tips_error,
					baen.error);
			UIHelper.showLoginAc(StartActivity.this);
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		LogUtil.d("zd", "onResume-------------");
	}
	
	private void oldHttpLogin(final String czy01, final String czy02,
			final String imei, final String type, final String version) {
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				String HTTP_URL = URLs.SERVER_URL+"userlogin.do";
				HttpPost httpPost = new HttpPost(HTTP_URL);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("czy01", czy01));
				params.add(new BasicNameValuePair("czy02", czy02));
				params.add(new BasicNameValuePair("imei", imei));
				params.add(new BasicNameValuePair("type", type));
				params.add(new BasicNameValuePair("version", version));
				// Logged copy of the request with the password masked as ***; it is not what is
				// sent.
				String ss = URLs.SERVER_URL+"userlogin.do?czy01="+czy01+"&czy02=***&imei="+imei+"&type=2&version="+version;
				LogUtil.d("HttpClient", ss);
				String str = null;
				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
					// Parameters are sent as a UTF-8 form body, not in the query string.
					httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
					HttpResponse httpResponse = httpClient.execute(httpPost);
					// Only a 200 response keeps its body; other statuses leave str null, and they
					// are reported as a failed login.
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						str = EntityUtils.toString(httpResponse.getEntity());
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Shutting down the connection manager releases this single-use client's
					// connections whether the request succeeded or threw.
					httpClient.getConnectionManager().shutdown();
				}
				// An empty 200 body is treated the same as a network failure.
				if(TextUtils.isEmpty(str)){
					Message msg = new Message();
					msg.what = 0;
					mhandler.sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.what = 1;
					msg.obj = str;
					mhandler.sendMessage(msg);
				}
			}
		}).start();
		

	}
}
