package com.example.toners.print;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;

import com.android.print.sdk.PrinterInstance;
import com.example.toners.AppTest;
import com.example.toners.ui.Fragment.MallFragment;
import com.example.toners.utils.DataUtils;
import com.example.toners.utils.PrintData;
import com.example.toners.utils.TemporaryDatabase;
import com.example.toners.utils.print.UsbAdmin;
import com.gprinter.service.GpDeviceService;
import com.landetia.serial.SerialPort;
import com.mediatek.engineermode.io.EmGpio;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.posprinter.service.PosDeviceService;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Printers saved as PrintSetActivity saves them, an order as the pay dialogs print it, and the stand-ins' output. */
public abstract class PrintTest extends AppTest {
	static final String[] BUS = { "佳视维", "芯烨", "佳博", "聚龙" };

	@Before
	public void resetDevices() {
		// TemporaryDatabase keeps settings only while a storage card is mounted
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PrinterInstance.reset();
		PosDeviceService.reset();
		GpDeviceService.reset();
		EmGpio.reset();
		SerialPort.reset();
		Application app = app();
		for (Class<?> service : new Class<?>[] { GpDeviceService.class, PosDeviceService.class })
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
					new ComponentName(app, service), Robolectric.setupService((Class) service).onBind(null));
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** One printer as setPrintDialog returns it: connect 0 USB, 1 network, 2 Bluetooth; kind 0 receipt, 1 label. */
	static Map<String, Object> printer(String bus, int connect, int kind, String address, int copies, String... range) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", bus + connect + kind);
		map.put("number", copies + "");
		map.put("bus", bus);
		map.put("connect", connect);
		map.put("printer", kind);
		map.put("positiont", 0);
		map.put("width", 0);
		map.put("size", 0);
		map.put("ipaddress", address);
		map.put("usbproductID", "");
		map.put("range", new ArrayList<String>(Arrays.asList(range.length > 0 ? range : new String[] { "咖啡", "甜点", "虚拟商品" })));
		return map;
	}

	/** USB printers carry the product ID of their device, as picking it from the USB list sets. */
	static Map<String, Object> usb(Map<String, Object> printer, UsbDevice device) {
		printer.put("ipaddress", device.getDeviceName());
		printer.put("usbproductID", device.getProductId() + "");
		return printer;
	}

	/** Saved as PrintSetActivity saves the list (its edit path also hands it to PrintData). */
	@SafeVarargs
	static void save(Map<String, Object>... printers) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(Arrays.asList(printers));
		TemporaryDatabase.getInstance(app()).InputDataBase("printlist", DataUtils.getGson(list));
		PrintData.getInstance(app()).setPrintlist(list);
	}

	static Map<String, Object> item(String name, String type, int number, double price) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("productId", 7.0);
		map.put("productName", name);
		map.put("productTypeName", type);
		map.put("productNumber", (double) number);
		map.put("productPrice", price);
		return map;
	}

	/** Order A100 as DataUtils.getBunFromRespEntity builds it: 2 拿铁 at 18, 1 蛋糕 at 12, total 48. */
	static Bundle order() {
		Bundle bun = new Bundle();
		bun.putString("order", "A100");
		bun.putString("balance", "2.00");
		bun.putString("note", "少冰");
		bun.putString("seqNum", "17");
		bun.putString("income", "48");
		bun.putString("orderStatus", "2.0");
		bun.putString("receiverLocation", "");
		bun.putString("paytype", "现金");
		bun.putSerializable("list", (java.io.Serializable) MallFragment.GetOrderDetailToPrintData(
				Arrays.asList(item("拿铁", "咖啡", 2, 18), item("蛋糕", "甜点", 1, 12))));
		return bun;
	}

	/** An attached USB printer: one printer-class interface with a bulk OUT endpoint. */
	public static UsbDevice attach(String name, int vendorId, int productId, boolean granted) {
		UsbEndpoint out = new UsbEndpoint(UsbConstants.USB_DIR_OUT | 1, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
		UsbInterface printer = new UsbInterface(0, 0, "printer", 7, 1, 2);
		printer.setEndpoints(new Parcelable[] { out });
		UsbConfiguration config = new UsbConfiguration(1, "c", 0, 0);
		config.setInterfaces(new Parcelable[] { printer });
		UsbDevice device = new UsbDevice.Builder(name, vendorId, productId, 0, 0, 0, "m", "p", "1",
				new UsbConfiguration[] { config }, "s", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
					public String getSerial(String packageName) {
						return "s";
					}
				});
		shadowOf((UsbManager) app().getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, granted);
		return device;
	}

	public static String gbk(byte[] bytes) {
		return new String(bytes, Charset.forName("GBK"));
	}

	static int count(String text, String part) {
		int n = 0;
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1))
			n++;
		return n;
	}

	/**
	 * Reads what the 芯烨 USB path (UsbAdmin) sends through Robolectric's USB connection, whose 1 KB
	 * pipe would otherwise block the sender: a thread drains every connection the waiting UsbAdmins
	 * open. The USB connection is Android's; UsbAdmin keeps it private. A tap that stops takes one
	 * byte and goes away, as a printer that stops reading: the sender's next wait fails.
	 */
	public static class UsbTap extends Thread {
		final ByteArrayOutputStream got = new ByteArrayOutputStream();
		private final List<Object> admins = new ArrayList<Object>();
		private volatile boolean done;
		private final boolean stops;

		public UsbTap() throws Exception {
			this(false);
		}

		public UsbTap(boolean stops) throws Exception {
			this.stops = stops;
			for (BroadcastReceiver r : shadowOf(app()).getReceiversForIntent(new Intent("com.example.toners.USB_PRINT"))) {
				Field outer = r.getClass().getDeclaredField("this$0");
				outer.setAccessible(true);
				admins.add(outer.get(r));
			}
			setDaemon(true);
			start();
		}

		public void run() {
			List<UsbDeviceConnection> seen = new ArrayList<UsbDeviceConnection>();
			List<InputStream> streams = new ArrayList<InputStream>();
			byte[] buf = new byte[4096];
			try {
				Field f = UsbAdmin.class.getDeclaredField("mConnection");
				f.setAccessible(true);
				while (true) {
					boolean last = done;
					for (Object admin : admins) {
						UsbDeviceConnection c = (UsbDeviceConnection) f.get(admin);
						if (c != null && !seen.contains(c)) {
							seen.add(c);
							streams.add(shadowOf(c).getOutgoingDataStream());
						}
					}
					for (InputStream in : streams)
						while (in.available() > 0) {
							synchronized (got) { got.write(buf, 0, in.read(buf, 0, stops ? 1 : buf.length)); }
							if (stops)
								return;
						}
					if (last)
						return;
					Thread.sleep(2);
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		public byte[] bytes() throws InterruptedException {
			done = true;
			join();
			return got.toByteArray();
		}
	}
}
