/*
 * Sends two real HttpClient requests to the stub server and one to a closed port. What each
 * CustomResponseHandler callback receives is recorded in fields, and the main looper is idled
 * until the finish or failure callback sets a flag. Slot 0 and slot 1 keep the two handlers'
 * results apart.
 */
package com.obbetia.android.Obbetia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.TestSupport;
import com.obbetia.android.Obbetia.UIHelper;
import com.obbetia.android.Obbetia.constants.URLs;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The handler HttpClient's typed calls take: both override styles of its callers get the reply
 * body, the load dialog covers the request, and a network failure shows the error tip.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomResponseHandlerReplyTest {
	/**
	 * Index 0 belongs to the first request's handler and index 1 to the second. The done flags are
	 * what the idleUntil conditions poll.
	 */
	private final String[] body = new String[2];
	private final boolean[] done = new boolean[2];
	private boolean loadingShown;

	@Test
	public void replyReachesBothOverrideStylesUnderTheLoadDialog() {
		TestSupport.server();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Overrides the two-argument onSuccess with the load dialog enabled. onStart reads the
		// dialog right after super.onStart, the point where the test expects it to be shown.
		HttpClient.queryTopSpxxList(new CustomResponseHandler(activity) {
			@Override
			public void onStart() {
				super.onStart();
				loadingShown = UIHelper.mLoadDialog.isShowing();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				body[0] = content;
			}

			@Override
			public void onFinish() {
				super.onFinish();
				done[0] = true;
			}
		});
		// Passes false for the dialog and overrides the three-argument onSuccess, the other
		// override style.
		HttpClient.queryDistributionDqxxList(new CustomResponseHandler(activity, false) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				body[1] = content;
			}

			@Override
			public void onFinish() {
				super.onFinish();
				done[1] = true;
			}
		}, "");
		// Callbacks arrive through the main looper, so the looper is idled until both handlers
		// have finished.
		TestSupport.idleUntil(() -> done[0] && done[1]);

		assertTrue(loadingShown);
		assertTrue(body[0].contains("\"list\""));
		assertTrue(body[1].contains("DQXX01"));
		// After both requests finish, the shared mLoadDialog field is null, not merely dismissed.
		assertNull(UIHelper.mLoadDialog);
	}

	@Test
	public void networkFailureShowsTheErrorTip() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String saved = URLs.SERVER_URL;
		// Nothing normally listens on port 1 on localhost, so the connection is refused. Zero
		// retries with no pause make the failure arrive quickly.
		URLs.SERVER_URL = "http://127.0.0.1:1/";
		HttpClient.getClient().setMaxRetriesAndTimeout(0, 0);
		try {
			HttpClient.queryTopSpxxList(new CustomResponseHandler(activity, false) {
				@Override
				public void onSuccess(int statusCode, String content) {
					// No super call. Recording the body here lets the test check that success was
					// never reached.
					body[0] = content;
				}

				@Override
				public void onFailure(int statusCode, Throwable error, String content) {
					super.onFailure(statusCode, error, content);
					done[0] = true;
				}
			});
			TestSupport.idleUntil(() -> done[0]);
		} finally {
			URLs.SERVER_URL = saved;
			HttpClient.getClient().setMaxRetriesAndTimeout(5, 1500);
		}
		assertNull(body[0]);
		Toast tip = ShadowToast.getLatestToast();
		assertEquals("网络错误~~", ((TextView) tip.getView().findViewById(R.id.tips_msg)).getText().toString());
		assertFalse(UIHelper.mLoadDialog != null && UIHelper.mLoadDialog.isShowing());
	}
}
