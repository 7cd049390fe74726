package net.posprinter.posprinterface;

import java.util.List;

/** Stand-in for the posprinter SDK's data source callback, written from its caller (PrintTicket). */
public interface ProcessData {
	List<byte[]> processDataBeforeSend();
}
