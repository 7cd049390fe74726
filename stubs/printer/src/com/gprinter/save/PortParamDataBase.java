package com.gprinter.save;

import android.content.Context;

import com.gprinter.io.PortParameters;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the gprinter SDK's store of port settings, written from its caller (JBPrint): kept
 * in memory by port id; an unknown id reads as empty settings.
 */
public class PortParamDataBase {
	private static final Map<String, PortParameters> STORE = new HashMap<String, PortParameters>();

	public PortParamDataBase(Context context) {
	}

	public PortParameters queryPortParamDataBase(String id) {
		synchronized (STORE) {
			PortParameters p = STORE.get(id);
			return p != null ? p : new PortParameters();
		}
	}

	public void insertPortParam(int id, PortParameters param) {
		synchronized (STORE) { STORE.put(id + "", param); }
	}

	public void deleteDataBase(String id) {
		synchronized (STORE) { STORE.remove(id); }
	}
}
