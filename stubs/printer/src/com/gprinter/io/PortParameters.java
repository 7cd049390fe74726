package com.gprinter.io;

/** Stand-in for the gprinter SDK's port settings bean, written from its caller (JBPrint). */
public class PortParameters {
	private int portType, portNumber;
	private String usbDeviceName = "", ipAddr = "", bluetoothAddr = "";
	private boolean portOpenState;

	public int getPortType() { return portType; }
	public void setPortType(int portType) { this.portType = portType; }
	public int getPortNumber() { return portNumber; }
	public void setPortNumber(int portNumber) { this.portNumber = portNumber; }
	public String getUsbDeviceName() { return usbDeviceName; }
	public void setUsbDeviceName(String usbDeviceName) { this.usbDeviceName = usbDeviceName; }
	public String getIpAddr() { return ipAddr; }
	public void setIpAddr(String ipAddr) { this.ipAddr = ipAddr; }
	public String getBluetoothAddr() { return bluetoothAddr; }
	public void setBluetoothAddr(String bluetoothAddr) { this.bluetoothAddr = bluetoothAddr; }
	public boolean getPortOpenState() { return portOpenState; }
	public void setPortOpenState(boolean portOpenState) { this.portOpenState = portOpenState; }
}
