/*
 * Builds a themed dialog from a title, content text and two button labels that the caller
 * supplies. The views are laid out in onCreate, which runs when the dialog is first shown. Clicks
 * on either button come back to this dialog. If AppUtils.filter() returns true the click is
 * dropped. Otherwise the caller's listener for that button runs and then the dialog cancels
 * itself.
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

/**
 * Two-button dialog. Each button is shown only when its label is not empty. A shown button's
 * listener must not be null, since it is called without a check.
 */
public class TextDialog extends Dialog implements
		android.view.View.OnClickListener {
	Context con;
	String str_title, str_left, str_right, str_content;
	TextView title, content;
	Button but_left, but_right;
	View.OnClickListener leftlistener, rightlistener;

	public TextDialog(Context context, String str_title, String str_left,
			String str_right, String str_content,
			View.OnClickListener leftlistener,
			View.OnClickListener rightlistener) {
		super(context, R.style.dialog);
		con = context;
		this.str_content = str_content;
		this.str_title = str_title;
		this.str_right = str_right;
		this.str_left = str_left;
		this.leftlistener = leftlistener;
		this.rightlistener = rightlistener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because every findViewById there looks inside
		// this layout and would return null without it.
		setContentView(R.layout.dialog_text);
		initView();
	}

	private void initView() {
		but_left = (Button) findViewById(R.id.text_left);
		if (DataUtils.isNotEmpty(str_left)) {
			but_left.setText(str_left);
			but_left.setOnClickListener(this);
			but_left.setVisibility(View.VISIBLE);
		} else {
			but_left.setVisibility(View.GONE);
		}

		but_right = (Button) findViewById(R.id.text_right);
		if (DataUtils.isNotEmpty(str_right)) {
			but_right.setText(str_right);
			but_right.setOnClickListener(this);
			but_right.setVisibility(View.VISIBLE);
		} else {
			but_right.setVisibility(View.GONE);
		}

		title = (TextView) findViewById(R.id.text_title);
		// An empty title or content string leaves the text that the layout already has in place,
		// rather than clearing it.
		if (DataUtils.isNotEmpty(str_title)) {
			title.setText(str_title);
		}
		content = (TextView) findViewById(R.id.text_content);
		if (DataUtils.isNotEmpty(str_content)) {
			content.setText(str_content);
		}
	}

	@Override
	public void onClick(View v) {
		// When AppUtils.filter() returns true, neither listener runs and the dialog stays open.
		if (AppUtils.filter()) {
			return;
		}
		switch (v.getId()) {
		case R.id.text_right:
			// The caller's listener runs while the dialog is still showing, and only then does
			// cancel() close it and fire any cancel listener.
			rightlistener.onClick(v);
			cancel();
			break;
		case R.id.text_left:
			leftlistener.onClick(v);
			cancel();
			break;

		// Only the two buttons are given this dialog as their listener, so no other view ids
		// arrive here.
		default:
			break;
		}
	}
}
