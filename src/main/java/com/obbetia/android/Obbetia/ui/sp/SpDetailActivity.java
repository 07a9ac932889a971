/*
 * Shows one approval document and lets the user submit a decision on it or, in batch mode, recall
 * it. onCreate reads the document from the intent and builds three fixed option rows. loadData
 * then posts to addApprovalInit.do and appends the summary table, title, attachments, approval
 * record, option rows and opinion box, in that order, to one content container. Each option row
 * carries a HashMap tag with its type code, its label under "xwmc" and a "selectList" of chosen
 * people. The click listeners, the ExecutopPop picker and ExecutopPopClickListener read and change
 * these tags, and addAPP turns the checked rows into the status, splc and person-id parameters
 * posted to addApproval.do. The recall reason goes to returnApproval.do instead, and showMspTip
 * shows the reply to either request; its OK button finishes the activity.
 */
package com.obbetia.android.Obbetia.ui.sp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.solnoro.utis.LogUtil;
import com.solnoro.wight.ResizeLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.UIHelper;
import com.obbetia.android.Obbetia.api.HttpClient;
import com.obbetia.android.Obbetia.base.BaseActivity;
import com.obbetia.android.Obbetia.base.ResponseBean;
import com.obbetia.android.Obbetia.constants.URLs;
import com.obbetia.android.Obbetia.ui.fjxz.AttachmentListView;
import com.obbetia.android.Obbetia.ui.sp.SpDetailProcessesItme.ICoallBack;
import com.obbetia.android.Obbetia.ui.sp.executor.ExecutopPop;
import com.obbetia.android.Obbetia.wight.ApprovalRecordView;
import com.obbetia.android.Obbetia.wight.CustomActionBar;
import com.obbetia.android.Obbetia.wight.SpjeDialog;
import com.obbetia.android.Obbetia.wight.SpjeDialog.QuitDialogListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 审批
 ***/
@SuppressLint("ValidFragment")
public class SpDetailActivity extends BaseActivity {
    public static final String TAG = "ApprovalFragment";
    /**
     * Type codes stored under "type" in each option row's tag and read back through getType or the
     * tag. initCustomProcess puts the literals 3, 2 and 1 for the copy, countersign and fallback
     * rows, matching PROCESS_TYPE_SEND, PROCESS_TYPE_BATCH and PROCESS_TYPE_FALLBAC, and
     * addProcessesContentView writes 4, 5, 6 or 7 into the server's step maps. Changing a value
     * here without changing those literals would send rows down the wrong branch in addAPP and
     * deselectCheckBox.
     */
    private final static int PROCESS_TYPE_FALLBAC = 1;
    private final static int PROCESS_TYPE_BATCH = 2;
    private final static int PROCESS_TYPE_SEND = 3;
    private final static int PROCESS_TYPE_NGR = 4;
    private final static int PROCESS_TYPE_ZXR = 5;
    private final static int PROCESS_TYPE_ZXY = 6;
    private final static int PROCESS_TYPE_GD = 7;
    private Button approval_detail_cytj_btn;// 参与提交
    private Button approval_detail_hs_btn;// 回收
    private LinearLayout ll_hsreason;// 回收理由布局
    /**
     * Shows the current character count of the recall reason; the watcher on editeResaon updates
     * it.
     */
    private TextView mTextNumber;
    private EditText editeResaon;// 回收理由
    private EditText edit_spje;//审批金额
    private Button mCommintReason;
    private ListView approval_lv;
    /**
     * Option rows in display order. Stays null when loadData builds no process section (mType 2 or
     * no step actions), and is an empty list when BZBH is not 1 and XXBH is positive. Otherwise it
     * holds either the NGR rows alone or the step rows followed by the countersign, copy and
     * fallback rows. The listeners loop over it to uncheck the other rows.
     */
    private ArrayList<SpDetailProcessesItme> mCheckBoxList;
    private SpListAdapter mApprovalAdapter;
    /**
     * The three fixed rows are created once in initCustomProcess and only join mCheckBoxList and
     * the layout in the XXBH <= 0 branch of addProcessesContentView; setVisibility calls on them
     * only matter once they are added.
     */
    private SpDetailProcessesItme mSendCheckBoxButton;
    private SpDetailProcessesItme mBatchCheckBoxButton;
    private SpDetailProcessesItme mFallbackCheckBoxButton;
    /**
     * Last text reported by onTextChanged; afterTextChanged compares its length with num, relying
     * on TextWatcher calling onTextChanged first.
     */
    private CharSequence temp;// 监听前的文本
    /**
     * Opinion text that addOpinionContentView puts in the box. loadData calls
     * addProcessesContentView before addOpinionContentView, so the step rows can replace this
     * default before it is shown; later changes go through setDefaultOpinions instead.
     */
    private String mDefaultOpinions = "同意！";
    /**
     * People picker currently in use. Listeners replace it with a new instance and a type code
     * before opening it, and ExecutopPopClickListener reads the selection from whatever instance
     * this field holds when the picker's button is tapped. It is null until the first listener
     * runs, and the several-candidate branch of loadBmAndUserData does nothing while it is null.
     */
    private ExecutopPop mExecutopPop = null;
    /**
     * Set only in the XXBH <= 0 branch when ISCT is 0 or more. It shows the fallback and
     * countersign rows and picks "同意！" instead of "归档。" for archive rows; while it is false the
     * step listeners hide the copy row and call hideLine.
     */
    private boolean isIsct = false;// 是否可以转下一流程
    /**
     * Set when BZBH is 1; loadData then clicks the first row for the user so its people are
     * fetched at once.
     */
    private boolean isNgr = false;// 是否转执行人
    /**
     * Set when the only step row is of type PROCESS_TYPE_ZXY; loadData then clicks that row
     * automatically, as it does for isNgr.
     */
    private boolean isZXY = false;// 是否转执行人
    private boolean isCsAndZxy = false;// 初审和转执行
    /**
     * Cleared by loadData when XXBH <= 0 and no option rows exist; the submit button then shows a
     * tip instead of calling addApproval.
     */
    private boolean isSubmit = true;// 能不能再次添加审批
    /**
     * Parsed reply of addApprovalInit.do. Its dataMap supplies RZBH, XMBH, YWDH, XXBH, CJRYBH,
     * CJRYMC and the other keys for every later request. It is null until loadData succeeds, so
     * the row listeners and submit paths assume loading has finished.
     */
    public SpDetailBaen mDataBaen;
    /**
     * From the intent extra "type", default 1. Value 2 hides the submit button and opinion box,
     * skips the option rows, and shows the recall button when recylebj is "1".
     */
    private int mType = 1;// 1 走审批，2 走批量审批
    /**
     * Tracks whether the recall reason panel is open; each tap on the recall button flips it.
     */
    private boolean isVisible = false;
    private Handler mhandler = null;
    /**
     * False until the first resize callback, so the layout's first size report does not trigger a
     * scroll.
     */
    private boolean hasResized = false;
    /**
     * Amount input inflated in findViews without a parent. It only enters the content container
     * through addSpje, but edit_spje can be read even when it was never shown, giving empty text.
     */
    private View spjeView;
    /**
     * Maximum recall reason length enforced by the text watcher.
     */
    private int num = 30;// 最大输入多少字
    private int selectionStart = 0;
    private int selectionEnd = 0;
    /**
     * Document passed in the intent extra "SpDocuments"; onCreate dereferences it at once, so
     * starting this activity without it throws.
     */
    private SpListBaen.SpDocuments mSpDocuments;
    private ResizeLayout approval_detail_sv;
    /**
     * Becomes true the first time addSpje adds spjeView and never goes back. hideSpje only hides
     * the view, so addApproval and addAPP keep treating the amount field as shown after it has
     * been hidden.
     */
    private boolean ishowSpje = false;

    /**
     * Creates the scroll handler and hooks the resize listener on approval_detail_sv. loadData
     * calls this from onFinish, after the content views were appended, so approval_detail_sv is
     * null before the first request completes. Message 0 scrolls the layout down to a fixed y
     * offset; message 1 scrolls it back to the top with fullScroll.
     */
    private void initHandler() {
        mhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 0:
                        approval_detail_sv.scrollTo(0, 50000);
                        break;
                    case 1:
                        approval_detail_sv.fullScroll(View.FOCUS_UP);
                        break;
                }

            }

        };
        approval_detail_sv = (ResizeLayout) findViewById(R.id.approval_detail_sv);
        approval_detail_sv.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                // The first callback only sets hasResized; each later size change posts message 0
                // so the view scrolls down after the layout changes.
                if (hasResized) {
                    mhandler.sendEmptyMessage(0);
                }
                hasResized = true;
            }
        });
    }

    /**
     * Reads the intent before findViews because findViews branches on mType and mSpDocuments.
     * initCustomProcess must run before loadData because addProcessesContentView adds and shows
     * the three fixed rows it creates. The title shows "dockey (ywdh)".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approval_detail_frame);
        Intent intent = getIntent();
        mSpDocuments = (SpListBaen.SpDocuments) intent.getSerializableExtra("SpDocuments");
        mType = intent.getIntExtra("type", 1);
        ((TextView) findViewById(R.id.approval_detail_title_tv)).setText(mSpDocuments.dockey + " ("+mSpDocuments.ywdh+")");

        findViews();
        initActionBar();
        initCustomProcess();
        loadData();

    }

    /**
     * 初始化 标题栏
     **/
    private void initActionBar() {
        // Sets a fixed title on the custom action bar; onCreate puts the document's own title in
        // approval_detail_title_tv.
        CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.setTitleName("报告详情");
    }

    /**
     * Binds the views and attaches the listeners for submitting, and for toggling, counting and
     * sending the recall reason; the visibility of the two main buttons depends on the mType read
     * in onCreate.
     */
    private void findViews() {
        approval_detail_cytj_btn = (Button) findViewById(R.id.approval_detail_cytj_btn);
        approval_detail_hs_btn = (Button) findViewById(R.id.approval_detail_hs_btn);
        ll_hsreason = (LinearLayout) findViewById(R.id.ll_hsreson);
        editeResaon = (EditText) findViewById(R.id.approval_detail_hsreason_txt);
        mCommintReason = (Button) findViewById(R.id.approval_detail_hscommint_btn);
        mTextNumber = (TextView) findViewById(R.id.textnumber);
        // Inflated with a null parent, so edit_spje exists for addApproval and addAPP from the
        // start even though the field only appears after addSpje.
        spjeView = View.inflate(mContext, R.layout.approval_spje_layout, null);
        edit_spje = (EditText) spjeView.findViewById(R.id.approval_spje);
        // Example: mType 2 with recylebj "1" shows only the recall button; mType 2 with any other
        // value shows neither; any other mType shows only the submit button.
        if (mType == 2) {
            approval_detail_cytj_btn.setVisibility(View.GONE);
            if ("1".equals(mSpDocuments.recylebj)) {
                approval_detail_hs_btn.setVisibility(View.VISIBLE);
            } else {
                approval_detail_hs_btn.setVisibility(View.GONE);
            }
        } else {
            approval_detail_hs_btn.setVisibility(View.GONE);
        }

        approval_detail_cytj_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // No option rows means a reply or a plain confirmation: submit directly, unless
                // loadData cleared isSubmit, in which case the user only sees the tip.
                if (mCheckBoxList == null || mCheckBoxList.size() == 0) {
                    if (!isSubmit) {
                        showNotSelectTip("该单据不能再直接提交，请先至PC端OA报告中删除，然后到供应链系统重新提交。");
                    } else {
                        addApproval();
                    }
                    return;
                }
                // At least one row, fixed rows included, must report isCheckeds; otherwise a tip
                // asks the user to pick a flow and nothing is sent.
                boolean isChecked = false;
                for (SpDetailProcessesItme itme : mCheckBoxList) {
                    if (itme.isCheckeds()) {
                        isChecked = true;
                    }
                }
                if (!isChecked) {
                    showNotSelectTip("请选择审批流程！");
                    return;
                }
                addApproval();

            }
        });
        approval_detail_hs_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Opens or closes the recall reason panel on alternate taps.
                if (!isVisible) {
                    isVisible = true;
                    ll_hsreason.setVisibility(View.VISIBLE);
                } else {
                    isVisible = false;
                    ll_hsreason.setVisibility(View.GONE);
                }
            }
        });

        editeResaon.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                temp = s;

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // The counter is updated before any trimming; the setText below fires this watcher
                // again, so the counter ends at the trimmed length.
                mTextNumber.setText("" + arg0.length());
                selectionStart = editeResaon.getSelectionStart();
                selectionEnd = editeResaon.getSelectionEnd();
                // When the text exceeds num characters, the character before the cursor is deleted
                // and the text is set again with the cursor restored. Example: with 30 characters
                // and the cursor at the end, typing one more gives length 31, so the range from 30
                // to 31 is deleted.
                if (temp.length() > num) {
                    arg0.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    editeResaon.setText(arg0);
                    editeResaon.setSelection(tempSelection);
                }

            }
        });

        mCommintReason.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The empty test uses the raw text, while commintHSReson posts the text trimmed.
                if (TextUtils.isEmpty(editeResaon.getText().toString())) {
                    UIHelper.showTips(SpDetailActivity.this, R.drawable.tips_warning, "请输入回收理由");
                } else {
                    commintHSReson();
                }

            }
        });

    }

    /**
     * 初始化 审批流程自定义控件
     **/
    private void initCustomProcess() {
        // Builds the three fixed rows with type literals 3, 2 and 1 and the labels for copy,
        // countersign and fallback. The copy row starts hidden, and none of the rows is placed in
        // a layout here.
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("xwmc", "抄送");
        hashMap.put("type", 3);
        mSendCheckBoxButton = createProcessesItme(hashMap);
        mSendCheckBoxButton.setVisibility(View.GONE);
        mSendCheckBoxButton.setOnClickListener(new SendButtonClickListener());

        hashMap = new HashMap<String, Object>();
        hashMap.put("xwmc", "加批");
        hashMap.put("type", 2);
        mBatchCheckBoxButton = createProcessesItme(hashMap);
        mBatchCheckBoxButton.setOnClickListener(new BatchButtonClickListener());

        hashMap = new HashMap<String, Object>();
        hashMap.put("xwmc", "回退");
        hashMap.put("type", 1);
        mFallbackCheckBoxButton = createProcessesItme(hashMap);
        mFallbackCheckBoxButton.setOnClickListener(new FallBackButtonClickListener());

    }

    /**
     * Loads the document using its keys from mSpDocuments and the operator's CZY01. On success the
     * sections are appended to approval_detail_content_lt one after another, so the call order
     * here is also the order on screen. The option rows must exist before the opinion box is
     * filled, before the automatic click and before hideLine.
     */
    private void loadData() {
        RequestParams params = new RequestParams();
        params.put("ywdh", String.valueOf(mSpDocuments.ywdh));
        params.put("xmbh", String.valueOf(mSpDocuments.xmbh));
        params.put("rzbh", String.valueOf(mSpDocuments.rzbh));
        params.put("bzbh", String.valueOf(mSpDocuments.bzbh));
        params.put("gzlbh", String.valueOf(mSpDocuments.gzlbh));
        params.put("gzlbh", String.valueOf(mSpDocuments.gzlbh));
        params.put("xxbh", String.valueOf(mSpDocuments.xxbh));
        // CZY01 of the logged-in operator from AppContext; every request in this class sends it.
        params.put("czy01", AppContext.getInstance().czy.CZY01);
        HttpClient.post("addApprovalInit.do", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The loading overlay covers the content until parsing ends; it is hidden only
                // after all sections are added.
                findViewById(R.id.loading_view_rt).setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(String jsonStr) {
                try {
                    LogUtil.d("报告详情", jsonStr);
                    // Any exception in this block, such as a missing DOCKEY or XXBH key, turns the
                    // overlay into a "no data" message; sections already appended stay behind it.
                    SpDetailBaen baen = SpDetailBaen.resolve(jsonStr);
                    mDataBaen = baen;
                    // The summary, attachments and record appear only when their lists are
                    // non-empty; the title is always added.
                    if (baen.zyListData != null && baen.zyListData.size() > 0) {
                        addSummaryContentView(baen.zyListData);
                    }
                    addBockeyContentView((String) baen.dataMap.get("DOCKEY"));
                    if (baen.listFile != null && baen.listFile.size() > 0) {
                        addFjView();
                    }
                    if (baen.spListData != null && baen.spListData.size() > 0) {
                        addRecordContentView(baen.spListData);
                    }

                    // With mType 2 the step list is ignored, so mCheckBoxList stays null and the
                    // submit button stays hidden.
                    if (baen.stepActionListData != null && baen.stepActionListData.size() > 0) {
                        Log.d("zd", "加入审批流程");
                        if (mType != 2) {
                            addProcessesContentView(baen.stepActionListData, baen.dataMap);
                        }
                    } else {
                        // 验证是否加批回复
                        int jpbj = mSpDocuments.jpbj;
                        Log.d("zd", "夹批  抄送");
                        // Without step actions the document only awaits a reply: jpbj 1 labels the
                        // button as a countersign reply, and any other value as a copy reply.
                        if (jpbj == 1) {
                            approval_detail_cytj_btn.setText("加批回复");
                        } else {
                            approval_detail_cytj_btn.setText("抄送回复");
                        }
                    }
                    // Must run after addProcessesContentView, which may have replaced
                    // mDefaultOpinions.
                    addOpinionContentView();
                    findViewById(R.id.loading_view_rt).setVisibility(View.GONE);
                    // performClick runs the first row's listener as a user tap would. For NGR rows
                    // that is NgButtonClickListener, which fetches candidates through
                    // loadBmAndUserData; for a ZXY row it is RadioButtonClickListener.
                    if (mCheckBoxList != null && mCheckBoxList.size() > 0) {

                        if (isNgr) {
                            if (mCheckBoxList.get(0) != null) {
                                mCheckBoxList.get(0).performClick();
                            }
                        } else if (isZXY) {
                            if (mCheckBoxList.get(0) != null) {
                                mCheckBoxList.get(0).performClick();
                            }
                        }

                    }
                    // XXBH is parsed from its string form. Example: XXBH 0 with mCheckBoxList null
                    // or empty relabels the button "确认提交" and clears isSubmit, so tapping it shows
                    // the PC-side tip instead of submitting.
                    int XXBH = Integer.valueOf(baen.dataMap.get("XXBH").toString());
                    if (XXBH <= 0) {
                        if (mCheckBoxList == null || mCheckBoxList.size() == 0) {
                            approval_detail_cytj_btn.setText("确认提交");
                            isSubmit = false;
                        }
                    }
                    // An empty argument keeps the opinion text and only moves the cursor to its
                    // end.
                    setDefaultOpinions("");
                    // Runs after all rows exist, so the last visible row loses its dashed divider.
                    hideLine();
                } catch (Exception e) {
                    e.printStackTrace();
                    findViewById(R.id.loading_view_rt).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.loading_view_tip_tv)).setText("没有数据！");
                    findViewById(R.id.loading_view_progressBar).setVisibility(View.GONE);
                }

            }

            @Override
            @Deprecated
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // On network failure the overlay stays up with a network message and no sections
                // are built, so mDataBaen remains null.
                findViewById(R.id.loading_view_rt).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.loading_view_tip_tv)).setText("网络不给力哦！");
                findViewById(R.id.loading_view_progressBar).setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure, so the resize listener exists only once the first
                // request has finished.
                initHandler();
            }
        });

    }

    /**
     * Fetches the people who can handle the next step for one option row, using the row's xwbh and
     * gdbzbh and the document keys from mDataBaen, then writes the result into that row's tag.
     * Only a reply with type 1 is applied. One candidate is selected at once and shown in the
     * label, several candidates feed the current picker, and none turns the row into an unchecked
     * row handled by OthenButtonClickListener. Each caller in this class assigns mExecutopPop
     * before calling, which the several-candidate branch needs.
     */
    private void loadBmAndUserData(String xwbh, String gdbzbh, final SpDetailProcessesItme checkBox) {
        final HashMap<String, Object> hashMap = mDataBaen.dataMap;
        RequestParams params = new RequestParams();
        params.put("rzbh", hashMap.get("RZBH").toString());
        params.put("xmbh", hashMap.get("XMBH").toString());
        params.put("ywdh", hashMap.get("YWDH").toString());
        params.put("xwbh", xwbh);
        params.put("czy01", AppContext.getInstance().czy.CZY01);
        params.put("gdbzbh", gdbzbh);
        HttpClient.post("queryBmAndUser.do", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                UIHelper.showLoadDialog(SpDetailActivity.this, "正在加载……");
                super.onStart();
            }

            @Override
            public void onSuccess(String jsonStr) {
                Log.d("ApprovalFragment", jsonStr);
                try {
                    SpBmAndUserBaen baen = SpBmAndUserBaen.resolve(jsonStr);
                    // The tag map is the row's own map, changed in place, so the selectList stored
                    // here is what addAPP reads later.
                    HashMap<String, Object> hashMap = (HashMap<String, Object>) checkBox.getTag();
                    if (baen.type == 1) {// 多条数据 and 0 条数据
                        // Example: one candidate with RYMC "A" on a row labelled "X" stores a
                        // one-element selectList, renames the row "X(A)" and hides the people
                        // icon, since there is nothing to choose.
                        if (baen.listData != null && baen.listData.size() == 1) {
                            Log.d("ApprovalFragment", "只有一条数据 默认选中");
                            ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
                            arrayList.clear();
                            arrayList.add(baen.listData.get(0));
                            hashMap.put("selectList", arrayList);
                            checkBox.setTag(hashMap);
                            checkBox.setName(hashMap.get("xwmc").toString() + "(" + baen.listData.get(0).get("RYMC")
                                    + ")");
                            checkBox.setRightImgVisibility(View.GONE);
                        } else if (baen.listData != null && baen.listData.size() > 0) {
                            Log.d("ApprovalFragment", "多条数据");

                            // 设置默认
                            if (mExecutopPop != null) {
                                ArrayList<HashMap<String, Object>> arrayList = (ArrayList<HashMap<String, Object>>) hashMap
                                        .get("selectList");

                                // The first candidate is preselected only when the row has no
                                // earlier choice, so reopening keeps what the user picked before.
                                if (arrayList == null || arrayList.size() == 0) {
                                    arrayList = new ArrayList<HashMap<String, Object>>();
                                    hashMap.put("selectList", arrayList);
                                    arrayList.clear();
                                    arrayList.add(baen.listData.get(0));
                                    checkBox.setName(hashMap.get("xwmc").toString() + "(" + baen.listData.get(0).get("RYMC")
                                            + ")");
                                }

                                // If no row shows the people icon yet, this row gets it and the
                                // picker is not opened; the user opens it through the icon. If
                                // some row already shows the icon, the picker opens at once with
                                // the candidates and the current choice.
                                boolean isHasUserIcon = false;
                                for (SpDetailProcessesItme itm : mCheckBoxList) {
                                    Integer visibility = itm.getRightImgVisibility();
                                    if (visibility == View.VISIBLE) {
                                        isHasUserIcon = true;
                                    }
                                }
                                // 显示人员图标
                                if (!isHasUserIcon) {
                                    showUserIcon(checkBox);
                                }

                                if (baen.listData == null || baen.listData.size() == 0) {
                                    mExecutopPop = new ExecutopPop(SpDetailActivity.this, 6);
                                    mExecutopPop.showDialog();
                                    return;
                                }
                                mExecutopPop.addItemData(baen.listData);
                                mExecutopPop.setSelectList(arrayList);
                                mExecutopPop.removeFooterView();
                                if (isHasUserIcon) {
                                    mExecutopPop.showDialog();
                                }
                            }
                        } else {
                            // No candidates: the row is unchecked and its listener replaced, so
                            // the next tap opens the picker through OthenButtonClickListener
                            // instead of fetching again.
                            checkBox.setRightImgVisibility(View.GONE);
                            checkBox.setButtonChecked(false);
                            checkBox.setOnClickListener(new OthenButtonClickListener());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("ApprovalFragment", e.toString());
                    // Parsing or cast failures are reported in a toast with the exception text,
                    // and the row keeps its previous state.
                    Toast.makeText(SpDetailActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFinish() {
                // The loading dialog opened in onStart closes after success or failure.
                UIHelper.colesLoadDialog();
                super.onFinish();
            }

            @Override
            @Deprecated
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Toast.makeText(SpDetailActivity.this, "加载失败！", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * 添加标题
     **/
    private void addBockeyContentView(String bockey) {

        // Appends DOCKEY from the reply as HTML-rendered text through createTextView.
        LinearLayout pLayout = (LinearLayout) findViewById(R.id.approval_detail_content_lt);
        TextView textView = createTextView(bockey);
        textView.setPadding(5, 5, 5, 10);
        pLayout.addView(textView);
    }

    /***
     * 添加附件文件
     ***/
    private void addFjView() {
        // Builds the attachment list from mDataBaen.listFile and the document's xmbh; loadData
        // calls this only when the list is non-empty.
        AttachmentListView view = new AttachmentListView(this, mSpDocuments.xmbh, mDataBaen.listFile);
        System.out.println("附件文件个数：" + mDataBaen.listFile.size());
        LinearLayout pLayout = (LinearLayout) findViewById(R.id.approval_detail_content_lt);
        pLayout.addView(view);
    }

    /**
     * 添加摘要
     **/
    @SuppressWarnings("deprecation")
    private void addSummaryContentView(ArrayList<HashMap<String, Object>> arrayList) {
        // Each entry carries "num", the number of columns, and "list", field maps with ZDMC as
        // header and ZDSZ as value. One header row takes the first num headers, and the values
        // then wrap every num cells. Example: num 3 with five fields gives headers 0 to 2 in one
        // row and value rows [0,1,2] and [3,4], so headers 3 and 4 are not shown. A num of 0 makes
        // the modulo below throw.
        View view = getLayoutInflater().inflate(R.layout.approval_detail_summary, null);
        TableLayout approval_detail_summary_tab = (TableLayout) view.findViewById(R.id.approval_detail_summary_tab);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        for (int i = 0; i < arrayList.size(); i++) {
            HashMap<String, Object> curMap = arrayList.get(i);
            HashMap<String, Object> firstHashMap = arrayList.get(i);
            int curVal = (Integer) firstHashMap.get("num");
            ArrayList<HashMap<String, String>> aList = (ArrayList<HashMap<String, String>>) firstHashMap.get("list");

            TableRow tableRow = new TableRow(SpDetailActivity.this);
            approval_detail_summary_tab.addView(tableRow);
            HashMap<String, String> titleMap;

            int zyLength = aList.size();
            for (int j = 0; j < zyLength; j++) {
                titleMap = aList.get(j);
                TextView textView = createTabTextView(titleMap.get("ZDMC"), 220, 80);
                textView.setBackgroundResource(R.drawable.tab_head_textview_shappe);
                tableRow.addView(textView);
                if (j >= curVal - 1) {
                    // The header row is dropped here; the value loop creates a new row at index 0,
                    // because 0 % num is 0, before it is used.
                    tableRow = null;
                    break;
                }
            }
            for (int j = 0; j < zyLength; j++) {
                HashMap<String, String> curZdszMap = aList.get(j);
                TextView textView = createTabTextView(curZdszMap.get("ZDSZ"), 220, 150);
                if (j % curVal == 0) {
                    tableRow = new TableRow(SpDetailActivity.this);
                    approval_detail_summary_tab.addView(tableRow);
                }
                tableRow.addView(textView);
            }
        }
        LinearLayout pLayout = (LinearLayout) findViewById(R.id.approval_detail_content_lt);
        pLayout.addView(view);
    }

    /**
     * 添加记录
     **/
    private void addRecordContentView(ArrayList<HashMap<String, Object>> arrayList) {
        // Adds one ApprovalRecordView per record, hides the dashed line under the last one, and
        // makes the section title collapse and expand the list.
        View view = getLayoutInflater().inflate(R.layout.approval_detail_record, null);
        LinearLayout pLayout = (LinearLayout) findViewById(R.id.approval_detail_content_lt);
        pLayout.addView(view);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.approval_detail_record_content_lt);
        int leg = arrayList.size();
        ApprovalRecordView itemView;
        for (int i = 0; i < leg; i++) {
            itemView = new ApprovalRecordView(SpDetailActivity.this, arrayList.get(i));
            layout.addView(itemView);
            if (i == leg - 1) {
                itemView.hideDashedLineView();
            }
        }
        TextView approval_detail_record_title_tv = (TextView) findViewById(R.id.approval_detail_record_title_tv);
        // The Boolean tag holds the expanded state; it starts true because the list is visible.
        approval_detail_record_title_tv.setTag(true);
        approval_detail_record_title_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Drawable right_img;
                if ((Boolean) v.getTag()) {
                    v.setTag(false);
                    findViewById(R.id.approval_detail_record_content_lt).setVisibility(View.GONE);
                    right_img = getResources().getDrawable(R.drawable.before);
                    // setCompoundDrawables draws with the drawable's bounds, so the bounds are set
                    // from its minimum size before use.
                    right_img.setBounds(0, 0, right_img.getMinimumWidth(), right_img.getMinimumHeight());
                } else {
                    v.setTag(true);
                    findViewById(R.id.approval_detail_record_content_lt).setVisibility(View.VISIBLE);
                    right_img = getResources().getDrawable(R.drawable.after);
                    right_img.setBounds(0, 0, right_img.getMinimumWidth(), right_img.getMinimumHeight());
                }
                ((TextView) v).setCompoundDrawables(null, null, right_img, null);
            }
        });
    }

    /**
     * 添加审批流程
     **/
    private void addProcessesContentView(ArrayList<HashMap<String, Object>> arrayList,
            HashMap<String, Object> hashMap) {
        // Builds option rows from the step actions in one of three ways. If BZBH is 1, every step
        // becomes an NGR row and no fixed rows are added. Otherwise, if XXBH <= 0, the step rows
        // are built with the countersign, copy and fallback rows after them, and the amount field
        // may be added. Otherwise no rows are added and only the button is relabelled. The section
        // view is attached to the content container in the first two cases only.
        View view = getLayoutInflater().inflate(R.layout.approval_detail_processes, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.approval_detail_processes_content_lt);
        mCheckBoxList = new ArrayList<SpDetailProcessesItme>();

        // ISCT must be an Integer in the map, while BZBH and XXBH are parsed from their string
        // form and may be any type.
        int ISCT = (Integer) hashMap.get("ISCT");// 是否可以转下一步 其中 -1为否 0为是
        int BZBH = Integer.valueOf(hashMap.get("BZBH").toString());// 1：客服总监
        int XXBH = Integer.valueOf(hashMap.get("XXBH").toString());
        if (BZBH == 1) { // 是否是客服总监 1：是 0否
            for (HashMap<String, Object> itm : arrayList) {
                itm.put("type", PROCESS_TYPE_NGR);
                SpDetailProcessesItme ng = createProcessesItme(itm);
                ng.setOnClickListener(new NgButtonClickListener());
                mCheckBoxList.add(ng);
                layout.addView(ng);
            }
            // A single NGR row starts checked.
            if (mCheckBoxList.size() == 1) {
                mCheckBoxList.get(0).setButtonChecked(true);
            }
            LinearLayout pLayout = (LinearLayout) findViewById(R.id.approval_detail_content_lt);
            pLayout.addView(view);
            // Makes loadData click the first row after the sections are built.
            isNgr = true;
            return;
        } else {
            if (XXBH <= 0) {
                // An ISCT of 0 or more shows the fallback and countersign rows and sets isIsct,
                // which changes the default opinions chosen later.
                if (ISCT >= 0) {
                    mFallbackCheckBoxButton.setVisibility(View.VISIBLE);
                    mSendCheckBoxButton.setVisibility(View.GONE);

                    mBatchCheckBoxButton.setVisibility(View.VISIBLE);

                    isIsct = true;
                }
                // isS lets only the first archive step start checked and set the default opinion;
                // later archive steps start unchecked.
                SpDetailProcessesItme ng = null;
                boolean isS = true;
                int zxbj = (Integer) hashMap.get("ZXBJ");// 1 时隐藏加批和抄送
                int xwymbh = 0;
                int xwbh = 0;
                // Each step adds exactly one row. The row starts as a ZXR row when xwymbh is
                // 99999991 and as a ZXY row otherwise. When xwymbh is 99999998, that row is
                // replaced by an archive row built from the same map, whose type is overwritten
                // with PROCESS_TYPE_GD.
                for (HashMap<String, Object> itm : arrayList) {
                    xwymbh = (Integer) itm.get("xwymbh");// 99999998 = 归档 99999991 = 执行人
                    xwbh = (Integer) itm.get("xwbh");
                    if (xwymbh == 99999991) {
                        itm.put("type", PROCESS_TYPE_ZXR);
                        ng = createProcessesItme(itm);
                        ng.setButtonChecked(false);
                        ng.setOnClickListener(new RadioButtonClickListener());
                        mSendCheckBoxButton.setVisibility(View.GONE);
                        mDefaultOpinions = "同意！请执行！";
                        // Copies the creator's id and name into the step map and shows the name on
                        // the row through setVarName; when this row is checked, addAPP adds CJRYBH
                        // to bzclry.
                        itm.put("CJRYBH", mDataBaen.dataMap.get("CJRYBH"));
                        itm.put("CJRYMC", mDataBaen.dataMap.get("CJRYMC"));
                        ng.setVarName(mDataBaen.dataMap.get("CJRYMC").toString());
                    } else {
                        Log.d("ApprovalFragment", "转执行人环节....");
                        itm.put("type", PROCESS_TYPE_ZXY);
                        ng = createProcessesItme(itm);
                        ng.setButtonChecked(false);
                        ng.setOnClickListener(new RadioButtonClickListener());
                    }
                    if (xwymbh == 99999998) {

                        if (isS) {
                            if (isIsct) {

                                mDefaultOpinions = "同意！";
                            } else {
                                mDefaultOpinions = "归档。";
                            }
                        }
                        itm.put("type", PROCESS_TYPE_GD);
                        ng = createProcessesItme(itm);
                        if (isS) {
                            String tempStr = ng.getName();
                            // An archive step whose label contains "不通过" sets a refusal as the
                            // default opinion.
                            if (tempStr.contains("不通过")) {
                                mDefaultOpinions = "不同意，系统做零发货处理";
                            }
                            ng.setButtonChecked(true);
                            isS = false;

                        }

                        ng.setOnClickListener(new GdButtonClickListener());
                        // ZXBJ 1 hides the copy and countersign rows whenever an archive step is
                        // present.
                        if (zxbj == 1) {

                            mSendCheckBoxButton.setVisibility(View.GONE);
                            mBatchCheckBoxButton.setVisibility(View.GONE);
                        }
                    }
                    mCheckBoxList.add(ng);

                }
                if (isIsct) {
                    mFallbackCheckBoxButton.setVisibility(View.VISIBLE);
                }
                // With one step row, a ZXY row sets isZXY so that loadData clicks it, a ZXR row
                // gets the people icon, and an archive row simply stays checked.
                if (mCheckBoxList.size() == 1) {// 只有一条数据 默认选中
                    mCheckBoxList.get(0).setButtonChecked(true);
                    HashMap<String, Object> hashMap2;
                    hashMap2 = (HashMap<String, Object>) mCheckBoxList.get(0).getTag();
                    int s = mCheckBoxList.get(0).getXwymbh();
                    int type = mCheckBoxList.get(0).getType();
                    if (s == 99999998) {
                    } else {
                        if (type == 5 || type == 6) {
                            if (type == PROCESS_TYPE_ZXY) {
                                isZXY = true;
                            } else {
                                showUserIcon(mCheckBoxList.get(0));
                            }
                        }
                    }
                } else {
                    // With several step rows, each ZXR row is checked and gets the people icon,
                    // and the other rows keep their state.
                    HashMap<String, Object> hashMap2;
                    for (SpDetailProcessesItme itme : mCheckBoxList) {
                        hashMap2 = (HashMap<String, Object>) itme.getTag();
                        if (itme.getType() == PROCESS_TYPE_ZXR) {
                            itme.setButtonChecked(true);
                            showUserIcon(itme);
                        }

                    }
                }
                // The fixed rows go after the step rows, so mCheckBoxList runs steps, countersign,
                // copy, fallback; addAPP walks this order, and later checked rows overwrite status
                // and splc.
                mCheckBoxList.add(mBatchCheckBoxButton);
                mCheckBoxList.add(mSendCheckBoxButton);
                mCheckBoxList.add(mFallbackCheckBoxButton);

                for (int i = 0; i < mCheckBoxList.size(); i++) {
                    layout.addView(mCheckBoxList.get(i));
                }
                LinearLayout pLayout = (LinearLayout) findViewById(R.id.approval_detail_content_lt);
                pLayout.addView(view);
                // 判断是否添加输入金额
                if (mSpDocuments.xmbh == 398 && BZBH == 5 && xwbh == 1) {
                    // xwbh still holds the last step's value from the loop above. Example: xmbh
                    // 398, BZBH 5 and a last step with xwbh 1 add the amount field; any other
                    // combination leaves it out.
                    addSpje();
                }

            } else {
                // An XXBH above 0 adds no rows, so mCheckBoxList stays empty and the button
                // submits a reply directly.
                int jpbj = mSpDocuments.jpbj;
                if (jpbj == 1) {
                    approval_detail_cytj_btn.setText("加批回复");
                } else {
                    approval_detail_cytj_btn.setText("抄送回复");
                }
            }

        }
    }

    /**
     * 添加默认审批意见
     **/
    private void addOpinionContentView() {
        // The opinion box must exist before setDefaultOpinions or addAPP run, since both look up
        // approval_detail_opinion_txt by id; with mType 2 it is added but hidden, so that lookup
        // still works.
        View view = getLayoutInflater().inflate(R.layout.approval_detail_opinion, null);
        LinearLayout pLayout = (LinearLayout) findViewById(R.id.approval_detail_content_lt);
        ((TextView) view.findViewById(R.id.approval_detail_opinion_txt)).setText(mDefaultOpinions);
        if (mType == 2) {
            view.setVisibility(View.GONE);
        }
        pLayout.addView(view);
    }

    /***
     * 添加设置审批金额
     ***/
    private void addSpje() {
        // Adds spjeView at the end of the content container at most once; later calls only make it
        // visible again.
        LinearLayout pLayout = (LinearLayout) findViewById(R.id.approval_detail_content_lt);
        if (!ishowSpje) {
            pLayout.addView(spjeView);
            ishowSpje = true;
        }
        spjeView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the amount field only after it has been added; before that there is nothing in the
     * layout to hide.
     */
    private void hideSpje() {
        if (ishowSpje) {
            spjeView.setVisibility(View.GONE);
        }

    }

    /**
     * Shows a row's people icon, marks its tag with "isHasUserIcon", and installs the callback for
     * taps on that icon; RadioButtonClickListener reads the mark and then does not open the picker
     * itself. Callers pass option rows, and any other view throws ClassCastException on the first
     * cast.
     */
    private void showUserIcon(View view) {
        SpDetailProcessesItme spv = ((SpDetailProcessesItme) view);
        spv.setRightImgVisibility(View.VISIBLE);
        if (view instanceof SpDetailProcessesItme) {
            HashMap<String, Object> hashMap = (HashMap<String, Object>) view.getTag();
            hashMap.put("isHasUserIcon", true);
            spv.setonClick(new ICoallBack() {
                @Override
                public void onRingImgClick(SpDetailProcessesItme processesItme) {
                    processesItme.setButtonChecked(true);
                    HashMap<String, Object> hashMap = (HashMap<String, Object>) processesItme.getTag();
                    ArrayList<HashMap<String, Object>> selectList = (ArrayList<HashMap<String, Object>>) hashMap
                            .get("selectList");
                    int type = processesItme.getType();
                    // NGR rows may stay checked alongside others; every other type unchecks the
                    // rest through deselectCheckBox, which spares a copy and ZXY pair.
                    if (type != PROCESS_TYPE_NGR) {
                        deselectCheckBox(processesItme);
                    }
                    if (type == PROCESS_TYPE_ZXR) {
                        mSendCheckBoxButton.setVisibility(View.GONE);
                        // A ZXR row reopens a ZXR picker filled with the current choice, or an
                        // empty one when nothing was chosen, and sets the execute opinion.
                        mExecutopPop = new ExecutopPop(SpDetailActivity.this, PROCESS_TYPE_ZXR);
                        if (selectList != null && selectList.size() > 0) {
                            mExecutopPop.addItemData(selectList);
                            mExecutopPop.setSelectList(selectList);
                        } else {
                            mExecutopPop.clearSelectList();
                        }
                        setDefaultOpinions("同意！请执行！");
                        mExecutopPop.showDialog();

                    } else {
                        setDefaultOpinions("同意！");
                        HashMap<String, Object> hashMap2 = (HashMap<String, Object>) processesItme.getTag();
                        if (mExecutopPop.getExecutopType() != PROCESS_TYPE_NGR
                                || mExecutopPop.getExecutopType() != PROCESS_TYPE_SEND) {// 请求数据再打开
                            deselectCheckBox(processesItme);
                            mExecutopPop = new ExecutopPop(SpDetailActivity.this, PROCESS_TYPE_SEND);
                            mExecutopPop.setOnClickListener(new ExecutopPopClickListener(processesItme));
                            // Returns before the shared setOnClickListener below; the listener is
                            // already set on the new picker just above, and loadBmAndUserData
                            // opens the picker once the candidates arrive, because this row now
                            // shows the icon.
                            loadBmAndUserData(hashMap2.get("xwbh").toString(), hashMap2.get("gdbzbh").toString(),
                                    processesItme);
                            return;
                        }
                        // 重新打开
                        if (selectList != null && selectList.size() > 0) {
                            mExecutopPop.setSelectList(selectList);
                        } else {
                            mExecutopPop.clearSelectList();
                        }
                        mSendCheckBoxButton.setVisibility(View.GONE);
                        mExecutopPop.showDialog();

                    }
                    // Binds the picker's confirm button to the tapped row for the ZXR branch.
                    mExecutopPop.setOnClickListener(new ExecutopPopClickListener(processesItme));

                }

            });
        }

    }

    /***
     * 判断提交的审批金额信息
     ***/

    private void checkAdd() {
        // Asks for confirmation when the amount field is shown but left empty; confirming submits
        // through addAPP, and cancelling only closes the dialog.
        final SpjeDialog mDialog = new SpjeDialog(mContext, R.style.exit_dialog_style);
        mDialog.show();
        mDialog.setQuitDialogListener(new QuitDialogListener() {

            @Override
            public void onConfirmClick() {
                mDialog.dismiss();
                addAPP();
            }

            @Override
            public void onCancelClick() {
                mDialog.dismiss();

            }
        });

    }

    /**
     * 添加审批
     **/
    private void addAPP() {
        // Builds and posts the decision. The opinion comes from the opinion box; status, splc,
        // xwbh, xwymbh and the person lists come from the checked rows; and the document keys come
        // from mDataBaen.dataMap. The reply's message is shown through showMspTip, whose OK button
        // closes the activity.
        HashMap<String, Object> hashMap = mDataBaen.dataMap;
        String xxms = ((EditText) findViewById(R.id.approval_detail_opinion_txt)).getText().toString();
        String title = mSpDocuments.dockey;
        String jpUserId = "";
        String csUserId = "";
        String bzclry = "";
        String bzclryName = "";
        String jpcsName = "";
        String splc = "0";
        String xwbh = "";
        String xwymbh = "";
        String status = "0"; // 0 = 正常 1 = 回退 3 = 夹批 4 = 抄送
        // With XXBH above 0 the rows are ignored, and the decision goes out with status 0, splc 0
        // and empty person fields.
        int XXBH = Integer.valueOf(hashMap.get("XXBH").toString());
        if (XXBH > 0) {
            status = "0";
            splc = "0";
        } else {
            boolean isZxy = false;
            HashMap<String, Object> hashMap2;
            // The first pass only notes whether a ZXY row is checked. The second pass then keeps a
            // checked copy row from setting status 4 and splc 0, although its people still go in
            // csUserId.
            if (mCheckBoxList != null && mCheckBoxList.size() > 0) {
                for (SpDetailProcessesItme itm : mCheckBoxList) {
                    hashMap2 = (HashMap<String, Object>) itm.getTag();// 得到实体
                    int type = -1;
                    if (hashMap2.get("type") != null) {
                        type = (Integer) hashMap2.get("type");
                    }
                    if (itm.isCheckeds()) {
                        if (type == PROCESS_TYPE_ZXY) {
                            isZxy = true;
                        }
                    }
                }
                for (SpDetailProcessesItme itm : mCheckBoxList) {
                    hashMap2 = (HashMap<String, Object>) itm.getTag();// 得到实体
                    ArrayList<HashMap<String, Object>> selectList = null;
                    selectList = (ArrayList<HashMap<String, Object>>) hashMap2.get("selectList");
                    int type = -1;
                    if (hashMap2.get("type") != null) {
                        type = (Integer) hashMap2.get("type");
                    }

                    // Example: a countersign row with people 3 and 9 gives status 3, jpUserId
                    // "3,9" and jpcsName built from their RYMC values.
                    if (type == PROCESS_TYPE_BATCH && itm.isCheckeds()) { // 夹批
                        status = "3";
                        jpUserId = getVarStr(selectList, "RYBH", ",");
                        jpcsName = getVarStr(selectList, "RYMC", ",");
                        splc = "0";

                    } else if (type == PROCESS_TYPE_SEND && itm.isCheckeds()) { // 抄送
                        csUserId = getVarStr(selectList, "RYBH", ",");
                        jpcsName = getVarStr(selectList, "RYMC", ",");

                        if (!isZxy) {
                            splc = "0";
                            status = "4";
                        }

                    } else if (type == PROCESS_TYPE_FALLBAC && itm.isCheckeds()) { // 回退
                        status = "1";
                        splc = "0";
                    } else if (itm.isCheckeds()) {
                        // Any other checked row is a step: its chosen people go to bzclry and
                        // bzclryName, splc becomes 1 and status 0.
                        bzclry = getVarStr(selectList, "RYBH", ",");
                        bzclryName = getVarStr(selectList, "RYMC", ",");

                        // The creator is added after the chosen people, compared against the whole
                        // joined string. Example: bzclry "15" with CJRYBH "7" gives "15,7", and an
                        // empty bzclry becomes "7".
                        if (hashMap2.get("CJRYMC") != null && hashMap2.get("CJRYBH") != null) {
                            String cjrymc = hashMap2.get("CJRYMC").toString();
                            String cjrybh = hashMap2.get("CJRYBH").toString();
                            if (TextUtils.isEmpty(bzclry)) {
                                bzclry = cjrybh;
                                bzclryName = cjrymc;
                            } else {
                                if (!bzclry.equals(cjrybh)) {
                                    bzclry += "," + cjrybh;
                                    bzclryName += "," + cjrymc;
                                }
                            }

                        }
                        splc = "1";
                        status = "0";
                        if (hashMap2.get("xwymbh") != null) {
                            xwymbh = hashMap2.get("xwymbh").toString();
                        }
                        if (hashMap2.get("xwbh") != null) {
                            xwbh = hashMap2.get("xwbh").toString();
                        }
                    }
                }
            }

        }
        // 请求数据
        RequestParams params = new RequestParams();
        // The document keys are passed as the objects stored in dataMap rather than as strings.
        params.put("rzbh", hashMap.get("RZBH"));
        params.put("xmbh", hashMap.get("XMBH"));
        params.put("ywdh", hashMap.get("YWDH"));
        params.put("bzbh", hashMap.get("BZBH"));
        params.put("gzlbh", hashMap.get("GZLBH"));
        params.put("xwbh", xwbh);
        params.put("xxms", xxms);
        params.put("xxbh", hashMap.get("XXBH"));
        params.put("bzclry", bzclry);
        params.put("bzclryName", bzclryName);
        params.put("jpcsName", jpcsName);
        params.put("czy01", AppContext.getInstance().czy.CZY01);
        params.put("title", title);
        params.put("jpUserId", jpUserId);
        params.put("csUserId", csUserId);
        params.put("xwymbh", xwymbh);
        params.put("splc", splc);
        params.put("status", status);
        // Putting xxms again replaces the value set above. Example: amount "1200" with the field
        // shown sends spje "1200" and the opinion with the final-amount note ending "1200元". An
        // empty amount sends spje "" and the note that the requested amount stands. Without the
        // field shown, the opinion goes out as typed.
        if (TextUtils.isEmpty(edit_spje.getText().toString())) {
            params.put("spje", "");
            if (ishowSpje) {
                params.put("xxms", xxms + " 本报告最终审批金额为申请金额");
            } else {
                params.put("xxms", xxms);
            }

        } else {
            if (ishowSpje) {
                params.put("xxms", xxms + " 本报告最终审批金额:" + edit_spje.getText().toString() + "元");
            } else {
                params.put("xxms", xxms);
            }

            params.put("spje", edit_spje.getText().toString());
        }
        Log.d("zd", params.toString());

        // Logs the full request URL with its parameters.
        Log.e("zd", URLs.SERVER_URL + "addApproval.do" + "?" + params.toString());

        HttpClient.post("addApproval.do", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                UIHelper.showLoadDialog(SpDetailActivity.this, "正在提交……");
                super.onStart();
            }

            @Override
            public void onSuccess(String jsonStr) {
                Log.d("ApprovalFragment", jsonStr);
                try {
                    ResponseBean baen = ResponseBean.resolveMap(jsonStr);
                    // A reply without resultMap "message", or one that does not parse, is dropped
                    // silently, leaving the activity open with no dialog.
                    showMspTip(baen.resultMap.get("message").toString());
                } catch (Exception e) {

                }
            }

            @Override
            @Deprecated
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Log.d("ApprovalFragment", "onFailure --------" + error.toString());
                // A network failure shows the error text in the same dialog, so OK also closes the
                // activity.
                showMspTip(error.toString());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the "正在提交……" dialog after success or failure.
                UIHelper.colesLoadDialog();
            }
        });

    }

    /**
     * A non-empty amount must parse with Double.valueOf and must not be 0, so "0" and "0.00" are
     * both refused. Text that is not a number is refused with a tip.
     */
    private void addApproval() {
        if (!TextUtils.isEmpty(edit_spje.getText().toString())) {
            double spje;
            try {
                spje = Double.valueOf(edit_spje.getText().toString());
            } catch (NumberFormatException e) {
                UIHelper.showTipDialog("请输入正确的审批金额", mContext);
                return;
            }
            // 判断金额是否为0
            if (0 == spje) {
                UIHelper.showTipDialog("审批金额不能为0", mContext);
                return;
            }
        } else {
            // An empty amount goes through checkAdd when the field has been shown, and straight to
            // addAPP otherwise.
            if (TextUtils.isEmpty(edit_spje.getText().toString()) && ishowSpje) {
                checkAdd();
                return;
            }
        }

        addAPP();

    }

    /***
     * 
     * BatchButtonClickListener 点击到之前选择 取消之前得选择
     */
    class BatchButtonClickListener implements OnClickListener {
        /**
         * Countersign row: sets the opinion from the row's checked state and clears every other
         * row's choice and label. It then opens a picker with type code 1, filled with this row's
         * earlier choice, and ExecutopPopClickListener writes the result back into this row.
         */
        @Override
        public void onClick(View v) {
            hideKeyboard();
            hideSpje();
            boolean isChecked = ((SpDetailProcessesItme) v).isButtonCheckeds();
            if (isChecked) {
                setDefaultOpinions("请会签意见！");
                mSendCheckBoxButton.setVisibility(View.GONE);
            } else {
                setDefaultOpinions("同意！");

            }
            for (SpDetailProcessesItme itm : mCheckBoxList) {
                if (itm != (SpDetailProcessesItme) v) {
                    HashMap<String, Object> hashMap = (HashMap<String, Object>) itm.getTag();
                    // Clearing selectList also removes those people from what addAPP sends.
                    hashMap.put("selectList", null);
                    itm.setName(hashMap.get("xwmc").toString());
                    itm.setButtonChecked(false);
                }
            }
            mExecutopPop = new ExecutopPop(SpDetailActivity.this, 1);
            mExecutopPop.setOnClickListener(new ExecutopPopClickListener((SpDetailProcessesItme) v));
            ArrayList<HashMap<String, Object>> selectList = (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) v
                    .getTag()).get("selectList");

            if (selectList != null && selectList.size() > 0) {
                mExecutopPop.addItemData(selectList);
                mExecutopPop.setSelectList(selectList);
            }
            mExecutopPop.showDialog();
        }
    }

    /***
     * 
     * RadioButtonClickListener 转执行1 转执行2 类型点击事件
     */
    class RadioButtonClickListener implements OnClickListener {
        /**
         * Handles ZXR and ZXY step rows, always clearing the fallback row first. A row without a
         * choice unchecks the others through deselectCheckBox, while a row with a choice is forced
         * checked. ZXR rows (xwymbh 99999991) show the creator in the label and open a ZXR picker
         * unless the row already has the people icon; other rows request candidates through
         * loadBmAndUserData.
         */
        @Override
        public void onClick(View v) {
            hideKeyboard();
            SpDetailProcessesItme processesItme = (SpDetailProcessesItme) v;
            HashMap<String, Object> hashMap = (HashMap<String, Object>) v.getTag();
            boolean isChecked = processesItme.isButtonCheckeds();
            int type = processesItme.getType();
            hideSpje();
            Log.d("zd", "RadioButtonClickListener------" + type);
            HashMap<String, Object> hashMap2 = (HashMap<String, Object>) mFallbackCheckBoxButton
                    .getTag();
            hashMap2.put("selectList", null);
            mFallbackCheckBoxButton.setName(hashMap2.get("xwmc").toString());
            mFallbackCheckBoxButton.setButtonChecked(false);

            // On the first path isChecked keeps the row's own state, and on the second it is
            // forced true; only a checked row continues below.
            if (hashMap.get("selectList") == null && type != PROCESS_TYPE_NGR) {
                deselectCheckBox(processesItme);
            } else {
                isChecked = true;
                processesItme.setButtonChecked(isChecked);
            }
            if (isChecked) {
                if (type != PROCESS_TYPE_FALLBAC) { // 排除回退
                    if (((Integer) hashMap.get("xwymbh")) == 99999991) { // 需要让名字始终显示
                                                                         // 并且隐藏抄送
                                                                         // 默认选中第一个并且请求执行人
                        mSendCheckBoxButton.setVisibility(View.GONE);
                        hideLine();
                        if (isChecked) {
                            ArrayList<HashMap<String, Object>> selectList = (ArrayList<HashMap<String, Object>>) hashMap
                                    .get("selectList");

                            if (selectList == null || selectList.size() == 0) {// 如果没有选择人力
                                                                               // 默认选择第一个人力
                                processesItme.setName(hashMap.get("xwmc") + "(" + mDataBaen.dataMap.get("CJRYMC")
                                        + ")");
                            }
                            setDefaultOpinions("同意！请执行！");

                        } else {
                            setDefaultOpinions("同意！");

                        }
                        // Rows marked by showUserIcon open their picker from the icon, so for them
                        // this tap only updates the label and the opinion.
                        if (hashMap.get("isHasUserIcon") == null) {
                            mExecutopPop = new ExecutopPop(SpDetailActivity.this, PROCESS_TYPE_ZXR);
                            if (type == PROCESS_TYPE_ZXY) {
                                if (!isIsct) {
                                    mSendCheckBoxButton.setVisibility(View.GONE);
                                    hideLine();
                                }
                            }
                            mExecutopPop.setOnClickListener(new ExecutopPopClickListener((SpDetailProcessesItme) v));
                            ArrayList<HashMap<String, Object>> selectList = (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) v
                                    .getTag()).get("selectList");
                            if (selectList != null && selectList.size() > 0) {
                                mExecutopPop.addItemData(selectList);
                                mExecutopPop.setSelectList(selectList);
                            }
                            mExecutopPop.showDialog();
                        }
                    } else {
                        // The picker is created with type PROCESS_TYPE_SEND and bound to this row
                        // before the request, because loadBmAndUserData fills it, and may open it,
                        // when the candidates arrive.
                        Log.d("ApprovalFragment", "转下一个环节，请求 queryBmAndUser.do接口数据");
                        mExecutopPop = new ExecutopPop(SpDetailActivity.this, PROCESS_TYPE_SEND);
                        mExecutopPop.setOnClickListener(new ExecutopPopClickListener((SpDetailProcessesItme) v));
                        loadBmAndUserData(hashMap.get("xwbh").toString(), hashMap.get("gdbzbh").toString(),
                                (SpDetailProcessesItme) v);
                        setDefaultOpinions("同意！");
                        if (!isIsct) {
                            mSendCheckBoxButton.setVisibility(View.GONE);
                            hideLine();
                        }
                    }
                }

            }

        }
    }

    /***
     * 
     * ZXR
     */
    class ZxyButtonClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            Log.d("zd", "ZxyButtonClickListener-------------------");
            hideKeyboard();

            SpDetailProcessesItme processesItme = (SpDetailProcessesItme) v;
            HashMap<String, Object> hashMap = (HashMap<String, Object>) v.getTag();
            boolean isChecked = processesItme.isButtonCheckeds();
            int type = processesItme.getType();
            if (hashMap.get("selectList") == null && type != PROCESS_TYPE_NGR) {
                deselectCheckBox((SpDetailProcessesItme) v);
            } else {
                isChecked = true;
                processesItme.setButtonChecked(isChecked);
            }

            Log.d("ApprovalFragment", "转下一个环节，请求 queryBmAndUser.do接口数据");
            mExecutopPop = new ExecutopPop(SpDetailActivity.this, PROCESS_TYPE_SEND);
            mExecutopPop.setOnClickListener(new ExecutopPopClickListener((SpDetailProcessesItme) v));
            loadBmAndUserData(hashMap.get("xwbh").toString(), hashMap.get("gdbzbh").toString(), (SpDetailProcessesItme) v);
            setDefaultOpinions("同意！");
            if (!isIsct) {
                mSendCheckBoxButton.setVisibility(View.GONE);
                hideLine();
            }

        }
    }

    /***
     * 
     * ZzxyButtonClickListener 转执行2
     */
    class ZzxyButtonClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            Log.d("zd", "ZzxyButtonClickListener-------------------");
            hideSpje();
            hideKeyboard();
            SpDetailProcessesItme processesItme = (SpDetailProcessesItme) v;
            HashMap<String, Object> hashMap = (HashMap<String, Object>) v.getTag();
            boolean isChecked = processesItme.isButtonCheckeds();
            int type = processesItme.getType();
            if (hashMap.get("selectList") == null && type != PROCESS_TYPE_NGR) {
                deselectCheckBox((SpDetailProcessesItme) v);
            } else {
                isChecked = true;
                processesItme.setButtonChecked(isChecked);
            }
            if (isChecked) {
                if (((Integer) hashMap.get("xwymbh")) == 99999991) { // 需要让名字始终显示
                                                                     // 并且隐藏抄送
                                                                     // 默认选中第一个并且请求执行人
                    mSendCheckBoxButton.setVisibility(View.GONE);
                    hideLine();
                    ArrayList<HashMap<String, Object>> selectList = (ArrayList<HashMap<String, Object>>) hashMap
                            .get("selectList");

                    if (selectList == null || selectList.size() == 0) {// 如果没有选择人力
                                                                       // 默认选择第一个人力
                        processesItme.setName(hashMap.get("xwmc") + "(" + mDataBaen.dataMap.get("CJRYMC") + ")");
                    }
                    setDefaultOpinions("同意！请执行！");
                    if (hashMap.get("isHasUserIcon") != null) {
                        return;
                    }

                }

                if (!isIsct) {
                    mSendCheckBoxButton.setVisibility(View.GONE);
                    hideLine();
                }

                mExecutopPop = new ExecutopPop(SpDetailActivity.this, PROCESS_TYPE_ZXR);
                mExecutopPop.setOnClickListener(new ExecutopPopClickListener((SpDetailProcessesItme) v));
                ArrayList<HashMap<String, Object>> selectList = (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) v
                        .getTag()).get("selectList");
                if (selectList != null && selectList.size() > 0) {
                    mExecutopPop.addItemData(selectList);
                    mExecutopPop.setSelectList(selectList);
                }
                mExecutopPop.showDialog();

            } else {
                setDefaultOpinions("同意！");

            }

        }
    }

    /***
     * 
     * NgButtonClickListener 执行人 3 执行人 4 类型点击事件
     */
    class NgButtonClickListener implements OnClickListener {
        /**
         * NGR row: checks the tapped row, clears every other row's choice and label, then fetches
         * candidates for it. isChecked is set true, so the block below runs on every tap.
         */
        @Override
        public void onClick(View view) {
            Log.d("zd", "NgButtonClickListener-------------");
            hideSpje();
            hideKeyboard();
            SpDetailProcessesItme processesItme = (SpDetailProcessesItme) view;
            HashMap<String, Object> hashMap = (HashMap<String, Object>) processesItme.getTag();
            boolean isChecked = processesItme.isButtonCheckeds();
            isChecked = true;
            processesItme.setButtonChecked(isChecked);
            for (SpDetailProcessesItme itm : mCheckBoxList) {
                if (itm != (SpDetailProcessesItme) view) {
                    HashMap<String, Object> hashMap2 = (HashMap<String, Object>) itm.getTag();
                    hashMap2.put("selectList", null);
                    itm.setName(hashMap2.get("xwmc").toString());
                    itm.setButtonChecked(false);
                }
            }
            if (isChecked) {
                Log.d("ApprovalFragment", "转下一个环节，请求 queryBmAndUser.do接口数据");
                mExecutopPop = new ExecutopPop(SpDetailActivity.this, PROCESS_TYPE_SEND);
                mExecutopPop.setOnClickListener(new ExecutopPopClickListener(processesItme));
                loadBmAndUserData(hashMap.get("xwbh").toString(), hashMap.get("gdbzbh").toString(), processesItme);
                setDefaultOpinions("同意！");
                if (!isIsct) {
                    mSendCheckBoxButton.setVisibility(View.GONE);
                    hideLine();
                }
            }

        }
    }

    /***
     * 
     * GdButtonClickListener 归档 点击事件
     */
    class GdButtonClickListener implements OnClickListener {
        /**
         * Archive row: checks it, clears all other rows, and sets the opinion from isIsct and the
         * label. It shows the amount field again if it had been added, since the other listeners
         * hide it.
         */
        @Override
        public void onClick(View v) {

            hideKeyboard();

            ((SpDetailProcessesItme) v).setButtonChecked(true);
            for (SpDetailProcessesItme itm : mCheckBoxList) {
                if (itm != (SpDetailProcessesItme) v) {
                    HashMap<String, Object> hashMap2 = (HashMap<String, Object>) itm.getTag();
                    hashMap2.put("selectList", null);
                    itm.setName(hashMap2.get("xwmc").toString());
                    itm.setButtonChecked(false);
                }
            }
            if (isIsct) {
                setDefaultOpinions("同意！");
            } else {
                setDefaultOpinions("归档。");
            }
            // A label containing "不通过" overrides the opinion with a refusal.
            if (((SpDetailProcessesItme) v).getName().contains("不通过")) {
                setDefaultOpinions("不同意，系统做零发货处理。");
            }

            if (ishowSpje) {
                addSpje();
            }

        }
    }

    /***
     * 
     * SendCheckBoxButton 抄送 点击事件
     */
    class SendButtonClickListener implements OnClickListener {
        /**
         * Copy row: sets the opinion from the row's state and clears all other rows except ZXY
         * rows, which may stay checked together with the copy row; a checked ZXY row puts "同意！"
         * back. It then opens a picker with type code 2, filled with the row's earlier choice.
         */
        @Override
        public void onClick(View v) {
            hideSpje();
            hideKeyboard();
            boolean isChecked = ((SpDetailProcessesItme) v).isButtonChecked();
            ((SpDetailProcessesItme) v).getSelectCount();
            if (isChecked) {
                setDefaultOpinions("请备案执行！");
            } else {
                setDefaultOpinions("同意！");
            }
            for (SpDetailProcessesItme itm : mCheckBoxList) {
                int type = itm.getType();
                HashMap<String, Object> hashMap = (HashMap<String, Object>) itm.getTag();
                if (itm != (SpDetailProcessesItme) v) {
                    if (type != PROCESS_TYPE_ZXY) {
                        hashMap.put("selectList", null);
                        itm.setName(hashMap.get("xwmc").toString());
                        itm.setButtonChecked(false);
                    }

                }
                if (type == PROCESS_TYPE_ZXY) {
                    if (itm.isCheckeds()) {
                        setDefaultOpinions("同意！");
                    }

                }

            }
            mExecutopPop = new ExecutopPop(SpDetailActivity.this, PROCESS_TYPE_BATCH);
            mExecutopPop.setOnClickListener(new ExecutopPopClickListener((SpDetailProcessesItme) v));
            ArrayList<HashMap<String, Object>> selectList = (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) v
                    .getTag()).get("selectList");

            if (selectList != null && selectList.size() > 0) {
                mExecutopPop.addItemData(selectList);
                mExecutopPop.setSelectList(selectList);
            }
            mExecutopPop.showDialog();
        }
    }

    /***
     * 
     * FallbackButtonClickListener 退回 点击事件
     */
    class FallBackButtonClickListener implements OnClickListener {
        /**
         * Fallback row: when checked, it hides the copy row, shows the creator's name in its label
         * and sets the return-to-creator opinion; when unchecked, it restores the label "回退".
         * Every other row is cleared either way, so fallback cannot be combined with another
         * choice.
         */
        @Override
        public void onClick(View view) {
            hideSpje();
            hideKeyboard();
            SpDetailProcessesItme processesItme = (SpDetailProcessesItme) view;

            boolean isChecked = processesItme.isButtonChecked();
            if (isChecked) {
                mSendCheckBoxButton.setVisibility(View.GONE);
                String cjrync = mDataBaen.dataMap.get("CJRYMC").toString();
                processesItme.setVarName(cjrync);
                setDefaultOpinions("不同意，已回退至拟稿人！");
            } else {
                processesItme.setName("回退");
                setDefaultOpinions("同意！");

            }

            for (SpDetailProcessesItme itm : mCheckBoxList) {
                if (itm != (SpDetailProcessesItme) view) {
                    HashMap<String, Object> hashMap = (HashMap<String, Object>) itm.getTag();
                    hashMap.put("selectList", null);
                    itm.setName(hashMap.get("xwmc").toString());
                    itm.setButtonChecked(false);
                }

            }

        }
    }

    /***
     * 
     * OthenButtonClickListener 转下一环节点击事件
     */
    class OthenButtonClickListener implements OnClickListener {
        /**
         * Used by rows for which loadBmAndUserData found no candidates: checks the row, clears all
         * the others and opens a picker with type PROCESS_TYPE_ZXY, filled with the row's earlier
         * choice.
         */
        @Override
        public void onClick(View v) {
            Log.d("zd", "OthenButtonClickListener-------------");
            hideSpje();
            hideKeyboard();
            ((SpDetailProcessesItme) v).setButtonChecked(true);
            setDefaultOpinions("同意！");
            HashMap<String, Object> hashMap = null;
            for (SpDetailProcessesItme itm : mCheckBoxList) {
                itm.getType();
                hashMap = (HashMap<String, Object>) itm.getTag();

                if (itm != (SpDetailProcessesItme) v) {
                    hashMap.put("selectList", null);
                    itm.setName(hashMap.get("xwmc").toString());
                    itm.setButtonChecked(false);
                }

            }
            mExecutopPop = new ExecutopPop(SpDetailActivity.this, PROCESS_TYPE_ZXY);
            mExecutopPop.setOnClickListener(new ExecutopPopClickListener((SpDetailProcessesItme) v));
            ArrayList<HashMap<String, Object>> selectList = (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) v
                    .getTag()).get("selectList");
            if (selectList != null && selectList.size() > 0) {
                mExecutopPop.addItemData(selectList);
                mExecutopPop.setSelectList(selectList);
            }
            mExecutopPop.showDialog();

        }
    }

    /***
     * 
     * ExecutopPopClickListener PopListener监听器
     */
    class ExecutopPopClickListener implements OnClickListener {
        /**
         * Row whose tag receives the picker's result.
         */
        private SpDetailProcessesItme parentView;

        public ExecutopPopClickListener(SpDetailProcessesItme view) {
            parentView = view;
        }

        /**
         * Applies the current picker's selection to parentView. Example: picks A and B on a row
         * labelled X give "X(A,B)"; on a ZXR row whose creator C is not among the picks, the label
         * becomes "X(C,A,B)". An empty pick leaves a ZXR row checked as "X(C)" and unchecks any
         * other row. The picker is closed in every case.
         */
        @Override
        public void onClick(View v) {
            hideKeyboard(v);
            // Reads the field mExecutopPop, so the result comes from whichever picker is current
            // at the time of the tap.
            ArrayList<HashMap<String, Object>> selectList = mExecutopPop.getSelectList();
            HashMap<String, Object> hashMap = (HashMap<String, Object>) parentView.getTag();
            // The row's type decides whether the creator is added to the label and whether an
            // empty pick keeps the row checked.
            int type = (Integer) hashMap.get("type");
            String cjrync = mDataBaen.dataMap.get("CJRYMC").toString();
            String rybh = mDataBaen.dataMap.get("CJRYBH").toString();

            if (selectList != null && selectList.size() > 0) {
                boolean isNotHas = true;
                // Stores the picker's list itself in the tag; addAPP reads RYBH and RYMC from it.
                hashMap.put("selectList", selectList);
                StringBuffer buffer = new StringBuffer();
                for (HashMap<String, Object> itms : selectList) {
                    if (type == PROCESS_TYPE_ZXR) {
                        String r = itms.get("RYBH").toString();
                        if (r.equals(rybh)) {
                            isNotHas = false;
                        }
                    }
                    buffer.append(itms.get("RYMC").toString());
                    buffer.append(",");
                } 

                String str = buffer.toString();
                // Drops the trailing comma; the list is non-empty here, so there is always one to
                // drop.
                str = str.substring(0, str.length() - 1);
                if (isNotHas && type == PROCESS_TYPE_ZXR) {
                    str = hashMap.get("xwmc").toString() + "(" + cjrync + "," + str + ")";
                } else {
                    str = hashMap.get("xwmc").toString() + "(" + str + ")";
                }
                parentView.setName(str);
                parentView.setButtonChecked(true);
            } else {

                String xwmc = hashMap.get("xwmc").toString();
                if (type == PROCESS_TYPE_ZXR) {
                    xwmc += "(" + cjrync + ")";
                    parentView.setButtonChecked(true);
                } else {
                    parentView.setButtonChecked(false);
                }
                // With selectList cleared, addAPP sends no chosen people for this row, although a
                // ZXR row still sends the creator.
                hashMap.put("selectList", null);
                parentView.setName(xwmc);
            }

            mExecutopPop.closeDialog();
        }
    }

    /***
     * 
     * 提交回收理由
     ***/
    private void commintHSReson() {
        // Posts the trimmed recall reason with the operator and the document's XMBH and YWDH from
        // mDataBaen, then shows the server's message through showMspTip.
        String reason = editeResaon.getText().toString().trim();
        HashMap<String, Object> hashMap = mDataBaen.dataMap;
        RequestParams params = new RequestParams();
        params.put("czy01", AppContext.getInstance().czy.CZY01);
        params.put("xmbh", hashMap.get("XMBH"));
        params.put("ywdh", hashMap.get("YWDH"));
        params.put("hsyy", reason);

        AsyncHttpResponseHandler listener = new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                UIHelper.showLoadDialog(SpDetailActivity.this, "正在提交……");
                super.onStart();
            }

            @Override
            public void onSuccess(String jsonStr) {
                Log.d("ApprovalFragment", jsonStr);
                try {
                    JSONObject obj = new JSONObject(jsonStr);
                    // A reply without "message", or one that is not JSON, only prints the stack
                    // trace, and no dialog appears.
                    showMspTip(obj.getString("message"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            @Deprecated
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                showMspTip(error.toString());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UIHelper.colesLoadDialog();
            }
        };

        HttpClient.post("returnApproval.do", params, listener);

    }

    /***
     * 
     * createProcessesItme 创建控件
     */
    private SpDetailProcessesItme createProcessesItme(HashMap<String, Object> hashMap) {
        // The given map becomes the row's tag itself, not a copy, so later puts by the listeners
        // change the same map that came from the server's step list.
        SpDetailProcessesItme itme = new SpDetailProcessesItme(SpDetailActivity.this);
        itme.setName((String) hashMap.get("xwmc"));
        itme.setTag(hashMap);
        return itme;
    }

    /**
     * Shows a server or error message. OK sets AppContext's isRefresh and finishes the activity;
     * dismissing the dialog another way, such as with the back key, does neither.
     */
    public void showMspTip(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppContext.getInstance().isRefresh = true;
                SpDetailActivity.this.finish();
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    /**
     * Shows a tip whose OK button only closes it; the activity stays open.
     */
    public void showNotSelectTip(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    /**
     * 创建TextView
     ***/
    private TextView createTabTextView(String name, int width, int height) {
        // Table cell styled through a ContextThemeWrapper with base_detail_tab_font, with centred
        // text.
        TextView textView = new TextView(new ContextThemeWrapper(SpDetailActivity.this, R.style.base_detail_tab_font));
        textView.setText(name);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.tab_textview_shappe);
        return textView;

    }

    private TextView createTextView(String name) {
        // Renders the text as HTML, so tags in DOCKEY are applied rather than shown.
        TextView textView = new TextView(new ContextThemeWrapper(SpDetailActivity.this, R.style.base_detail_font));
        textView.setText(Html.fromHtml(name));
        textView.setPadding(5, 5, 5, 5);
        return textView;
    }

    /**
     * 设置默认意见内容
     ***/
    private void setDefaultOpinions(String content) {
        // Sets the opinion box to content, or keeps its text when content is empty; either way the
        // cursor moves to the end.
        if (TextUtils.isEmpty(content)) {
            content = ((EditText) findViewById(R.id.approval_detail_opinion_txt)).getText().toString();
        } else {
            ((EditText) findViewById(R.id.approval_detail_opinion_txt)).setText(content);
        }
        ((EditText) findViewById(R.id.approval_detail_opinion_txt)).setSelection(content.length());
    }

    /**
     * 隐藏最后一个可见项的虚线
     ***/
    private void hideLine() {
        // Finds the highest index of a visible row and hides its dashed line. When no row is
        // visible, k stays 0 and the first row loses its line. Lines hidden by earlier calls are
        // not shown again.
        if (mCheckBoxList != null && mCheckBoxList.size() > 0) {
            int k = 0;
            for (int i = 0; i < mCheckBoxList.size(); i++) {
                if (mCheckBoxList.get(i).getVisibility() == View.VISIBLE) {
                    k = i;
                }
            }
            mCheckBoxList.get(k).setDashedLineViewVisibility(View.GONE);
        }
    }

    /**
     * 
     * 队列转字符串 以，分割
     ***/
    private String getVarStr(ArrayList<HashMap<String, Object>> arrayList, String keyName, String t) {
        // Joins the keyName values with separator t. Example: RYBH 3 and 9 with "," give "3,9",
        // and a null or empty list gives "". Only one trailing character is cut, so t must be one
        // character long, and an entry missing the key throws.
        if (arrayList != null && arrayList.size() != 0) {
            StringBuffer buffer = new StringBuffer();
            for (HashMap<String, Object> itms : arrayList) {
                buffer.append(itms.get(keyName).toString());
                buffer.append(t);
            }
            String str = buffer.toString();
            if (!TextUtils.isEmpty(str)) {
                str = str.substring(0, str.length() - 1);

            }
            return str;
        }
        return "";
    }

    private void deselectCheckBox(SpDetailProcessesItme processesItme) {
        // Unchecks and clears rows against the tapped one. Every row's tag has an Integer "type",
        // since each map gets one before createProcessesItme.
        HashMap<String, Object> hashMap = (HashMap<String, Object>) processesItme.getTag();
        int type = (Integer) hashMap.get("type");
        Log.d("zd", "deselectCheckBox-------------" + type);
        for (SpDetailProcessesItme itm : mCheckBoxList) {
            // A fallback row clears every row, itself included, and ends unchecked.
            if (type == PROCESS_TYPE_FALLBAC) {
                HashMap<String, Object> hashMap2 = (HashMap<String, Object>) itm.getTag();
                hashMap2.put("selectList", null);
                itm.setName(hashMap2.get("xwmc").toString());
                itm.setButtonChecked(false);
            }
            if (processesItme != itm) {
                HashMap<String, Object> hashMap2 = (HashMap<String, Object>) itm.getTag();
                // Other rows are cleared unless the pair is copy and ZXY. Example: tapping a ZXY
                // row while the copy row is checked keeps the copy row and its people.
                int itype = (Integer) hashMap2.get("type");
                // 抄送与转执行人可以同时选中
                if (type == PROCESS_TYPE_SEND && itype == PROCESS_TYPE_ZXY
                        || type == PROCESS_TYPE_ZXY && itype == PROCESS_TYPE_SEND) {
                } else {
                    isCsAndZxy = false;
                    hashMap2.put("selectList", null);
                    itm.setName(hashMap2.get("xwmc").toString());
                    itm.setButtonChecked(false);
                }

            }
        }
        if (type == PROCESS_TYPE_FALLBAC) {
            processesItme.setButtonChecked(false);
        }
    }

    /**
     * Hides the keyboard for the focused view; with no focused view the exception is swallowed and
     * nothing happens.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }

    }

    /**
     * Same as hideKeyboard() but uses the given view's window token; ExecutopPopClickListener
     * passes the picker's tapped view.
     */
    private void hideKeyboard(View view) {
        try {
            InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);

        } catch (Exception e) {
        }
    }

}
