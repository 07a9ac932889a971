package com.obbetia.android.Obbetia.api;

import android.content.Context;

/**
 * The handler HttpClient's typed endpoints take; it is CustomResponseHandlerTest under the name
 * those callers use (load dialog, network error tip, onRefreshData for a 200 reply).
 */
public class CustomResponseHandler extends CustomResponseHandlerTest {

	public CustomResponseHandler(Context ct) {
		super(ct);
	}

	public CustomResponseHandler(Context ct, boolean isShowLoading) {
		super(ct, isShowLoading);
	}
}
