package net.posprinter.posprinterface;

import android.content.Context;

/**
 * Stand-in for the posprinter SDK's printer service binder, written from its caller (PrintTicket):
 * the members it calls.
 */
public interface IMyBinder {
	void connectUsbPort(Context context, String usbPathName, UiExecute execute);

	void writeDataByYouself(UiExecute execute, ProcessData processData);

	void acceptdatafromprinter(UiExecute execute);
}
