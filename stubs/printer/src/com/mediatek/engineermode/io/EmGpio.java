package com.mediatek.engineermode.io;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Device stand-in for the board's GPIO driver, written from its caller (GpioUse): every call
 * succeeds; LEVELS keeps each output pin's levels in the order they were set (1 high, 0 low), the
 * last being the pin's level now.
 */
public class EmGpio {
	public static final Map<Integer, List<Integer>> LEVELS = new HashMap<Integer, List<Integer>>();

	public static synchronized List<Integer> levels(int pin) {
		return LEVELS.containsKey(pin) ? new ArrayList<Integer>(LEVELS.get(pin)) : new ArrayList<Integer>();
	}

	public static synchronized void reset() {
		LEVELS.clear();
	}

	public static boolean gpioInit() {
		return true;
	}

	public static synchronized boolean setGpioOutput(int pin) {
		if (!LEVELS.containsKey(pin)) LEVELS.put(pin, new ArrayList<Integer>());
		return true;
	}

	public static boolean setGpioDataHigh(int pin) {
		return set(pin, 1);
	}

	public static boolean setGpioDataLow(int pin) {
		return set(pin, 0);
	}

	private static synchronized boolean set(int pin, int level) {
		setGpioOutput(pin);
		LEVELS.get(pin).add(level);
		return true;
	}
}
