/*
 * Pulses GPIO pin 105 high for about 200 ms, then low, through the GpioUse this instance creates,
 * re-initializing GPIO on each open.
 */
package com.landetia.sdk;

import android.util.Log;

import com.mediatek.engineermode.io.GpioUse;

public class CashBox {
	private static final String TAG = "upos CashBox";
	GpioUse gpioUse = new GpioUse(); 

	public  void open(){
		Log.d(TAG, "fun==open");
		gpioUse.gpioInit();
		gpioUse.setGpioOutput(105);
		gpioUse.setGpioDataHigh(105);
		try {
			Thread.sleep(200);
			// The low level is set only after the sleep returns normally.
			gpioUse.setGpioDataLow(105);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
}
