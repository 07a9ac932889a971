package com.obbetia.android.Obbetia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.allhere.R;
import com.obbetia.android.Obbetia.api.HttpClient;
import com.obbetia.android.Obbetia.constants.URLs;
import com.obbetia.android.Obbetia.ui.login.LoginBaen;
import com.solnoro.utis.PreferencesUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Runs the app against the stub server: one server per test JVM sandbox, with URLs.SERVER_URL
 * pointed at it, and the sign-in the app does before any module screen.
 */
public final class TestSupport {
	private static StubServer server;
	/** The app's requests (HttpClient's async-http pool) not yet answered on the main looper's queue. */
	private static final AtomicInteger inFlight = new AtomicInteger();

	private TestSupport() {
	}

	/**
	 * The running stub server (its stored submissions stay until reset()); the host setting and
	 * URLs.SERVER_URL point at it.
	 */
	public static synchronized StubServer server() {
		if (server == null) {
			server = StubServer.start(0, Paths.get("stubs/server/data.json"));
			// async-http's own pool (a cached one), counting each request until its reply is posted
			HttpClient.getClient().setThreadPool(new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
					new SynchronousQueue<Runnable>()) {
				@Override
				public void execute(Runnable request) {
					inFlight.incrementAndGet();
					super.execute(request);
				}

				@Override
				protected void afterExecute(Runnable request, Throwable t) {
					inFlight.decrementAndGet();
				}
			});
		}
		System.setProperty("obbetia.host", "127.0.0.1:" + server.port());
		URLs.SERVER_URL = server.baseUrl();
		return server;
	}

	/** Signs in as LoginActivity does: saves the account, posts userlogin.do and hands the reply to LoginBaen. */
	public static LoginBaen signIn(String czy01, String czy02) {
		server();
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "skyUserName", czy01);
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "skyUserPsw", czy02);
		String reply = post("userlogin.do", "czy01", czy01, "czy02", czy02, "imei", "", "type", "2",
				"version", "1");
		return new LoginBaen(RuntimeEnvironment.getApplication(), reply);
	}

	/** A form post straight to the stub server, for checking what it stored. */
	public static String post(String path, String... fields) {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < fields.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
						.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(URLs.SERVER_URL + path).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				in.transferTo(body);
				return body.toString("UTF-8");
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Idles the main looper, giving the HTTP threads time, until the condition holds (30 s at most). */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// the main looper's clock moves on with the real time, so delayed messages run too
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not reached in 30 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Lets every request the app has made land: idles the main looper until no request is
	 * running and the replies (and any request they make in turn) have been handled. Classes
	 * whose screens call the server run it after each test (@After), so a reply still in flight
	 * cannot reach the next test's screens; within a test it lets a reload land before the next step.
	 */
	public static void settle() {
		idleUntil(() -> {
			if (inFlight.get() > 0) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idle();
			return inFlight.get() == 0;
		});
	}

	/** The text of the latest tip (UIHelper.showTips' toast), or null when none was shown. */
	public static String tip() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.tips_msg)).getText().toString();
	}

	/** Waits for the latest AlertDialog whose message contains part, and returns it. */
	public static AlertDialog alert(String part) {
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(part));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Waits for the first row (headers counted, as the lists' listeners expect) whose item matches and
	 * clicks it, passing the row view that the list's click handler reads.
	 */
	public static <T> void clickRow(AdapterView<?> list, Class<T> type, Predicate<T> match) {
		idleUntil(() -> position(list, type, match) >= 0);
		int p = position(list, type, match);
		list.performItemClick(list.getAdapter().getView(p, null, (ViewGroup) list), p, 0);
		idleUntil(() -> true);
	}

	/** The position of the first row whose item matches, or -1. */
	@SuppressWarnings("unchecked")
	public static <T> int position(AdapterView<?> list, Class<T> type, Predicate<T> match) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (type.isInstance(item) && match.test((T) item)) {
				return i;
			}
		}
		return -1;
	}

	/** The texts of every shown TextView (buttons included) in the activity's window. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
