/*
 * Shows one goods row of an order: model, price, stock and an editable quantity, with minus and
 * plus buttons and, when offers exist, a tap that opens the special-price picker. Each quantity
 * change is written into the bound GoodsInfoBean's srs string and reported through the callback
 * together with the previous text. refresh() redraws everything from the bean while isrefresh is
 * set, so its own setText calls never write back or fire the callback. It also zeroes the quantity
 * whenever the parent's running total of amount or quantity exceeds mKyye. setData must come
 * before any user interaction, because every listener reads mData.
 */
package com.obbetia.android.Obbetia.ui.fx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.ui.fx.bean.FxBillBean;
import com.obbetia.android.Obbetia.ui.fx.bean.GoodsInfoBean;

@SuppressLint("NewApi")
public class FxGoodsOrderItemView extends LinearLayout {

    /**
     * Context used for inflation; the special-price dialog casts it to Activity, so the row must
     * be built with an Activity context.
     */
    private Context mContext;

    /**
     * Parent list view that supplies the running totals (calculateJe, calculateSl) checked at the
     * end of refresh().
     */
    private FxGoodsManagerView mPView;

    /**
     * While true, the text watcher ignores changes, so programmatic setText calls in refresh() do
     * not overwrite srs or notify the callback.
     */
    private boolean isrefresh = false;

    /**
     * 0 means the limit in mKyye applies to total amount, any other value means it applies to
     * total quantity; refresh() reloads it from the shared FxBillBean.
     */
    private int mBillType = 0;

    /**
     * Limit compared against the parent's total; a value of exactly 0 forces this row's quantity
     * to 0.
     */
    private double mKyye;

    /**
     * Bound goods bean; the view reads and writes its srs, kms, spjg and special-price fields
     * directly.
     */
    private GoodsInfoBean mData;


    /**
     * Its tag holds a Boolean: true only when refresh() found offers and the price is not
     * disabled, which makes a tap open the offer dialog.
     */
    private LinearLayout fx_goods_item_container;

    private TextView goods_type;        //商品型号

    private TextView is_at_a_sale;      //是否特价

    private TextView goods_price;       //商品价格

    private TextView goods_store_num;   //商品库存

    private EditText num_edit_tv;

    private TextView goods_price_tip_tv;

    private ImageButton subBtn;

    private ImageButton addBtn;

    private FxonGoodsOrderItemViewCallback mCallback;

    private AppContext mAppContext;

    /**
     * Main constructor; the AttributeSet constructor below leaves mKyye, mBillType, mPView and
     * mAppContext unset.
     */
    public FxGoodsOrderItemView(Context context, double kyye,int billType,FxGoodsManagerView pView) {
        super(context);

        this.mContext = context;
        mKyye=kyye;
        mBillType=billType;
        mPView=pView;

        mAppContext = AppContext.getInstance();

        initialize();
    }

    public FxGoodsOrderItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initialize();
    }

    private void initialize() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        inflater.inflate(R.layout.fx_goods_order_item_layout, this, true);
        findViews();
        setViewsListener();
    }

    private void findViews() {
        fx_goods_item_container = (LinearLayout) findViewById(R.id.fx_goods_item_container);
        // Default tag so the click handler's Boolean cast works before the first refresh().
        fx_goods_item_container.setTag(false);

        goods_type = (TextView) findViewById(R.id.goods_type);
        is_at_a_sale = (TextView) findViewById(R.id.is_at_a_sale);
        goods_price = (TextView) findViewById(R.id.goods_price);
        goods_store_num = (TextView) findViewById(R.id.goods_store_num);
        goods_price_tip_tv = (TextView) findViewById(R.id.goods_price_tip_tv);
        subBtn = (ImageButton) findViewById(R.id.subBtn);
        addBtn = (ImageButton) findViewById(R.id.addBtn);
        num_edit_tv = (EditText) findViewById(R.id.num_edit_tv);
        // Starts at "0" so the minus button always has an integer to parse; the text watcher is
        // not attached yet, so this fires no callback.
        num_edit_tv.setText(String.valueOf("0"));


    }

    private void setViewsListener() {

        subBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String s2=num_edit_tv.getText().toString().trim();
                // The field text must parse as an int. Values clamp at 0, e.g. 3 becomes 2 and 0
                // stays 0; each setText goes through the text watcher, which updates srs.
                int num2 = Integer.valueOf(s2);
                if(num2-1<0)
                {
                    num_edit_tv.setText("0");
                }
                else
                {
                    num_edit_tv.setText(String.valueOf(num2-1));
                }

            }
        });


        addBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts up from the bean's srs rather than the field; the two match because the
                // watcher copies every user edit into srs, e.g. srs "4" shows "5".
                String s2=mData.srs;
                int num2 = Integer.valueOf(s2);
                num_edit_tv.setText(String.valueOf(num2+1));
            }
        });


        num_edit_tv.addTextChangedListener(textWatcher);

        //点击查看特价商品列表
        fx_goods_item_container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tag was set by refresh(); false means no offers or a disabled price, so the tap
                // does nothing.
                boolean istj = (Boolean)v.getTag();
                if (istj) {

                    FxOnSaleListDialog dialog = new FxOnSaleListDialog((Activity)mContext,mData.tjdList);

                    dialog.setFxonSaleListDialogCallback(new FxOnSaleListDialog.FxonSaleListDialogCallback() {
                        @Override
                        public void onOkbtn(String tjdh, String tjjg, String tjsl)
                         {
                            mData.isTjsp=true;
                            mData.tjdh=tjdh;
                            mData.tjjg=tjjg;
                            mData.tjsl=tjsl;

                            // Offer quantity is capped at stock (kms), e.g. kms 5 and tjsl 8 store
                            // tjsl "5".
                            int tKms=Integer.parseInt(mData.kms);
                            int tTjsl=Integer.parseInt(tjsl);

                            if(tTjsl>tKms){
                                mData.tjsl=tKms+"";
                            }else{
                                mData.tjsl=tjsl;
                            }

                            // Entered quantity is then capped at the offer quantity, e.g. srs 7
                            // with tjsl 5 becomes 5; a zero offer quantity clears srs to "0".
                            int d= Integer.valueOf(mData.tjsl);
                            if (d>0){

                                int oldSrs = Integer.parseInt(mData.srs);
                                if (oldSrs>d){
                                    oldSrs=d;
                                }
                                mData.srs= oldSrs+"";

                            }else{
                                mData.srs="0";
                            }

                            if (mCallback != null) {
                                // Count "0" is passed instead of old text; the owner is expected
                                // to redraw the row through refresh().
                                mCallback.onRefresh(FxGoodsOrderItemView.this, mData,"0");
                            }
                        }

                        @Override
                        public void onReset()
                        {
                            // Reset only acts when an offer is active; it clears the offer fields
                            // and re-caps srs against normal stock, e.g. kms 3 and srs 5 give srs
                            // "3".
                            if (mData.isTjsp)
                            {
                                mData.isTjsp=false;
                                mData.tjdh="";
                                mData.tjjg="";
                                mData.tjsl="";

                                int d= Integer.valueOf(mData.kms);
                                if (d>0){

                                    int oldSrs = Integer.parseInt(mData.srs);
                                    if (oldSrs>d){
                                        oldSrs=d;
                                    }
                                    mData.srs= oldSrs+"";

                                }else{
                                    mData.srs="0";
                                }

                                if (mCallback != null) {
                                    mCallback.onRefresh(FxGoodsOrderItemView.this, mData,"0");
                                }

                            }
                        }
                    });

                    dialog.show();
                }
            }
        });
    }

    TextWatcher textWatcher = new TextWatcher() {
        // Text before the current edit, captured in beforeTextChanged and sent as the callback's
        // count argument.
        String oldContent;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (!isrefresh) {
                //给商品数量赋值
                mData.srs = s.toString();
                if (mCallback != null) {
                    mCallback.onRefresh(FxGoodsOrderItemView.this, mData,
                            oldContent);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            oldContent = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public void setData(GoodsInfoBean data) {
        this.mData = data;
        refresh();
    }

    public void refresh()
    {

        // Requires the "FxBillData" attribute to be stored in AppContext before any refresh, since
        // its bill type is read without a null check.
        FxBillBean mFxBillBean = (FxBillBean)mAppContext.getAttribute("FxBillData", null);
        mBillType=mFxBillBean.getBillType();

        isrefresh = true;
        goods_type.setText(mData.spxh);
        goods_price.setText(mData.spjg);
        goods_store_num.setText(mData.kms);

        goods_price.setText(mData.spjg);
        num_edit_tv.setText(mData.srs);
        // For rows with stock, isd requests a one-time default quantity of 1; the flag is cleared
        // so later refreshes keep the user's value.
        int s=Integer.valueOf(mData.kms);
        if (s>0){
            if (mData.isd){
                mData.srs="1";
                num_edit_tv.setText(mData.srs);
                mData.isd=false;
            }

        }
        // An active offer replaces the displayed stock and price with the offer's tjsl and tjjg
        // and colours them red.
        if (mData.isTjsp){
            goods_store_num.setText(mData.tjsl);
            goods_price.setText(mData.tjjg);
            num_edit_tv.setText(mData.srs);
            goods_price.setTextColor(0xffff0000);
            is_at_a_sale.setTextColor(0xffff0000);

        }else{
            goods_price.setTextColor(Color.parseColor("#61B5FE"));
            is_at_a_sale.setTextColor(Color.parseColor("#61B5FE"));
        }

        //控制是否显示"特价"
        if(mData.tjdList!=null && mData.tjdList.size()>0)
        {
            is_at_a_sale.setVisibility(View.VISIBLE);
            fx_goods_item_container.setTag(true);
            //判断是否显示tip的text信息
            if("-1".equals(mData.jgfa) || mData.ret==-1){
                goods_price_tip_tv.setText(mData.des);
                goods_price_tip_tv.setVisibility(View.VISIBLE);
                is_at_a_sale.setVisibility(View.GONE);
                fx_goods_item_container.setTag(false);
            }else{
                goods_price_tip_tv.setVisibility(View.GONE);
            }
        }

        else
        {
            is_at_a_sale.setVisibility(View.GONE);
            fx_goods_item_container.setTag(false);
            if("-1".equals(mData.jgfa) || mData.ret==-1){
                goods_price_tip_tv.setText(mData.des);
                goods_price_tip_tv.setVisibility(View.VISIBLE);
            }else{
                goods_price_tip_tv.setVisibility(View.GONE);
            }
        }

        //判断是否可输入数量
        if(mData.ret==-1 || "-1".equals(mData.jgfa)){
            num_edit_tv.setEnabled(false);
            num_edit_tv.setTextColor(0xff888888);
            mData.srs="0";
        }
        else
        {
            //使用特价商品
            if(mData.isTjsp){
                if("0".equals(mData.tjjg)){
                    num_edit_tv.setEnabled(false);
                    num_edit_tv.setTextColor(0xff888888);
                    mData.srs="0";
                }else{
                    num_edit_tv.setEnabled(true);
                    num_edit_tv.setTextColor(Color.BLACK);
                }
            }
            //使用标准商品
            else{
                if("0".equals(mData.spjg)){
                    num_edit_tv.setEnabled(false);
                    num_edit_tv.setTextColor(0xff888888);
                    mData.srs="0";
                }else{
                    num_edit_tv.setEnabled(true);
                    num_edit_tv.setTextColor(Color.BLACK);
                }
            }
        }

        num_edit_tv.setText(mData.srs);
        // Every branch above that disables the field also sets srs to "0", so this re-enable only
        // reaches rows that are already enabled.
        if(Integer.parseInt(mData.srs)>0){
            num_edit_tv.setEnabled(true);
            num_edit_tv.setTextColor(Color.BLACK);
        }


        if(mKyye==0){
            mData.srs="0";
            num_edit_tv.setText(mData.srs);
        }


        //如果为开出标准订单   不能大于金额
        if(mBillType==0)
        {
            double  kcze = mPView.calculateJe();        //当前开出总金额
            if(kcze>mKyye)
            {
                mData.srs="0";
                num_edit_tv.setText(mData.srs);
            }
        }else{

            int allSl=mPView.calculateSl();  //当前开出总数量

            if(allSl>mKyye)
            {
                mData.srs="0";
                num_edit_tv.setText(mData.srs);
            }


        }

        // Places the cursor after the text; srs is non-null here, having been set or parsed above.
        num_edit_tv.setSelection(mData.srs.length());
        isrefresh = false;
    }

    public void setFxonGoodsOrderItemViewCallback(
            FxonGoodsOrderItemViewCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Implemented by the row's owner; count is the text before a user edit, or "0" after an offer
     * is chosen or reset.
     */
    public interface FxonGoodsOrderItemViewCallback {
        public void onRefresh(FxGoodsOrderItemView view, GoodsInfoBean data, String count);
    }

}
