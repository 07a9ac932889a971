/*
 * Builds a customer rebate application form in a support Fragment and submits it through
 * HttpClient. On first start it locates the views and loads the top product categories as radio
 * buttons; choosing a department, a customer and a category fetches the available rebate balance.
 * The title bar's right button either submits at once or first uploads up to three attached
 * pictures, counting successful uploads in a Handler and submitting once all have returned a
 * stored name. Selection state is kept in view tags ("-1" meaning nothing chosen, a HashMap
 * meaning a picture is attached) and in the fields splx, mKey and mbmdZ99, which the submit step
 * reads together.
 */
package com.obbetia.android.Obbetia.ui.khfl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solnoro.utis.PictureUtil;
import com.solnoro.utis.StringUtils;
import com.solnoro.wight.SquareImageView;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.UIHelper;
import com.obbetia.android.Obbetia.api.CustomResponseHandler;
import com.obbetia.android.Obbetia.api.CustomResponseHandlerTest;
import com.obbetia.android.Obbetia.api.HttpClient;
import com.obbetia.android.Obbetia.base.ResponseBean;
import com.obbetia.android.Obbetia.ui.ModuleMainActivity;
import com.obbetia.android.Obbetia.ui.upImage.TestView;
import com.obbetia.android.Obbetia.wight.CustomActionBar;
import com.obbetia.android.Obbetia.wight.PopMenu;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户返利Frament
 * */
public class KhflFrament extends Fragment implements View.OnClickListener {

    /**
     * Two free-text inputs whose trimmed contents are joined with a space to form the application
     * body sent on submit.
     */
    private EditText khfl_info_edit;
    private EditText khfl_fuinfo_edit;
    private EditText khfl_sqje_edit;
    private RadioGroup khfl_type_rgroup;

    private SquareImageView khfl_pic1_iv;
    private SquareImageView khfl_pic2_iv;
    private SquareImageView khfl_pic3_iv;
    private TextView khfl_bm_tv;
    private TextView khfl_lhmc_tv;
    private TextView khfl_kyed_tv;

    private TestView mTestView;

    private SquareImageView currImageIv;//当前点击的图片

    private ArrayList<HashMap<String, String>> mImagArrayList;
    /**
     * Three fixed slots, index 0 to 2 matching picture 1 to 3, created lazily by setImage; a null
     * slot means no picture in that position.
     */
    private ArrayList<HashMap<String, Object>> bitmapList;
    private int currImageId = 1;//1,2,3分别表示第N个图片。

    /**
     * Holds only the most recently created category button; each category row overwrites it.
     */
    private RadioButton rBtn;
    /**
     * The keyword the customer was searched by; the apply sends it as match.
     */
    private String mKey = "";

    /**
     * Department extra value from the department dialog, sent as BMDZ99 when the user may pick a
     * department; users with BM09 == 2 send their own value instead.
     */
    private String mbmdZ99 = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.khfl_frament, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // khfl_lhmc_tv stays null until findViews runs, so views are wired and categories
        // requested only once per fragment instance; this runs in onStart because findViews needs
        // getView(), which exists only after onCreateView.
        if (khfl_lhmc_tv == null) {
            findViews();
            //请求顶级商品列表
            initTopSpxxList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title bar belongs to the hosting activity, so its click listener is set again on
        // every resume to point at this fragment.
        initActionBar();
    }


    /**
     * 初始化ActionBar
     */
    public void initActionBar() {
        // The host activity must be a ModuleMainActivity or this cast fails.
        CustomActionBar titleBar = ((ModuleMainActivity) getActivity()).getmTitleBar();
        titleBar.setInitListener(true);
        titleBar.setRightBtnVisibility(View.VISIBLE);
        titleBar.setOnClickLinstener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null tag on any picture view means a picture is attached, so pictures must
                // be uploaded first and the apply is then sent from the upload handler.
                if(khfl_pic1_iv.getTag() == null && khfl_pic2_iv.getTag() == null && khfl_pic3_iv.getTag() == null){
                    KhflFrament.this.addKhFlApply();
                } else {
                    KhflFrament.this.uploadImage();
                }
            }
        });
    }


    /**
     * 商品顶级列表
     */
    private void initTopSpxxList() {

        CustomResponseHandler listener = new CustomResponseHandler(getActivity()) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            @Deprecated
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                try {
                    JSONObject obj = new JSONObject(content);
                    int type = obj.getInt("type");
                    // Only type 1 responses build buttons; any other type leaves the category
                    // group empty and splx unset.
                    if (type == 1) {
                        JSONArray array = obj.getJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jObject = array.getJSONObject(i);
                            // Each category becomes a radio button whose tag is the category id
                            // later read into splx by onClick, and whose view id is that id parsed
                            // as an int.
                            rBtn = new RadioButton(khfl_type_rgroup.getContext());
                            rBtn.setButtonDrawable(R.drawable.checkbox_seletor);
                            rBtn.setTextColor(Color.BLACK);
                            rBtn.setText(jObject.getString("name"));
                            rBtn.setTag(jObject.getString("id"));
                            // The server id must be a numeric string for parseInt, and distinct
                            // ids keep the RadioGroup's checked-id tracking unambiguous.
                            rBtn.setId(Integer.parseInt(jObject.getString("id")));
                            rBtn.setOnClickListener(KhflFrament.this);
                            khfl_type_rgroup.addView(rBtn);
                            // Clicking the first button runs onClick, so splx always holds a
                            // category before the user acts, and the button is shown as checked.
                            if (i == 0) {
                                rBtn.performClick();
                                rBtn.setChecked(true);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            @Deprecated
            public void onFailure(int statusCode, Throwable error,
                                  String content) {
                super.onFailure(statusCode, error, content);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        };
        HttpClient.queryTopSpxxList(listener);
    }

    /**
     * Keeps the amount field to at most two decimal places and resets it to "0" when the text is
     * not a number.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field itself rather than the callback argument; calling setText below
            // re-enters this watcher, but the reformatted value has exactly two decimals and
            // passes unchanged.
            String str = khfl_sqje_edit.getText().toString();
            if (!StringUtils.isBlank(str)) {
                try {
                    double d = Double.parseDouble(str);
                    if (str.contains(".")) {
                        String[] ss = str.split("\\.");
                        // Only a fractional part longer than two digits triggers reformatting, so
                        // "12.5" and "12.50" are left alone.
                        if (ss.length == 2 && !StringUtils.isBlank(ss[1]) && ss[1].length() > 2) {
                            // With the pattern "#.00", "12.3456" becomes "12.35" and "0.123"
                            // becomes ".12", since the integer digit is optional.
                            DecimalFormat df = new DecimalFormat("#.00");
                            d = Double.parseDouble(str);
                            khfl_sqje_edit.setText(df.format(d));
                        }
                    }

                } catch (Exception e) {
                    // Reached when parseDouble throws, for example on "1.2.3" or "abc"; blank text
                    // skips the parse entirely.
                    UIHelper.showTips(getActivity(), R.drawable.tips_warning, "请输入正确的金额！");
                    khfl_sqje_edit.setText("0");
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void findViews() {
        khfl_fuinfo_edit = (EditText) getView().findViewById(R.id.khfl_fuinfo_edit);
        khfl_sqje_edit = (EditText) getView().findViewById(R.id.khfl_sqje_edit);
        // The watcher is attached once here, since findViews runs only once per instance.
        khfl_sqje_edit.addTextChangedListener(textWatcher);
        khfl_info_edit = (EditText) getView().findViewById(R.id.khfl_info_edit);
        khfl_type_rgroup = (RadioGroup) getView().findViewById(R.id.khfl_type_rgroup);
        khfl_kyed_tv = (TextView) getView().findViewById(R.id.khfl_kyed_tv);
        khfl_lhmc_tv = (TextView) getView().findViewById(R.id.khfl_lhmc_tv);
        mTestView = (TestView) getView().findViewById(R.id.testview);

        // "-1" marks that no customer is chosen; the submit step and onClick both test for it.
        khfl_lhmc_tv.setTag("-1");
        khfl_lhmc_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String bscbm;
                // Users with BM09 == 2 are tied to the department from czy.BM01, so the customer
                // dialog opens without a department choice; others must pick a department first.
                if(AppContext.getInstance().user.BM09==2){
                    bscbm = AppContext.getInstance().czy.BM01;
                }else {
                    bscbm = (String) khfl_bm_tv.getTag();
                    if("-1".equals(bscbm)){
                        UIHelper.showTips(KhflFrament.this.getActivity(),R.drawable.tips_warning,"请选择部门！");
                        return;
                    }
                }

                final KhflKhSelectDialog dialog = new KhflKhSelectDialog(getActivity(), R.style.fullscreen_dialog, bscbm);
                dialog.setKhflKhSelectCoallBack(new KhflKhSelectDialog.KhflKhSelectCoallBack() {
                    @Override
                    public void onSelectItemClick(String khbm, String khmc, String key) {
                        khfl_lhmc_tv.setText(khmc);
                        khfl_lhmc_tv.setTag(khbm);
                        // The search keyword is stored so the apply can send it, and the balance
                        // is reloaded for the newly chosen customer.
                        mKey = key;
                        loadFlApplyBalanceData();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        khfl_bm_tv = (TextView) getView().findViewById(R.id.khfl_bm_tv);
        khfl_bm_tv.setTag("-1");
        // Only BM09 values 0 and 1 make the department clickable; value 2 fixes it to the user's
        // own department, and any other value leaves it at "-1", which blocks submitting.
        if (AppContext.getInstance().user.BM09 == 1||AppContext.getInstance().user.BM09 == 0) {
            khfl_bm_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final KhflBmSelectDialog dialog = new KhflBmSelectDialog(getActivity(), R.style.fullscreen_dialog);
                    dialog.setKhflKhSelectCoallBack(new KhflBmSelectDialog.KhflBmSelectCoallBack() {
                        @Override
                        public void onSelectItemClick(String bm01, String bm02, String BMDZ99) {
                            // The extra department value is stored on every pick, even when the
                            // same department is chosen again.
                            mbmdZ99 = BMDZ99;
                            String bm = khfl_bm_tv.getTag().toString();
                            // A different department invalidates the chosen customer, balance and
                            // amount, so they are reset; picking the same department keeps them.
                            if (!bm.equals(bm01)) {
                                khfl_lhmc_tv.setText("");
                                khfl_lhmc_tv.setTag("-1");
                                khfl_kyed_tv.setText("0");
                                khfl_sqje_edit.setText("");
                            }

                            khfl_bm_tv.setText(bm02);
                            khfl_bm_tv.setTag(bm01);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
        } else if (AppContext.getInstance().user.BM09 == 2) {
            // The text comes from user.BM02 while the code used for requests comes from czy.BM01.
            khfl_bm_tv.setText(AppContext.getInstance().user.BM02);
            khfl_bm_tv.setTag(AppContext.getInstance().czy.BM01);
        }


        // The three picture views share one pattern: record which slot was tapped so setImage
        // knows where to store the result, then either offer a source menu or open the preview.
        khfl_pic1_iv = (SquareImageView) getView().findViewById(R.id.khfl_pic1_iv);
        khfl_pic1_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currImageIv = khfl_pic1_iv;
                KhflFrament.this.currImageId = 1;
                Object gObject = currImageIv.getTag();
                // An empty tag means no picture yet, so the PopMenu is shown to obtain one;
                // setImage later fills the slot given by currImageId.
                if (gObject == null) {
                    PopMenu popMenu = new PopMenu(getActivity(), false);
                    popMenu.showAsDropDown(v);
                } else {
                    openImagePage(v);
                }

            }
        });
        khfl_pic2_iv = (SquareImageView) getView().findViewById(R.id.khfl_pic2_iv);
        khfl_pic2_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currImageIv = khfl_pic2_iv;
                KhflFrament.this.currImageId = 2;
                Object gObject = currImageIv.getTag();
                if (gObject == null) {
                    PopMenu popMenu = new PopMenu(getActivity(), false);
                    popMenu.showAsDropDown(v);
                } else {
                    openImagePage(v);
                }
            }
        });
        khfl_pic3_iv = (SquareImageView) getView().findViewById(R.id.khfl_pic3_iv);
        khfl_pic3_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currImageIv = khfl_pic3_iv;
                KhflFrament.this.currImageId = 3;
                Object gObject = currImageIv.getTag();
                if (gObject == null) {
                    PopMenu popMenu = new PopMenu(getActivity(), false);
                    popMenu.showAsDropDown(v);
                } else {
                    openImagePage(v);
                }
            }
        });
    }

    private void openImagePage(View v) {
        // The preview popup receives bitmapList itself and may change each entry's isSelect flag;
        // onReset then syncs the three views from it.
        KhflImagePop mImagePop = new KhflImagePop(getActivity(), bitmapList);
        mImagePop.setKhflImagePopCallback(new KhflImagePop.KhflImagePopCallback() {
            @Override
            public void onReset() {
                HashMap<String, Object> hashMap;
                Boolean isSelect;
                // Null slots are skipped; a slot whose isSelect is still true is redrawn and keeps
                // its tag, and any other is cleared to the add placeholder and emptied, so a later
                // submit no longer sees it.
                for (int i = 0; i < bitmapList.size(); i++) {
                    if (bitmapList.get(i) != null) {
                        hashMap = bitmapList.get(i);
                        isSelect = (Boolean) hashMap.get("isSelect");
                        if (isSelect) {
                            if (i == 0) {
                                khfl_pic1_iv.setImageBitmap((Bitmap) hashMap.get("image"));
                                khfl_pic1_iv.setTag(hashMap);
                            } else if (i == 1) {
                                khfl_pic2_iv.setImageBitmap((Bitmap) hashMap.get("image"));
                                khfl_pic2_iv.setTag(hashMap);
                            } else if (i == 2) {
                                khfl_pic3_iv.setImageBitmap((Bitmap) hashMap.get("image"));
                                khfl_pic3_iv.setTag(hashMap);
                            }
                        } else {
                            if (i == 0) {
                                khfl_pic1_iv.setImageResource(R.drawable.add_img);
                                khfl_pic1_iv.setTag(null);
                                bitmapList.set(0, null);
                            } else if (i == 1) {
                                khfl_pic2_iv.setImageResource(R.drawable.add_img);
                                khfl_pic2_iv.setTag(null);
                                bitmapList.set(1, null);
                            } else if (i == 2) {
                                khfl_pic3_iv.setImageResource(R.drawable.add_img);
                                khfl_pic3_iv.setTag(null);
                                bitmapList.set(2, null);
                            }
                        }
                    }
                }
            }
        });
        mImagePop.showAsDropDown(v);
    }

    /**
     * Category id taken from the tag of the last clicked category button; addKhFlApply and the
     * balance request both read it.
     */
    String splx;

    /**
     * 获取客户返利可用额度
     */
    private void loadFlApplyBalanceData() {

        // The balance request always uses document type 0 and sends the department code, staff id,
        // customer code and category together.
        int djtype = 0;
        String bscbm = (String) khfl_bm_tv.getTag();
        String ryxx01 = AppContext.getInstance().czy.RYXX01;
        String khbm = (String) khfl_lhmc_tv.getTag();
        CustomResponseHandlerTest hanlder = new CustomResponseHandlerTest(getActivity()) {
            @Override
            public void onRefreshData(String content) {
                ResponseBean bean = ResponseBean.resolveMap(content);
                // type 1 shows khflsqye, or "0" when it is blank; any other type shows "0" and an
                // error tip.
                int type = Integer.valueOf(bean.resultMap.get("type"));
                if (type == 1) {
                    if (StringUtils.isBlank(bean.resultMap.get("khflsqye"))) {
                        khfl_kyed_tv.setText("0");
                    } else {
                        khfl_kyed_tv.setText(bean.resultMap.get("khflsqye"));
                    }
                } else {
                    khfl_kyed_tv.setText("0");
                    UIHelper.showTips(KhflFrament.this.getActivity(), R.drawable.tips_error, "获取可用额度失败");
                }
            }
        };
        HttpClient.queryKhFlApplyBalance(hanlder, djtype, bscbm, ryxx01, khbm, splx);
    }

    /**
     * 添加客户返利申请申请
     */

    private void addKhFlApply() {
        // Checks run in order: department, customer, then amount; the first failure shows a tip
        // and returns without sending.
        String czy01 = AppContext.getInstance().czy.CZY01;
        // When only one input has text, the outer trim drops the joining space; both empty gives
        // "", which is replaced by the title below.
        String xxnr = (khfl_fuinfo_edit.getText().toString().trim() + " " + khfl_info_edit.getText().toString().trim()).trim();
        String b = (String) khfl_bm_tv.getTag();
        if (b.equals("-1")) {
            UIHelper.showTips(getActivity(), R.drawable.tips_warning, "请选择部门！");
            return;
        }
        String bmdm = b;
        String bmmc = khfl_bm_tv.getText().toString().trim();
        int checkRadioId = khfl_type_rgroup.getCheckedRadioButtonId();
        String k = (String) khfl_lhmc_tv.getTag();
        if (k.equals("-1")) {
            UIHelper.showTips(getActivity(), R.drawable.tips_warning, "请选择客户！");
            return;
        }
        String khbh = k;
        String khmc = khfl_lhmc_tv.getText().toString().trim();
        // A blank balance is sent as "0".
        String kyed = khfl_kyed_tv.getText().toString().trim();
        if (StringUtils.isBlank(kyed)) {
            kyed = "0";
        }
        String sqfyje = khfl_sqje_edit.getText().toString().trim();
        if (StringUtils.isBlank(sqfyje)) {
            UIHelper.showInputError(getActivity(), khfl_sqje_edit, "请输入申请金额！");
            return;
        } else {
            try {
                // The amount must parse and be greater than zero; "0" and "-5" are both rejected
                // with a tip.
                double d = Double.parseDouble(sqfyje);
                if (d <= 0) {
                    UIHelper.showTips(getActivity(), R.drawable.tips_warning, "申请金额不能小于等于0");
                    return;
                }
            } catch (Exception e) {
                UIHelper.showTips(getActivity(), R.drawable.tips_warning, "请输入正确的金额！");
                return;
            }
        }

        // Category codes "01", "02" and "07" map to a product name for the title; any other code
        // leaves the name out.
        String name = "";
        if("01".equals(splx)){
            name = "彩电";
        }else if("02".equals(splx)){
            name = "白电";
        }else if("07".equals(splx)){
            name = "空调";
        }
        // Title is department name + customer name + fixed text + category name + amount, all
        // joined without spaces.
        String xxbt = khfl_bm_tv.getText().toString().trim() + khfl_lhmc_tv.getText().toString().trim() + "申请"+name+"返利费用使用额度"+sqfyje +"元";
        if (StringUtils.isBlank(xxnr)) {
            xxnr = xxbt;
        }

        // Each attached picture contributes its server-side name and its local file name, joined
        // by a fixed separator; a picture lacking a server name yields "null" in that entry.
        ArrayList<String> list = new ArrayList<String>();
        Object gObject = khfl_pic1_iv.getTag();
        if (gObject != null) {
            k += 1;
            HashMap<String, String> hashMap = (HashMap<String, String>) gObject;
            String str = hashMap.get("name") + "\u01d4\u03c5" + hashMap.get("imagetname");
            list.add(str);
        }
        gObject = khfl_pic2_iv.getTag();
        if (gObject != null) {
            k += 1;
            HashMap<String, String> hashMap = (HashMap<String, String>) gObject;
            String str = hashMap.get("name") + "\u01d4\u03c5" + hashMap.get("imagetname");
            list.add(str);
        }
        gObject = khfl_pic3_iv.getTag();
        if (gObject != null) {
            k += 1;
            HashMap<String, String> hashMap = (HashMap<String, String>) gObject;
            String str = hashMap.get("name") + "\u01d4\u03c5" + hashMap.get("imagetname");
            list.add(str);
        }

        // BM09 == 2 users send their own BMDZ99, or "" when it is null; all others send the value
        // saved from the department dialog.
        String BMDZ99 = "";
        if (AppContext.getInstance().user.BM09 == 2) {
            if (AppContext.getInstance().user.BMDZ99 != null) {
                BMDZ99 = AppContext.getInstance().user.BMDZ99;
            }
        } else {
            BMDZ99 = mbmdZ99;
        }


        // Entries are joined with a second separator placed only between entries, so one picture
        // gives a single entry and none gives "".
        String filesPath = "";
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                filesPath += list.get(i);
                if (i < list.size() - 1) {
                    filesPath += "\u044f\u01d4\u03c5\u3086";
                }
            }
        }


        // Both outcomes show the server message; only successbj 0 also clears the form when the
        // dialog is confirmed.
        CustomResponseHandlerTest hanlder = new CustomResponseHandlerTest(getActivity()) {
            @Override
            public void onRefreshData(String content) {
                ResponseBean bean = ResponseBean.resolveMap(content);
                int type = Integer.valueOf(bean.resultMap.get("successbj"));
                if (type == 0) {
                    String name = bean.resultMap.get("message");
                    KhflFrament.this.showTipDialog(name, type);
                } else {
                    String name = bean.resultMap.get("message");
                    KhflFrament.this.showTipDialog(name, type);
                }
            }
        };
        // The apply carries mKey, the customer search keyword saved when the customer was chosen.
        HttpClient.addKhFlApply(hanlder, czy01, xxbt, xxnr, bmdm, bmmc, splx, khbh, khmc, sqfyje, kyed, filesPath, BMDZ99, mKey);
    }

    /**
     * Called with a picture from outside this class; it fills the view recorded in currImageIv, so
     * a picture view must have been tapped first or currImageIv is null.
     */
    public void setImage(Bitmap bitmap) {
        if (bitmap != null) {
            currImageIv.setImageBitmap(bitmap);
            String data = PictureUtil.bitmapToString(bitmap);
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("imagedata", data);
            hashMap.put("imagetname", System.currentTimeMillis() + ".png");
            hashMap.put("isSelect", true);
            // The list is created with three null slots so set() on indexes 0 to 2 never goes out
            // of range.
            if (bitmapList == null) {
                bitmapList = new ArrayList<HashMap<String, Object>>();
                bitmapList.add(null);
                bitmapList.add(null);
                bitmapList.add(null);
            }
            // The same map becomes the view's tag and the list entry, so onReset and uploads see
            // one shared object; it holds the encoded data, a timestamp file name such as
            // "1700000000000.png", isSelect and the bitmap.
            if (currImageId == 1) {
                khfl_pic1_iv.setTag(hashMap);
                hashMap.put("image", bitmap);
                bitmapList.set(0, hashMap);
            } else if (currImageId == 2) {
                khfl_pic2_iv.setTag(hashMap);
                hashMap.put("image", bitmap);
                bitmapList.set(1, hashMap);
            } else if (currImageId == 3) {
                khfl_pic3_iv.setTag(hashMap);
                hashMap.put("image", bitmap);
                bitmapList.set(2, hashMap);
            }

            // 释放
            if (bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
                System.gc();
            }
        }
    }

    /**
     * n counts successful uploads and k counts pictures started in the current round; both are
     * reset at the start of uploadImage.
     */
    int n = 0;
    // 用于判断图片是否上传完毕，且只能执行一次添加操作
    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            n += 1;
            // When successes equal pictures sent, for example the third success of three, the
            // apply is sent once; messages are handled on the main thread, so n is only changed
            // there.
            if (n == k) {
                KhflFrament.this.addKhFlApply();
            }
        }
    };

    int k = 0;

    /**
     * 上传图片
     */
    private void uploadImage() {
        // Counters are reset before any upload starts so results from an earlier round cannot
        // reach the new total.
        n = 0;
        k = 0;
        Object gObject = khfl_pic1_iv.getTag();
        // Each tagged picture adds one to k before its upload begins, so k is the full count of
        // expected successes.
        if (gObject != null) {
            k += 1;
            HashMap<String, String> hashMap = (HashMap<String, String>) gObject;
            uploadFtpImage(hashMap.get("imagedata"), hashMap.get("imagetname"), khfl_pic1_iv);
        }
        gObject = khfl_pic2_iv.getTag();
        if (gObject != null) {
            k += 1;
            HashMap<String, String> hashMap = (HashMap<String, String>) gObject;
            uploadFtpImage(hashMap.get("imagedata"), hashMap.get("imagetname"), khfl_pic2_iv);
        }
        gObject = khfl_pic3_iv.getTag();
        if (gObject != null) {
            k += 1;
            HashMap<String, String> hashMap = (HashMap<String, String>) gObject;
            uploadFtpImage(hashMap.get("imagedata"), hashMap.get("imagetname"), khfl_pic3_iv);
        }
    }

    /**
     * Uploads one encoded picture and, on success, writes the returned server name into the view's
     * tag map, where addKhFlApply reads it.
     */
    private void uploadFtpImage(String _data, String _name, final ImageView imageView) {
        CustomResponseHandlerTest hanlder = new CustomResponseHandlerTest(getActivity(), false) {
            @Override
            public void onRefreshData(String content) {
                super.onRefreshData(content);
                ResponseBean bean = ResponseBean.resolveMap(content);
                // Only type 1 records the name and notifies the handler; any other result sends
                // nothing, so n stays below k and the apply is not sent.
                int type = Integer.valueOf(bean.resultMap.get("type"));
                if (type == 1) {
                    String name = bean.resultMap.get("name");
                    HashMap<String, String> hashMap = (HashMap<String, String>) imageView.getTag();
                    hashMap.put("name", name);
                    imageView.setTag(hashMap);
                    // The name is stored before the message is sent, so when n reaches k every
                    // attached picture already has its name.
                    mhandler.sendEmptyMessage(1);
                }
            }
        };
        HttpClient.uploadFtpImage(hanlder, _data, _name);
    }

    /**
     * Shows the server message with one confirm button; the type decides whether confirming clears
     * the form.
     */
    public void showTipDialog(String msg, final int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On success the customer, balance, text inputs, amount and pictures are cleared
                // and bitmapList is dropped, while the department and category stay selected.
                if (type == 0) {
                    khfl_lhmc_tv.setText("");
                    khfl_lhmc_tv.setTag("-1");
                    khfl_kyed_tv.setText("0");
                    khfl_fuinfo_edit.setText("");
                    khfl_sqje_edit.setText("");
                    khfl_info_edit.setText("");
                    khfl_pic1_iv.setImageResource(R.drawable.add_img);
                    khfl_pic1_iv.setTag(null);
                    khfl_pic2_iv.setImageResource(R.drawable.add_img);
                    khfl_pic2_iv.setTag(null);
                    khfl_pic3_iv.setImageResource(R.drawable.add_img);
                    khfl_pic3_iv.setTag(null);
                    bitmapList = null;
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onClick(View v) {
        // Shared handler for every category button: the tag holds the category id, and the balance
        // is reloaded only when a customer is already chosen.
        splx = (String) v.getTag();
        String tag = (String) khfl_lhmc_tv.getTag();
        if (!"-1".equals(tag)) {
            loadFlApplyBalanceData();
        }
    }
}
