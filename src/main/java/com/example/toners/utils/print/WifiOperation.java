package com.example.toners.utils.print;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.android.print.sdk.PrinterInstance;
import com.example.toners.utils.DataUtils;

import java.util.Map;

/**
 * Network connection of a receipt printer: "ipaddress" of the saved printer, "host" or
 * "host:port", port 9100 when none is given. The printer answers on the handler (101 connected,
 * 102 failed).
 */
public class WifiOperation implements IPrinterOpertion {
	private Context con;
	private Handler mHandler;
	private Map<String, Object> printMap;
	private PrinterInstance mPrinter;

	public WifiOperation(Context context, Handler handler, Map<String, Object> map) {
		con = context;
		mHandler = handler;
		printMap = map;
	}

	@Override
	public void chooseDevice() {
		open(new Intent().putExtra("ipaddress", DataUtils.getObjectFromMapDataToString(printMap, "ipaddress").trim()));
	}

	@Override
	public void open(Intent data) {
		String[] address = data.getStringExtra("ipaddress").split(":");
		if (address[0].length() == 0) {
			mHandler.sendEmptyMessage(102);
			return;
		}
		mPrinter = new PrinterInstance(address[0], address.length > 1 ? DataUtils.getInt(address[1]) : 9100, mHandler);
		mPrinter.openConnection();
	}

	@Override
	public void close() {
		if (mPrinter != null) {
			mPrinter.closeConnection();
			mPrinter = null;
		}
	}

	@Override
	public PrinterInstance getPrinter() {
		return mPrinter;
	}
}
