/*
 * Drives GPIO pin 45 high on open and low on close, through the instance's own GpioUse.
 */
package com.landetia.sdk;

import android.util.Log;

import com.mediatek.engineermode.io.GpioUse;

public class DetectLight {
	private static final String TAG = "upos Detectlight";
	GpioUse gpioUse = new GpioUse(); 

	public void open(){
		Log.d(TAG, "fun==open");
		gpioUse.gpioInit();
		gpioUse.setGpioOutput(45);
		gpioUse.setGpioDataHigh(45);
	}	
	
	public void close(){ 
		Log.d(TAG, "fun==close");
		// Close only sets the level; it does not call gpioInit or setGpioOutput.
		gpioUse.setGpioDataLow(45);
	}
}
