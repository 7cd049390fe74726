package net.posprinter.posprinterface;

/** Stand-in for the posprinter SDK's result callback, written from its caller (PrintTicket). */
public interface UiExecute {
	void onsucess();

	void onfailed();
}
