package com.obbetia.android.Obbetia.ui.sp;

import com.obbetia.android.Obbetia.ui.khfl.KhflKhBaen;

/**
 * Parses the process types (lxmc, lxdm, xjbj) or the processes of one type (xmmc, xmbh, gzlbh,
 * cusbj) from the server's JSON reply, as KhflKhBaen does: rows keep every key as sent, so JSON
 * integers such as xjbj and cusbj come back as Integer.
 */
public class SpLcBaen extends KhflKhBaen {

	private static final long serialVersionUID = 1L;

	public SpLcBaen(String jsonString) {
		super(jsonString);
	}
}
