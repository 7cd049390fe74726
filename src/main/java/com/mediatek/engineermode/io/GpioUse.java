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
	 * @param pin			GPIO pin
	 * @return boolean			Operation result.
	 */
	public boolean setGpioOutput(int pin) {
		return EmGpio.setGpioOutput(pin);
	}
	
	/**
	 * Set GPIO output high
	 * 
	 * @param pin			GPIO pin
	 * @return boolean			Operation result.
	 */
	public boolean setGpioDataHigh(int pin) {
		return EmGpio.setGpioDataHigh(pin);
	}
	
    /**
	 * Set GPIO output low
	 * 
	 * @param pin			GPIO pin
	 * @return boolean			Operation result
	 */
	public boolean setGpioDataLow(int pin) {
		return EmGpio.setGpioDataLow(pin);
	}

}
