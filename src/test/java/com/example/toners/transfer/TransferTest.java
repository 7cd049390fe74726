/*
 * Robolectric tests of the hand-over tab: today's statistics, handing over a shift with its float,
 * refusing bad float input, a second device on a shift already handed over, and shift history with
 * reprints. Tests seed paid orders straight into the server store with paid, save one network
 * receipt printer with printer, and read what was sent to it with printed. Printing only happens
 * once printHandOver has switched both print options on in settings; otherwise the app toasts that
 * hand-over printing is off. Money figures in the asserts follow from the seeded orders, the
 * 200.00 float already in the open shift and the float entered.
 */
package com.example.toners.transfer;

import com.example.toners.AppTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.print.sdk.PrinterInstance;
import com.example.toners.MainActivity;
import com.example.toners.R;
import com.example.toners.ui.HomeActivity;
import com.example.toners.utils.AppUserInfo;
import com.example.toners.utils.DataUtils;
import com.example.toners.utils.TemporaryDatabase;
import com.example.toners.view.dialog.QuitDialog;
import com.example.toners.view.dialog.ReserveCashDialog;
import com.example.toners.view.dialog.TextDialog;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.Store;

public class TransferTest extends AppTest {

	/** A paid, completed order of today in admin's open shift. */
	private Store.Order paid(String payType, int productId, int number) {
		// The store is locked because the test server may read it from another thread while the
		// order is being built and added.
		synchronized (server.store) {
			Store s = server.store;
			Store.Product p = s.product(productId);
			Store.Order o = new Store.Order();
			o.orderNo = s.newOrderNo();
			o.storeId = 1;
			o.employeeId = 1;
			// Attaching the order to shop 1's open shift is what makes it count in this shift's
			// statistics and hand-over totals.
			o.shiftId = s.openShift(1).id;
			o.orderStatus = 2;
			o.orderPaymentStatus = 2;
			o.payType = payType;
			o.orderConfirmTime = o.paidTime = Store.now();
			Store.OrderItem it = new Store.OrderItem();
			it.productId = String.valueOf(p.id);
			it.productName = p.name;
			it.productTypeName = s.productType(p.typeId).typeName;
			it.productPrice = p.price;
			it.productNumber = number;
			o.items.add(it);
			// Goods total and payable amount are both the single line's amount, so the order's
			// income is exactly price times number.
			o.goodsTotal = o.orderPricePayable = it.amount();
			s.orders.add(o);
			return o;
		}
	}

	/** Saves one network receipt printer as PrintSetActivity saves it, with nothing printed yet. */
	private static void printer() {
		Map<String, Object> p = new HashMap<>();
		for (Object[] kv : new Object[][] { { "name", "前台" }, { "number", "1" }, { "bus", "芯烨" }, { "connect", 1 },
				{ "printer", 0 }, { "positiont", 0 }, { "width", 0 }, { "size", 0 }, { "ipaddress", "10.0.0.9" }, { "usbproductID", "" } })
			p.put((String) kv[0], kv[1]);
		// Clearing the printer stub's buffers means printed() later shows only what this test
		// sent.
		PrinterInstance.reset();
		// Written to the same "printlist" entry that sendPrint reads its printers from, as a JSON
		// list of one printer.
		TemporaryDatabase.getInstance(RuntimeEnvironment.getApplication()).InputDataBase("printlist", DataUtils.getGson(Arrays.asList(p)));
	}

	private static String printed() {
		// Decoded as GBK, the charset the receipt bytes are checked in, so the Chinese text in the
		// asserts can be matched.
		return new String(PrinterInstance.sent("10.0.0.9:9100"), Charset.forName("GBK"));
	}

	/** Turns hand-over printing and its product statistics on in the settings dialog. */
	private void printHandOver(HomeActivity home) {
		// The printer is saved before the options are turned on, so the first hand-over already
		// has somewhere to print.
		printer();
		click(home.findViewById(R.id.home_setup));
		click(dialog().findViewById(R.id.dialog_setup_coveredprint));
		click(dialog().findViewById(R.id.dialog_setup_transferprint));
		click(dialog().findViewById(R.id.dialog_setup_confrim));
		// Both the covered-print and the transfer-print options must be on; turning on only one
		// leaves printing off.
		assertTrue(AppUserInfo.getIscoveredPrint() && AppUserInfo.gettransferPrint());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(HomeActivity home, int id) {
		// Looks in the whole window, because the panels opened from the hand-over tab are part of
		// the activity's view tree.
		return text(home.getWindow().getDecorView(), id);
	}

	private HomeActivity transferTab(HomeActivity home, int panel) {
		click(home.findViewById(R.id.home_tab_transfer));
		click(home.findViewById(panel));
		return home;
	}

	@Test
	public void todaysStatisticsAddUpTodaysPaidOrdersByPaymentKind() {
		HomeActivity home = home();
		paid("cash", 1, 2);
		paid("HYZF", 2, 1);
		// The third order is revoked (status 3), so its amount is left out of every total below.
		paid("cash", 3, 1).orderStatus = 3; // revoked: not counted
		transferTab(home, R.id.transfer_count);
		answered("y_003_8");
		// 39.00 is 24.00 cash (two units of product 1) plus 15.00 member pay (one unit of product
		// 2); the revoked cash order adds nothing.
		assertEquals("今日总收入：39.00", text(home, R.id.count_lauout_money));
		assertEquals("现金支付：24.00", text(home, R.id.count_lauout_cash));
		assertEquals("会员支付：15.00", text(home, R.id.count_lauout_member));
		assertEquals("微信支付：0.00", text(home, R.id.count_lauout_wx));
	}

	@Test
	public void handOverShowsTheShiftTakesTheFloatAndReturnsToLogin() {
		HomeActivity home = home();
		paid("cash", 1, 2);
		paid("WX", 2, 1);
		transferTab(home, R.id.transfer_transfe);
		answered("y_003_4");
		// The shift opened with a 200.00 float, and each hand-over figure below builds on it.
		assertEquals("当班前备用金：200.00", text(home, R.id.transfer_lauout_money));
		assertTrue(text(home, R.id.transfer_lauout_cash).startsWith("现金支付：24.0"));
		assertEquals("本班总收入：39.00 元", text(home, R.id.transfer_lauout_income));
		ListView products = home.findViewById(R.id.transfer_lauout_list);
		assertEquals(3, products.getAdapter().getCount());

		((EditText) home.findViewById(R.id.transfer_edit_currentmoney)).setText("50");
		// The hand-in amount follows the float kept: 200.00 float plus 24.00 cash minus the 50
		// kept gives 174.00; the WX income is not part of it.
		assertEquals("174.00", text(home, R.id.transfer_edit_handinmoney));
		click(home.findViewById(R.id.transfer_lauout_confrim));
		assertTrue(dialog() instanceof QuitDialog);
		click(dialog().findViewById(R.id.dialog_quit));
		// The amount sent to the server must equal what the screen showed, 174.00.
		JsonObject hand = answered("y_003_5").getAsJsonObject("reqParam");
		assertEquals("174.00", hand.get("paidMoney").getAsString());
		// With hand-over printing off, the app says so and carries on to the login screen.
		assertEquals("设置交接班不打印!", toast());
		assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
		synchronized (server.store) {
			Store.Shift shift = server.store.shifts.get(server.store.shifts.size() - 1);
			assertTrue(shift.closed);
			assertEquals("50.00", shift.workStandbyMoney);
			assertEquals("174.00", shift.paidMoney);
		}

		// A new login on the same account must offer the 50.00 the closed shift kept as its float.
		MainActivity main = startLogin();
		signIn(main, "admin", "123456");
		answered("x_001_1");
		assertTrue(dialog() instanceof ReserveCashDialog);
		assertEquals("50.00", text(dialog().getWindow().getDecorView(), R.id.dialog_input_money));
	}

	@Test
	public void withHandOverPrintingOnTheShiftSlipIsPrinted() {
		HomeActivity home = home();
		printHandOver(home);
		paid("cash", 4, 3);
		transferTab(home, R.id.transfer_transfe);
		answered("y_003_4");
		((EditText) home.findViewById(R.id.transfer_edit_currentmoney)).setText("100");
		click(home.findViewById(R.id.transfer_lauout_confrim));
		click(dialog().findViewById(R.id.dialog_quit));
		answered("y_003_5");
		// With printing on, this toast appears instead of the no-printing one and the app waits
		// for the slip.
		assertEquals("交班成功，正在等待打印交班信息，请稍后...", toast());
		waitFor(() -> printed().contains("经理签名"));
		// Three units of product 4 give 24.00 income; keeping 100 of 200.00 + 24.00 leaves 124.00
		// handed in; the product and its type show in the statistics part.
		for (String part : new String[] { "本班总计收入：24.00", "交班备用金：100", "上交现金：124.00", "薯条", "小吃" })
			assertTrue(part + " missing in " + printed(), printed().contains(part));
		assertTrue(home.isFinishing());
	}

	@Test
	public void aMissingOrTooLargeFloatIsRefusedAndNothingIsHandedOver() {
		HomeActivity home = transferTab(home(), R.id.transfer_transfe);
		answered("y_003_4");
		click(home.findViewById(R.id.transfer_lauout_confrim));
		// An empty float is refused before any check on its value.
		assertEquals("请输入当前备用金！", toast());
		EditText current = home.findViewById(R.id.transfer_edit_currentmoney);
		// A string that is not a number is refused with its own message.
		current.setText("1.2.3");
		click(home.findViewById(R.id.transfer_lauout_confrim));
		assertEquals("备用金输入异常，请重新输入！", toast());
		// 200.01 is one cent over the 200.00 in the shift, so it is refused as larger than the
		// total.
		current.setText("200.01");
		click(home.findViewById(R.id.transfer_lauout_confrim));
		assertEquals("备用金输入金额大于当前总金额！", toast());
		current.setText("");
		// Clearing the field resets the hand-in amount to 0.
		assertEquals("0", text(home, R.id.transfer_edit_handinmoney));
		idleFor(100);
		// None of the three refusals may have sent the hand-over request.
		assertEquals(0, requestCount("y_003_5"));
		assertFalse(home.isFinishing());
	}

	@Test
	public void aSecondDeviceOnTheHandedOverShiftIsSentBackToLogin() {
		HomeActivity first = home();
		// The first device's session id is kept so it can be put back after the second login
		// replaces it.
		String firstSession = AppUserInfo.getInstance(first).getUser_UUid();
		MainActivity main = startLogin();
		signIn(main, "admin", "123456");
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		HomeActivity second = transferTab(started(main, HomeActivity.class), R.id.transfer_transfe);
		answered("y_003_4");
		((EditText) second.findViewById(R.id.transfer_edit_currentmoney)).setText("100");
		click(second.findViewById(R.id.transfer_lauout_confrim));
		click(dialog().findViewById(R.id.dialog_quit));
		answered("y_003_5");
		assertTrue(second.isFinishing());

		// With its old session id restored, the first device's next request is on a shift already
		// handed over elsewhere, and it gets the dialog below.
		AppUserInfo.getInstance(first).setUser_UUid(firstSession);
		click(first.findViewById(R.id.home_tab_transfer));
		click(first.findViewById(R.id.transfer_count));
		waitFor(() -> dialog() instanceof TextDialog);
		assertEquals("你的账号已在另一台机器上交班，请重新退出登录！", text(dialog().getWindow().getDecorView(), R.id.text_content));
		click(dialog().findViewById(R.id.text_left));
		assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
	}

	private View historyRow(HomeActivity home, int position) {
		click(home.findViewById(R.id.transfer_transfe_history));
		answered("x_003_26");
		ListView list = home.findViewById(R.id.layout_history_transfer_list);
		// The history list is expected to hold three rows; callers take row 2.
		assertEquals(3, list.getAdapter().getCount());
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void shiftHistoryListsTheClosedShiftsAndReprintsOne() {
		HomeActivity home = home();
		printHandOver(home);
		click(home.findViewById(R.id.home_tab_transfer));
		View row = historyRow(home, 2);
		assertEquals("2025-01-09 08:00:00", text(row, R.id.history_transfer_starttime));
		assertEquals("26.00", text(row, R.id.history_transfer_upmoney));
		assertEquals(new BigDecimal("71.00"), new BigDecimal(text(row, R.id.history_transfer_allincome)));
		click(row.findViewById(R.id.history_transfer_operate));
		// A reprint uses the same waiting toast as a live hand-over and prints the same slip.
		assertEquals("交班成功，正在等待打印交班信息，请稍后...", toast());
		waitFor(() -> printed().contains("经理签名"));
		// The reprinted slip is marked as a repeat and keeps that shift's own times and amounts,
		// 71.00 income and 26.00 handed in.
		for (String part : new String[] { "重复打印", "交班时间：2025-01-09 20:00:00", "本班总计收入：71.00", "上交现金：26.00" })
			assertTrue(part + " missing in " + printed(), printed().contains(part));
	}

	@Test
	public void aReprintNeedsPrintingOnAndCarriesTheProductsOfItsOwnShift() {
		HomeActivity home = home();
		printer();
		paid("cash", 4, 1);
		transferTab(home, R.id.transfer_transfe);
		answered("y_003_4");
		click(historyRow(home, 2).findViewById(R.id.history_transfer_operate));
		// With the print options still off, a reprint only toasts and sends nothing.
		assertEquals("设置交接班不打印!", toast());
		idleFor(100);
		assertEquals("", printed());

		printHandOver(home);
		click(historyRow(home, 2).findViewById(R.id.history_transfer_operate));
		waitFor(() -> printed().contains("经理签名"));
		for (String part : new String[] { "珍珠奶茶", "柠檬茶", "饮品" })
			assertTrue(part + " missing in " + printed(), printed().contains(part));
		// The slip lists the products of the shift it reprints; the product 4 sold in the current
		// shift must not appear.
		assertFalse(printed().contains("薯条"));
	}
}
