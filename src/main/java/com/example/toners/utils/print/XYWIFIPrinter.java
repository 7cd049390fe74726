/*
 * Connects to a network printer using the settings map. When the connection succeeds, it opens the
 * cash box, prints the bundle once as an order note or as plain text, and closes the connection.
 * The failure and close messages also show a short toast through the shared context.
 */
package com.example.toners.utils.print;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.android.print.sdk.PrinterInstance;

import java.util.Map;

public class XYWIFIPrinter {
	/**
	 * Static and shared by all instances; the toasts and printing use whichever context was passed
	 * last.
	 */
	private static Context con;
	private boolean isConnected = true;
	private boolean is58mm = true;
	private int index = 0;
	private Bundle bun;

	public final static int PRINT_TYPE_ORDER = 1;
	public final static int PRINT_TYPE_TEXT = 2;

	public XYWIFIPrinter(Context c, Bundle b, int type, Map<String, Object> maps) {
		con = c;
		bun = b;
		index = type;
		if (isConnected) {
			// mHandler is already initialized here because field initializers run before the
			// constructor body.
			myOpertion = new WifiOperation(c, mHandler, maps);
			myOpertion.chooseDevice();
		} else {
			myOpertion.close();
			myOpertion = null;
		}
	}

	private IPrinterOpertion myOpertion;
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// printer connected: print once, then close the connection
			case 101:
				isConnected = true;
				PrinterInstance mPrinter = myOpertion.getPrinter();
				mPrinter.openCashbox(true, true);
				switch (index) {
				case PRINT_TYPE_ORDER:
					PrintUtils.printNote(con, con.getResources(), mPrinter,
							is58mm, bun);
					break;
				case PRINT_TYPE_TEXT:
					PrintUtils.printText(con, con.getResources(), mPrinter,
							is58mm, bun);
					break;
				// Only types 1 and 2 are handled, so any other value, including the 6 the other
				// printers accept, prints nothing.
				default:
					break;
				}
				myOpertion.close();
				myOpertion = null;
				break;
			// connection failed
			case 102:
				isConnected = false;
				Toast.makeText(con, "打印机链接失败...", Toast.LENGTH_SHORT).show();
				break;
			// connection closed
			case 103:
				isConnected = false;
				Toast.makeText(con, "打印机链接关闭...", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

}
