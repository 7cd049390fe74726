/*
 * Robolectric tests of the order page's tabs: local orders, take-out orders, platform orders, the
 * shift book and product sales. Each test signs in, clicks to a tab and waits with answered for
 * the request type that tab sends. It then checks the request's reqParam values through param, the
 * rows the list adapters build, the dialogs a row opens and the server's Store records. newOrder
 * adds orders by posting y_003_1 straight to the server, and printer saves a single receipt
 * printer. Printed output is read back from PrinterInstance.sent for network printers, or from
 * PrintTest's USB tap for USB printers.
 */
package com.example.toners.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.print.sdk.PrinterInstance;
import com.example.toners.print.PrintTest;
import com.example.toners.AppTest;
import com.example.toners.R;
import com.example.toners.ui.HomeActivity;
import com.example.toners.utils.AppUserInfo;
import com.example.toners.utils.PrintData;
import com.example.toners.utils.constructs.ReqEntity;
import com.example.toners.utils.http.HttpData;
import com.example.toners.view.dialog.LogbookDialog;
import com.example.toners.view.dialog.OrderSendGoodsDialog;
import com.example.toners.view.dialog.OrderdetailsDialog;
import com.example.toners.view.dialog.OtherOrderdetailsDialog;
import com.example.toners.view.dialog.RevokeDialog;
import com.example.toners.view.dialog.TextDialog;
import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.Store;

/** 订单: the order tabs of OrderFragment and the dialogs they open, against the stand-in server. */
public class OrdersTest extends AppTest {

	/** Signs in, opens the order page and one of its tabs. */
	private HomeActivity tab(int tabId) {
		HomeActivity home = home();
		click(home.findViewById(R.id.home_tab_order));
		click(home.findViewById(tabId));
		return home;
	}

	private static View row(ListView list, int position) {
		// A null convertView inflates a fresh row each call; in the order lists position 0 is the
		// header, but in the dialogs' product lists it is already an item.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The list position of the row whose cell id shows this text. */
	private static int find(ListView list, int id, String value) {
		// Starts at position 1, past the header, and fails with the missing value instead of
		// returning an index.
		for (int i = 1; i < list.getAdapter().getCount(); i++)
			if (value.equals(text(row(list, i), id)))
				return i;
		throw new AssertionError(value + " not listed");
	}

	private void open(ListView list, int id, String value) {
		int i = find(list, id, value);
		// Clicks with the row's own view and position, the same arguments a tap delivers.
		list.performItemClick(row(list, i), i, 0);
	}

	private static String param(JsonObject request, String key) {
		// reqParam is the object in each sent request that carries its parameters; an absent key
		// gives null, so a test can assert that a parameter was not sent at all.
		JsonObject p = request.getAsJsonObject("reqParam");
		return p.has(key) ? p.get(key).getAsString() : null;
	}

	private int pages(HomeActivity home, int pagerId) {
		// Counts the pager layout's children, which the tests take as the number of pages: 21 paid
		// orders fill 20 on the first page and leave 1, giving 2.
		return ((LinearLayout) home.findViewById(pagerId)).getChildCount();
	}

	/** A fresh order of the signed-in cashier made by the server's own y_003_1 (payType "" leaves it unpaid). */
	private void newOrder(String productId, int number, String payType) throws Exception {
		ReqEntity r = new ReqEntity();
		r.setReqType("y_003_1");
		// The signed-in cashier's session makes the order that cashier's own.
		r.setSessionUUID(AppUserInfo.getInstance(RuntimeEnvironment.getApplication()).getUser_UUid());
		// A JSON array in a string; productId 2 with number 1 gives
		// [{"productId":"2","productNumber":1}].
		r.getReqParam().put("product", "[{\"productId\":\"" + productId + "\",\"productNumber\":" + number + "}]");
		r.getReqParam().put("payType", payType);
		// setDoOutput(true) makes the connection a POST, whose body is the request as HttpData
		// encodes it, written as UTF-8.
		HttpURLConnection c = (HttpURLConnection) new URL(server.url()).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(HttpData.getHttpDate(r).getBytes(StandardCharsets.UTF_8));
		}
		// Reading the whole reply completes the exchange and lets the test require resCode 200.
		assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"resCode\":\"200\""));
	}

	/** A 芯烨 receipt printer (connect 0 USB, 1 network), saved in "printlist" as PrintSetActivity saves it. */
	private static void printer(int connect, String ip, String usbProductId) {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("name", "收银");
		p.put("number", "1");
		p.put("bus", "芯烨");
		p.put("connect", connect);
		p.put("printer", 0);
		p.put("ipaddress", ip);
		p.put("usbproductID", usbProductId);
		// A one-entry list replaces the saved printers; copying Arrays.asList into an ArrayList
		// gives a list that can change size.
		PrintData.getInstance(RuntimeEnvironment.getApplication()).setPrintlist(new ArrayList<Map<String, Object>>(Arrays.asList(p)));
	}

	/**
	 * What a 芯烨 USB receipt printer (the kind that prints platform receipts) gets from the print
	 * job waiting for it, once Android grants the printer.
	 */
	private String printedOnUsb(UsbDevice device) throws Exception {
		// The tap is created before the broadcast so that it catches the bytes the print job
		// writes.
		PrintTest.UsbTap tap = new PrintTest.UsbTap();
		// The intent carries the device and a granted permission, the answer the print job waits
		// for.
		PrintTest.app().sendBroadcast(new Intent("com.example.toners.USB_PRINT").putExtra(UsbManager.EXTRA_DEVICE, device)
				.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
		// One second of looper time lets the job run and write to the device.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return PrintTest.gbk(tap.bytes());
	}

	private static String printed(String address) {
		// Network printers are looked up by host and port (port 9100 in the reprint test), and the
		// bytes are decoded as GBK.
		return new String(PrinterInstance.sent(address), Charset.forName("GBK"));
	}

	private Store.Order order(String no) {
		synchronized (server.store) {
			return server.store.order(no);
		}
	}

	@Test
	public void localOrdersByPaymentChipAndPage() throws Exception {
		HomeActivity home = home();
		// Fourteen paid cash orders and one unpaid order with no pay type, on top of the seeded
		// orders.
		for (int i = 0; i < 14; i++)
			newOrder("2", 1, "cash");
		newOrder("1", 1, "");
		click(home.findViewById(R.id.home_tab_order));
		click(home.findViewById(R.id.order_order));
		ListView list = home.findViewById(R.id.order_list);
		// opens on 已支付: 3 of the counter, 4 paid take-outs and the 14 new ones
		assertEquals("2", param(answered("y_003_3"), "orderPaymentStatus"));
		// The first page is full: the header plus 20 orders, leaving 1 of the 21 for page two.
		assertEquals(21, list.getAdapter().getCount());
		assertEquals(2, pages(home, R.id.order_layout_page));
		click(home.findViewById(R.id.order_right));
		waitFor(() -> requestCount("y_003_3") == 2);
		idleFor(100);
		// Page two holds the header and the one remaining order.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("20250109000001", text(row(list, 1), R.id.item_order_no));
		// A second right arrow on the last page sends nothing: the request count reaches 3 only
		// with the left arrow, which asks for startIndex 0, the first page.
		click(home.findViewById(R.id.order_right));
		click(home.findViewById(R.id.order_left));
		waitFor(() -> requestCount("y_003_3") == 3);
		assertEquals("0", param(waitForRequest("y_003_3"), "startIndex"));

		// With order status 3, this order joins the one the last chip lists.
		order("20250110800003").orderStatus = 3; // revoked before it was paid
		// The arrays line up by chip: the payment status each chip sends (null when it sends none)
		// and the rows it lists with the header. The unpaid chip sends "1" and lists 4 rows, the
		// header plus three unpaid orders; the last chip filters on orderStatus 3 instead of
		// payment.
		int[] chips = { R.id.order_allorder, R.id.order_nopayorder, R.id.order_quitingmoney, R.id.order_quitmoney, R.id.order_cancel };
		String[] sent = { null, "1", "3", "4", null };
		int[] rows = { 21, 4, 1, 1, 2 };
		for (int i = 0; i < chips.length; i++) {
			// n is captured anew on each pass, so the lambda waits for exactly one new request per
			// chip.
			int n = requestCount("y_003_3");
			click(home.findViewById(chips[i]));
			waitFor(() -> requestCount("y_003_3") == n + 1);
			idleFor(100);
			assertEquals(sent[i], param(waitForRequest("y_003_3"), "orderPaymentStatus"));
			assertEquals(i == 4 ? "3" : null, param(waitForRequest("y_003_3"), "orderStatus"));
			assertEquals(rows[i], list.getAdapter().getCount());
			if (i == 1) {
				// Every row of the unpaid list shows 未支付.
				for (int r = 1; r < 4; r++)
					assertEquals("未支付", text(row(list, r), R.id.item_pay_state));
				// an unpaid order without a pay type shows none
				assertEquals("", text(row(list, 1), R.id.item_order_paytype));
				// The cash-on-delivery order shows its pay type even though it is unpaid.
				assertEquals("现金到付", text(row(list, find(list, R.id.item_order_no, "20250110800003")), R.id.item_order_paytype));
			}
		}
	}

	@Test
	public void orderDetailAndReprint() {
		// A network printer (connect 1) is saved first, so the reprint has a printer to go to.
		printer(1, "10.1.6.1", "");
		HomeActivity home = tab(R.id.order_order);
		answered("y_003_3");
		open(home.findViewById(R.id.order_list), R.id.item_order_no, "20250109000001");
		// Opening a row requests x_003_13 for that order's detail.
		assertEquals("20250109000001", param(answered("x_003_13"), "orderNumber"));
		OrderdetailsDialog d = (OrderdetailsDialog) dialog();
		assertEquals("订  单  号：20250109000001", text(d.getWindow().getDecorView(), R.id.orderdetails_order));
		// The seeded cash order's detail shows a total of 26.00 and two product lines.
		assertEquals("26.00", text(d.getWindow().getDecorView(), R.id.orderdetails_money));
		assertEquals("支付方式：现金", text(d.getWindow().getDecorView(), R.id.orderdetails_paytype));
		assertEquals(2, ((ListView) d.findViewById(R.id.orderdetails_list)).getAdapter().getCount());
		// Reprint closes the dialog, and the receipt must name the order, both products and the
		// total.
		click(d.findViewById(R.id.orderdialog_repeatprint));
		assertFalse(d.isShowing());
		String got = printed("10.1.6.1:9100");
		for (String part : new String[] { "20250109000001", "珍珠奶茶", "矿泉水", "26" })
			assertTrue(part + " missing in " + got, got.contains(part));
	}

	@Test
	public void revokeWithTheAdminPasswordRefundsTheCard() {
		HomeActivity home = tab(R.id.order_order);
		answered("y_003_3");
		ListView list = home.findViewById(R.id.order_list);
		open(list, R.id.item_order_no, "20250109000003");
		answered("x_003_13");
		click(dialog().findViewById(R.id.orderdialog_Revoke));
		RevokeDialog revoke = (RevokeDialog) dialog();
		((EditText) revoke.findViewById(R.id.dialog_revoke_username)).setText("admin");
		((EditText) revoke.findViewById(R.id.dialog_revoke_password)).setText("123456");
		// y_003_17 checks the name and password first; a wrong password keeps the dialog open,
		// clears the password and never sends the revoke itself, y_003_15.
		click(revoke.findViewById(R.id.dialog_revoke_confrim));
		answered("y_003_17");
		assertEquals("用户名或密码错误", toast());
		assertTrue(revoke.isShowing());
		assertEquals("", ((EditText) revoke.findViewById(R.id.dialog_revoke_password)).getText().toString());
		assertEquals(0, requestCount("y_003_15"));

		((EditText) revoke.findViewById(R.id.dialog_revoke_password)).setText("888888");
		click(revoke.findViewById(R.id.dialog_revoke_confrim));
		JsonObject sent = answered("y_003_15");
		assertEquals("20250109000003", param(sent, "orderNumber"));
		// The revoke refunds 30.00; the order's status becomes 3, and the card member's balance is
		// expected at 1030.00.
		assertEquals("您已撤单成功！\n退款金额为：30.00 元", toast());
		assertEquals(3, order("20250109000003").orderStatus);
		synchronized (server.store) {
			assertEquals(new BigDecimal("1030.00"), server.store.memberByCard(1, "100003").balance);
		}
		// After reloading all orders, the row shows as revoked and refunded.
		click(home.findViewById(R.id.order_allorder));
		waitFor(() -> requestCount("y_003_3") == 2);
		idleFor(100);
		View revoked = row(list, find(list, R.id.item_order_no, "20250109000003"));
		assertEquals("已撤单", text(revoked, R.id.item_order_state));
		assertEquals("已退款", text(revoked, R.id.item_pay_state));
	}

	@Test
	public void takeOutOrdersAcceptShipAndCollectCashOnDelivery() {
		HomeActivity home = tab(R.id.order_orderout);
		JsonObject sent = answered("y_003_3");
		// The take-out tab asks with isAgentOrder 1 and no employeeId.
		assertEquals("1", param(sent, "isAgentOrder"));
		assertEquals(null, param(sent, "employeeId"));
		ListView list = home.findViewById(R.id.order_listout);
		assertEquals(7, list.getAdapter().getCount()); // the 4 paid take-outs and the 2 unpaid cash-on-delivery ones
		int i = find(list, R.id.item_order_out_no, "20250110800001");
		// The operate button of a new paid take-out accepts it with y_003_21; the row then reads
		// 已接单, with shipping status 4 on the server.
		click(row(list, i).findViewById(R.id.item_order_out_operate));
		answered("y_003_21");
		assertEquals("外卖接单完成！", toast());
		assertEquals(4, order("20250110800001").orderShippingStatus);
		assertEquals("已接单", text(row(list, i), R.id.item_order_out_send_goods));

		// On an accepted order the same button opens OrderSendGoodsDialog, and choosing sendgoods2
		// sends distributionMode 2.
		click(row(list, i).findViewById(R.id.item_order_out_operate));
		OrderSendGoodsDialog ship = (OrderSendGoodsDialog) dialog();
		click(ship.findViewById(R.id.orderdetails_sendgoods2));
		click(ship.findViewById(R.id.orderdialog_sendgoodsreturn));
		assertEquals("2", param(answered("y_003_18"), "distributionMode"));
		assertEquals("确认发货完成!", toast());
		assertEquals(2, order("20250110800001").orderShippingStatus);
		assertEquals(2, order("20250110800001").distributionMode);
		assertEquals("已发货", text(row(list, i), R.id.item_order_out_send_goods));

		// cash on delivery, not paid: shipped from its row, then collected from its detail
		int cod = find(list, R.id.item_order_out_no, "20250110800005");
		// An unpaid cash-on-delivery row offers 发货 at once; sendgoods3 ships it with mode 3 and
		// shipping status 2.
		assertEquals("发货", text(row(list, cod), R.id.item_order_out_operate));
		click(row(list, cod).findViewById(R.id.item_order_out_operate));
		click(dialog().findViewById(R.id.orderdetails_sendgoods3));
		click(dialog().findViewById(R.id.orderdialog_sendgoodsreturn));
		waitFor(() -> requestCount("y_003_18") == 2);
		settle();
		assertEquals(2, order("20250110800005").orderShippingStatus);
		assertEquals(3, order("20250110800005").distributionMode);
		// Once shipped, its detail shows the collect button; y_003_19 marks it paid (payment
		// status 2), and a TextDialog reports it.
		open(list, R.id.item_order_out_no, "20250110800005");
		answered("x_003_13");
		View collect = dialog().findViewById(R.id.orderdialog_recepit);
		assertEquals(View.VISIBLE, collect.getVisibility());
		click(collect);
		answered("y_003_19");
		assertTrue(dialog() instanceof TextDialog);
		assertEquals("收款成功！", text(dialog().getWindow().getDecorView(), R.id.text_content));
		assertEquals(2, order("20250110800005").orderPaymentStatus);
	}

	@Test
	public void shippingFromTheStatusCellMarksThatRowAndAShippedOrderIsRefused() {
		HomeActivity home = tab(R.id.order_orderout);
		answered("y_003_3");
		ListView list = home.findViewById(R.id.order_listout);
		int accepted = find(list, R.id.item_order_out_no, "20250110800002");
		click(row(list, accepted).findViewById(R.id.item_order_out_operate));
		click(dialog().findViewById(R.id.orderdialog_sendgoodsreturn));
		// Confirming without choosing a mode sends distributionMode 1.
		assertEquals("1", param(answered("y_003_18"), "distributionMode"));
		assertEquals("已发货", text(row(list, accepted), R.id.item_order_out_send_goods));

		int waiting = find(list, R.id.item_order_out_no, "20250110800004");
		// The status cell opens the same shipping dialog as the operate button, and the tapped row
		// then reads 已发货.
		click(row(list, waiting).findViewById(R.id.item_order_out_state));
		click(dialog().findViewById(R.id.orderdetails_sendgoods3));
		click(dialog().findViewById(R.id.orderdialog_sendgoodsreturn));
		waitFor(() -> requestCount("y_003_18") == 2);
		idleFor(100);
		assertEquals("已发货", text(row(list, waiting), R.id.item_order_out_send_goods));
		assertEquals(3, order("20250110800004").distributionMode);

		// An order that is already shipped is refused: the toast gives the reason, and its
		// distribution mode on the server stays 2.
		int shipped = find(list, R.id.item_order_out_no, "20250109800006");
		click(row(list, shipped).findViewById(R.id.item_order_out_state));
		click(dialog().findViewById(R.id.orderdialog_sendgoodsreturn));
		waitFor(() -> requestCount("y_003_18") == 3);
		idleFor(100);
		assertEquals("该订单已发货", toast());
		assertEquals(2, order("20250109800006").distributionMode);
	}

	@Test
	public void revokeNeedsBothFieldsAndTheRightAndIsNotOfferedTwice() {
		HomeActivity home = tab(R.id.order_order);
		answered("y_003_3");
		ListView list = home.findViewById(R.id.order_list);
		open(list, R.id.item_order_no, "20250109000001");
		answered("x_003_13");
		click(dialog().findViewById(R.id.orderdialog_Revoke));
		RevokeDialog revoke = (RevokeDialog) dialog();
		EditText user = revoke.findViewById(R.id.dialog_revoke_username), pwd = revoke.findViewById(R.id.dialog_revoke_password);
		pwd.setText("888888");
		// A password without a user name gets a prompt to fill in both fields.
		click(revoke.findViewById(R.id.dialog_revoke_confrim));
		assertEquals("请输入用户名或撤单密码！", toast());
		user.setText("cashier2");
		// cashier2 passes the form check, but y_003_17 answers that it lacks the revoke right.
		click(revoke.findViewById(R.id.dialog_revoke_confrim));
		answered("y_003_17");
		assertEquals("该用户没有撤单权限", toast());
		// Both fields are set again, since the earlier test shows a failed check clears the
		// password.
		user.setText("admin");
		pwd.setText("888888");
		click(revoke.findViewById(R.id.dialog_revoke_confrim));
		answered("y_003_15");
		// The refund is 26.00, the same total the detail test shows for this order.
		assertEquals("您已撤单成功！\n退款金额为：26.00 元", toast());

		click(home.findViewById(R.id.order_allorder));
		waitFor(() -> requestCount("y_003_3") == 2);
		idleFor(100);
		// Reopened after the reload, the order shows 已撤单 and hides the revoke button, and its
		// payment status is 3.
		open(list, R.id.item_order_no, "20250109000001");
		waitFor(() -> requestCount("x_003_13") == 2);
		idleFor(100);
		// the revoked counter order's detail offers no second revoke
		assertTrue(text(dialog().getWindow().getDecorView(), R.id.orderdetails_state).startsWith("订单状态：已撤单"));
		assertEquals(View.GONE, dialog().findViewById(R.id.orderdialog_Revoke).getVisibility());
		assertEquals(3, order("20250109000001").orderPaymentStatus);
	}

	@Test
	public void platformOrdersListDetailAndAccept() throws Exception {
		// Attaches a USB device, then saves a USB printer (connect 0) whose product id is the same
		// 9001 passed for the device.
		UsbDevice usb = PrintTest.attach("/dev/bus/usb/001/009", 1659, 9001, true);
		printer(0, "", "9001");
		HomeActivity home = tab(R.id.order_orderofall);
		// The platform tab sends y_003_23; 5 rows is the header plus 4 orders.
		answered("y_003_23");
		ListView list = home.findViewById(R.id.order_listoutofall);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("未处理订单", text(row(list, find(list, R.id.item_order_orderNo, "300000000001")), R.id.item_order_status));

		open(list, R.id.item_order_orderNo, "300000000003");
		// The detail of a handled order comes from y_003_24.
		assertEquals("300000000003", param(answered("y_003_24"), "orderNumber"));
		OtherOrderdetailsDialog d = (OtherOrderdetailsDialog) dialog();
		assertEquals("已处理的有效订单", text(d.getWindow().getDecorView(), R.id.otherorderdetails_state));
		assertEquals("17.00", text(d.getWindow().getDecorView(), R.id.otherorderdetails_money));
		assertEquals(2, ((ListView) d.findViewById(R.id.otherorderdetails_list)).getAdapter().getCount());
		click(d.findViewById(R.id.otherorderdialog_exit));

		int i = find(list, R.id.item_order_orderNo, "300000000001");
		// Accepting an unhandled platform order sends y_003_21 with flag elm, prints on the USB
		// printer once permission arrives, and leaves the order valid on the server and 已处理的有效订单
		// in its row.
		click(row(list, i).findViewById(R.id.item_otherorder_operate));
		JsonObject sent = answered("y_003_21");
		assertEquals("elm", param(sent, "flag"));
		assertEquals("外卖接单完成！", toast());
		String got = printedOnUsb(usb);
		for (String part : new String[] { "300000000001", "珍珠奶茶", "文一路100号3幢" })
			assertTrue(part + " missing in " + got, got.contains(part));
		synchronized (server.store) {
			assertEquals("valid", server.store.externalOrder("300000000001").status);
		}
		assertEquals("已处理的有效订单", text(row(list, i), R.id.item_order_status));
	}

	@Test
	public void platformOrdersPageWithTheFirstPagesFilters() {
		synchronized (server.store) {
			// Twenty more orders of store 1, numbered 310000000010 to 310000000029, push the list
			// onto a second page.
			for (int i = 0; i < 20; i++) {
				Store.ExternalOrder e = new Store.ExternalOrder();
				e.orderNo = "3100000000" + (10 + i);
				e.storeId = 1;
				server.store.externalOrders.add(e);
			}
		}
		HomeActivity home = tab(R.id.order_orderofall);
		JsonObject first = answered("y_003_23");
		// The second page asks for startIndex 1 and repeats the first request's payment and
		// pay-type filters; both sides are null when a filter was not sent.
		click(home.findViewById(R.id.orderofall_right));
		waitFor(() -> requestCount("y_003_23") == 2);
		JsonObject next = waitForRequest("y_003_23");
		assertEquals("1", param(next, "startIndex"));
		for (String key : new String[] { "orderPaymentStatus", "payType" })
			assertEquals(param(first, key), param(next, key));
	}

	/** 20 more closed shifts of the signed-in cashier, older than the seeded ones, so that the book has two pages. */
	private void addShifts() {
		synchronized (server.store) {
			for (int i = 0; i < 20; i++) {
				Store.Shift s = new Store.Shift();
				// Ids run from 100 to 119, with the day zero-padded by %02d; every one is a closed
				// shift of employee 1.
				s.id = 100 + i;
				s.storeId = 1;
				s.employeeId = 1;
				s.employeeName = "王店长";
				s.startWorkTime = String.format("2024-12-%02d 08:00:00", i + 1);
				s.closed = true;
				server.store.shifts.add(s);
			}
		}
	}

	@Test
	public void shiftBookPagesAndOneShiftsProducts() {
		addShifts();
		HomeActivity home = tab(R.id.order_logbook);
		// The shift book sends y_003_9; 21 rows is the header plus a full first page, with 2 pages
		// in all.
		answered("y_003_9");
		ListView list = home.findViewById(R.id.logbook_list);
		assertEquals(21, list.getAdapter().getCount());
		assertEquals(2, pages(home, R.id.logbook_layout_page));
		int shift1 = find(list, R.id.item_loglook_id, "1");
		assertEquals("26.00", text(row(list, shift1), R.id.item_loglook_cash));

		// Tapping the row asks y_003_14 for that shift's products, with joinClassId 1.
		list.performItemClick(row(list, shift1), shift1, 0);
		assertEquals("1", param(answered("y_003_14"), "joinClassId"));
		LogbookDialog d = (LogbookDialog) dialog();
		assertEquals("姓名：王店长", text(d.getWindow().getDecorView(), R.id.dialog_logbook_name));
		ListView products = d.findViewById(R.id.dialog_logbook_list);
		// The dialog's product list has no header: position 0 is the first of its four products.
		assertEquals(4, products.getAdapter().getCount());
		View tea = row(products, 0);
		assertEquals("珍珠奶茶", text(tea, R.id.item_dialog_logbook_name));
		// The pay cell is compared as a number with zero tolerance, so both 2 and 2.00 pass.
		assertEquals(2, Double.parseDouble(text(tea, R.id.item_dialog_logbook_pay)), 0);
	}

	@Test
	public void logbookHeaderTapAndArrowPastTheLastPageSendNothing() {
		addShifts();
		HomeActivity home = tab(R.id.order_logbook);
		answered("y_003_9");
		ListView list = home.findViewById(R.id.logbook_list);
		// Tapping the header row, position 0, must send no shift request, which the y_003_14 count
		// of 0 at the end confirms.
		list.performItemClick(row(list, 0), 0, 0);
		click(home.findViewById(R.id.logbook_right));
		waitFor(() -> requestCount("y_003_9") == 2);
		idleFor(100);
		// Page two starts at index 1 and lists 4 rows.
		assertEquals("1", param(waitForRequest("y_003_9"), "startIndex"));
		assertEquals(4, list.getAdapter().getCount());
		// A right arrow on the last page sends nothing and leaves the list and the pager as they
		// were.
		click(home.findViewById(R.id.logbook_right));
		idleFor(200);
		assertEquals(2, requestCount("y_003_9"));
		assertEquals(0, requestCount("y_003_14"));
		assertEquals(4, list.getAdapter().getCount());
		assertEquals(2, pages(home, R.id.logbook_layout_page));
	}

	@Test
	public void productSalesOfTheDaysOrders() throws Exception {
		HomeActivity home = home();
		// Three paid cash orders and one unpaid: product 1 twice (2 and 1), product 6 once (3) and
		// an unpaid order of product 2.
		newOrder("1", 2, "cash");
		newOrder("1", 1, "cash");
		newOrder("6", 3, "cash");
		newOrder("2", 1, "");
		click(home.findViewById(R.id.home_tab_order));
		click(home.findViewById(R.id.order_sales));
		answered("y_003_10");
		ListView list = home.findViewById(R.id.sales_list);
		// 3 rows: the header and the two products of paid orders, so the unpaid order adds no row.
		assertEquals(3, list.getAdapter().getCount());
		View tea = row(list, find(list, R.id.item_sales_name, "珍珠奶茶"));
		assertEquals("YP001", text(tea, R.id.item_sales_no));
		// 珍珠奶茶 sold 3 (2 + 1) at 12.00 each, for 36.00, with 24.00 profit.
		assertEquals("3", text(tea, R.id.item_sales_paynumber));
		assertEquals("36.00", text(tea, R.id.item_sales_money));
		assertEquals("12.00", text(tea, R.id.item_sales_price));
		assertEquals("24.00", text(tea, R.id.item_sales_profit));
		assertEquals("85.71%", text(tea, R.id.item_sales_proportion));
	}
}
