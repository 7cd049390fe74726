package com.example.toners.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Looper;

import com.android.print.sdk.PrinterInstance;
import com.example.toners.ui.Fragment.MallFragment;
import com.gprinter.service.GpDeviceService;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import net.posprinter.service.PosDeviceService;

import org.junit.Test;

/** MallFragment.sendPrint / sendPrintjiaojiebandata to the printers saved in "printlist". */
public class SendPrintTest extends PrintTest {

	static File upos() {
		String path = System.getenv("UPOS_PRINTER_FILE");
		return new File(path != null && path.length() > 0 ? path : "/tmp/upos_printer.out");
	}

	static String printed(File f) throws Exception {
		return f.exists() ? gbk(Files.readAllBytes(f.toPath())) : "";
	}

	static void assertReceipt(String got) {
		for (String part : new String[] { "订单号：A100", "拿铁", "蛋糕", "合计：48.0" })
			assertTrue(part + " missing in " + got, got.contains(part));
	}

	@Test
	public void receiptOnEachUsbBrandWithTheDrawerPulse() throws Exception {
		UsbDevice jsw = attach("/dev/bus/usb/001/002", 1155, 1001, true);
		UsbDevice xy = attach("/dev/bus/usb/001/003", 1659, 1002, false);
		UsbDevice jb = attach("/dev/bus/usb/001/004", 26728, 512, true);
		save(usb(printer(BUS[0], 0, 0, "", 1), jsw), usb(printer(BUS[1], 0, 0, "", 1), xy),
				usb(printer(BUS[2], 0, 0, "", 1), jb), printer(BUS[3], 0, 0, "", 1));
		upos().delete();
		Bundle refund = order();
		refund.putString("orderStatus", "3.0");
		MallFragment.sendPrint(app(), refund, 1);
		UsbTap tap = new UsbTap();
		// the 芯烨 USB printer prints once Android grants the permission it asked for
		app().sendBroadcast(new Intent("com.example.toners.USB_PRINT").putExtra(UsbManager.EXTRA_DEVICE, xy)
				.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		byte[] xyGot = tap.bytes();
		String jswGot = gbk(PrinterInstance.sent(jsw.getDeviceName()));
		String[] marked = { gbk(xyGot), gbk(GpDeviceService.sent(0)), printed(upos()) };
		assertReceipt(jswGot);
		for (String got : marked) {
			assertReceipt(got);
			assertTrue(got.contains("退单"));
		}
		// the drawer pulse: ESC p at the end of the 芯烨 ticket, before the 佳视维 one
		assertEquals("[27, 112, 1, -1, -1]", Arrays.toString(Arrays.copyOfRange(xyGot, xyGot.length - 5, xyGot.length)));
		assertTrue(jswGot.startsWith("\u001bp\u0000"));
		// the 芯烨 job's permission receiver went with its answer
		assertTrue(shadowOf(app()).getReceiversForIntent(new Intent("com.example.toners.USB_PRINT")).isEmpty());
	}

	@Test
	public void aUsbReceiptThePrinterStopsTakingIsReportedAsNotSent() throws Exception {
		UsbDevice xy = attach("/dev/bus/usb/001/005", 1659, 1003, false);
		save(usb(printer(BUS[1], 0, 0, "", 1), xy));
		MallFragment.sendPrint(app(), order(), 1);
		UsbTap tap = new UsbTap(true);
		app().sendBroadcast(new Intent("com.example.toners.USB_PRINT").putExtra(UsbManager.EXTRA_DEVICE, xy)
				.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		tap.bytes();
		assertEquals("打印数据发送失败...", toast());
	}

	@Test
	public void receiptOverNetworkAndBluetoothInTheSavedNumberOfCopies() {
		save(printer(BUS[1], 1, 0, "192.168.1.50", 2), printer(BUS[0], 2, 0, "00:11:22:33:44:55", 3));
		MallFragment.sendPrint(app(), order(), 1);
		shadowOf(Looper.getMainLooper()).idle();
		String wifi = gbk(PrinterInstance.sent("192.168.1.50:9100")), bt = gbk(PrinterInstance.sent("00:11:22:33:44:55"));
		assertReceipt(wifi);
		assertReceipt(bt);
		assertEquals(2, count(wifi, "订单号：A100"));
		assertEquals(3, count(bt, "订单号：A100"));
		assertEquals(Arrays.asList(), PrinterInstance.OPEN); // each connection closed after its job
	}

	@Test
	public void switchedOffPrintersAndProductTypesOutOfRangeGetNothingAndARangesSlipAddsUpFromItsLines() {
		Map<String, Object> off = printer(BUS[1], 1, 0, "10.0.0.1", 1);
		off.put("isclose", true);
		save(off, printer(BUS[1], 1, 0, "10.0.0.2", 1, "甜点"), printer(BUS[1], 1, 0, "10.0.0.3", 1, "虚拟商品"));
		Bundle discounted = order();
		discounted.putString("income", "36"); // a quarter off the 48.00 order
		MallFragment.sendPrint(app(), discounted, 1);
		MallFragment.sendPrint(app(), new Bundle(), 1);
		shadowOf(Looper.getMainLooper()).idle();
		String kitchen = gbk(PrinterInstance.sent("10.0.0.2:9100"));
		assertTrue(kitchen.contains("蛋糕"));
		assertFalse(kitchen.contains("拿铁"));
		// its slip's amounts are those of its own lines: 12.00, a quarter off
		for (String part : new String[] { "合计：12.0", "折扣：3.0", "应收：9.00" })
			assertTrue(part + " missing in " + kitchen, kitchen.contains(part));
		assertEquals(1, count(kitchen, "订单号：A100"));
		assertEquals(0, PrinterInstance.sent("10.0.0.1:9100").length);
		assertEquals(0, PrinterInstance.sent("10.0.0.3:9100").length);
	}

	@Test
	public void labelPrintersPrintOneLabelPerUnitOfAnOrderOnly() {
		UsbDevice xy = attach("/dev/bus/usb/002/002", 1659, 2001, true);
		UsbDevice jb = attach("/dev/bus/usb/002/003", 26728, 768, true);
		GpDeviceService.COMMAND_TYPE[0] = 1; // the 佳博 printer speaks TSC
		save(usb(printer(BUS[1], 0, 1, "", 1), xy), usb(printer(BUS[2], 0, 1, "", 1), jb));
		Bundle slip = new Bundle();
		slip.putString("text", "交班");
		MallFragment.sendPrintjiaojiebandata(app(), slip, 2);
		MallFragment.sendPrint(app(), order(), 6);
		MallFragment.sendPrint(app(), order(), 1);
		waitFor(() -> count(gbk(PosDeviceService.sent(xy.getDeviceName())), "PRINT ") == 3);
		idleFor(200);
		String xyLabels = gbk(PosDeviceService.sent(xy.getDeviceName())), jbLabels = gbk(GpDeviceService.sent(0));
		assertEquals(3, count(xyLabels, "PRINT "));
		assertEquals(3, count(jbLabels, "PRINT "));
		for (String labels : new String[] { xyLabels, jbLabels }) {
			assertEquals(2, count(labels, "商品：拿铁"));
			assertEquals(1, count(labels, "商品：蛋糕"));
		}
	}

	@Test
	public void twoLabelPrintersEachPrintTheLabelsOfTheirOwnRange() {
		UsbDevice coffee = attach("/dev/bus/usb/002/005", 1659, 2003, true);
		UsbDevice cakes = attach("/dev/bus/usb/002/006", 1659, 2004, true);
		save(usb(printer(BUS[1], 0, 1, "", 1, "咖啡"), coffee), usb(printer(BUS[1], 0, 1, "", 1, "甜点"), cakes));
		MallFragment.sendPrint(app(), order(), 1);
		idleFor(300);
		String one = gbk(PosDeviceService.sent(coffee.getDeviceName())), other = gbk(PosDeviceService.sent(cakes.getDeviceName()));
		assertEquals(2, count(one, "PRINT "));
		assertEquals(2, count(one, "商品：拿铁"));
		assertEquals(1, count(other, "PRINT "));
		assertEquals(1, count(other, "商品：蛋糕"));
	}

	@Test
	public void labelsOfAnOrderPrintedBeforeTheLastOneIsLabelledKeepTheirOwnProducts() {
		UsbDevice xy = attach("/dev/bus/usb/002/004", 1659, 2002, true);
		save(usb(printer(BUS[1], 0, 1, "", 1), xy));
		Bundle next = order();
		next.putSerializable("list", (Serializable) MallFragment.GetOrderDetailToPrintData(Arrays.asList(item("布丁", "甜点", 1, 8))));
		MallFragment.sendPrint(app(), order(), 1);
		MallFragment.sendPrint(app(), next, 1);
		waitFor(() -> count(gbk(PosDeviceService.sent(xy.getDeviceName())), "PRINT ") == 4);
		String labels = gbk(PosDeviceService.sent(xy.getDeviceName()));
		assertEquals(2, count(labels, "商品：拿铁"));
		assertEquals(1, count(labels, "商品：蛋糕"));
		assertEquals(1, count(labels, "商品：布丁"));
	}

	@Test
	public void aWeighedQuantityWrapsWholeAndTheDiscountPrintsToTheCent() throws Exception {
		UsbDevice jb = attach("/dev/bus/usb/005/002", 26728, 512, true);
		save(printer(BUS[3], 0, 0, "", 1), usb(printer(BUS[2], 0, 0, "", 1), jb), printer(BUS[1], 1, 0, "192.168.1.80", 1));
		upos().delete();
		Map<String, Object> beans = item("咖啡豆", "咖啡", 0, 80), biscuits = item("饼干", "甜点", 0, 7.3);
		beans.put("productNumber", 1.125);
		biscuits.put("productNumber", 0.5);
		Bundle weighed = order();
		weighed.putString("income", "90");
		weighed.putSerializable("list", (Serializable) MallFragment.GetOrderDetailToPrintData(Arrays.asList(beans, biscuits)));
		MallFragment.sendPrint(app(), weighed, 1);
		idleFor(200);
		String builtIn = printed(upos());
		assertTrue(builtIn, builtIn.contains("1.12\n5")); // wrapped in its four-wide column
		for (String got : new String[] { builtIn, gbk(GpDeviceService.sent(0)), gbk(PrinterInstance.sent("192.168.1.80:9100")) })
			assertTrue(got, got.matches("(?s).*折扣：3\\.65\\D.*"));
	}

	@Test
	public void anItemsGroupAndTasteMemosPrintInItsNameColumn() {
		save(printer(BUS[1], 1, 0, "192.168.1.81", 1));
		Map<String, Object> latte = item("拿铁", "咖啡", 1, 18);
		latte.put("groupmemo", "大杯");
		latte.put("tastememo", "少糖");
		Bundle bun = order();
		bun.putSerializable("list", (Serializable) MallFragment.GetOrderDetailToPrintData(Arrays.asList(latte)));
		MallFragment.sendPrint(app(), bun, 1);
		shadowOf(Looper.getMainLooper()).idle();
		String got = gbk(PrinterInstance.sent("192.168.1.81:9100"));
		assertTrue(got, got.contains("1、拿铁(大杯，少糖) 1.0   18.00\n"));
	}

	@Test
	public void aJbPrinterReportingItIsConnectedGetsTheTicketOnce() {
		UsbDevice jb = attach("/dev/bus/usb/005/003", 26728, 512, true);
		save(usb(printer(BUS[2], 0, 0, "", 1), jb));
		MallFragment.sendPrint(app(), order(), 1);
		MallFragment.sendPrint(app(), order(), 1);
		idleFor(100);
		app().sendBroadcast(new Intent("action.connect.status").putExtra("connect.status", 5).putExtra("printer.id", 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, count(gbk(GpDeviceService.sent(0)), "订单号：A100"));
	}

	@Test
	public void aJbPortReportingADisconnectIsReopenedHalfASecondLater() {
		UsbDevice jb = attach("/dev/bus/usb/005/004", 26728, 512, true);
		save(usb(printer(BUS[2], 0, 0, "", 1), jb));
		MallFragment.sendPrint(app(), order(), 1);
		idleFor(100);
		app().sendBroadcast(new Intent("action.connect.status").putExtra("connect.status", 0).putExtra("printer.id", 1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, count(gbk(GpDeviceService.sent(1)), "订单号：A100"));
	}

	@Test
	public void shiftSlipPrintsOnReceiptPrintersWhichThenBroadcastExit() throws Exception {
		UsbDevice jb = attach("/dev/bus/usb/003/002", 26728, 512, true);
		UsbDevice label = attach("/dev/bus/usb/003/003", 1659, 3001, true);
		save(printer(BUS[1], 1, 0, "192.168.1.60", 1), usb(printer(BUS[2], 0, 0, "", 1), jb), printer(BUS[3], 0, 0, "", 1),
				usb(printer(BUS[1], 0, 1, "", 1), label));
		upos().delete();
		Bundle slip = new Bundle();
		slip.putString("text", "交班人：admin\n现金：350.00");
		MallFragment.sendPrintjiaojiebandata(app(), slip, 2);
		idleFor(200);
		for (String got : new String[] { gbk(PrinterInstance.sent("192.168.1.60:9100")), gbk(GpDeviceService.sent(0)), printed(upos()) }) {
			assertTrue(got, got.contains("收银交班凭证单"));
			assertTrue(got, got.contains("现金：350.00"));
		}
		assertEquals(0, PosDeviceService.sent(label.getDeviceName()).length);
		int exits = 0;
		for (Intent i : shadowOf(app()).getBroadcastIntents())
			if ("ACTION_EXIT".equals(i.getAction()))
				exits++;
		assertEquals(3, exits);
	}
}
