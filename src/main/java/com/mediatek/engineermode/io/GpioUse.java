package com.mediatek.engineermode.io;

/**
 * Thin instance wrapper; every call goes straight to the static EmGpio method of the same name.
 */
public class GpioUse {
	
	public GpioUse(){
		
	}
	
	/**
	 * Call once before setting a pin's direction or level.
	 */
	public boolean gpioInit() {
		return EmGpio.gpioInit();
	}
	
	/**
	 * Set GPIO as output mode
	 * 
	 * @param mode			GPIO pin
	 * @return boolean			Operation result.
	 */
	public boolean setGpioOutput(int mode) {
		return EmGpio.setGpioOutput(mode);
	}
	
	/**
	 * Set GPIO output high
	 * 
	 * @param mode			GPIO pin
	 * @return boolean			Operation result.
	 */
	public boolean setGpioDataHigh(int mode) {
		return EmGpio.setGpioDataHigh(mode);
	}
	
    /**
	 * Set GPIO output low
	 * 
	 * @param mode			GPIO pin
	 * @return boolean			Operation result
	 */
	public boolean setGpioDataLow(int mode) {
		return EmGpio.setGpioDataLow(mode);
	}

}
