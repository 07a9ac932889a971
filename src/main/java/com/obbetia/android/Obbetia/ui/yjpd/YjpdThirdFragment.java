package com.obbetia.android.Obbetia.ui.yjpd;

import android.support.v4.app.Fragment;

/**
 * Step 3 of the 样机盘点 wizard (index 2 of YjpdFragment), whose title button is 提交.
 */
public class YjpdThirdFragment extends Fragment {
}
