/*
 * Shows a web portal inside the module screen and logs in by putting the user name and password
 * saved in preferences into the page address. onCreateView inflates and configures the view. It
 * also retitles the host activity's shared action bar and hides its right button. A loading
 * overlay stays visible until the WebViewClient reports that the page has finished.
 */
package com.obbetia.android.Obbetia.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.solnoro.utis.PreferencesUtils;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.constants.URLs;
import com.obbetia.android.Obbetia.wight.CustomActionBar;

public class WebFrament extends Fragment{
	private static final String TAG = "TestFrament";
	private View root;
	private WebView webview;
	private RelativeLayout loading;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.webview_layout, null);
		webview = (WebView) root.findViewById(R.id.webview);  
		loading = (RelativeLayout) root.findViewById(R.id.loading_view_rt);
		initActionBar();
		initdatas();
		return root;
	}
	
	private void initActionBar(){
		// The title bar belongs to the host activity, so this relies on getActivity() being
		// attached, which holds while onCreateView runs.
		CustomActionBar actionBar = (CustomActionBar) getActivity().findViewById(R.id.action_bar);
		actionBar.setTitleName("广告物料");
		actionBar.setInitListener(true);
		actionBar.setRightBtnVisibility(View.GONE);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	private void initdatas() {
		String skyUserName = PreferencesUtils.getString(getActivity(), "skyUserName");
		String skyUserPsw = PreferencesUtils.getString(getActivity(), "skyUserPsw");
		// Uri.encode is applied to both values so characters such as & or spaces in them cannot
		// break the query string.
		String url = URLs.host("http://portal.example:9000/zLogin.aspx?id=")+Uri.encode(skyUserName)+"&pwd="+Uri.encode(skyUserPsw);
		
		// Cached pages are used even when stale and the network only on a cache miss; JavaScript
		// is enabled for the portal.
		WebSettings webSettings = webview.getSettings();
		//设置WebView缓存模式
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		//设置支持javascript脚本
		webSettings.setJavaScriptEnabled(true);
		// Logs only the base address and the user name, not the password.
		Log.d("dbg", "url: "+ "http://portal.example:9000/zLogin.aspx?id="+skyUserName);
		webview.loadUrl(url);  
		webview.setWebViewClient(new  WebViewClient()  {  
			 @Override  
	         public  boolean  shouldOverrideUrlLoading(WebView view, String url)  {  
	             // Keeps every followed link inside this WebView instead of handing it to another
	             // app.
	             view.loadUrl(url);  
	             return  true ;  
	         }
			 
			 @Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Nothing shows the overlay again, so later page loads run without it.
				loading.setVisibility(View.GONE);
			}
		});
	}
}
