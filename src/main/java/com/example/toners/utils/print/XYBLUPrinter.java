/*
 * Connects to a Bluetooth printer as soon as it is constructed. When the handler reports a
 * connection, it opens the cash box, prints the bundle's content the requested number of times in
 * the layout chosen by the type code, and closes the connection. The constructor only stores its
 * arguments and calls chooseDevice on a BluetoothOperation; every later step runs in
 * handleMessage.
 */
package com.example.toners.utils.print;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.print.sdk.PrinterInstance;

import java.util.Map;

public class XYBLUPrinter {
	/**
	 * Static, so all instances share the context most recently passed to any constructor, and
	 * every handler prints with that one.
	 */
	private static Context con;
	private boolean isConnected = true;
	private boolean is58mm = true;
	private int index = 0;
	private Bundle bun;
	private int number = 1;

	public final static int PRINT_TYPE_ORDER = 1;
	public final static int PRINT_TYPE_TEXT = 2;
	public final static int PRINT_TYPE_ORDER_TSB = 6;

	public XYBLUPrinter(Context c, Bundle b, int type, Map<String,Object> maps, int numbers) {
		con = c;
		bun = b;
		number = numbers;
		index = type;
		isConnected = true;
		if (isConnected) {
			myOpertion = new BluetoothOperation(c, mHandler, maps);
			myOpertion.chooseDevice();
		} else {
			myOpertion.close();
			myOpertion = null;
		}
	}

	private IPrinterOpertion myOpertion;
	/**
	 * Field initializers run before the constructor body, so mHandler already exists when it is
	 * handed to BluetoothOperation. A no-argument Handler binds to the looper of the constructing
	 * thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// printer connected: print the requested number of copies, then close the connection
			case 101:
				isConnected = true;
				PrinterInstance mPrinter = myOpertion.getPrinter();
				mPrinter.openCashbox(true, true);
				// With numbers of 3, the chosen layout prints three times over one connection.
				// Zero or less prints nothing, but the cash box still opens and the connection
				// still closes.
				for (int i = 0; i < number; i++) {
					switch (index) {
					case PRINT_TYPE_ORDER:
						PrintUtils.printNote(con, con.getResources(), mPrinter, is58mm, bun);
						break;
					case PRINT_TYPE_TEXT:
						PrintUtils.printText(con, con.getResources(), mPrinter, is58mm, bun);
						break;
					case PRINT_TYPE_ORDER_TSB:
						PrintUtils.printNote_tsb(con, con.getResources(), mPrinter, is58mm, bun);
						break;
					default:
						break;
					}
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
