package com.obbetia.android.Obbetia.ui.khfl;

/**
 * Reply of queryBmByFgs01: type 1 brings the department rows {BM01, BM02, BMDZ99} in "list",
 * any other type means no data. Each row keeps every key as sent.
 */
public class KhflBmBaen extends KhflKhBaen {

	private static final long serialVersionUID = 1L;

	public KhflBmBaen(String jsonString) {
		super(jsonString);
	}
}
