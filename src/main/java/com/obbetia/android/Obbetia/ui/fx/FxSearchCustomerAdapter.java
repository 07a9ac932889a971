/*
 * Adapter for a customer search result list that shows each FxCustomerBean's getWLDW02() text
 * beside a radio button. Selection is a single index, mSelectIndex, with -1 meaning none, so at
 * most one radio is checked. setDataList either replaces the rows or appends to them, and
 * clearALlItems empties the list. Each list change happens inside a block synchronized on
 * dataList, and then the list is redrawn.
 */
package com.obbetia.android.Obbetia.ui.fx;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.ui.fx.bean.FxCustomerBean;

import java.util.ArrayList;
import java.util.List;

public class FxSearchCustomerAdapter extends BaseAdapter {

    private List<FxCustomerBean> dataList = new ArrayList<FxCustomerBean>();

    private Context mContext;

    /**
     * Checked row index; -1 matches no position, so no radio is checked until setSelectPosition is
     * called.
     */
    private int mSelectIndex = -1;

    public FxSearchCustomerAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the row position as the id.
        return position;
    }

    public void clearALlItems() {
        synchronized (dataList) {
            dataList.clear();
        }

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View currView, ViewGroup parent) {

        FxCustomerBean itemData = dataList.get(position);
        FxSearchHolder h = null;
        if (currView == null) {
            h = new FxSearchHolder();
            currView = LayoutInflater.from(mContext).inflate(
                    R.layout.simple_listview_item, null);
            h.textView = (TextView) currView.findViewById(R.id.textView);
            h.radioBtn = (RadioButton) currView.findViewById(R.id.radioBtn);
            currView.setTag(h);
        } else {
            h = (FxSearchHolder) currView.getTag();
        }

        // The checked state is recomputed on every bind because recycled rows keep whichever state
        // they were last given.
        if (position == mSelectIndex) {
            h.radioBtn.setChecked(true);
        } else {
            h.radioBtn.setChecked(false);
        }

        h.textView.setText(itemData.getWLDW02());

        // Keeps the bound customer on the holder, which is the view's tag, so the row view leads
        // back to its customer.
        h.bean = itemData;

        return currView;
    }

    /**
     * 添加数据
     *
     * @param beanList
     * @param isAdd
     */
    public void setDataList(List<FxCustomerBean> beanList, boolean isAdd) {
        synchronized (dataList) {
            // With isAdd false the old rows are dropped first, e.g. 10 rows plus 5 new ones gives
            // 5; with true the same call gives 15.
            if (!isAdd) {
                dataList.clear();
            }
            dataList.addAll(beanList);
        }

        notifyDataSetChanged();
    }

    public void setSelectPosition(int i) {
        // The index is not checked against the list size; an out-of-range value simply leaves
        // every radio unchecked.
        this.mSelectIndex = i;

        notifyDataSetChanged();
    }
}
