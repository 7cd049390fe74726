/*
 * Robolectric tests of the home screen's menu flows (the settings dialog, changing the admin
 * password, revoking an order, sound for new messages and quitting), each checked against the UI
 * and against the server store that AppTest provides. The helper settings opens the settings
 * dialog, and passwordDialog and revoke build on it and on the order tab to reach a dialog, fill
 * it and confirm it. The static Applications flags outlive a single test, so resetFlags puts them
 * back after each one.
 */
package com.example.toners.transfer;

import com.example.toners.AppTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Presentation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.toners.R;
import com.example.toners.ui.HomeActivity;
import com.example.toners.utils.AppUserInfo;
import com.example.toners.utils.Applications;
import com.example.toners.utils.StartMediaPlayer;
import com.example.toners.utils.service.MessageService;
import com.example.toners.view.dialog.QuitDialog;
import com.example.toners.view.dialog.RevokeDialog;
import com.example.toners.view.dialog.SetUpDialog;
import com.example.toners.view.dialog.modify_member_pwd_Dialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import backend.Store;

public class HomeMenuTest extends AppTest {

	/**
	 * Static flags survive from one test to the next in the same JVM, so a test that turns the
	 * second display on or the sound off would change the starting state of later tests without
	 * this reset.
	 */
	@After
	public void resetFlags() {
		Applications.isDisplay = false;
		Applications.isSound = true;
	}

	/**
	 * Clicks the home settings button and checks that the dialog now on top is a SetUpDialog
	 * before returning it, so callers can look up the dialog's own views.
	 */
	private Dialog settings(HomeActivity home) {
		click(home.findViewById(R.id.home_setup));
		assertTrue(dialog() instanceof SetUpDialog);
		return dialog();
	}

	@Test
	public void secondDisplayOnShowsTheLoginPictureOnAnAddedDisplayAfterARestart() {
		HomeActivity home = home();
		Dialog setup = settings(home);
		// Toggling the display option and then confirming must set both the in-memory flag and the
		// saved setting, as the next two asserts check.
		click(setup.findViewById(R.id.dialog_setup_display));
		click(setup.findViewById(R.id.dialog_setup_confrim));
		assertTrue(Applications.isDisplay);
		assertTrue(AppUserInfo.GetDisplay());

		// Clearing only the static flag while leaving the saved setting on means the Presentation
		// below can only come from the setting read back at start.
		Applications.isDisplay = false; // a new process: the saved setting is read back at start
		// Without a second display there is nowhere to place a Presentation, and the default
		// display has id 0, which the assert below excludes.
		ShadowDisplayManager.addDisplay("w480dp-h320dp");
		startLogin();
		Presentation shown = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof Presentation && d.isShowing())
				shown = (Presentation) d;
		assertNotNull(shown);
		assertTrue(shown.getDisplay().getDisplayId() != 0);
		// The page is the first child of the Presentation's content frame, and its first child is
		// expected to be an ImageView that already has a picture set.
		ViewGroup page = (ViewGroup) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
		assertNotNull(((ImageView) page.getChildAt(0)).getDrawable());
	}

	/**
	 * Opens the change-password dialog from settings, fills the old, new and repeated password
	 * fields and confirms; the dialog is returned whether or not it stays open, so each test can
	 * check if it closed.
	 */
	private Dialog passwordDialog(HomeActivity home, String old, String pwd, String again) {
		click(settings(home).findViewById(R.id.dialog_setup_modifypwd));
		Dialog d = dialog();
		assertTrue(d instanceof modify_member_pwd_Dialog);
		((EditText) d.findViewById(R.id.dialog_modifypwd_oldpwd)).setText(old);
		((EditText) d.findViewById(R.id.dialog_modifypwd_newpwd)).setText(pwd);
		((EditText) d.findViewById(R.id.dialog_modifypwd_repeatnewpwd)).setText(again);
		click(d.findViewById(R.id.dialog_modifypwd_confrim));
		return d;
	}

	/** Opens 撤单 on a seeded paid order from the order tab and tries the admin password. */
	private RevokeDialog revoke(HomeActivity home, String pwd) {
		click(home.findViewById(R.id.home_tab_order));
		click(home.findViewById(R.id.order_order));
		answered("y_003_3");
		// Position 0 is skipped; every later row is built through the adapter and clicked only
		// when its order number matches the seeded order.
		ListView list = home.findViewById(R.id.order_list);
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if ("20250109000003".equals(((TextView) row.findViewById(R.id.item_order_no)).getText().toString()))
				list.performItemClick(row, i, 0);
		}
		answered("x_003_13");
		click(dialog().findViewById(R.id.orderdialog_Revoke));
		RevokeDialog revoke = (RevokeDialog) dialog();
		((EditText) revoke.findViewById(R.id.dialog_revoke_username)).setText("admin");
		((EditText) revoke.findViewById(R.id.dialog_revoke_password)).setText(pwd);
		// Confirming with admin and the given password; callers then read the toast and whether
		// the dialog is still showing to tell a refused password from an accepted one.
		click(revoke.findViewById(R.id.dialog_revoke_confrim));
		answered("y_003_17");
		return revoke;
	}

	@Test
	public void aChangedAdminPasswordIsTheOneARevokeTakes() {
		HomeActivity home = home();
		Dialog pwd = passwordDialog(home, "888888", "666666", "666666");
		answered("y_001_6");
		assertEquals("修改支付密码成功！", toast());
		assertFalse(pwd.isShowing());
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d instanceof SetUpDialog && d.isShowing());
		// The change has to reach the server's store, not only the toast, because the revoke below
		// is checked against the server's admin password.
		assertEquals("666666", server.store.shop(1).adminPwd);

		// The old password 888888 has to be refused now and the dialog must stay open so the same
		// dialog can be retried with 666666.
		RevokeDialog revoke = revoke(home, "888888");
		assertEquals("用户名或密码错误", toast());
		assertTrue(revoke.isShowing());
		((EditText) revoke.findViewById(R.id.dialog_revoke_password)).setText("666666");
		click(revoke.findViewById(R.id.dialog_revoke_confrim));
		answered("y_003_15");
		// Status 3 on the seeded order shows the revoke went through with the new password.
		assertEquals(3, server.store.order("20250109000003").orderStatus);
	}

	@Test
	public void aWrongOldPasswordOrAMismatchedRepeatChangesNothing() {
		HomeActivity home = home();
		// The repeat 666667 does not match 666666, so the dialog refuses it before sending
		// anything.
		Dialog pwd = passwordDialog(home, "888888", "666666", "666667");
		assertEquals("请输入相同的密码！", toast());
		pwd.dismiss();
		pwd = passwordDialog(home, "", "666666", "666666");
		assertEquals("密码不能为空！", toast());
		// Neither the mismatched repeat nor the empty old password may have sent a password
		// request; both are stopped in the dialog.
		assertEquals(0, requestCount("y_001_6"));
		pwd.dismiss();
		// A well-formed but wrong old password does reach the server, which refuses it; the dialog
		// stays open and the stored password stays 888888.
		pwd = passwordDialog(home, "123456", "666666", "666666");
		answered("y_001_6");
		assertEquals("原密码错误", toast());
		assertTrue(pwd.isShowing());
		assertEquals("888888", server.store.shop(1).adminPwd);
	}

	@Test
	public void soundOffInTheSettingsSilencesANewMessage() {
		List<DataSource> played = new ArrayList<>();
		// The shared player queue and index are cleared first so nothing left from an earlier test
		// counts as played.
		StartMediaPlayer.getInstance(RuntimeEnvironment.getApplication()).getPlayfilelist().clear();
		StartMediaPlayer.setPlayindex(-1);
		// Every data source the media player is asked to play is recorded in played, so an empty
		// list at the end proves no sound started.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played.add(ds);
			return new ShadowMediaPlayer.MediaInfo(1, 0);
		});
		// Marking the store's existing messages as handled leaves the new take-out order as the
		// only message, which is why the wait below expects exactly one.
		synchronized (server.store) {
			for (Store.Message m : server.store.messages)
				m.handled = true;
		}
		HomeActivity home = home();
		Dialog setup = settings(home);
		click(setup.findViewById(R.id.dialog_setup_sound));
		click(setup.findViewById(R.id.dialog_setup_confrim));
		assertFalse(Applications.isSound);
		assertFalse(AppUserInfo.GetSound());

		server.store.addTakeOutOrder(false);
		// The service is created from the intent the home activity started, so it runs as the app
		// would run it.
		Robolectric.buildService(MessageService.class, shadowOf(home).getNextStartedService()).create();
		answered("x_003_11");
		waitFor(() -> AppUserInfo.getInstance(home).getMessgerlist().size() == 1);
		idleFor(100);
		// The short idle gives any playback a chance to start before checking that nothing was
		// played.
		assertTrue(played.isEmpty());
	}

	@Test
	public void quitFromTheHomeScreenFinishesTheAppAfterConfirming() {
		HomeActivity home = home();
		click(home.findViewById(R.id.home_quit));
		Dialog quit = dialog();
		assertTrue(quit instanceof QuitDialog);
		assertEquals("你确定退出么！", ((TextView) quit.findViewById(R.id.dialog_quit_content)).getText().toString());
		// The close button only dismisses the dialog; the activity must keep running.
		click(quit.findViewById(R.id.dialog_quit_close));
		assertFalse(quit.isShowing());
		assertFalse(home.isFinishing());

		// Back on the home screen opens the same quit dialog instead of leaving.
		home.onBackPressed();
		quit = dialog();
		assertTrue(quit instanceof QuitDialog && quit.isShowing());
		// Applications.exit() ends with System.exit(0): a security manager turns that into an exception here
		int[] status = { -1 };
		try {
			System.setSecurityManager(new SecurityManager() {
				@Override
				public void checkPermission(java.security.Permission perm) {
				}

				@Override
				public void checkExit(int code) {
					status[0] = code;
					throw new SecurityException("exit");
				}
			});
		} catch (UnsupportedOperationException e) {
			// Some JVMs throw UnsupportedOperationException when a security manager is set; the
			// test is then skipped instead of failing, since exit could not be caught.
			Assume.assumeNoException("this JVM refuses a security manager", e);
		}
		try {
			click(quit.findViewById(R.id.dialog_quit));
			// Reaching this line means the quit click returned without trying to exit, so the test
			// fails.
			fail("System.exit was not called");
		} catch (SecurityException e) {
			assertEquals(0, status[0]);
		} finally {
			// The manager is removed even on failure, since it would otherwise block JVM exit for
			// all later tests.
			System.setSecurityManager(null);
		}
		assertTrue(home.isFinishing());
	}
}
