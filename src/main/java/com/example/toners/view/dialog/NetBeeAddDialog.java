/*
 * Collects one typed amount and returns it to the caller. Confirm passes the non-empty text to the
 * caller's listener as the clicked view's tag and then cancels the dialog. The other button only
 * cancels.
 */
package com.example.toners.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.toners.R;
import com.example.toners.utils.AppUtils;
import com.example.toners.utils.DataUtils;
import com.example.toners.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NetBeeAddDialog extends Dialog implements
		android.view.View.OnClickListener {
	String note;
	Context con;
	 List<Map<String, Object>> orderlist=new ArrayList<Map<String,Object>>();
	/**
	 * Static, so one list is shared by all instances of the class.
	 */
	public static List<Map<String, Object>> netbeeaddlist=new ArrayList<Map<String,Object>>();
	
	/**
	 * Caller's callback, called only on a confirm with non-empty input.
	 */
	View.OnClickListener listener;
	Button but_break;
	 Button but_confrim;
	EditText netbeeAdd;
	
	private LoadingDialog loadingDialog;
	public NetBeeAddDialog(Context context,
			 List<Map<String, Object>> list_order, String note,
			View.OnClickListener clickListener) {
		super(context, R.style.dialog);

		this.con = context;

		this.note = note;
		this.listener = clickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_netbeeadd);
		initView();
	}

	private void initView() {
		but_break = (Button) findViewById(R.id.dialog_netbeeadd_brack);
		 but_confrim = (Button) findViewById(R.id.dialog_netbeeadd_confrim);
		but_break.setOnClickListener(this);
		but_confrim.setOnClickListener(this);
		
		netbeeAdd=(EditText)this.findViewById(R.id.dialog_netbee_add);
	}

	public static final int HANDLER_DIALOG_SHOW = 1001;
	public static final int HANDLER_DIALOG_CLOSE = 1002;
	public static final int HANDLER_HTTP_RESULT = 1003;
	public static final int HANDLER_NETWORK_EXCEPTION =1004;
	/**
	 * Same message protocol as the other dialogs: codes 1001 to 1004 show or close a single
	 * loading dialog, or toast a server result or a network error.
	 */
	protected Handler myhandler = new Handler() {
		public void handleMessage(android.os.Message mes) {
			switch (mes.what) {
			case HANDLER_DIALOG_SHOW: {
				
				// A new loading dialog is made only when none exists or the current one is hidden,
				// so repeated show messages do not stack.
				if (loadingDialog == null||loadingDialog!=null&&loadingDialog.isShowing()==false) {
					loadingDialog = new LoadingDialog(con, "正在加载，请稍后...");
					loadingDialog.show();
				}

				break;

			}
			case HANDLER_DIALOG_CLOSE: {
				
				if (loadingDialog != null) {
					loadingDialog.Destroy();
					loadingDialog = null;
				}

				break;
			}
			case HANDLER_HTTP_RESULT: {
				if (mes.obj != null) {
					Toast.makeText(con, mes.obj.toString(), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
			case HANDLER_NETWORK_EXCEPTION: {
				Toast.makeText(con, "网络异常！", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			}
		}
	};

	@Override
	public void onClick(View v) {
		// A true result from AppUtils.filter() drops the click before any button is handled.
		if (AppUtils.filter()) {
			return;
		}
		switch (v.getId()) {
		case R.id.dialog_netbeeadd_brack:
			cancel();
			break;
		case R.id.dialog_netbeeadd_confrim:
			
			// Only emptiness is checked here, so any non-empty text, numeric or not, is passed on.
			// Empty input shows a toast and leaves the dialog open.
			if (DataUtils.isNotEmpty(netbeeAdd.getText().toString())) {
				// The listener reads the amount from the view's tag, then the dialog is cancelled.
				v.setTag(netbeeAdd.getText().toString());
				listener.onClick(v);
				cancel();
			}else{
				Toast.makeText(con, "请输入正确的金额！", Toast.LENGTH_LONG).show();
			}
			
			break;
		}
	}


	 
	
}
