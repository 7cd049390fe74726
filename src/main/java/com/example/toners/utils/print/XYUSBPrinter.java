/*
 * Opens a USB printer connection when constructed. On the connected message it opens the cash box,
 * prints the bundle once in the layout picked by the type code, and closes the connection. Unlike
 * the Bluetooth printer, it takes no settings map and no copy count.
 */
package com.example.toners.utils.print;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.print.sdk.PrinterInstance;

public class XYUSBPrinter {
	/**
	 * Static, so every instance uses the context from the most recent constructor call.
	 */
	private static Context con;
	private boolean isConnected = true;
	private boolean is58mm = true;
	private int index = 0;
	private Bundle bun;

	public final static int PRINT_TYPE_ORDER = 1;
	public final static int PRINT_TYPE_TEXT = 2;
	public final static int PRINT_TYPE_ORDER_TSB = 6;

	public XYUSBPrinter(Context c, Bundle b, int type) {
		con = c;
		bun = b;
		index = type;
		// isConnected is initialized to true before the constructor body runs, so this branch is
		// always taken and device selection always starts.
		if (isConnected) {
			myOpertion = new UsbOperation(c, mHandler);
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
			// printer connected: print, then close the connection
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
				case PRINT_TYPE_ORDER_TSB:
					PrintUtils.printNote_tsb(con, con.getResources(), mPrinter,
							is58mm, bun);
					break;
				// An unknown type prints nothing, yet the cash box is still opened and the
				// connection still closed below.
				default:
					break;
				}
				myOpertion.close();
				myOpertion = null;
				break;
			// connection failed
			case 102:
				isConnected = false;
				break;
			// connection closed
			case 103:
				isConnected = false;
				break;
			default:
				break;
			}
		};
	};

}
