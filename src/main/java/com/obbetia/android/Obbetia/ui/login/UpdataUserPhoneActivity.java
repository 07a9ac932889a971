/*
 * Provides a screen for editing the user's phone number, pre-filled from the launching intent's
 * "phone" extra. When the field loses focus, its text is checked against isMobileNO, and the hint
 * text and icon show the result. The modify button submits only when that hint is hidden, which
 * happens only after a passing check. updateNumber then sends the operator id and the new number
 * through HttpClient. On success it writes the number into the shared AppContext user. When the
 * request finishes, it closes the loading dialog and opens the main screen.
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
import com.solnoro.utis.StringUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.AppManager;
import com.obbetia.android.Obbetia.UIHelper;
import com.obbetia.android.Obbetia.api.HttpClient;
import com.obbetia.android.Obbetia.base.BaseActivity;
import com.obbetia.android.Obbetia.wight.CustomActionBar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***
 * 修改手机
 *
 */
public class UpdataUserPhoneActivity extends BaseActivity {
    private EditText editPhone;// 电话输入栏
    private ImageView icon;// 提示图标
    private TextView msg;// 提示语
    /**
     * Holds the number passed in by the caller; it can stay null when the intent has no "phone"
     * extra.
     */
    private String phone;
    private Button btnModfiy;// 修改按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.modfiy_userphone);
        initActionBar();
        editPhone = (EditText) findViewById(R.id.user_phone);
        msg = (TextView) findViewById(R.id.msg);
        icon = (ImageView) findViewById(R.id.tips_icon);
        btnModfiy = (Button) findViewById(R.id.ll_modify);
        if (getIntent() != null) {
            phone = getIntent().getStringExtra("phone");
        }

        if (!StringUtils.isEmpty(phone)) {
            editPhone.setText(phone);
            // Puts the cursor after the pre-filled text, so for "13812345678" the selection index
            // is 11.
            editPhone.setSelection(phone.length());
        }

        editPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validation runs only when focus is lost, not on every keystroke.
                if (!hasFocus) {
                    String phone = editPhone.getText().toString();
                    if (TextUtils.isEmpty(phone)) {
                        msg.setVisibility(View.VISIBLE);
                        msg.setText("请输入手机号码");
                        icon.setVisibility(View.VISIBLE);
                        icon.setImageResource(R.drawable.del);
                    } else if (isMobileNO(phone) == false) {
                        msg.setVisibility(View.VISIBLE);
                        msg.setText("手机号码格式不正确");
                        icon.setVisibility(View.VISIBLE);
                        icon.setImageResource(R.drawable.del);
                    } else {
                        // This branch is the only one in this class that hides msg, and the submit
                        // button depends on that.
                        msg.setVisibility(View.GONE);
                        icon.setVisibility(View.VISIBLE);
                        icon.setImageResource(R.drawable.selected);
                    }
                }
            }
        });

        btnModfiy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing focus from a focused field fires the listener above, so the number is
                // checked again before the visibility test below.
                editPhone.clearFocus();
                // A hidden msg stands for a passed check; while an error is shown, tapping does
                // nothing.
                if (msg.getVisibility() == View.GONE) {
                    // 修改用户手机
                    updateNumber(editPhone.getText().toString());
                }
            }
        });

    }

    private void initActionBar() {
        CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.setTitleName("维护手机号码");
        actionBar.setLeftBtnOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishing through AppManager rather than finish() alone keeps the app's own
                // activity tracking in step.
                AppManager.getAppManager().finishActivity(UpdataUserPhoneActivity.this);
            }
        });
    }

    /**
     * 验证手机格式
     */
    public boolean isMobileNO(String mobiles) {
        /**
         * 判断手机号码是否符合要求(电话格式)
         */
        Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$");
        // The number must be 11 characters: a prefix such as 13x, 14x, 15x other than 154, 17x or
        // 18x, then eight digits. For example, "13812345678" matches, but "15412345678"
        // does not.
        Matcher val = p.matcher(mobiles);
        return val.matches();
    }

    /**
     * 修改手机号码
     */
    private void updateNumber(final String phone) {
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The dialog opened here is closed in onFinish, which runs after either outcome.
                UIHelper.showLoadDialog(mContext, "正在提交数据");
            }

            @Override
            public void onFailure(int statusCode, Throwable error,
                                  String content) {
                super.onFailure(statusCode, error, content);
                UIHelper.showTips(mContext, R.drawable.tips_error, "操作失败");
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                LogUtil.d("zd", content);
                // The new number is stored in the app-wide user object only after a successful
                // response, so other screens see it only once the server has answered.
                AppContext.getInstance().user.PHONE = phone;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UIHelper.colesLoadDialog();
                // onFinish follows both success and failure, so the user returns to the main
                // screen either way.
                UIHelper.showMainAc(UpdataUserPhoneActivity.this);
            }
        };
        RequestParams params = new RequestParams();
        // The request is keyed by the current operator's CZY01 value from AppContext, sent as
        // "czy01", with the number sent as "lxdh".
        params.put("czy01", AppContext.getInstance().czy.CZY01);
        params.put("lxdh", phone);
        HttpClient.UpdatePhoneNumber(handler, params);
    }
}
