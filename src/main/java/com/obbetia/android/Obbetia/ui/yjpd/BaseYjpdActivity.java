package com.obbetia.android.Obbetia.ui.yjpd;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.obbetia.android.Obbetia.base.BaseBaoBiaoTestActivity;

import java.util.List;
import java.util.Map;

/**
 * The report table base of the 样机盘点 screens: CHScrollView rows sync through
 * BaseBaoBiaoTestActivity; rows are plain maps of the column keys.
 */
public class BaseYjpdActivity extends BaseBaoBiaoTestActivity {

	public class ScrollAdapter extends SimpleAdapter {

		public ScrollAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
	}
}
