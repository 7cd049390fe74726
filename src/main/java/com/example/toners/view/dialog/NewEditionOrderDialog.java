package com.example.toners.view.dialog;

import android.app.Dialog;
import android.content.Context;

import com.example.toners.R;
import com.example.toners.utils.Interface.BundleInterface;

import java.util.List;
import java.util.Map;

/**
 * 结账
 */
public class NewEditionOrderDialog extends Dialog {
	private List<Map<String, Object>> list_shop;
	private BundleInterface listener;

	public NewEditionOrderDialog(Context context, List<Map<String, Object>> list_shop, BundleInterface listener) {
		super(context, R.style.dialog);
		this.list_shop = list_shop;
		this.listener = listener;
	}
}
