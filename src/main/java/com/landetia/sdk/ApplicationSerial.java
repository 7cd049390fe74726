package com.landetia.sdk;

import com.landetia.serial.SerialPort;

import java.io.File;

/**
 * Opens the board's two UARTs for UniversalSerialPortA/B: port A on /dev/ttyMT1, port B on
 * /dev/ttyMT2, both at 115200 baud. mSerialPort holds the port the caller opened.
 */
public class ApplicationSerial {
	private static final int BAUDRATE = 115200;
	public SerialPort mSerialPort = null;

	public SerialPort getSerialPortA() {
		return new SerialPort(new File("/dev/ttyMT1"), BAUDRATE, 0);
	}

	public SerialPort getSerialPortB() {
		return new SerialPort(new File("/dev/ttyMT2"), BAUDRATE, 0);
	}

	public void closeSerialPort() {
		if (mSerialPort != null) {
			mSerialPort.close();
			mSerialPort = null;
		}
	}
}
