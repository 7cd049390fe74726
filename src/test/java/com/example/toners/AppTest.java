package com.example.toners;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import com.example.toners.ui.HomeActivity;
import com.example.toners.utils.AppUserInfo;
import com.example.toners.utils.AppUtils;
import com.example.toners.utils.Applications;
import com.example.toners.utils.http.HttpThread;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * Runs the app under Robolectric against the backend stand-in, started fresh for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected BackendServer server;

	@Before
	public void startServer() throws Exception {
		// a device with its storage mounted, which the app's settings store needs
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = BackendServer.start(0);
		Applications.URL = server.url();
		// the version check runs once per process; tests other than the version test skip it
		Applications.isLogin = true;
		AppUserInfo.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).Colse();
		// a new process: the double-click filter's last click lies on the previous test's clock
		Field last = AppUtils.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, 0);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until the server has received a request of this type, and returns its envelope. */
	protected JsonObject waitForRequest(String reqType) {
		JsonObject[] found = new JsonObject[1];
		waitFor(() -> {
			synchronized (server.requests) {
				for (JsonObject r : server.requests)
					if (reqType.equals(r.get("reqType").getAsString()))
						found[0] = r;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Lets the main looper handle the answer of the last request of this type. */
	protected JsonObject answered(String reqType) {
		JsonObject r = waitForRequest(reqType);
		settle();
		return r;
	}

	/** Waits until no request is in flight and the main looper has handled every answer. */
	protected void settle() {
		waitFor(() -> {
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t instanceof HttpThread && t.isAlive())
					return false;
			return true;
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected int requestCount(String reqType) {
		int n = 0;
		synchronized (server.requests) {
			for (JsonObject r : server.requests)
				if (reqType.equals(r.get("reqType").getAsString()))
					n++;
		}
		return n;
	}

	/** Clicks as a person would: past the app's double-click filter. */
	protected void click(View v) {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void idleFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected MainActivity startLogin() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Types an account and password on the login screen and presses 登录. */
	protected void signIn(MainActivity main, String account, String password) {
		((EditText) main.findViewById(R.id.login_edit_account)).setText(account);
		((EditText) main.findViewById(R.id.login_edit_password)).setText(password);
		click(main.findViewById(R.id.login_but));
	}

	/** Signs in with the seeded account, opens the shift if asked, and starts HomeActivity. */
	protected HomeActivity home() {
		MainActivity main = startLogin();
		signIn(main, "admin", "123456");
		// a cold JVM can take over a second to handle the answer
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null
				|| dialog() != null && dialog().findViewById(R.id.dialog_input_confrim) != null);
		Intent next = shadowOf(main).getNextStartedActivity();
		if (next == null) {
			click(dialog().findViewById(R.id.dialog_input_confrim));
			waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
			next = shadowOf(main).getNextStartedActivity();
		}
		return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
	}

	protected static <T extends Activity> T started(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(type, next).setup().get();
	}
}
