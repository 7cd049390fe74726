/*
 * Sends receipts and labels to attached printers. Receipt jobs are handed to XYUSBPrinter,
 * XYWIFIPrinter or XYBLUPrinter, and sendXYprint can push ticket bytes built by XYPrint through a
 * UsbAdmin. Label jobs start in openConnXYbq, which expands the order into one printlist entry per
 * unit. For each entry, setUsb matches the saved label printer against the attached USB devices,
 * and openDev opens the port on a worker thread and posts to mHandler. mHandler calls connectUSB,
 * which connects through the static binder and has PrintText send TSC commands built by
 * setPrintText40. getInstance must run first so that con is set, and binder must already be
 * assigned.
 */
package com.example.toners.utils.print;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.example.toners.R;
import com.example.toners.utils.AppUserInfo;
import com.example.toners.utils.AppUtils;
import com.example.toners.utils.Applications;
import com.example.toners.utils.DataUtils;
import com.example.toners.view.dialog.AppDialog;
import com.gprinter.aidl.GpService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.UiExecute;
import net.posprinter.utils.DataForSendToPrinterTSC;
import net.posprinter.utils.PosPrinterDev;

public class PrintTicket {
	private static PrintTicket instance;
	private static Context con;
	/**
	 * Several constants share a value (ORDER and JSW_XP are 1, BD_TYPE_TEXT and JB are 5,
	 * SEND_XY_BQ and TSB_TYPE_TEXT are 6). They are told apart only by which switch reads them:
	 * mHandler or getDatabyte.
	 */
	public static final int PRINT_TYPE_ORDER = 1;
	public static final int PRINT_TYPE_JSW_XP = 1;
	public static final int PRINT_TYPE_JB = 5;
	public static final int PRINT_TYPE_TEXT = 2;
	public static final int PRINT_TYPE_EXCEPT_BLANK = 16;
	public static final int PRINT_TYPE_EXCEPT = 9;
    public static final int PRINT_TYPE_XY_WIFI_XP = 7;
	public static final int PRINT_TYPE_XY_BQ = 2;
	public static final int PRINT_TYPE_XY_BLU_XP = 8;
	public static final int EXCEPTION = 0;
	public static final int CONNECT_DEVICE = 1;
	public static final int ENABLE_BT = 2;
	public static final int PRINT_ELM_TYPE_TEXT = 3;
    public static final int PRINT_MT_TYPE_TEXT = 4;
    public static final int PRINT_BD_TYPE_TEXT = 5;
	public static final int PRINT_SEND_XY_BQ = 6;
	public static final int PRINT_TSB_TYPE_TEXT = 6;

	/**
	 * Static and never assigned here; connectUSB and PrintText dereference it, so it must be set
	 * before any label message is handled.
	 */
	public static IMyBinder binder;
	public static PosPrinterDev posdev;
	boolean isConnect;

	/**
	 * Refilled with the attached USB path names on every setUsb call; showUsbDialog lists it.
	 */
	List<String> usbList = new ArrayList<String>();
	private String usbDevNameStr = "";
	/**
	 * Created with no Looper argument, so it binds to the looper of the thread that constructs the
	 * singleton. Toasts and connectUSB therefore run on that thread, even though openDev posts
	 * from worker threads.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
				case PrintTicket.EXCEPTION:
					// Uses msg.obj.toString(), so a message of this kind must carry a non-null
					// obj.
					Toast.makeText(con, msg.obj.toString(), Toast.LENGTH_LONG)
							.show();
					break;
				case PRINT_TYPE_EXCEPT:
					Toast.makeText(con, "\u94fe\u63a5\u6807\u7b7e\u6253\u5370\u673a\u9519\u8bef\uff01", Toast.LENGTH_LONG).show();

					break;
				case PRINT_TYPE_EXCEPT_BLANK:
					Toast.makeText(con, "\u6807\u7b7e\u6253\u5370\u673a\u8bbe\u5907\u7f16\u53f7\u4e3a\u7a7a\uff01", Toast.LENGTH_LONG).show();
					break;
				case PRINT_SEND_XY_BQ:
					// obj holds this label's bundle, product and device, taken in openDev
					Object[] label = (Object[]) msg.obj;
					connectUSB((Bundle) label[0], (Map<String, Object>) label[1], (String) label[2]);
					break;
			}

		}
	};

	/**
	 * Holds the bundle from the last openConnXYbq call. Each queued label message carries its own
	 * bundle, product and device (see openDev), so a later order does not change it.
	 */
	private Bundle biaoqianbun;
	/**
	 * printlist holds one entry per unit to print; its indices are the positions passed to setUsb
	 * and openDev.
	 */
	List<Map<String, Object>> shoplist = new ArrayList<Map<String, Object>>();
	List<Map<String, Object>> printlist = new ArrayList<Map<String, Object>>();

	/**
	 * Opens the USB printer and sends the ticket, retrying every second
	 * until the device is ready and the data has been sent.
	 */
	private void sendXYprint(final UsbAdmin mUsbAdmin, final Bundle bun,
			final int type) {
		// Open is attempted on every call, including each retry.
		mUsbAdmin.Openusb();
		if (!mUsbAdmin.GetUsbStatus()) {
			// If the device is not ready, the retry is scheduled one second later on a Handler for
			// the current thread, which therefore needs a Looper.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					sendXYprint(mUsbAdmin, bun, type);
				}
			}, 1000L);
		} else if (PrintfData(mUsbAdmin, getDatabyte(bun, type))) {
			mUsbAdmin.Closeusb();
		} else {
			Toast.makeText(con, "\u6253\u5370\u6570\u636e\u53d1\u9001\u5931\u8d25...",
					Toast.LENGTH_LONG).show();
			// After a failed send, a toast is shown and the whole open-and-send is retried at once
			// by direct recursion, with no limit on attempts.
			sendXYprint(mUsbAdmin, bun, type);
		}
	}

	public boolean PrintfData(UsbAdmin mUsbAdmin, byte[] data) {
		return mUsbAdmin.sendCommand(data);
	}

	/**
	 * Builds the ticket bytes for the given ticket type.
	 */
	private byte[] getDatabyte(Bundle bun, int type) {
		// For example, type 4 (PRINT_MT_TYPE_TEXT) selects getXYTicket_mt. Any value not listed
		// here, such as 2, falls to the plain text ticket.
		switch (type) {
			case PRINT_TYPE_ORDER:
				return XYPrint.getInstance(con).getXYTicket(bun);
			case PRINT_ELM_TYPE_TEXT:
				return XYPrint.getInstance(con).getXYTicket_elm(bun);
			case PRINT_MT_TYPE_TEXT:
				return XYPrint.getInstance(con).getXYTicket_mt(bun);
			case PRINT_BD_TYPE_TEXT:
				return XYPrint.getInstance(con).getXYTicket_bd(bun);
			case PRINT_TSB_TYPE_TEXT:
				return XYPrint.getInstance(con).getXYTicket_tsb(bun);
			default:
				return XYPrint.getInstance(con).getXYTextTicket(bun);
		}
	}

	public static PrintTicket getInstance(Context context) {
		// Lazy and unsynchronized. con is replaced on every call, so later work uses the context
		// passed most recently.
		if (instance == null) {
			instance = new PrintTicket();
		}
		con = context;
		return instance;
	}

	/**
	 * Prints through a USB receipt printer.
	 */
	public void openConnJSWxp(Bundle bun, int type) {
		new XYUSBPrinter(con, bun, type);

	}

	/**
	 * Row spacing in dots; each label builder sets it before it computes line positions.
	 */
	int editnumber;

	/**
	 * Prints through a Wi-Fi receipt printer.
	 */
	public void openConnXYWIFIxp(Bundle bun, int type, Map<String, Object> pos) {

		new XYWIFIPrinter(con, bun, type, pos);

	}

	/**
	 * Prints through a Bluetooth receipt printer.
	 */
	public void openConnXYBLUxp(Bundle bun, int type, Map<String, Object> pos,

								int flag) {

		new XYBLUPrinter(con, bun, type, pos, flag);

	}

	/**
	 * Queues one label per product unit and opens the label printer for each.
	 */
	public void openConnXYbq(Bundle bun, int type, Map<String, Object> pos) {
		biaoqianbun = bun;
		// Without a "list" entry nothing is queued, and the printlist from an earlier order is
		// kept.
		if (bun.containsKey("list")) {
			printlist.clear();
			shoplist = (List<Map<String, Object>>) bun.getSerializable("list");
			if (shoplist != null) {
				// Example: products A with productNumber 2 and B with 1 give printlist [A, A, B],
				// so setUsb runs for positions 0, 1 and 2. A count of 0 or less adds nothing.
				for (int i = 0; i < shoplist.size(); i++) {
					int num = DataUtils.getObjectIntFromMapData(shoplist.get(i),
							"productNumber");
					for (int j = 0; j < num; j++) {
						printlist.add(shoplist.get(i));
					}
				}

				for (int i = 0; i < printlist.size(); i++) {
					setUsb(pos, i);
				}

				// Cleared right after the opens are started; the worker threads from openDev
				// assign posdev again as they run.
				if (posdev != null) {
					posdev = null;
				}
			}
		}

	}

	public void openConnJB(Bundle bun, int type, GpService mGpService,
						   Map<String, Object> pos) {

	}

	/**
	 * Finds the configured USB label printer among the attached devices and opens it.
	 */
	private void setUsb(Map<String, Object> pos, int position) {
		// If no USB path names are returned, the method ends without any message.
		usbList = PosPrinterDev.GetUsbPathNames(con);

		if (usbList != null && usbList.size() > 0) {
			String usbdeviceid = "";
			boolean isopenprint = false;
			List<Map<String, Object>> temlist = new ArrayList<Map<String, Object>>();
			List<Map<String, Object>> tempallusblist = AppUtils
					.getUsbList(con);
			// Only the printer this job is for: each saved label printer gets its own job.
			List<Map<String, Object>> tempprintlist = Collections.singletonList(pos);
			if (tempprintlist.size() > 0) {
				for (int i = 0; i < tempprintlist.size(); i++) {

					// A saved printer qualifies only if its "bus" equals the second configured
					// print name, "printer" is 1 and "connect" is 0.
					if (DataUtils.getObjectFromMapDataToString(tempprintlist.get(i), "bus").equals(
							AppUserInfo.getPrintNames()[1])
							&& DataUtils.getObjectIntFromMapData(tempprintlist.get(i), "printer") == 1 && DataUtils.getObjectIntFromMapData(tempprintlist.get(i), "connect")==0) {
						isopenprint = false;
						usbdeviceid = DataUtils.getObjectFromMapDataToString(tempprintlist.get(i),
								"usbproductID");
						// Every attached device whose product id matches and whose name is not
						// blank triggers openDev. Two matching devices therefore start two opens
						// for the same label.
						for (int j = 0; j < tempallusblist.size(); j++) {
							if (DataUtils.getObjectStringMapData(tempallusblist.get(j),
									"usbProductId").toString().equals(
									usbdeviceid)) {
								isopenprint = true;
								String DeviceName = DataUtils.getObjectFromMapDataToString(tempallusblist.get(j),
										"DeviceName").trim();

								if (DeviceName != null && DeviceName.length() > 0) {
									openDev(position, DeviceName);
								}
							}

						}

						// The toast appears only when no attached device matched the saved product
						// id.
						if (!isopenprint) {
							Toast.makeText(
									con,
									"\u627e\u4e0d\u5230\u6807\u7b7e\u6253\u5370\u673a,\u8bf7\u8fde\u63a5\u597d\u6807\u7b7e\u6253\u5370\u673a\u540e\uff0c\u5728\u8ba2\u5355\u4e2d\u91cd\u65b0\u6253\u5370\uff01",
									Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
	}

	/**
	 * Lets the user pick a path from usbList. It stores the part before "/" as the user's device
	 * and then opens the chosen path for this label position.
	 */
	private void showUsbDialog(final int position) {
		AppDialog.showDeviceDialog(con, "", usbList,
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position1, long id) {
						usbDevNameStr = usbList.get(position1);
						AppUserInfo.getInstance(con).setUser_Device(
								AppUtils.getFristName(usbDevNameStr, "/"));

						openDev(position, usbDevNameStr);
					}
				});
	}

	/**
	 * Opens the port on a background thread and reports back through mHandler. arg1 carries the
	 * label index; obj carries the label's bundle, printlist entry and device, taken now.
	 */
	private void openDev(final int position, final String usbDev) {
		// Captured on the calling thread before the worker starts, so each message keeps its own
		// bundle and product even if printlist is refilled later. position must be a valid
		// printlist index.
		final Object[] label = { biaoqianbun, printlist.get(position), usbDev };
		new Thread() {
			public void run() {
				posdev = null;
				Message msg = Message.obtain();
				if (usbDev != null && usbDev.length() > 0) {
					try {
						msg.what = PrintTicket.PRINT_SEND_XY_BQ;
						// Holds whichever device name was opened last; connectUSB takes the
						// label's own from the message.
						usbDevNameStr = usbDev;
						// opened through a local: the other labels' threads set posdev too
						PosPrinterDev dev = new PosPrinterDev(
								PosPrinterDev.PortType.USB, con, usbDev);
						posdev = dev;
						dev.Open();

					} catch (Exception e) {
						// Open failures are logged, and the handler shows a fixed toast instead of
						// connecting.
						msg.what = PrintTicket.PRINT_TYPE_EXCEPT;
						e.printStackTrace();
						Applications.WriteLocalLog("34=" + e.getMessage());
					}
				}

				else {
					msg.what = PrintTicket.PRINT_TYPE_EXCEPT_BLANK;
				}

				// The label index goes in arg1, but the handler reads only obj.
				msg.arg1 = position;
				msg.obj = label;
				mHandler.sendMessage(msg);

			};
		}.start();
	}

	private void connectUSB(final Bundle bun, final Map<String, Object> label, final String usbDev) {

		// A failed connect is retried once through connectUSBOnce, so there are at most two
		// attempts per label.
		binder.connectUsbPort(con, usbDev, new UiExecute() {
			@Override
			public void onsucess() {
				// Must be set before PrintText, which sends nothing while isConnect is false. The
				// flag is shared by all labels.
				isConnect = true;

				PrintText(bun, label);
				// After printing, this registers for data from the printer; a failure there only
				// clears isConnect.
				binder.acceptdatafromprinter(new UiExecute() {
					@Override
					public void onsucess() {
					}

					@Override
					public void onfailed() {
						isConnect = false;

					}
				});

			}

			@Override
			public void onfailed() {
				isConnect = false;

				connectUSBOnce(bun, label, usbDev);
			}
		});
	}

	private void connectUSBOnce(final Bundle bun, final Map<String, Object> label, final String usbDev) {

		binder.connectUsbPort(con, usbDev, new UiExecute() {
			@Override
			public void onsucess() {
				isConnect = true;

				PrintText(bun, label);
				binder.acceptdatafromprinter(new UiExecute() {
					@Override
					public void onsucess() {
					}

					@Override
					public void onfailed() {
						isConnect = false;

					}
				});

			}

			@Override
			public void onfailed() {
				// The second failure ends the attempt with no message to the user.
				isConnect = false;
			}
		});
	}

	private void PrintText(Bundle bun, Map<String, Object> label) {

		if (isConnect) {
			// The command list is built inside processDataBeforeSend, called by the binder when it
			// sends.
			binder.writeDataByYouself(new UiExecute() {
				@Override
				public void onsucess() {
				}

				@Override
				public void onfailed() {
					Toast.makeText(con,
							con.getString(R.string.send_failed_biaoqian),
							Toast.LENGTH_SHORT).show();
				}

			}, new ProcessData() {
				@Override
				public List<byte[]> processDataBeforeSend() {
					ArrayList<byte[]> list = new ArrayList<byte[]>();
					// Sets the charset globally on the library before any text command is encoded.
					DataForSendToPrinterTSC.setCharsetName("gbk");

					setPrintText40(bun, list, label);
					// Appended last: size, gap, clear and text commands must come before print,
					// which prints one copy.
					byte[] data = DataForSendToPrinterTSC
							.print(1);
					list.add(data);

					return list;
				}
			});
		}
	}

	/**
	 * Builds a 30x20 mm layout from printlist.get(peer), not from a passed label. With editnumber
	 * 30 the rows fall at y 130 (name), 90 (price), 60 (remark) and 30 (time), all at x 240 with a
	 * fourth text argument of 180.
	 */
	private void setPrintText30(Bundle bun, ArrayList<byte[]> list, int peer) {
		byte[] data = DataForSendToPrinterTSC.sizeBymm(30, 20);
		list.add(data);
		list.add(DataForSendToPrinterTSC
				.gapBymm(0, 0));
		list.add(DataForSendToPrinterTSC.cls());
		editnumber = 30;

		Map<String, Object> map = printlist.get(peer);
		String productname = DataUtils.getObjectFromMapDataToString(map, "productName");

		byte[] name = DataForSendToPrinterTSC.text(240, 40
				+ editnumber * 3, "TSS24.BF2", 180, 1, 1, "  " + productname);
		byte[] price = DataForSendToPrinterTSC
				.text(240, 30 + editnumber * 2, "TSS24.BF2", 180, 1, 1, "\u5355\u4ef7:"
						+ DataUtils.getObjectFromMapDataToString(map, "productPrice") + "  \u6570\u91cf:1");
		byte[] remark = DataForSendToPrinterTSC
				.text(240, 30 + editnumber * 1, "TSS24.BF2", 180, 1, 1, "\u5907\u6ce8:"
						+ bun.getString("note"));
		byte[] time = DataForSendToPrinterTSC.text(240, 30,
				"TSS24.BF2", 180, 1, 1, "\u65f6\u95f4:" + AppUtils.getTime());
		list.add(name);
		list.add(price);
		list.add(time);
		list.add(remark);
	}

	private void setPrintText40(Bundle bun, ArrayList<byte[]> list, Map<String, Object> label) {
		byte[] data = DataForSendToPrinterTSC.sizeBymm(40, 30);
		list.add(data);
		list.add(DataForSendToPrinterTSC
				.gapBymm(0, 0));
		list.add(DataForSendToPrinterTSC.cls());
		// Example: with editnumber 29, y is 10 + 8 + 29 = 47. The rows then land at y 76, 105,
		// 134, 163 and 192, below the store name at y 10.
		editnumber = 29;
		int x = 4;

		Map<String, Object> map = label;
		// The store name is drawn at a y-scale of 2, while every other row uses 1.
		byte[] storename = DataForSendToPrinterTSC.text(60, 10,
				"TSS24.BF2", 0, 1, 2, AppUserInfo.getInstance(con).getUser_StoreName());

		String productname = DataUtils.getObjectFromMapDataToString(map, "productName")
				+ DataUtils.getObjectFromMapDataToString(map, "shopmemodetail");

		// the product name is split over two lines of at most 10 characters
		String temp = productname;
		String temp1 = "";
		int size = temp.length();
		// Example: "ABCDEFGHIJKL" (12 characters) gives "ABCDEFGHIJ" and "KL". Anything past 20
		// characters stays on the second row.
		if (size > 10) {
			temp = temp.substring(0, 10);
			temp1 = productname.substring(10);
		} else {
			temp1 = "";
		}

		// first line below the store name
		int y = 10 + 8 + editnumber;
		byte[] name = DataForSendToPrinterTSC.text(x, y
				+ editnumber * 1, "TSS24.BF2", 0, 1, 1, "\u5546\u54c1\uff1a" + temp);
		byte[] name1 = DataForSendToPrinterTSC.text(x, y
				+ editnumber * 2, "TSS24.BF2", 0, 1, 1, temp1);
		String seqNum = "";
		if (bun.containsKey("seqNum")) {
			seqNum = bun.getString("seqNum");
		}
		// The price is productPrice plus materialmoney, added as doubles, turned into a string and
		// passed through DataUtils.getDouble.
		byte[] price = DataForSendToPrinterTSC
				.text(x, y + editnumber * 3, "TSS24.BF2", 0, 1, 1, "\u552e\u4ef7\uff1a"
						+ DataUtils.getDouble(DataUtils
						.getObjectFromMapDataToDouble(map, "productPrice") + DataUtils.getObjectFromMapDataToDouble(map, "materialmoney") + "")
						+ "   \u5e8f\u53f7\uff1a" + seqNum);
		String note = "";
		if (bun.containsKey("note")) {
			note = bun.getString("note");
		}
		String seatNum = "";
		// Unlike seqNum and note, seatNum is tested for null rather than key presence, so a
		// missing key also gives an empty string.
		if (bun.getString("seatNum") != null) {
			seatNum = bun.getString("seatNum");
		}
		byte[] time = DataForSendToPrinterTSC
				.text(x, y + editnumber * 4, "TSS24.BF2", 0, 1, 1, "\u65f6\u95f4\uff1a"
						+ AppUtils.getMinuteTime() + " \u5ea7\u53f7\uff1a" + seatNum);
		byte[] remark = DataForSendToPrinterTSC
				.text(x, y + editnumber * 5, "TSS24.BF2", 0, 1, 1, "\u5907\u6ce8\uff1a"
						+ note);
		// Commands are added in this order, so the store name is sent after the product rows;
		// positions, not order, decide the layout.
		list.add(name);
		list.add(name1);
		list.add(price);
		list.add(time);
		list.add(storename);
		list.add(remark);

	}

	@SuppressWarnings("unused")
	private byte[] byteMerger(byte[] byte_1, byte[] byte_2) {
		// The result is sized to both lengths, so inputs of 3 and 2 bytes give 5 bytes; a null
		// argument throws NullPointerException.
		byte[] byte_3 = new byte[byte_1.length + byte_2.length];
		System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
		System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
		return byte_3;
	}

    int h, w;


}
