/*
 * Drives the header form of a special-price bill: start and end dates, department, customer,
 * remarks and a lock checkbox. It keeps its working state in the AppContext singleton: the header
 * fields, the flags isFirst, isCheck and isFlag, the bill list tjdList with the index tjdIndex,
 * and the bill object stored under "TjdBillData". onActivityCreated looks up the views, fills them
 * through initviews, then attaches the handlers in setListener; updateView repeats the last two
 * steps when the shared state changes. initviews decides which fields stay editable. The click
 * handlers refuse edits with a tip when the bill already has more entries. saveData validates the
 * form and writes it back to AppContext for the next display.
 */
package com.obbetia.android.Obbetia.ui.tjd;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnoro.utis.LogUtil;
import com.solnoro.utis.StringUtils;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.UIHelper;
import com.obbetia.android.Obbetia.ui.khfl.KhflBmSelectDialog;
import com.obbetia.android.Obbetia.ui.tjd.bean.TJDBillBean;
import com.obbetia.android.Obbetia.ui.tjd.bean.TjdCustomerBean;
import com.obbetia.android.Obbetia.wight.wheelview.JudgeDate;
import com.obbetia.android.Obbetia.wight.wheelview.MyAlertDialog;
import com.obbetia.android.Obbetia.wight.wheelview.ScreenInfo;
import com.obbetia.android.Obbetia.wight.wheelview.WheelMain;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 制定特价单Fragment
 */
public class ZdTjdFragment extends Fragment {

    /**
     * Lock checkbox; its listener only mirrors its state into mAppContext.isFlag, and saveData
     * turns that into the "0"/"1" string in isCheck.
     */
    private CheckBox mCheck;

    /**
     * Row around the checkbox; when the checkbox is made unclickable, initviews puts a click
     * listener here so a tap still shows a tip.
     */
    private LinearLayout ll_check;
    private AppContext mAppContext;

    /**
     * Used only by showDateDialog to read the date currently shown; compare_date builds its own
     * formatter with the same pattern.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /** TAG */
    private static final String TAG = "ZdTjdFragment";
    /** 开始时间 */
    private TextView mStartDay;
    /** 结束时间 */
    private TextView mEndDay;
    /** 备注 */
    private EditText mRemarks;
    /** 客户 */
    private TextView mTjdKhName;
    /** 部门 */
    private TextView mTjdBmName;

    /**
     * Created lazily on the first customer click with the current department code; resetCustomer
     * nulls it, so the next click builds a new one.
     */
    private TjdSearchCustomerDialog mCustomerDialog;

    /**
     * Set as a side effect of every CheckModfiy call when editing: the tjdList entry at tjdIndex,
     * read by the edit branch of initviews.
     */
    private TJDBillBean modfiyBean;

    /**
     * Static, so it outlives any one fragment instance. Null means no customer chosen, and
     * saveData refuses to save. It is cleared in onDestroy and in TjdFragment.resetAllFx.
     */
    public static TjdCustomerBean mSelectCustomerBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppContext = AppContext.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching; the views are later found through the activity, not through
        // this returned view.
        return inflater.inflate(R.layout.zdtjd_fragment_layout, container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findviewsById must run first because initviews and setListener use the view fields; the
        // lookup goes through getActivity(), so the layout has to be attached already, which holds
        // by this callback.
        findviewsById();
        initviews();
        setListener();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * @return true 为新增，false 为修改
     */
    private boolean CheckModfiy() {
        boolean isAdd = true;
        if (mAppContext.tjdIndex != null) {
            LogUtil.d("zd", "index==" + mAppContext.tjdIndex);
            //修改
            modfiyBean = mAppContext.tjdList.get(mAppContext.tjdIndex);
            isAdd = false;
        }
        return isAdd;
    }

    /**
     * Refreshes the form from AppContext without looking up the views again; setListener replaces
     * the earlier click listeners rather than adding to them.
     */
    public void updateView() {
        initviews();
        setListener();
    }

    /**
     * Has three cases: a new bill with no stored header (remarks or startTime null), a new bill
     * with a stored header, and an edited entry. The header is restored from AppContext in the
     * last two. Fields are locked when the bill already has entries that share the header.
     */
    private void initviews() {
        Log.d("zd", "制定特价单");
        if (CheckModfiy()) {
            mTjdKhName.setText("");
            if (mAppContext.remarks == null || mAppContext.startTime == null) {
                //第一次 添加
                Log.d("zd", "第一次  添加");
                Calendar calendar = Calendar.getInstance();
                final DecimalFormat df = new DecimalFormat();
                df.applyPattern("00");
                // Calendar.MONTH is zero-based, so 1 is added, and the "00" pattern pads: month
                // index 0 becomes "01" and day 7 becomes "07". This gives the yyyy-MM-dd text that
                // compare_date and showDateDialog parse.
                String date = calendar.get(Calendar.YEAR) + "-" + df.format((calendar.get(Calendar.MONTH) + 1)) + "-" + df.format(calendar.get(Calendar.DAY_OF_MONTH));
                mStartDay.setText(date);
                mEndDay.setText("");
                mRemarks.setText("");
                mTjdBmName.setText("");
                mAppContext.isCheck = "1";
                mRemarks.setEnabled(true);
                mTjdBmName.setEnabled(true);
                mStartDay.setEnabled(true);
                mEndDay.setEnabled(true);
                mCheck.setEnabled(true);
            } else {
                mRemarks.setText(mAppContext.remarks);
                mTjdBmName.setText(mAppContext.bmName);
                mStartDay.setText(mAppContext.startTime);
                mEndDay.setText(mAppContext.endTime);
                mTjdBmName.setTag(mAppContext.bm01);
                mTjdKhName.setText(mAppContext.customName);
                // The stored bill gets the customer saved in AppContext and is written back under
                // "TjdBillData" at the end of this branch.
                TJDBillBean data =
                        (TJDBillBean) mAppContext.getAttribute("TjdBillData", new TJDBillBean());
                // Restoring the static selection here lets saveData pass its customer check
                // without picking the customer again.
                mSelectCustomerBean = mAppContext.getCustomInfo();
                data.setCustomInfo(mAppContext.getCustomInfo());
                // Only while isFirst is set is the header editable. Otherwise the remarks and
                // checkbox are disabled here. The date and department fields stay enabled, but
                // their click handlers show a tip instead of opening a picker.
                if (mAppContext.isFirst) {
                    LogUtil.d("ZdTjdFragment", "是第一次：" + mAppContext.isFirst);
                    mRemarks.setEnabled(true);
                    mTjdBmName.setEnabled(true);
                    mStartDay.setEnabled(true);
                    mEndDay.setEnabled(true);
                    mCheck.setEnabled(true);
                } else {
                    LogUtil.d("ZdTjdFragment", "不是第一次：" + mAppContext.isFirst);
                    mRemarks.setEnabled(false);
                    mCheck.setEnabled(false);
                    mCheck.setFocusable(false);
                    mCheck.setClickable(false);
                    ll_check.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            UIHelper.showTipDialog("同一张特价单不允许选择不同的库区标记", getActivity());
                        }
                    });
                }
                LogUtil.d("ZdTjdFragment", "ischeck:" + mAppContext.isCheck);
                // On first creation setListener has not run yet, so this setChecked does not touch
                // isFlag; after updateView the earlier listener is attached and updates isFlag if
                // the state changes.
                if ("0".equals(mAppContext.isCheck)) {//已锁定
                    mCheck.setChecked(true);
                    mAppContext.isCheck = "0";

                } else if ("1".equals(mAppContext.isCheck)) {//未锁定
                    mCheck.setChecked(false);
                    mAppContext.isCheck = "1";

                } else {
                    // Any other isCheck value leaves the box unchecked and keeps isCheck
                    // unchanged.
                    mCheck.setChecked(false);
                }
                mAppContext.setAttribute("TjdBillData", data);
            }
        } else {
            //修改
            LogUtil.d("zd", "修改特价单....");
            // Header fields come from AppContext, but the customer name and selection come from
            // the edited entry itself.
            mRemarks.setText(mAppContext.remarks);
            mTjdBmName.setText(mAppContext.bmName);
            mStartDay.setText(mAppContext.startTime);
            mEndDay.setText(mAppContext.endTime);
            mTjdKhName.setText(modfiyBean.customName);
            mSelectCustomerBean = modfiyBean.getCustomInfo();
            mTjdBmName.setTag(mAppContext.bm01);
            // With more than one entry the header is shared, so only the sole entry of a one-entry
            // bill may change remarks, department or lock; the department field stays enabled, but
            // its click handler refuses while the size is not 1.
            if (mAppContext.tjdList.size() != 1) {
                mRemarks.setEnabled(false);
                LogUtil.d("ZdTjdFragment", "isCheck:" + mAppContext.isCheck);
                mCheck.setEnabled(false);
                mCheck.setFocusable(false);
                mCheck.setClickable(false);
                ll_check.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        UIHelper.showTipDialog("同一张特价单不允许选择不同的库区标记", getActivity());
                    }
                });
            } else if (mAppContext.tjdList.size() == 1) {
                LogUtil.d("zd", "修改特价单 第一条");
                mRemarks.setEnabled(true);
                mTjdBmName.setEnabled(true);
                LogUtil.d("ZdTjdFragment", "isCheck:" + mAppContext.isCheck);
                mCheck.setEnabled(true);
                mCheck.setFocusable(true);
                mCheck.setClickable(true);
            }

            // Same "0"/"1" mapping as for a new bill, but isCheck is not written back here.
            if ("0".equals(mAppContext.isCheck)) {//已锁定
                mCheck.setChecked(true);
            } else if ("1".equals(mAppContext.isCheck)) {//未锁定
                mCheck.setChecked(false);
            } else {
                mCheck.setChecked(false);
            }
            // While editing, the edited entry itself becomes the stored "TjdBillData" object that
            // saveData later fills in.
            mAppContext.setAttribute("TjdBillData", modfiyBean);
        }
    }

    private void findviewsById() {
        mStartDay = (TextView) getActivity().findViewById(R.id.start_day);
        mEndDay = (TextView) getActivity().findViewById(R.id.end_day);
        mTjdBmName = (TextView) getActivity().findViewById(R.id.tjd_first_bm_tv);
        mTjdKhName = (TextView) getActivity().findViewById(R.id.tjd_first_step_username_tv);

        mRemarks = (EditText) getActivity().findViewById(R.id.remarks_txt);
        mCheck = (CheckBox) getActivity().findViewById(R.id.ischeck);
        ll_check = (LinearLayout) getActivity().findViewById(R.id.ll_check);
        // "-1" means no department chosen; the customer click checks for it. setListener
        // overwrites it for BM09 == 2, and the restore branches of initviews overwrite it with
        // mAppContext.bm01.
        mTjdBmName.setTag("-1");
    }

    /**
     * Opens a date picker or shows a tip. For a new bill, the start date opens only while isFirst
     * is set; the end date also opens when tjdList is empty. For an edited entry, both open only
     * when tjdList holds exactly one entry.
     */
    class DateOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.start_day:
                    if (CheckModfiy()) {
                        if (mAppContext.isFirst) {
                            showDateDialog(mStartDay, "开始日期");
                        } else {
                            UIHelper.showTipDialog("同一张特价单只允许选择一个日期", getActivity());
                        }
                    } else {
                        if (mAppContext.tjdList.size() == 1) {
                            showDateDialog(mStartDay, "开始日期");
                        } else {
                            UIHelper.showTipDialog("同一张特价单只允许选择一个日期", getActivity());
                        }
                    }

                    break;
                case R.id.end_day:
                    if (CheckModfiy()) {
                        if (mAppContext.isFirst) {
                            showDateDialog(mEndDay, "结束日期");
                        } else {
                            LogUtil.d("zd", "tjdlist size ==" + mAppContext.tjdList.size());
                            if (mAppContext.tjdList.size() == 0) {
                                showDateDialog(mEndDay, "结束日期");
                            } else {
                                UIHelper.showTipDialog("同一张特价单的有效截止日期必须相同", getActivity());
                            }
                        }
                    } else {
                        if (mAppContext.tjdList.size() == 1) {
                            showDateDialog(mEndDay, "结束日期");
                        } else {
                            UIHelper.showTipDialog("同一张特价单的有效截止日期必须相同", getActivity());
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }

    private void setListener() {
        // Two separate instances; each dispatches on the clicked view's id, so either could serve
        // both fields.
        mStartDay.setOnClickListener(new DateOnClick());
        mEndDay.setOnClickListener(new DateOnClick());
        //加载选择部门
        if (AppContext.getInstance().user.BM09 == 1 || AppContext.getInstance().user.BM09 == 0) {
            mTjdBmName.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (CheckModfiy()) {
                        if (mAppContext.isFirst) {
                            // Despite its name, showCustome opens the department dialog.
                            showCustome();
                        } else {
                            LogUtil.d("zd", "tjdlist size ==" + mAppContext.tjdList.size());
                            if (mAppContext.tjdList.size() == 0) {
                                showCustome();
                            } else {
                                UIHelper.showTipDialog("同一张特价单只允许选择一个部门", getActivity());
                            }
                        }
                    } else {
                        if (mAppContext.tjdList.size() == 1) {
                            showCustome();
                        } else {
                            UIHelper.showTipDialog("同一张特价单只允许选择一个部门", getActivity());
                        }
                    }
                }

            });
        } else if (AppContext.getInstance().user.BM09 == 2) {
            mTjdBmName.setText(AppContext.getInstance().user.BM02);
            mTjdBmName.setTag(AppContext.getInstance().czy.BM01);
        }

        // 加载选择客户
        mTjdKhName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag holds the department code the customer search is scoped to.
                String userBM = (String) mTjdBmName.getTag();
                if ("-1".equals(userBM)) {
                    UIHelper.showTips(getActivity(), R.drawable.tips_warning, "请选择部门");
                } else {
                    if (mCustomerDialog == null) {
                        mCustomerDialog = new TjdSearchCustomerDialog(getActivity(), userBM);
                    }
                    // The callback is set again on every click. resetCustomer first clears the
                    // selection, so refreshFirstDataByCustomer then adopts whatever customer the
                    // stored "TjdBillData" object holds after the dialog's choice.
                    mCustomerDialog
                            .setKhSelectCoallBack(new TjdSearchCustomerDialog.KhSelectCoallBack() {
                                @Override
                                public void onSelectItemClick() {
                                    resetCustomer();
                                    refreshFirstDataByCustomer();
                                }
                            });
                    // Needed because a reused dialog may have been built for an earlier
                    // department.
                    mCustomerDialog.setBm(userBM);
                    mCustomerDialog.show();
                }
            }
        });
        mCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //是否启用  0 true 已锁定//1 false 未锁定
                    mAppContext.isFlag = true;
                } else {

                    mAppContext.isFlag = false;

                }
            }
        });

    }

    /**
     * Clears the chosen customer everywhere this form keeps it. The stored bill's customer object
     * is left in place; only its customName is blanked. Runs when the department changes and
     * before a new customer choice is applied.
     */
    private void resetCustomer() {
        mSelectCustomerBean = null;
        mTjdKhName.setText("");
        mCustomerDialog = null;
        TJDBillBean data = (TJDBillBean) mAppContext.getAttribute("TjdBillData");
        if (data != null) {
            data.customName = "";
        }
    }

    /**
     * Shows the customer held by the stored bill. It does so when none is selected or when its
     * WLDW01 differs from the current selection, and that customer becomes the selection saveData
     * checks.
     */
    private void refreshFirstDataByCustomer() {
        TJDBillBean data = (TJDBillBean) mAppContext.getAttribute("TjdBillData");
        if (data != null) {
            TjdCustomerBean customer = data.getCustomInfo();
            if (customer != null) {
                if (mSelectCustomerBean == null
                        || customer.getWLDW01() != mSelectCustomerBean.getWLDW01()) {
                    mTjdKhName.setText(customer == null ? "" : customer.getWLDW02());
                    mSelectCustomerBean = customer;
                }
            }
        }
    }

    /**
     * 保存当前填写的特价单数据
     * @return 校验通过并保存时为 true
     */
    public boolean saveData() {
        // Without a customer nothing is written and false is returned.
        if (mSelectCustomerBean == null) {
            UIHelper.showTips(getActivity(), R.drawable.tips_warning, "请选择客户！");
            return false;
        }
        TJDBillBean data = (TJDBillBean) mAppContext.getAttribute("TjdBillData");
        if (data == null) {
            data = new TJDBillBean();
        }
        data.customName = mSelectCustomerBean.getWLDW02();

        String bm01 = (String) mTjdBmName.getTag();
        // bmName, the customer info and isCheck are written before the end-date and date-order
        // checks, so a false return can still leave these three updated; the remaining header
        // fields are written only after every check passes.
        mAppContext.bmName = mTjdBmName.getText().toString().trim();

        mAppContext.setCustomInfo(mSelectCustomerBean);
        if (mAppContext.isFlag) {//是否启用  0 true 已锁定//1 false 未锁定
            mAppContext.isCheck = "0";
        } else {
            mAppContext.isCheck = "1";
        }
        String endTime = mEndDay.getText().toString();
        if (StringUtils.isEmpty(endTime)) {
            UIHelper.showTips(getActivity(), R.drawable.tips_warning, "请选择结束日期！");
            return false;
        }
        // If start is later than end, flag is 1 and the save is refused; the same day gives 0 and
        // is accepted. An unparseable date also gives 0, so it passes this check.
        int flag =
                compare_date(mStartDay.getText().toString(), mEndDay.getText()
                        .toString());
        if (1 == flag) {
            UIHelper.showTips(getActivity(), R.drawable.tips_warning, "开始日期不能大于结束日期！");
            return false;

        }
        // Once saved, remarks and startTime are non-null, so later initviews calls take the
        // restore branch instead of resetting the form to today.
        mAppContext.bm01 = bm01;
        mAppContext.remarks = mRemarks.getText().toString();
        mAppContext.startTime = mStartDay.getText().toString();
        mAppContext.endTime = mEndDay.getText().toString();
        mAppContext.customName = mSelectCustomerBean.getWLDW02();
        mAppContext.setAttribute("TjdBillData", data);
        return true;
    }

    /**
     * @param mTextView 显示所选日期的控件
     * @param titlename 对话框标题
     */
    private void showDateDialog(final TextView mTextView, String titlename) {

        View timepickerview1 = View.inflate(getActivity(), R.layout.timepicker, null);
        ScreenInfo screenInfo1 = new ScreenInfo(getActivity());
        wheelMain = new WheelMain(timepickerview1);
        wheelMain.screenheight = screenInfo1.getHeight();
        String time1 = mTextView.getText().toString();
        Calendar calendar1 = Calendar.getInstance();
        if (JudgeDate.isDate(time1, "yyyy-MM-dd")) {
            try {
                calendar1.setTime(dateFormat.parse(time1));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        int year = calendar1.get(Calendar.YEAR);
        // The month is passed zero-based, as Calendar returns it.
        int month = calendar1.get(Calendar.MONTH);
        int day = calendar1.get(Calendar.DATE);
        wheelMain.initDateTimePicker(year, month, day);
        MyAlertDialog dialog = new MyAlertDialog(getActivity()).builder().setTitle(titlename)
                .setView(timepickerview1)
                .setNegativeButton("取消", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });
        dialog.setPositiveButton("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                System.out.println("日期：" + wheelMain.getTime());
                // saveData and the next opening of this dialog parse this text with the yyyy-MM-dd
                // pattern.
                mTextView.setText(wheelMain.getTime2());
            }
        });
        dialog.show();
    }

    /**
     * Holds the picker of the most recently opened date dialog; the positive-button listener reads
     * this field when it is clicked.
     */
    WheelMain wheelMain;

    /**
     * @param DATE1 第一个日期
     * @param DATE2 第二个日期
     * @return 1 表示 DATE1 晚于 DATE2，-1 表示早于，相等或解析失败为 0
     */
    public int compare_date(String DATE1, String DATE2) {
        int retval = 0;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date dt1 = df.parse(DATE1);
            Date dt2 = df.parse(DATE2);
            if (dt1.getTime() > dt2.getTime()) {
                System.out.println("dt1 在dt2前");
                retval = 1;

            } else if (dt1.getTime() < dt2.getTime()) {
                System.out.println("dt1在dt2后");
                retval = -1;

            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return retval;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static selection so a new instance starts with no customer until initviews
        // restores one.
        mSelectCustomerBean = null;
    }

    /**
     * 选择部门界面
     */
    private void showCustome() {
        final KhflBmSelectDialog dialog =
                new KhflBmSelectDialog(getActivity(), R.style.fullscreen_dialog);
        dialog.setKhflKhSelectCoallBack(new KhflBmSelectDialog.KhflBmSelectCoallBack() {
            @Override
            public void onSelectItemClick(String bm01, String bm02, String bm99) {
                String bm = (String) mTjdBmName.getTag();
                System.out.println("bm:" + bm + "--------bm01:" + bm01);
                if (!bm.equals(bm01)) {//判断部门是否相等,如果相等不需要重新选择客户
                    resetCustomer();
                }
                mTjdBmName.setText(bm02);
                mTjdBmName.setTag(bm01);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
