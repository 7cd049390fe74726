/*
 * Robolectric tests that sell from the mall tab of the home screen and check both the views and
 * the orders the server stores. Helpers sign in, tap a product type and then a product by name,
 * read rows that an adapter builds afresh, and open the checkout dialog and press a pay button.
 * Tests then wait for the cart to empty or a dialog to close, and read the newest order from
 * server.store under its lock. Printing tests add a printer through the settings screen and read
 * back, as GBK text, what reached its port. openMall or home() must run first, because every view
 * lookup goes through home.
 */
package com.example.toners.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.print.sdk.PrinterInstance;
import com.example.toners.AppTest;
import com.example.toners.R;
import com.example.toners.print.PrintTest;
import com.example.toners.ui.Fragment.MallFragment;
import com.example.toners.ui.HomeActivity;
import com.example.toners.ui.PrintSetActivity;
import com.example.toners.view.dialog.AllMemberPayDialog;
import com.example.toners.view.dialog.AppDialog;
import com.example.toners.view.dialog.EntertainmentMemberPayDialog;
import com.example.toners.view.dialog.GiveShopDialog;
import com.example.toners.view.dialog.MemberAddDialog;
import com.example.toners.view.dialog.NewEditionOrderDialog;
import com.example.toners.view.dialog.ScanDialog;
import com.example.toners.view.dialog.ShopSelectedDialog;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import backend.Store;

public class CashierTest extends AppTest {
	private HomeActivity home;

	/** Signs in and waits for the catalogue. */
	private void openMall() {
		home = home();
		// The catalogue counts as loaded once the type grid holds three types; tests tap types 0
		// and 1 only.
		waitFor(() -> ((AdapterView<?>) view(R.id.mall_type_grid)).getAdapter().getCount() == 3);
	}

	/** Taps a product type, then the product of that name. */
	private void tap(int type, String name) {
		((AdapterView<?>) home.findViewById(R.id.mall_type_grid)).performItemClick(null, type, type);
		// The type click refills mall_shop_grid, so its adapter is read only after that click.
		AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.mall_shop_grid);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (name.equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("productName"))) {
				grid.performItemClick(null, i, i);
				// Running the main looper lets an options or gift dialog posted by the click
				// appear before the caller reads dialog().
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		// Reaching here means the chosen type has no product of that name, so the test fails with
		// the name.
		fail(name);
	}

	/** A row of a list or grid, built by its adapter. */
	private static View row(View list, int position) {
		AdapterView<?> a = (AdapterView<?>) list;
		// A null convertView makes the adapter inflate a new row, so its text reflects the
		// adapter's data now, even if the list was never laid out.
		return a.getAdapter().getView(position, null, a);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static void type(Dialog d, int id, String s) {
		((EditText) d.findViewById(id)).setText(s);
	}

	private View view(int id) {
		return home.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** Opens the checkout of the cart and presses one of its pay buttons. */
	private NewEditionOrderDialog checkout(int pay) {
		click(view(R.id.mall_checkout));
		NewEditionOrderDialog d = (NewEditionOrderDialog) dialog();
		click(d.findViewById(pay));
		return d;
	}

	private Store.Order lastOrder() {
		// The server adds orders on its own thread, so the list is read under the store's lock;
		// the last entry is the newest order.
		synchronized (server.store) {
			return server.store.orders.get(server.store.orders.size() - 1);
		}
	}

	private BigDecimal balance(String card) {
		synchronized (server.store) {
			// Taken under the same lock as lastOrder, because payments change balances on the
			// server side.
			return server.store.memberByCard(1, card).balance;
		}
	}

	/**
	 * Two coffees merge into one line of 30.00, so each costs 15.00. The tea with 大杯 (15.00) plus
	 * one 珍珠 (2.00) comes to 17.00. That gives a count of 2 + 1 = 3 and a total of 30.00 + 17.00 =
	 * 47.00.
	 */
	@Test
	public void plainProductsAndAProductWithOptionsMakeCartLinesWithTheirPrices() {
		openMall();
		tap(0, "美式咖啡");
		tap(0, "美式咖啡");
		tap(0, "珍珠奶茶");
		ShopSelectedDialog options = (ShopSelectedDialog) dialog();
		((AdapterView<?>) options.findViewById(R.id.shopping_group1)).performItemClick(null, 1, 1); // 大杯: 15.00
		assertEquals("￥15.00", text(options, R.id.shopselected_price));
		click(row(options.findViewById(R.id.shopping_moreMaterial), 0).findViewById(R.id.item_moreMaterial_add)); // 珍珠 2.00
		click(options.findViewById(R.id.shopselected_check));

		// The tea with options stays a separate line from the merged coffees.
		assertEquals(2, MallFragment.shopCartlist.size());
		// Lines keep the order they were added in: coffee at row 0, tea at row 1.
		View tea = row(view(R.id.mall_cart_list), 1);
		assertEquals("珍珠奶茶(大杯 热)", text(tea, R.id.item_mall_cart_name));
		assertEquals("17.00", text(tea, R.id.item_mall_cart_price));
		assertEquals("30.00", text(row(view(R.id.mall_cart_list), 0), R.id.item_mall_cart_price));
		assertEquals("数量：3", text(R.id.mall_cart_count));
		assertEquals("合计：47.00", text(R.id.mall_cart_total));
	}

	/**
	 * 柠檬茶 is in a buy-2-get-1 activity. The gift dialog appears at the second cup; a third cup
	 * adds no gift, a fourth offers a second one, and going back to three drops one again. The
	 * order is 3 × 10.00 = 30.00, with the water as a separate zero-priced line.
	 */
	@Test
	public void reachingTheActivitysPurchaseOffersGiftsWhichTheOrderCarriesFree() {
		openMall();
		tap(0, "柠檬茶");
		// One cup is below the purchase threshold, so no gift dialog is open.
		assertFalse(dialog() instanceof GiveShopDialog);
		tap(0, "柠檬茶");
		GiveShopDialog gift = (GiveShopDialog) dialog();
		assertTrue(gift.isShowing());
		click(gift.findViewById(R.id.give_shopping_check)); // the first gift, 矿泉水, is preselected
		assertTrue(text(row(view(R.id.mall_cart_list), 0), R.id.item_mall_cart_name).endsWith("赠矿泉水"));

		tap(0, "柠檬茶"); // 3 of "buy 2 get 1": still one gift
		// The same dialog object means the third cup opened no new gift dialog.
		assertSame(gift, dialog());
		tap(0, "柠檬茶");
		assertNotSame(gift, dialog());
		assertTrue(dialog() instanceof GiveShopDialog);
		click(dialog().findViewById(R.id.give_shopping_check));
		// Gifts are kept on the cart line itself under giveShopList, one entry per gift granted.
		assertEquals(2, ((List<?>) MallFragment.shopCartlist.get(0).get("giveShopList")).size());
		click(row(view(R.id.mall_cart_list), 0).findViewById(R.id.item_mall_cart_reduce)); // 3 again: one gift
		assertEquals(1, ((List<?>) MallFragment.shopCartlist.get(0).get("giveShopList")).size());

		checkout(R.id.neworder_cash);
		waitFor(() -> MallFragment.shopCartlist.isEmpty());
		Store.Order o = lastOrder();
		// The three lemon teas, merged into one line, plus the gift line make two items;
		// discountType 1 marks the gift.
		assertEquals(2, o.items.size());
		assertEquals("矿泉水", o.items.get(1).productName);
		assertEquals(1, o.items.get(1).discountType);
		assertEquals(0, o.items.get(1).productPrice.signum());
		assertEquals("30.00", Store.money(o.orderPricePayable));
	}

	/**
	 * The floor is 8 折, so 7.5 is refused, 10.5 is refused for exceeding full price, and neither
	 * changes the 15.00 total. 8.5 折 of 15.00 is 15.00 × 0.85 = 12.75, which the order keeps with
	 * discountType 2.
	 */
	@Test
	public void aPerItemDiscountIsAppliedAndOneBelowTheStoresFloorOrAbove10IsRefused() {
		openMall();
		tap(0, "美式咖啡");
		click(view(R.id.mall_discount));
		Dialog d = dialog();
		((CheckBox) row(d.findViewById(R.id.shopping_discount_grid), 0).findViewById(R.id.grid_shop_discount_checkout)).setChecked(true);
		type(d, R.id.dialog_shop_discount, "7.5"); // the floor is productDiscount 0.8, i.e. 8 折
		click(d.findViewById(R.id.dialog_shop_discount_confrim));
		assertEquals("请输入的折扣数过小！", toast());
		assertEquals("合计：15.00", text(R.id.mall_cart_total));

		type(d, R.id.dialog_shop_discount, "10.5");
		click(d.findViewById(R.id.dialog_shop_discount_confrim));
		assertEquals("请输入的折扣数过大！", toast());
		assertEquals("合计：15.00", text(R.id.mall_cart_total));

		type(d, R.id.dialog_shop_discount, "8.5");
		click(d.findViewById(R.id.dialog_shop_discount_confrim));
		assertFalse(d.isShowing());
		assertEquals("合计：12.75", text(R.id.mall_cart_total));
		checkout(R.id.neworder_cash);
		waitFor(() -> MallFragment.shopCartlist.isEmpty());
		assertEquals("12.75", Store.money(lastOrder().orderPricePayable));
		assertEquals(2, lastOrder().items.get(0).discountType);
	}

	/**
	 * A row handed back to getView as convertView must be rebound completely. Its enabled state,
	 * text colour and tick come from the product it now shows, not the one it showed before.
	 */
	@Test
	public void aRecycledDiscountRowShowsItsOwnProductsStateAndTicksOnlyIt() {
		openMall();
		tap(0, "柠檬茶"); // in an activity: greyed and disabled
		tap(0, "美式咖啡");
		tap(1, "薯条");
		click(view(R.id.mall_discount));
		Dialog d = dialog();
		AdapterView<?> grid = d.findViewById(R.id.shopping_discount_grid);
		// The row is built once with no convertView, then the same object is passed back for
		// positions 1 and 2, as a list does while scrolling.
		View r = grid.getAdapter().getView(0, null, grid);
		CheckBox box = r.findViewById(R.id.grid_shop_discount_checkout);
		assertFalse(box.isEnabled());
		grid.getAdapter().getView(1, r, grid); // scrolled: the row now shows 美式咖啡
		assertEquals("美式咖啡", box.getText().toString());
		assertTrue(box.isEnabled());
		assertEquals(home.getResources().getColor(R.color.black), box.getCurrentTextColor());
		box.setChecked(true);
		grid.getAdapter().getView(2, r, grid); // and then 薯条, not ticked
		assertFalse(box.isChecked());
		// After confirming, only the coffee line (cart index 1) carries productDiscount, stored as
		// the text "9.0"; the fries line has no such key.
		type(d, R.id.dialog_shop_discount, "9");
		click(d.findViewById(R.id.dialog_shop_discount_confrim));
		assertEquals("9.0", MallFragment.shopCartlist.get(1).get("productDiscount"));
		assertFalse(MallFragment.shopCartlist.get(2).containsKey("productDiscount"));
	}

	/** 充值 from the member list: 100 onto card 100004, on to the checkout. */
	private MemberAddDialog topUp100004() {
		click(view(R.id.home_tab_member));
		click(view(R.id.member_text_memberlist));
		click(view(R.id.memberlist_pay));
		MemberAddDialog add = (MemberAddDialog) dialog();
		// Card 100004 ends at exactly 100.00 after this top-up in the tests that use it, so its
		// balance shows the whole amount.
		type(add, R.id.dialog_memberadd_account, "100004");
		type(add, R.id.dialog_member_add, "100");
		// Confirming leaves this dialog open and shows a checkout with pay buttons, which callers
		// press next through dialog().
		click(add.findViewById(R.id.dialog_memberadd_confrim));
		return add;
	}

	/** Opens 打印机 from the home menu. */
	private PrintSetActivity printSettings() {
		click(view(R.id.home_printset));
		// started() returns the activity that the menu click launched, so the caller can act on
		// its views.
		return started(home, PrintSetActivity.class);
	}

	/** Adds a 芯烨 receipt printer for every product type: on the network at ip, or the first USB device when ip is null. */
	private void addPrinter(PrintSetActivity set, String ip) {
		click(set.findViewById(R.id.printset_add));
		Dialog d = dialog();
		type(d, R.id.setprint_name, "前台");
		type(d, R.id.setprint_number, "1");
		((TextView) d.findViewById(R.id.setprint_bus)).setText("芯烨"); // picked from the brand list
		if (ip == null) {
			// With no address, tapping the address field opens a device list, and its first entry
			// is picked.
			click(d.findViewById(R.id.setprint_text_ipaddress));
			((ListView) dialog().findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		} else {
			((RadioGroup) d.findViewById(R.id.setprint_rg_connect)).check(R.id.setprint_radio_net);
			type(d, R.id.setprint_edit_ipaddress, ip);
		}
		GridLayout range = (GridLayout) d.findViewById(R.id.setprint_grid);
		// Ticking every box in setprint_grid makes the printer take every product type.
		for (int i = 0; i < range.getChildCount(); i++)
			((CheckBox) range.getChildAt(i)).setChecked(true);
		click(d.findViewById(R.id.setprint_confrim));
	}

	private static String printed(String address) {
		// Network printers are keyed by address plus port 9100; the bytes sent there are decoded
		// as GBK for text matching.
		return PrintTest.gbk(PrinterInstance.sent(address + ":9100"));
	}

	/** Sells one 美式咖啡 in cash and returns the order's number. */
	private String sellCoffee() {
		tap(0, "美式咖啡");
		checkout(R.id.neworder_cash);
		waitFor(() -> MallFragment.shopCartlist.isEmpty());
		return lastOrder().orderNo;
	}

	/**
	 * A cash sale is stored already paid (orderPaymentStatus 2, payType cash) with the note as
	 * remark. The dialog then closes, the total and note reset, and the receipt carrying the order
	 * number reaches the printer.
	 */
	@Test
	public void aCashCheckoutCreatesThePaidOrderPrintsItOnThePrinterAddedFromTheMenuAndEmptiesTheCart() {
		openMall();
		addPrinter(printSettings(), "192.168.1.77");
		tap(1, "薯条");
		((EditText) view(R.id.mall_note)).setText("打包");
		NewEditionOrderDialog d = checkout(R.id.neworder_cash);
		waitFor(() -> MallFragment.shopCartlist.isEmpty());
		Store.Order o = lastOrder();
		assertEquals("cash", o.payType);
		assertEquals(2, o.orderPaymentStatus);
		assertEquals("打包", o.remark);
		assertEquals("薯条", o.items.get(0).productName);
		assertEquals("8.00", Store.money(o.orderPricePayable));
		assertFalse(d.isShowing());
		assertEquals("合计：0.00", text(R.id.mall_cart_total));
		assertEquals("", text(R.id.mall_note));
		// Printing follows the emptying of the cart, so the test waits for the text rather than
		// reading it once.
		waitFor(() -> printed("192.168.1.77").contains("薯条"));
		assertTrue(printed("192.168.1.77").contains(o.orderNo));
	}

	/**
	 * Receipts must follow the printer list as saved now, not as first loaded. An added USB
	 * printer receives the second sale, and a deleted network printer gets no third.
	 */
	@Test
	public void receiptsGoToThePrintersSavedNowWhenOneIsAddedOrDeletedAfterAFirstReceipt() throws Exception {
		openMall();
		PrintSetActivity set = printSettings();
		addPrinter(set, "192.168.1.78");
		ListView list = set.findViewById(R.id.printset_list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0); // edited: its list goes to PrintData
		click(dialog().findViewById(R.id.setprint_confrim));
		String first = sellCoffee();
		waitFor(() -> printed("192.168.1.78").contains(first));

		// The USB device is attached only after the first receipt, so the second printer joins a
		// list that has already been used.
		UsbDevice usb = PrintTest.attach("/dev/bus/usb/001/012", 1659, 1012, false);
		addPrinter(printSettings(), null);
		String second = sellCoffee();
		PrintTest.UsbTap tap = new PrintTest.UsbTap();
		// The broadcast carries the device and a granted permission, and a second of looper time
		// lets the queued receipt go out through the tap.
		PrintTest.app().sendBroadcast(new Intent("com.example.toners.USB_PRINT").putExtra(UsbManager.EXTRA_DEVICE, usb)
				.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(PrintTest.gbk(tap.bytes()).contains(second));
		waitFor(() -> printed("192.168.1.78").contains(second));

		list = printSettings().findViewById(R.id.printset_list);
		// The long click on row 0 asks to delete that printer, and dialog_quit in the dialog it
		// opens completes the deletion.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0); // the network printer
		click(dialog().findViewById(R.id.dialog_quit));
		String third = sellCoffee();
		// A receipt that never comes cannot be waited for, so a fixed wait comes before the
		// negative check.
		idleFor(300);
		assertFalse(printed("192.168.1.78").contains(third));
	}

	/**
	 * Two identical teas, each with one 2.00 珍珠, plus 8.00 fries cost 36.00, so each tea unit is
	 * (36.00 − 8.00) / 2 = 14.00. The order list row and the sum of the detail lines must both
	 * give the same 36.00.
	 */
	@Test
	public void anOrderWithAddOnsCostsInTheOrderListAndDetailWhatItsCheckoutShowed() {
		openMall();
		for (int i = 0; i < 2; i++) {
			tap(0, "珍珠奶茶");
			click(row(dialog().findViewById(R.id.shopping_moreMaterial), 0).findViewById(R.id.item_moreMaterial_add)); // 珍珠 2.00
			click(dialog().findViewById(R.id.shopselected_check));
		}
		tap(1, "薯条");
		click(view(R.id.mall_checkout));
		NewEditionOrderDialog d = (NewEditionOrderDialog) dialog();
		assertEquals("应付：36.00元", text(d, R.id.neworder_total));
		click(d.findViewById(R.id.neworder_cash));
		waitFor(() -> MallFragment.shopCartlist.isEmpty());
		String no = lastOrder().orderNo;

		click(view(R.id.home_tab_order));
		click(view(R.id.order_order)); // 已支付
		// The rows are read only after the y_003_3 request has been answered.
		answered("y_003_3");
		ListView orders = home.findViewById(R.id.order_list);
		// The new order is expected at row 1 of the paid list.
		View line = row(orders, 1);
		assertEquals(no, text(line, R.id.item_order_no));
		assertEquals("36.00", text(line, R.id.item_order_money));
		orders.performItemClick(line, 1, 0);
		answered("x_003_13");
		ListView lines = dialog().findViewById(R.id.orderdetails_list);
		double sum = 0;
		for (int i = 0; i < lines.getAdapter().getCount(); i++)
			sum += Double.parseDouble(text(row(lines, i), R.id.dialog_shopmoney).substring(1));
		assertEquals(36.0, sum, 0.001);
	}

	/**
	 * A code payment first stores the order unpaid (status 1), then the scan dialog shows its
	 * number. A code entered there pays that same order object, setting payType WX and status 2,
	 * closes both dialogs and empties the cart.
	 */
	@Test
	public void aWeChatCheckoutCreatesTheOrderThenPaysItWithTheScannedCode() {
		openMall();
		tap(0, "美式咖啡");
		NewEditionOrderDialog d = checkout(R.id.neworder_wx);
		waitFor(() -> dialog() instanceof ScanDialog);
		Store.Order o = lastOrder();
		assertEquals(1, o.orderPaymentStatus);
		ScanDialog scan = (ScanDialog) dialog();
		assertEquals("订  单  号：" + o.orderNo, text(scan, R.id.dialog_scan_order));
		type(scan, R.id.dialog_scan_qrcode, "134567890123456789");
		click(scan.findViewById(R.id.dialog_input_confrim));
		waitFor(() -> !scan.isShowing());
		assertEquals("WX", o.payType);
		assertEquals(2, o.orderPaymentStatus);
		assertFalse(d.isShowing());
		assertTrue(MallFragment.shopCartlist.isEmpty());
	}

	/**
	 * The code settles only later, so the app must query the order status repeatedly; more than
	 * one x_003_13 request shows that it did.
	 */
	@Test
	public void anAlipayCodeThatSettlesLaterIsFoundByPollingTheOrder() {
		openMall();
		tap(0, "美式咖啡");
		checkout(R.id.neworder_zfb);
		waitFor(() -> dialog() instanceof ScanDialog);
		ScanDialog scan = (ScanDialog) dialog();
		type(scan, R.id.dialog_scan_qrcode, "99876543210"); // the stand-in settles "99…" codes 3 s later
		click(scan.findViewById(R.id.dialog_input_confrim));
		for (int i = 0; i < 8 && scan.isShowing(); i++) { // a poll every 3 s, at most 10
			// Each round idles a second, then advances the main looper by 3 s so the next
			// scheduled poll runs.
			idleFor(1000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		}
		waitFor(() -> !scan.isShowing());
		assertTrue(requestCount("x_003_13") > 1);
		assertEquals("ZFB", lastOrder().payType);
		assertEquals(2, lastOrder().orderPaymentStatus);
		assertEquals("合计：0.00", text(R.id.mall_cart_total));
	}

	/**
	 * The same delayed settlement also ends a top-up: the balance becomes 100.00 and the top-up
	 * dialog closes along with the scan dialog.
	 */
	@Test
	public void aTopUpByAnAlipayCodeThatSettlesLaterTellsTheTopUpDialogWhichCloses() {
		home = home();
		MemberAddDialog add = topUp100004();
		// dialog() now returns the checkout that the top-up opened.
		click(dialog().findViewById(R.id.neworder_zfb));
		waitFor(() -> dialog() instanceof ScanDialog);
		ScanDialog scan = (ScanDialog) dialog();
		type(scan, R.id.dialog_scan_qrcode, "99876543210");
		click(scan.findViewById(R.id.dialog_input_confrim));
		for (int i = 0; i < 8 && scan.isShowing(); i++) {
			idleFor(1000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		}
		waitFor(() -> !scan.isShowing());
		assertEquals("100.00", Store.money(balance("100004")));
		assertFalse(add.isShowing());
	}

	/**
	 * Two status replies that both report the order paid must still print its receipt only once.
	 */
	@Test
	public void twoStatusRepliesThatBothFindTheOrderPaidPrintItsReceiptOnce() {
		openMall();
		addPrinter(printSettings(), "192.168.1.79");
		tap(0, "美式咖啡");
		checkout(R.id.neworder_zfb);
		waitFor(() -> dialog() instanceof ScanDialog);
		ScanDialog scan = (ScanDialog) dialog();
		type(scan, R.id.dialog_scan_qrcode, "99876543210");
		click(scan.findViewById(R.id.dialog_input_confrim));
		answered("y_004_4"); // and the first status query, sent at once: not paid yet
		idleFor(3100); // the stand-in has settled the code
		synchronized (server.store) { // the next two queries wait at the server, so both replies come together
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		}
		settle();
		assertFalse(scan.isShowing());
		String no = lastOrder().orderNo;
		waitFor(() -> printed("192.168.1.79").contains(no));
		idleFor(300);
		// split with limit -1 keeps trailing empty pieces, so the piece count minus one is how
		// often the order number occurs; a single print gives two pieces, hence 1.
		assertEquals(1, printed("192.168.1.79").split(no, -1).length - 1);
	}

	/**
	 * Two coffees cost 30.00. Card 100002 is refused first for the wrong password, then for its
	 * 20.00 balance, leaving cart and balance unchanged. Card 100001 then pays, going from 500.00
	 * to 470.00 with payType HYZF.
	 */
	@Test
	public void aMemberCardPaysWhenItsPasswordAndBalanceAllowAndOtherwiseShowsTheServersMessage() {
		openMall();
		tap(0, "美式咖啡");
		tap(0, "美式咖啡");
		NewEditionOrderDialog d = checkout(R.id.neworder_member);
		AllMemberPayDialog pay = (AllMemberPayDialog) dialog();
		type(pay, R.id.dialog_memberpay_account, "100002");
		type(pay, R.id.dialog_memberpay_password, "000000");
		click(pay.findViewById(R.id.dialog_memberpay_confrim));
		waitFor(() -> "会员支付密码错误".equals(toast()));
		type(pay, R.id.dialog_memberpay_password, "111111"); // balance 20.00 < 30.00
		click(pay.findViewById(R.id.dialog_memberpay_confrim));
		waitFor(() -> toast().startsWith("会员卡余额不足"));
		assertEquals(1, MallFragment.shopCartlist.size());
		assertEquals("20.00", Store.money(balance("100002")));

		type(pay, R.id.dialog_memberpay_account, "100001");
		type(pay, R.id.dialog_memberpay_password, "123456");
		click(pay.findViewById(R.id.dialog_memberpay_confrim));
		waitFor(() -> !pay.isShowing());
		assertEquals("470.00", Store.money(balance("100001")));
		assertEquals("HYZF", lastOrder().payType);
		assertTrue(MallFragment.shopCartlist.isEmpty());
		assertFalse(d.isShowing());
	}

	@Test
	public void theEntertainmentCardDialogOpensWithItsListenerAndPaysTheCartByCard() {
		openMall();
		tap(0, "美式咖啡");
		// The dialog is opened straight from AppDialog with an empty listener. One 15.00 coffee
		// takes card 100001 from 500.00 to 485.00 with payType HY_HY.
		AppDialog.showEntertainmentMemberPayDialog(home, MallFragment.shopCartlist, "", v -> { });
		Dialog pay = dialog();
		assertTrue(pay instanceof EntertainmentMemberPayDialog);
		type(pay, R.id.dialog_entertainmentmemberpay_account, "100001");
		type(pay, R.id.dialog_entertainmentmemberpay_password, "123456");
		click(pay.findViewById(R.id.dialog_entertainmentmemberpay_confrim));
		waitFor(() -> !pay.isShowing());
		assertEquals("HY_HY", lastOrder().payType);
		assertEquals("485.00", Store.money(balance("100001")));
		assertTrue(MallFragment.shopCartlist.isEmpty());
	}

	/**
	 * Given 5, the first tick a second later shows 6. After dismiss the text stays the same
	 * through another 1.5 s, showing that the counter stopped.
	 */
	@Test
	public void theTimeDialogCountsOnFromItsGivenTimeAndStopsWhenClosed() {
		home = home();
		AppDialog.showTimeDialog(home, 5, "计时", null);
		Dialog d = dialog();
		TextView time = d.findViewById(R.id.time);
		waitFor(() -> time.getText().length() > 0); // the first tick, a second later
		assertEquals("6", time.getText().toString());
		d.dismiss();
		idleFor(100);
		String shown = time.getText().toString();
		idleFor(1500);
		assertEquals(shown, time.getText().toString());
	}

	/**
	 * Net-fee and top-up orders are built apart from the cart, so the fries line and its note
	 * survive both. A 50.00 net-fee order has orderType 3 and one 网费充值 item. A 100 top-up has
	 * orderType 2, and memberaddlist is emptied afterwards.
	 */
	@Test
	public void aNetFeeOrderAndAMemberTopUpGoThroughTheCheckoutWithoutTouchingTheCart() {
		openMall();
		tap(1, "薯条");
		((EditText) view(R.id.mall_note)).setText("少盐");
		click(view(R.id.mall_netbee));
		type(dialog(), R.id.dialog_netbee_add, "50");
		click(dialog().findViewById(R.id.dialog_netbeeadd_confrim));
		NewEditionOrderDialog d = (NewEditionOrderDialog) dialog();
		assertEquals("应付：50.00元", text(d, R.id.neworder_total));
		click(d.findViewById(R.id.neworder_cash));
		waitFor(() -> !d.isShowing());
		assertEquals("3", lastOrder().orderType);
		assertEquals("网费充值", lastOrder().items.get(0).productName);
		assertEquals("50.00", Store.money(lastOrder().orderPricePayable));
		assertEquals(1, MallFragment.shopCartlist.size());

		MemberAddDialog add = topUp100004();
		click(dialog().findViewById(R.id.neworder_cash));
		waitFor(() -> !add.isShowing());
		assertEquals("100.00", Store.money(balance("100004")));
		assertEquals("2", lastOrder().orderType);
		assertTrue(MemberAddDialog.memberaddlist.isEmpty());
		assertEquals(1, MallFragment.shopCartlist.size());
		assertEquals("少盐", text(R.id.mall_note));
	}

	/**
	 * The amount may drop to the 12.00 floor (0.8 × 15.00) but no lower, and may not rise past
	 * 15.00. 13 is accepted, and the order keeps 13.00 payable against a goodsTotal of 15.00.
	 */
	@Test
	public void theAmountCanBeChangedWithinTheAllowedRangeOnly() {
		openMall();
		tap(0, "美式咖啡");
		NewEditionOrderDialog d = checkout(R.id.neworder_modify);
		Dialog modify = dialog();
		type(modify, R.id.dialog_modifycash_money, "11"); // the floor is priceDiscount 8 折 of 15.00 = 12.00
		click(modify.findViewById(R.id.dialog_modifyinput_confrim));
		assertEquals("你的输入的金额不能大于用户的折扣金额！", toast());
		type(modify, R.id.dialog_modifycash_money, "16");
		click(modify.findViewById(R.id.dialog_modifyinput_confrim));
		assertEquals("输入金额不能大于应付金额！", toast());
		type(modify, R.id.dialog_modifycash_money, "13");
		click(modify.findViewById(R.id.dialog_modifyinput_confrim));
		assertFalse(modify.isShowing());
		assertEquals("应付：13.00元", text(d, R.id.neworder_total));

		click(d.findViewById(R.id.neworder_cash));
		waitFor(() -> !d.isShowing());
		assertEquals("13.00", Store.money(lastOrder().orderPricePayable));
		assertEquals("15.00", Store.money(lastOrder().goodsTotal));
	}

	/**
	 * Giving the cart away needs the admin password. A wrong one leaves the cart as it was; the
	 * right one stores a ZS order of its contents.
	 */
	@Test
	public void theCartIsGivenAwayWithTheAdminPasswordOnly() {
		openMall();
		tap(0, "美式咖啡");
		assertEquals(View.VISIBLE, view(R.id.mall_give).getVisibility()); // isFree is 1 for the seeded shop
		click(view(R.id.mall_give));
		Dialog give = dialog();
		type(give, R.id.dialog_give_username, "admin");
		type(give, R.id.dialog_give_password, "123456");
		click(give.findViewById(R.id.dialog_give_confrim));
		waitFor(() -> "用户名或密码错误".equals(toast()));
		assertEquals(1, MallFragment.shopCartlist.size());

		type(give, R.id.dialog_give_password, "888888");
		click(give.findViewById(R.id.dialog_give_confrim));
		waitFor(() -> !give.isShowing());
		assertEquals("ZS", lastOrder().payType);
		assertEquals("美式咖啡", lastOrder().items.get(0).productName);
		assertTrue(MallFragment.shopCartlist.isEmpty());
	}

	/**
	 * Lines merge only when product and options match: two plain 鸡米花 become one line of "2", while
	 * the one with 香辣 stays apart. Two reductions on row 0 take its count 2 → 1 → 0 and remove the
	 * line. The remaining line, raised to 2, totals 20.00, which is 10.00 each.
	 */
	@Test
	public void identicalLinesMergeOthersStayApartAZeroCountDropsTheLineAndAnEmptyCartIsNotCheckedOut() {
		openMall();
		click(view(R.id.mall_checkout));
		assertEquals("请选择商品！", toast());
		tap(1, "鸡米花"); // options: taste 原味 selected
		click(dialog().findViewById(R.id.shopselected_check));
		tap(1, "鸡米花");
		((AdapterView<?>) dialog().findViewById(R.id.shopping_taste)).performItemClick(null, 1, 1); // + 香辣
		click(dialog().findViewById(R.id.shopselected_check));
		tap(1, "鸡米花");
		click(dialog().findViewById(R.id.shopselected_check));
		assertEquals(2, MallFragment.shopCartlist.size());
		assertEquals("2", MallFragment.shopCartlist.get(0).get("productNumber"));
		assertEquals("鸡米花(原味 香辣)", text(row(view(R.id.mall_cart_list), 1), R.id.item_mall_cart_name));

		// Kept so the test can check that this line object itself leaves the list.
		Map<String, Object> first = MallFragment.shopCartlist.get(0);
		click(row(view(R.id.mall_cart_list), 0).findViewById(R.id.item_mall_cart_reduce));
		click(row(view(R.id.mall_cart_list), 0).findViewById(R.id.item_mall_cart_reduce));
		assertEquals(1, MallFragment.shopCartlist.size());
		assertFalse(MallFragment.shopCartlist.contains(first));
		click(row(view(R.id.mall_cart_list), 0).findViewById(R.id.item_mall_cart_add));
		assertEquals("2", MallFragment.shopCartlist.get(0).get("productNumber"));
		assertEquals("合计：20.00", text(R.id.mall_cart_total));
	}
}
