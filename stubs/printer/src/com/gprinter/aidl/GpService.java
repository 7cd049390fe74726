package com.gprinter.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Stand-in for the gprinter SDK's printer service interface, written from its caller (JBPrint):
 * the members it calls, each throwing RemoteException as a bound service's calls do. Stub is what
 * the service hands out on binding; asInterface turns the bound IBinder back into the interface.
 */
public interface GpService {
	int getPrinterConnectStatus(int id) throws RemoteException;

	int getPrinterCommandType(int id) throws RemoteException;

	int openPort(int id, int portType, String deviceName, int port) throws RemoteException;

	void closePort(int id) throws RemoteException;

	int printeTestPage(int id) throws RemoteException;

	int sendEscCommand(int id, String base64) throws RemoteException;

	int sendLabelCommand(int id, String base64) throws RemoteException;

	abstract class Stub extends Binder implements GpService {
		public static GpService asInterface(IBinder binder) {
			return binder instanceof GpService ? (GpService) binder : null;
		}
	}
}
