/*
 * Drives the login screen end to end against the local backend server. Each test starts
 * MainActivity, types credentials and waits until requests of a given type are answered, then
 * checks dialogs, toasts, started activities and stored data. The tests cover opening a shift with
 * a float, input checks made before sending, the version check and download, a missing printer
 * library or Bluetooth, charset handling and remembered accounts.
 */
package com.example.toners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.toners.ui.ForgetActivity;
import com.example.toners.ui.HomeActivity;
import com.example.toners.ui.RegisterActivity;
import com.example.toners.utils.Applications;
import com.example.toners.utils.TemporaryDatabase;
import com.example.toners.view.LoadingDialog;
import com.example.toners.view.dialog.ReserveCashDialog;
import com.example.toners.view.dialog.VersionDialog;
import com.google.gson.JsonObject;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

public class LoginTest extends AppTest {

	@Test
	public void signInOpensTheShiftWithTheFloatThenGoesStraightHome() {
		MainActivity main = startLogin();
		signIn(main, "admin", "123456");
		// With no shift open yet, the login answer shows the reserve-cash dialog and starts
		// nothing.
		answered("x_001_1");
		assertTrue(dialog() instanceof ReserveCashDialog);
		assertNull(shadowOf(main).getNextStartedActivity());

		((EditText) dialog().findViewById(R.id.dialog_input_money)).setText("200");
		click(dialog().findViewById(R.id.dialog_input_confrim));
		// x_003_7 opens the shift with the typed float as workStandbyMoney.
		JsonObject open = answered("x_003_7");
		assertEquals("200", open.getAsJsonObject("reqParam").get("workStandbyMoney").getAsString());
		assertEquals(HomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// The shift is now open, so a second sign-in goes straight to HomeActivity with no dialog.
		MainActivity again = startLogin();
		signIn(again, "admin", "123456");
		// requestCount is used because answered would find the first x_001_1 at once.
		waitFor(() -> requestCount("x_001_1") == 2);
		settle();
		Intent next = shadowOf(again).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void badInputIsRefusedBeforeSendingAndAWrongPasswordShowsTheServersMessage() {
		MainActivity main = startLogin();
		// Both checks run locally: an empty account and a five-character password each give a
		// toast and send nothing.
		signIn(main, "", "123456");
		assertEquals("请输入您的姓名", toast());
		signIn(main, "admin", "12345");
		assertEquals("请输入6-16位的密码", toast());
		settle();
		assertEquals(0, requestCount("x_001_1"));

		// A well-formed wrong password reaches the server; its message is shown and no activity
		// starts.
		signIn(main, "admin", "999999");
		answered("x_001_1");
		assertNotNull(toast());
		assertTrue(toast().contains("密码"));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void theAppStartsWithoutThePrinterLibraryAndAddressesTheShopOverHttps() {
		// The library is renamed back in finally, so later tests still load it even if onCreate
		// fails.
		File lib = new File(System.getProperty("java.library.path"), System.mapLibraryName("gpequipment"));
		File away = new File(lib.getPath() + ".away");
		assertTrue(lib.renameTo(away)); // a device without the printer SDK's library
		try {
			RuntimeEnvironment.getApplication().onCreate();
		} finally {
			assertTrue(away.renameTo(lib));
		}
		assertTrue(Applications.URL, Applications.URL.startsWith("https://shop."));
	}

	@Test
	public void aReplyThatNamesNoCharsetIsReadAsUtf8() {
		// With no charset in the reply's content type, the Chinese message must still decode as
		// UTF-8.
		server.replyType = null;
		MainActivity main = startLogin();
		signIn(main, "admin", "999999");
		answered("x_001_1");
		assertEquals("密码错误", toast());
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedAndInstalled() {
		// Clearing isLogin lets the version check x_005_1 run at start-up.
		Applications.isLogin = false;
		MainActivity main = startLogin();
		answered("x_005_1");
		assertTrue(dialog() instanceof VersionDialog);
		click(dialog().findViewById(R.id.dialog_version_upgrade));
		// The install intent is ACTION_VIEW on the downloaded APK, which must be non-empty.
		waitFor(() -> {
			Intent next = shadowOf(main).peekNextStartedActivity();
			return next != null && Intent.ACTION_VIEW.equals(next.getAction());
		});
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertTrue(apk.length() > 0);
	}

	@Test
	public void aVersionIsComparedPartByPart() {
		// 1.9 against 1.10: as text 1.9 looks newer, but part by part 9 < 10, so 1.10 is newer and
		// the dialog shows.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.9";
		server.store.appVersion.version = "1.10";
		Applications.isLogin = false;
		startLogin();
		answered("x_005_1");
		assertTrue(dialog() instanceof VersionDialog);
	}

	@Test
	public void aDeviceWithoutBluetoothSignsIn() {
		// A device with no Bluetooth adapter must still reach the reserve-cash dialog.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		signIn(startLogin(), "admin", "123456");
		answered("x_001_1");
		assertTrue(dialog() instanceof ReserveCashDialog);
	}

	@Test
	public void aFailedDownloadSaysSoAndClosesItsProgress() {
		Applications.isLogin = false;
		MainActivity main = startLogin();
		answered("x_005_1");
		// Stopping the server after the version answer makes the download fail.
		server.stop();
		click(dialog().findViewById(R.id.dialog_version_upgrade));
		Dialog progress = dialog();
		assertTrue(progress instanceof LoadingDialog);
		waitFor(() -> !progress.isShowing());
		assertEquals("网络出错，请稍后再试！", toast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void rememberedAccountsAreOfferedUnderTheAccountField() {
		MainActivity main = startLogin();
		signIn(main, "admin", "123456");
		answered("x_001_1");
		// Three sign-ins, one account used twice, must leave two remembered accounts and no
		// password in the stored list.
		signIn(main, "cashier2", "654321");
		waitFor(() -> requestCount("x_001_1") == 2);
		signIn(main, "admin", "123456");
		waitFor(() -> requestCount("x_001_1") == 3);
		settle();
		String stored = TemporaryDatabase.getInstance(main).OutputDataBase("loginlist");
		assertTrue(stored.contains("cashier2"));
		assertFalse(stored.contains("654321") || stored.contains("123456"));

		MainActivity later = startLogin();
		EditText account = (EditText) later.findViewById(R.id.login_edit_account);
		click(account);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView names = (ListView) popup.getContentView();
		// Position 1 of the popup fills the account field with cashier2.
		assertEquals(2, names.getAdapter().getCount());
		names.performItemClick(null, 1, 1);
		assertEquals("cashier2", account.getText().toString());
	}

	@Test
	public void registerAndForgetOpenAndClose() {
		MainActivity main = startLogin();
		// Each screen's title back button must finish it.
		click(main.findViewById(R.id.login_text_register));
		RegisterActivity register = started(main, RegisterActivity.class);
		click(register.findViewById(R.id.title_brack));
		assertTrue(register.isFinishing());

		click(main.findViewById(R.id.login_text_forget_pw));
		ForgetActivity forget = started(main, ForgetActivity.class);
		click(forget.findViewById(R.id.title_brack));
		assertTrue(forget.isFinishing());
	}
}
