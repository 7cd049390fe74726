/*
 * Toast subclass whose show does nothing unless Applications.isDebug is true.
 */
package com.example.toners.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 仅在Applications.isDebug为true时显示的Toast
 */
public class DebugToast extends Toast {

	public DebugToast(Context context) {
		super(context);
	}
	
	@Override
	public void show(){
		if(Applications.isDebug)
			super.show();
	}

}
