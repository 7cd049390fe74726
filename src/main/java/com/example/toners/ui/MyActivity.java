/*
 * Base for screens that post the HANDLER_* codes to myhandler to show or close one shared loading
 * dialog or to toast a text result or a network error. onCreate records the activity in
 * Applications and sets con, which the handler uses for dialogs and toasts.
 */
package com.example.toners.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.example.toners.utils.Applications;
import com.example.toners.view.LoadingDialog;

/**
* <h2> Activity基类 </h2>
* <p>
* 1.此类用于处理所有Activity中所需要处理的消息.<br> 
* 2.加载时等待提示框.<br> 
* </p>
 */
public abstract class MyActivity extends Activity{
	
	// 打开等待加载提示框
	public static final int HANDLER_DIALOG_SHOW=1001;
	// 关闭等待加载提示框
	public static final int HANDLER_DIALOG_CLOSE=1002;
	
	public static final int HANDLER_HTTP_RESULT=1003;
	
	public static final int HANDLER_NETWORK_EXCEPTION=1004;
	
	public boolean isactivity=false;
	
	protected Context con;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Applications.getInstance().addActivity(this);
		con=this;
	}
	
	// 等待加载提示框
    private LoadingDialog loadingDialog;	
	/**
	 * Built with the no-argument Handler constructor, so messages are handled on the looper of the
	 * thread that creates the activity; a show request while a dialog is already showing does
	 * nothing.
	 */
	protected Handler myhandler=new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
				case HANDLER_DIALOG_SHOW:
					if(loadingDialog==null||!loadingDialog.isShowing()){
						loadingDialog=new LoadingDialog(con,"正在加载，请稍后...");
					    loadingDialog.recLen=9;
					    loadingDialog.show();
					}
					break;
				case HANDLER_DIALOG_CLOSE:
					if(loadingDialog!=null){
						// Clearing the reference after Destroy lets the next show request build a
						// fresh dialog.
						loadingDialog.Destroy();
					    loadingDialog=null;
					}
					break;	
				case HANDLER_HTTP_RESULT:
					if(msg.obj!=null){
						Toast.makeText(con, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					}
					break;	
				case HANDLER_NETWORK_EXCEPTION:
					Toast.makeText(con, "获取数据时网络异常！", Toast.LENGTH_SHORT).show();
					break;	
			}
		};
	};
	
	
	@Override
	protected void onStart() {
		isactivity=true;
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		isactivity=false;
		super.onStop();
	}
	
}
