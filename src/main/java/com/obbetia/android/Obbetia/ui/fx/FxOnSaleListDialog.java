/*
 * Full-screen dialog that lists the special-price offers (OnSaleGoods) for one goods item. Tapping
 * a row marks it as the only selected one, stores it in AppContext as "OnSaleGood", reports its
 * order number, price and quantity through onOkbtn, and closes. The sure button instead calls
 * onReset, clears every row's isSelect flag and closes; cancel only closes. Construction runs
 * onCreate, then findViewByIds and setListeners in that order, because the lookups need the
 * dialog's content view; show() then displays it.
 */
package com.obbetia.android.Obbetia.ui.fx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solnoro.wight.PulltorefreshListView;
import com.solnoro.wight.listview.XListView;
import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.AppContext;
import com.obbetia.android.Obbetia.ui.fx.bean.OnSaleGoods;
import com.obbetia.android.Obbetia.wight.CustomActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:特价商品显示Dialog
 *
 */
public class FxOnSaleListDialog {

    /**
     * Offer list supplied by the caller; the adapter holds the same objects, so isSelect changes
     * made here are visible to the caller's list.
     */
    private List<OnSaleGoods> mOnSaleData;
    private Activity mActivity;
    private PulltorefreshListView mPulltorefreshListView;
    private XListView mListView;
    private FxonSaleListAdapter mAdapter;
    private Dialog dialog;
    private CustomActionBar mTitleBar;
    private Button mCancelBtn;
    private Button mSureBtn;
    private FxonSaleListDialogCallback mCallback;
    /**
     * Last offer picked from the list; set just before onOkbtn is called.
     */
    private OnSaleGoods currGood;

    public FxOnSaleListDialog(Activity mActivity, List<OnSaleGoods> items) {
        this.mActivity = mActivity;
        this.mOnSaleData = items;
        onCreate();
        findViewByIds(dialog);
        setListeners();
    }
    /**
     * Same setup as above, plus a dismiss listener that runs on every path that closes the dialog:
     * item tap, cancel or sure.
     */
    public FxOnSaleListDialog(Activity mActivity, List<OnSaleGoods> items, DialogInterface.OnDismissListener listener) {
        this.mActivity = mActivity;
        this.mOnSaleData = items;
        onCreate();
        findViewByIds(dialog);
        setListeners();
        dialog.setOnDismissListener(listener);
    }

    private void findViewByIds(Dialog dialog) {
        mTitleBar = (CustomActionBar) dialog.findViewById(R.id.action_bar);
        mTitleBar.setTitleName("选择特价");
        mTitleBar.setLeftBtnVisable(View.GONE);
        initListView();

        mCancelBtn = (Button) dialog.findViewById(R.id.cancelBtn);
        mSureBtn = (Button) dialog.findViewById(R.id.sureBtn);
    }

    private void initListView()
    {
        mPulltorefreshListView = (PulltorefreshListView) dialog.findViewById(R.id.fx_onsale_select_lv);
        mListView = mPulltorefreshListView.getListView();
        // Pull-to-refresh and load-more are both off because the list is fixed when the dialog is
        // built.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        mAdapter = new FxonSaleListAdapter(mActivity);
        mAdapter.addItems(mOnSaleData);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter index is taken as position minus one, so list position 1 maps to the
                // first offer.
                currGood = (OnSaleGoods) mAdapter.getItem(position - 1);
                AppContext context = (AppContext) mActivity.getApplication();
                context.setAttribute("OnSaleGood", mAdapter.getItem(position - 1));
                mAdapter.setSelectItem(position - 1);
                if (mCallback != null && currGood != null) {
                    // The callback runs before dismiss; without a callback the pick is only
                    // recorded in AppContext and on the adapter.
                    mCallback.onOkbtn(currGood.tjdh,currGood.tjjg,currGood.tjsl);
                }
                dialog.dismiss();
            }
        });
    }


    /**
     * Must run before the view lookups, which search this dialog's content view.
     */
    protected void onCreate() {
        dialog = new Dialog(mActivity, R.style.fullscreen_dialog);
        dialog.setContentView(R.layout.fx_onsale_select);
    }



    private void setListeners() {
        mCancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        mSureBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reset is reported first, then every offer's selection flag is cleared so the
                // list reopens with nothing ticked.
                if (mCallback != null) {
                    mCallback.onReset();
                }

                if (mAdapter!=null){
                    int length = mAdapter.getCount();
                    for (int i=0;i<length;i++){
                        OnSaleGoods item = (OnSaleGoods) mAdapter.getItem(i);
                        item.isSelect=false;
                    }
                }


                dialog.dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }

    public void setFxonSaleListDialogCallback(FxonSaleListDialogCallback callback) {
        this.mCallback = callback;
    }

    public interface FxonSaleListDialogCallback {
        void onOkbtn(String tjdh, String tjjg, String tjsl);
        void onReset();
    }





    /**
     * List adapter over its own ArrayList of the caller's offer objects; the isSelect flag on each
     * offer drives the row checkbox.
     */
    private class FxonSaleListAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<OnSaleGoods> mDataList;

        public FxonSaleListAdapter(Context context) {
            mContext = context;
            mDataList = new ArrayList<OnSaleGoods>();
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return mDataList.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // Ids are all 0; rows are addressed by position only.
            return 0;
        }

        public void addItems(List<OnSaleGoods> items) {
            // Each element is appended in order and a change notification is sent per element; an
            // empty list adds nothing.
            for (OnSaleGoods goods : items) {
                mDataList.add(goods);
                notifyDataSetChanged();
            }

        }

        /**
         * Single selection: all flags are cleared, then the one at position is set; a position
         * outside the list throws from get.
         */
        public void setSelectItem(int position) {
            for(OnSaleGoods item : mDataList) {
                item.isSelect = false;
            }
            mDataList.get(position).isSelect = true;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View currView, ViewGroup arg2) {
            OnSaleGoods item = mDataList.get(position);
            ViewHolder h = null;
            // Recycled rows reuse the holder stored in the view tag; all four fields are rewritten
            // on every call so nothing stale from a previous offer remains.
            if (currView == null) {
                h = new ViewHolder();
                currView = LayoutInflater.from(mContext).inflate(
                        R.layout.fx_onsale_table_item, arg2, false);
                h.isSelect = (CheckBox) currView.findViewById(R.id.is_select);
                h.dhTextView = (TextView) currView.findViewById(R.id.order_id_textView);
                h.jgTextView = (TextView) currView.findViewById(R.id.price_textView);
                h.slTextView = (TextView) currView.findViewById(R.id.number_textView);
                currView.setTag(h);
            } else {
                h = (ViewHolder) currView.getTag();
            }

            h.isSelect.setChecked(item.isSelect);
            h.dhTextView.setText(item.tjdh);
            h.jgTextView.setText(item.tjjg);
            h.slTextView.setText(item.tjsl);

            return currView;
        }


        private class ViewHolder {
            public CheckBox isSelect;
            public TextView dhTextView;
            public TextView jgTextView;
            public TextView slTextView;

        }

    }

}
