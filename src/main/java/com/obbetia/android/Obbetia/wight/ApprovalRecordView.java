/*
 * Builds one vertical block for an approval record from a map of values. The block holds an
 * optional coloured status line, an approver line with name and time, an opinion line and a dashed
 * divider. Each text line is rendered from a small HTML string, and callers can hide the divider
 * afterwards.
 */
package com.obbetia.android.Obbetia.wight;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnoro.wight.DashedLineView;
import com.obbetia.allhere.R;

import java.util.HashMap;

/**
 * 审批记录
 * 
 */
public class ApprovalRecordView extends LinearLayout {

	private Context mContext;
	private DashedLineView dashedLineView;

	public ApprovalRecordView(Context context,
			HashMap<String, Object> hashMap) {
		super(context);
		this.mContext = context;
		this.setOrientation(LinearLayout.VERTICAL);
		init(hashMap);
	}

	private void init(HashMap<String, Object> hashMap) {
		//状态及审批内容展示
		StringBuffer strBuff = new StringBuffer();
		// toString is called on the value, so the map must hold non-null values for "desc" and,
		// below, "clls", or a NullPointerException is thrown. An empty desc leaves out the whole
		// status line.
		if (!TextUtils.isEmpty(hashMap.get("desc").toString())) {
			strBuff.append("<font color='#873901'>");
			strBuff.append(hashMap.get("desc"));
			strBuff.append("</font>");
			if (!TextUtils.isEmpty(hashMap.get("desc").toString())) {
				strBuff.append("<font color='#000000'>");
				strBuff.append(hashMap.get("msg"));
				strBuff.append("</font>");
			}
			TextView head = createTextView(strBuff.toString());
			addView(head);
		}
		
		//审批人
		StringBuffer approvalName = new StringBuffer();
		approvalName.append("<b>审批人: </b>");
		approvalName.append("<font color='#0008FA'>");
		// Appended through StringBuffer.append(Object), so a missing name or time shows as the
		// text null instead of failing.
		approvalName.append(hashMap.get("cllrymc"));
		approvalName.append("</font>");
		approvalName.append("&nbsp;&nbsp;");
		approvalName.append(hashMap.get("clsj"));
		TextView textView1 = createTextView(approvalName.toString());
		addView(textView1);
		
		//审批意见
		StringBuffer approvalRemark = new StringBuffer();
		approvalRemark.append("<b>审批意见: </b>");
		Log.d("zd","clls:"+ToDBC(hashMap.get("clls").toString()));
		approvalRemark.append(ToDBC(hashMap.get("clls").toString()));
		TextView textView2 = createTextView(approvalRemark.toString());
		addView(textView2);
		
		//虚线
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 10);
		// A 10-pixel height plus 10 pixels of margin above and below gives the divider 30 pixels
		// of vertical space.
		mParams.setMargins(0, 10, 0, 10);
		dashedLineView = new DashedLineView(mContext);
		dashedLineView.setLayoutParams(mParams);
		addView(dashedLineView);
	}
	
	public void hideDashedLineView(){
		if (null != dashedLineView && dashedLineView.getVisibility() == View.VISIBLE) {
			dashedLineView.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("deprecation")
	private TextView createTextView(String text) {
		TextView textView = new TextView(new ContextThemeWrapper(mContext,
				R.style.base_detail_font));
		// Html.fromHtml turns the font and b tags into styled spans; the one-argument form is
		// deprecated, hence the suppression on this method.
		textView.setText(Html.fromHtml(text));
		textView.setPadding(5, 0, 5, 0);
		return textView;
	}

	 // 全角字符转半角
	 public String ToDBC(String input) {
	    	// Works on a copy of the chars. 12288 becomes 32, and any value strictly between 65280
	    	// and 65375 is shifted down by 65248, so 65313 becomes 65. Other chars are kept.
	    	char[] c = input.toCharArray();
	        for (int i = 0; i < c.length; i++) {
	            if (c[i] == 12288) {
	                c[i] = (char) 32;
	                continue;
	            }if (c[i]> 65280&& c[i]< 65375)
	               c[i] = (char) (c[i] - 65248);
	            }
	        return new String(c);
	     	}
}
