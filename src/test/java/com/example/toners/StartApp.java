/*
 * Runs the app once to look at it and asserts nothing. It starts the local backend server with
 * port 0, points Applications.URL at it, skips the version check through isLogin, builds
 * MainActivity and prints every visible text and field of the login screen. The server is stopped
 * in finally even when start-up throws.
 */
package com.example.toners;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.toners.utils.Applications;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * Starts the app: the backend stand-in, then MainActivity under Robolectric pointed at it, and
 * prints what the login screen shows. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		BackendServer server = BackendServer.start(0);
		try {
			Applications.URL = server.url();
			Applications.isLogin = true;
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			System.out.println("backend stand-in at " + server.url());
			System.out.println("login screen of " + main.getString(R.string.app_name) + ":");
			print(main.getWindow().getDecorView());
		} finally {
			server.stop();
		}
	}

	private static void print(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			TextView text = (TextView) view;
			String kind = view instanceof EditText ? "field" : "text";
			// Empty text prints the hint in parentheses; a view with neither text nor hint prints
			// "(null)".
			String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
			System.out.println("  " + kind + ": " + shown);
		}
		// Recurses depth-first, so texts print in layout order.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				print(group.getChildAt(i));
		}
	}
}
