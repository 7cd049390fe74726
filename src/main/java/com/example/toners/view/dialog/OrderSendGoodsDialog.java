/*
 * Lets the user pick one of three delivery options, held as the map's "dismode" entry. initData
 * paints the chosen option blue and the others gray; tapping an option writes "1", "2" or "3" into
 * the map and repaints. The return view passes the map to the caller's listener as the view's tag
 * and then cancels, while the close view only cancels. Every click first goes through
 * AppUtils.filter. A handler shows or closes a loading dialog and shows toasts for HTTP results
 * and network errors.
 */
package com.example.toners.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.toners.R;
import com.example.toners.utils.AppUtils;
import com.example.toners.utils.Interface.BundleInterface;
import com.example.toners.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class OrderSendGoodsDialog extends Dialog implements View.OnClickListener {
	public static final int HANDLER_DIALOG_SHOW = 1001;
	public static final int HANDLER_DIALOG_CLOSE = 1002;
	public static final int HANDLER_HTTP_RESULT = 1003;
	public static final int HANDLER_NETWORK_EXCEPTION = 1004;
	private LoadingDialog loadingDialog;
	TextView orderdialog_sendgoodsreturn;
	TextView titlesendgoodsclose;
	TextView orderdetails_sendgoods1;
	TextView orderdetails_sendgoods2;
	TextView orderdetails_sendgoods3;
	private LayoutInflater layoutInflater;
	/**
	 * The constructor replaces this empty map with the caller's own map, so every "dismode" change
	 * made here is visible to the caller.
	 */
	Map<String,Object> distributionmodemap= new HashMap<>();
	private View.OnClickListener onClickListener;
	Context con;
	BundleInterface listener;
	/**
	 * onClickListener must not be null if the return view can be tapped, and the map must hold a
	 * numeric "dismode" before the dialog is shown.
	 */
	public OrderSendGoodsDialog(Context context, Map<String, Object> distributionmode, View.OnClickListener onClickListener) {
		super(context,R.style.dialog);
		this.con=context;
		this.layoutInflater=LayoutInflater.from(con);
		this.onClickListener=onClickListener;
		this.distributionmodemap=distributionmode;
		
	}
	/**
	 * HTTP_RESULT shows msg.obj's text as a short toast; NETWORK_EXCEPTION shows a fixed message.
	 */
	protected Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			if (con!=null) {
				switch (msg.what) {
				case HANDLER_DIALOG_SHOW:
					if (loadingDialog == null || !loadingDialog.isShowing()) {
						loadingDialog = new LoadingDialog(con, "正在加载，请稍后...");
						loadingDialog.show();
					}
					break;
				case HANDLER_DIALOG_CLOSE:
					if (loadingDialog != null) {
						loadingDialog.Destroy();
						loadingDialog = null;
					}
					break;
				// msg.obj must be non-null here.
				case HANDLER_HTTP_RESULT:
					Toast.makeText(con, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				case HANDLER_NETWORK_EXCEPTION:
					Toast.makeText(con, "网络异常！", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		}
	};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_ordersendgoods);
		initView();
	}
	
	private void initView() {
		orderdialog_sendgoodsreturn=(TextView) findViewById(R.id.orderdialog_sendgoodsreturn);
		titlesendgoodsclose=(TextView) findViewById(R.id.titlesendgoodsclose);
		orderdetails_sendgoods1=(TextView) findViewById(R.id.orderdetails_sendgoods1);
		orderdetails_sendgoods2=(TextView) findViewById(R.id.orderdetails_sendgoods2);
		orderdetails_sendgoods3=(TextView) findViewById(R.id.orderdetails_sendgoods3);
		orderdialog_sendgoodsreturn.setOnClickListener(this);
		titlesendgoodsclose.setOnClickListener(this);
		orderdetails_sendgoods1.setOnClickListener(this);
		orderdetails_sendgoods2.setOnClickListener(this);
		orderdetails_sendgoods3.setOnClickListener(this);
		//初始化数据
		initData();
	}
	private void initData() {
		// The value may be a String or a number, since toString is parsed. A missing key throws
		// NullPointerException and non-numeric text throws NumberFormatException. For example, "2"
		// reaches case 2 and only option 2 turns blue, while 0 or 4 leaves all three gray.
		switch (Integer.parseInt(distributionmodemap.get("dismode").toString())) {
		case 1:
			orderdetails_sendgoods1.setBackgroundColor(con.getResources().getColor(R.color.blue));
			orderdetails_sendgoods2.setBackgroundColor(con.getResources().getColor(R.color.gray));
			orderdetails_sendgoods3.setBackgroundColor(con.getResources().getColor(R.color.gray));
			break;
		case 2:
			orderdetails_sendgoods1.setBackgroundColor(con.getResources().getColor(R.color.gray));
			orderdetails_sendgoods2.setBackgroundColor(con.getResources().getColor(R.color.blue));
			orderdetails_sendgoods3.setBackgroundColor(con.getResources().getColor(R.color.gray));
			break;
		case 3:
			orderdetails_sendgoods1.setBackgroundColor(con.getResources().getColor(R.color.gray));
			orderdetails_sendgoods2.setBackgroundColor(con.getResources().getColor(R.color.gray));
			orderdetails_sendgoods3.setBackgroundColor(con.getResources().getColor(R.color.blue));
			break;
		default:
			orderdetails_sendgoods1.setBackgroundColor(con.getResources().getColor(R.color.gray));
			orderdetails_sendgoods2.setBackgroundColor(con.getResources().getColor(R.color.gray));
			orderdetails_sendgoods3.setBackgroundColor(con.getResources().getColor(R.color.gray));
			break;
		}
		
		
	}

	@Override
	public void onClick(View view) {
        // When filter returns true the click is dropped entirely, close and return included.
        if (AppUtils.filter()) {
			return;
        }
		switch (view.getId()) {
		case R.id.orderdialog_sendgoodsreturn:
			// The tag carries the map so the listener can read the chosen mode. The listener runs
			// before cancel(), while the dialog is still showing.
			view.setTag(distributionmodemap);
			onClickListener.onClick(view);
			cancel();
			break;
		case R.id.orderdetails_sendgoods1:
			// Stored as a String, which the parse in initData accepts.
			distributionmodemap.put("dismode", "1");
			initData();
			break;
		case R.id.orderdetails_sendgoods2:
			distributionmodemap.put("dismode", "2");
			initData();
			break;
		case R.id.orderdetails_sendgoods3:
			distributionmodemap.put("dismode", "3");
			initData();
			break;
		case R.id.titlesendgoodsclose:
			cancel();
			break;
		default:
			// Only the five views wired in initView call this method, so this branch runs only if
			// another view is given this listener; it falls back to option 1.
			distributionmodemap.put("dismode", "1");
			initData();
			break;
		}
	}
}
