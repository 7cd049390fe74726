/*
 * Changes a member's payment password after phone verification: the user requests an SMS code, the
 * code returned by the server is kept in verification_Code, and the new password is submitted only
 * when the typed code matches it. Both server calls build a ReqEntity with the session UUID and
 * store id, post HANDLER_DIALOG_SHOW to myhandler before starting an HttpThread, and post
 * HANDLER_DIALOG_CLOSE first in the callback. Once a code arrives, CounterModifyPwdThread counts
 * recLen down once per second and re-enables the send link when it runs out. getMessageData resets
 * isEnd and recLen for each new countdown, and the counter thread reads and changes them.
 */
package com.example.toners.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.toners.R;
import com.example.toners.utils.AppUserInfo;
import com.example.toners.utils.AppUtils;
import com.example.toners.utils.Applications;
import com.example.toners.utils.DataUtils;
import com.example.toners.utils.constructs.ReqEntity;
import com.example.toners.utils.constructs.RespEntity;
import com.example.toners.utils.http.HttpData;
import com.example.toners.utils.http.HttpThread;
import com.example.toners.view.LoadingDialog;

import java.util.List;
import java.util.Map;

public class MemberModifyPayPwdDialog extends Dialog implements View.OnClickListener{

	/**
	 * The msg.what values that myhandler switches on; this class itself posts only SHOW and CLOSE.
	 */
	public static final int HANDLER_DIALOG_CLOSE = 1002;
	public static final int HANDLER_DIALOG_SHOW = 1001;
	public static final int HANDLER_HTTP_RESULT = 1003;
	public static final int HANDLER_NETWORK_EXCEPTION = 1004;

	Context con;

	Button but_cancel,but_confrim;
	TextView modifypaypwddialog_store_name;
	TextView modifypaypwddialog_addmember_grade;
	EditText modifypaypwddialog_passwd_again;
	EditText modifypaypwddialog_testphone;
	EditText modifypaypwddialog_passwd_explain;
	EditText modifypaypwddialog_phone_edit;
	TextView modifypaypwddialog_sendphone;

	List<Map<String,Object>> gradelist;
	/**
	 * Holds the code the server returned for the last SMS request. It is reset to empty in
	 * onCreate, so confirm is rejected until getMessageData succeeds.
	 */
	String verification_Code;

	private Map<String,Object> paymemberinfo;
	private LayoutInflater layoutInflater;
	private View.OnClickListener onClickListener;

	/**
	 * memberinfo supplies the member id and phone shown by initView. context is kept in con for
	 * toasts, the loading dialog and AppUserInfo lookups.
	 */
	public MemberModifyPayPwdDialog(Context context,Map<String,Object> memberinfo, View.OnClickListener listener ) {
		super(context, R.style.dialog);
		paymemberinfo=memberinfo;
		this.layoutInflater = LayoutInflater.from(context);
		onClickListener = listener;
		con = context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_member_modify_pay_pwd);

		verification_Code="";

		initView();
		// The store name comes from the logged-in user, not from memberinfo, and initView must run
		// first so the TextView is bound.
		modifypaypwddialog_store_name.setText(AppUserInfo.getInstance(con).getUser_StoreName());
		
	}
	private void initView() {
		modifypaypwddialog_phone_edit=(EditText) findViewById(R.id.modifypaypwddialog_phone_edit);
		modifypaypwddialog_sendphone=(TextView)findViewById(R.id.modifypaypwddialog_sendphone);
		modifypaypwddialog_sendphone.setOnClickListener(this);
		modifypaypwddialog_testphone=(EditText)findViewById(R.id.modifypaypwddialog_testphone);
		modifypaypwddialog_passwd_explain=(EditText)findViewById(R.id.modifypaypwddialog_passwd_explain);
		modifypaypwddialog_passwd_again=(EditText)findViewById(R.id.modifypaypwddialog_passwd_again);
		modifypaypwddialog_store_name=(TextView)findViewById(R.id.modifypaypwddialog_store_name);
		modifypaypwddialog_addmember_grade=(TextView) findViewById(R.id.modifypaypwddialog_addmember_grade);
		
		but_confrim=(Button)findViewById(R.id.modifypaypwddialog_addmember_confrim);
		but_confrim.setOnClickListener(this);
		but_cancel=(Button)findViewById(R.id.modifypaypwddialog_addmember_cancel);
		but_cancel.setOnClickListener(this);
		// The member id is parked in this TextView and read back from it by sendMemberModifyPayPwd
		// as the request's id, so whatever it displays is what gets sent.
		modifypaypwddialog_addmember_grade.setText(DataUtils.getObjectFromMapDataToString(paymemberinfo, "id"));
		modifypaypwddialog_phone_edit.setText(DataUtils.getObjectFromMapDataToString(paymemberinfo, "phone"));

	}


	

	@Override
	public void onClick(View v) {
		// Clicks are handled only when AppUtils.filter() returns false; otherwise the whole switch
		// is skipped.
		if(!AppUtils.filter())
		switch (v.getId()) {
		case R.id.modifypaypwddialog_sendphone:
             // Accepts any input that is exactly 11 characters after trimming, so padded input
             // still passes, while a 10-character entry shows the prompt toast; getMessageData
             // then sends the untrimmed text.
             if((modifypaypwddialog_phone_edit.getText().toString().trim()).length()!=11){
                 Toast.makeText(con, "请输入手机号码！",Toast.LENGTH_LONG).show();
             }else {
				 getMessageData();
			 }
			break;
		case R.id.modifypaypwddialog_addmember_confrim:
			// The password must be non-empty and equal to the repeat field; a mismatch shows the
			// same toast as an empty password.
			if (DataUtils.isNotEmpty(modifypaypwddialog_passwd_explain.getText().toString())
					&& modifypaypwddialog_passwd_again.getText().toString().equals(modifypaypwddialog_passwd_explain.getText().toString())) {
				// The entered code must equal the stored server code exactly. If no code has been
				// fetched yet, verification_Code is empty and this branch always fails.
				if (DataUtils.isNotEmpty(verification_Code) && modifypaypwddialog_testphone.getText().toString().equals(verification_Code)) {
					sendMemberModifyPayPwd();
				} else {
					Toast.makeText(con, "验证码不对！", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(con, "请输入支付密码！", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.modifypaypwddialog_addmember_cancel:
			cancel();
			break;
		default:
			break;
		
		}
		
	}
	/**
	 * Submits the new payment password (type y_001_12) with the member id, store id and employee
	 * id. A non-null parsed response toasts success and closes the dialog, a null one toasts
	 * failure, and an empty or null result toasts a network error.
	 */
	private void sendMemberModifyPayPwd() {
		ReqEntity request=new ReqEntity();
		request.setReqType("y_001_12");
		request.setSessionUUID(AppUserInfo.getInstance(con).getUser_UUid());
		Map<String,Object> mapUser=request.getReqParam();
		mapUser.put("storeId",DataUtils.getIntegerStr(AppUserInfo.getInstance(con).getUser_StoreId()));
		mapUser.put("id",modifypaypwddialog_addmember_grade.getText().toString());
		mapUser.put("payPassword",modifypaypwddialog_passwd_explain.getText().toString());
		mapUser.put("employyeId",DataUtils.getIntegerStr(AppUserInfo.getInstance(con).getUser_ID()));
		myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
		new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {
			@Override
			public void HttpListener(Object result) {
				myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
				if(result!=null && DataUtils.isNotEmpty(result.toString())){
				RespEntity response=HttpData.AnalysisData(con, result);
				if(response!=null){
					Toast.makeText(con, "会员修改支付密码添加成功！",Toast.LENGTH_SHORT).show();
					MemberModifyPayPwdDialog.this.cancel();

				}else{
					Toast.makeText(con, "会员修改支付密码添加失败！",Toast.LENGTH_SHORT).show();
				}
				
				}else{
					Toast.makeText(con, "网络出错，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}
		};
	
	}
	/**
	 * Requests an SMS code (type y_001_11, with type set to 1) for the phone field. A null parsed
	 * response produces no toast, and the send link stays enabled.
	 */
	private void getMessageData() {
		ReqEntity request=new ReqEntity();
		request.setReqType("y_001_11");
		request.setSessionUUID(AppUserInfo.getInstance(con).getUser_UUid());
		Map<String,Object> mapUser=request.getReqParam();
		mapUser.put("storeId",DataUtils.getIntegerStr(AppUserInfo.getInstance(con).getUser_StoreId()));
		mapUser.put("type","1");
		mapUser.put("phone",modifypaypwddialog_phone_edit.getText().toString());
		myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
		new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {
			@Override
			public void HttpListener(Object result) {
				myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);

				if (result != null && DataUtils.isNotEmpty(result.toString())) {
					RespEntity response = HttpData.AnalysisData(con, result);
					if (response != null) {
						List<Map<String,Object>> list=response.getRespParam();
						// Only the first response row is read; its phoneValiCode becomes the code
						// that confirm compares against.
						verification_Code=DataUtils.getObjectFromMapDataToString(list.get(0), "phoneValiCode");
						// Disables resending and restarts the countdown from 60. isEnd must be
						// false before the thread starts, or its loop would exit at once.
						modifypaypwddialog_sendphone.setEnabled(false);
						recLen=60;
						isEnd=false;
						CounterModifyPwdThread ctt=new CounterModifyPwdThread();
						new Thread(ctt).start();

					}
				} else {
				   Toast.makeText(con, "网络出错，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}
		};
	
	}
	private boolean isEnd = false;
    private int recLen = 60;
    
    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that constructs the dialog. SHOW opens a LoadingDialog only when none is showing, and CLOSE
     * destroys it and clears the field so the next SHOW makes a fresh one.
     */
    protected Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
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
			case HANDLER_HTTP_RESULT:
				if (msg.obj != null) {
					Toast.makeText(con, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
				break;
			case HANDLER_NETWORK_EXCEPTION:
				Toast.makeText(con, "网络异常！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
    
    
    
    /**
     * Ticks once per second while isEnd is false. Starting from recLen 60, it shows the sent text
     * for ticks leaving 59 down to 0. On the 61st tick recLen becomes -1, so it clamps to 0, ends
     * the loop and restores the send link, about 61 seconds after the code arrived.
     */
    public class CounterModifyPwdThread implements Runnable{ 
        @Override  
        public void run() {  
          while (!isEnd) {  
            try {  
              Thread.sleep(1000); 
              recLen--; 
              if(recLen<0){
            	  recLen=0;
            	  isEnd=true;
            	  // view updates have to run on the UI thread
            	  modifypaypwddialog_sendphone.post(new Runnable() {
            		  @Override
            		  public void run() {
            			  modifypaypwddialog_sendphone.setEnabled(true);
            			  modifypaypwddialog_sendphone.setText("发送验证码");
            		  }
            	  });
              }else{
                  final String te="已经发送验证码...";
                  modifypaypwddialog_sendphone.post(new Runnable() {
                	  @Override
                	  public void run() {
                		  modifypaypwddialog_sendphone.setText(te);
                	  }
                  });
              }
            } catch (Exception e) {  
            }  
          }  
        }  
    }
	/**
	 * The current loading dialog, created and destroyed only by myhandler; it is null when none is
	 * open.
	 */
	private LoadingDialog loadingDialog;
}
