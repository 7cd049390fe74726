/*
 * Drives GPIO pin 11 high on open, after gpioInit and setting the pin as output, and low on close.
 */
package com.landetia.sdk;

import android.util.Log;

import com.mediatek.engineermode.io.GpioUse;

public class UsbOtg {
	private static final String TAG = "upos UsbOtg";
	GpioUse gpioUse = new GpioUse();

	public void open(){
		Log.d(TAG, "fun==open");
		gpioUse.gpioInit();
		gpioUse.setGpioOutput(11);
		gpioUse.setGpioDataHigh(11);	
	}
	
	public void close(){
		Log.d(TAG, "fun==close");
		gpioUse.setGpioDataLow(11);
	}
}
