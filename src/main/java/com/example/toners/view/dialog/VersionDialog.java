/*
 * Shows an upgrade prompt with the given content text and two buttons, both handled by the dialog
 * itself. Upgrade runs the caller's listener and then cancels the dialog. The other button only
 * cancels it. Clicks for which AppUtils.filter() returns true are ignored.
 */
package com.example.toners.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.toners.R;
import com.example.toners.utils.AppUtils;
import com.example.toners.utils.DataUtils;

public class VersionDialog extends Dialog implements
		android.view.View.OnClickListener {
	Context con;
	String content;
	TextView text_content;
	Button but_break, but_upgrade;
	View.OnClickListener listener;

	public VersionDialog(Context context, String content,
			View.OnClickListener listener) {
		super(context, R.style.dialog);
		con = context;
		this.content = content;
		// The listener is called without a null check whenever upgrade is tapped, so it must be
		// non-null.
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_version);
		initView();
	}

	private void initView() {
		text_content = (TextView) findViewById(R.id.dialog_version_content);
		but_break = (Button) findViewById(R.id.dialog_version_break);
		but_upgrade = (Button) findViewById(R.id.dialog_version_upgrade);
		but_break.setOnClickListener(this);
		but_upgrade.setOnClickListener(this);
		// Empty content keeps the text that the layout already shows.
		if (DataUtils.isNotEmpty(content)) {
			text_content.setText(content);
		}
	}

	@Override
	public void onClick(View v) {
		if (AppUtils.filter()) {
			return;
		}
		switch (v.getId()) {
		case R.id.dialog_version_upgrade:
			listener.onClick(v);
			cancel();
			break;
		case R.id.dialog_version_break:
			cancel();
			break;

		default:
			break;
		}
	}
}
