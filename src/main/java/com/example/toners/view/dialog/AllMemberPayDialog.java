/*
 * Collects a member card number and payment password, sends them with the caller's user fields as
 * one checkout request over HTTP, and on a response with data passes the result to the caller and
 * closes. The constructor stores the context, membertype, user map and both callbacks; onCreate
 * then runs initView and initData. Confirm runs sendCheckoutFromHttp, whose HttpListener callback
 * calls ClickListener, payendprint and dismiss, in that order. The loading indicator is shown and
 * closed through messages to myhandler rather than directly.
 */
package com.example.toners.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.toners.R;
import com.example.toners.ui.Fragment.MallFragment;
import com.example.toners.utils.AppUserInfo;
import com.example.toners.utils.AppUtils;
import com.example.toners.utils.Applications;
import com.example.toners.utils.DataUtils;
import com.example.toners.utils.Interface.BundleInterface;
import com.example.toners.utils.constructs.ReqEntity;
import com.example.toners.utils.constructs.RespEntity;
import com.example.toners.utils.http.HttpData;
import com.example.toners.utils.http.HttpThread;
import com.example.toners.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllMemberPayDialog extends Dialog implements  View.OnClickListener{
	
	/**
	 * Message codes for myhandler; within this class only SHOW and CLOSE are sent, while RESULT
	 * and NETWORK_EXCEPTION are handled only if some other sender posts them.
	 */
	public static final int HANDLER_DIALOG_SHOW = 1001,
							 HANDLER_DIALOG_CLOSE = 1002,
							 HANDLER_HTTP_RESULT=1003,
							 HANDLER_NETWORK_EXCEPTION=1004;
	Context con;
	String note;
	String money;
	Button but_break;
	Button but_confrim;
	EditText cardNo,password;
	List<Map<String,Object>> orderlist=new ArrayList<>();
	/**
	 * Caller-supplied request fields, copied into every request before the payment fields, so
	 * payType, hyPay, carnumber or pwd written afterwards replace same-named keys from this map.
	 */
	Map<String,Object> map_User=new HashMap<>();
	BundleInterface listener;
	double basemoney,discountmoney;
	Button dialog_modifyinput_back,dialog_modifyinput_confrim;
	EditText dialog_modifycash_money,dialog_modifycash_discount;
	TextView dialog_modifycash_id;
	TextView dialog_memberpay_titel,dialog_memberpay_carnumber,dialog_memberpay_pwd;

	private View.OnClickListener ClickListener;
	private LoadingDialog loadingDialog;
    /**
     * Selects both the labels in initData and the payment fields in sendCheckoutFromHttp; only 1,
     * 6 and 7 are handled, and any other value keeps the layout's labels and sends none of
     * payType, hyPay, carnumber or pwd.
     */
    int  membertype;
	public AllMemberPayDialog(Context context, String note,int membertype,Map<String,Object> user_map,
                              View.OnClickListener onClickListener, BundleInterface listener) {
		super(context,R.style.dialog);
		con=context;
		this.note=note;
		this.membertype=membertype;
		this.money=money;
		map_User=user_map;
		ClickListener=onClickListener;
		this.listener=listener;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_memberpay);
		// Back key and outside touches do not close the dialog, so it closes only through the back
		// button's cancel() or the dismiss() after a successful response.
		setCancelable(false);
		initView();
	}

	/**
	 * Must run after setContentView, because every findViewById here searches that layout; the
	 * label views it finds are then filled by initData.
	 */
	private void initView(){
		but_break=(Button) findViewById(R.id.dialog_memberpay_brack);
		but_confrim=(Button) findViewById(R.id.dialog_memberpay_confrim);
		but_break.setOnClickListener(this);
		but_confrim.setOnClickListener(this);
		cardNo=(EditText) findViewById(R.id.dialog_memberpay_account);
		password=(EditText) findViewById(R.id.dialog_memberpay_password);
		dialog_memberpay_titel=(TextView) findViewById(R.id.dialog_memberpay_titel);
		dialog_memberpay_carnumber=(TextView) findViewById(R.id.dialog_memberpay_carnumber);
		dialog_memberpay_pwd=(TextView) findViewById(R.id.dialog_memberpay_pwd);
		initData();
	}
	private void initData(){
		switch (membertype) {
		case 1:
			dialog_memberpay_titel.setText("会员支付");
			dialog_memberpay_carnumber.setText("会员卡号:");
			dialog_memberpay_pwd.setText("支付密码:");
			break;
		case 6:
			dialog_memberpay_titel.setText("网费会员支付");
			dialog_memberpay_carnumber.setText("会员卡号:");
			dialog_memberpay_pwd.setText("支付密码:");
			break;
		case 7:
			dialog_memberpay_titel.setText("互娱会员支付");
			dialog_memberpay_carnumber.setText("会员卡号:");
			dialog_memberpay_pwd.setText("支付密码:");
			break;
		default:
			break;
		}
	}
	@Override
	public void onClick(View view) {
		// A click is handled only when AppUtils.filter() returns false; otherwise it is ignored
		// entirely, including the back button.
		if(!AppUtils.filter()){
		switch (view.getId()) {
		case R.id.dialog_memberpay_brack:
			this.cancel();
			break;
		case R.id.dialog_memberpay_confrim:
			// Both fields must pass DataUtils.isNotEmpty, so a card number with no password only
			// shows the toast and sends nothing.
			if(DataUtils.isNotEmpty(cardNo.getText().toString()) && DataUtils.isNotEmpty(password.getText().toString())){
				Map<String, Object> membermap = new HashMap<String, Object>();
				membermap.put("membertype", membertype);
				membermap.put("carnumber", cardNo.getText().toString());
				membermap.put("pwd", password.getText().toString());
				sendCheckoutFromHttp(view,membertype, membermap);
			}else{
				Toast.makeText(con, "请输入会员卡号与密码！", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
		}
	}
	/**
	 * Builds a ReqEntity with the fixed request type and the session UUID from AppUserInfo, then
	 * writes the user map and the membertype-specific fields into the map returned by getReqParam.
	 */
	private void sendCheckoutFromHttp(final View view,int temppaytype,Map<String, Object> hymap) {
		ReqEntity request = new ReqEntity();
		request.setReqType("y_003_1");
		request.setSessionUUID(AppUserInfo.getInstance(con).getUser_UUid());
		Map<String, Object> mapUser=request.getReqParam();
		mapUser.putAll(map_User);
		// Example: membertype 6 gives payType HYZF and hyPay NETHYZF, and 7 gives payType HY_HY
		// with no hyPay; carnumber and pwd are copied only when hymap has those keys.
		switch(temppaytype){
		case 1://会员支付
			mapUser.put("payType", "HYZF");
			mapUser.put("hyPay", "SBHYZF");
			if(hymap != null && hymap.containsKey("carnumber")){
				mapUser.put("carnumber", DataUtils.getObjectStringMapData(hymap, "carnumber"));
			}
			if(hymap != null && hymap.containsKey("pwd")){
				mapUser.put("pwd", DataUtils.getObjectStringMapData(hymap, "pwd"));
			}
			break;
		case 6://网费会员支付
			mapUser.put("payType", "HYZF");
			mapUser.put("hyPay", "NETHYZF");
			if(hymap != null && hymap.containsKey("carnumber")){
				mapUser.put("carnumber", DataUtils.getObjectStringMapData(hymap, "carnumber"));
			}
			if(hymap != null && hymap.containsKey("pwd")){
				mapUser.put("pwd", DataUtils.getObjectStringMapData(hymap, "pwd"));
			}
			break;
		case 7://互娱会员支付
			mapUser.put("payType", "HY_HY");
			if(hymap != null && hymap.containsKey("carnumber")){
				mapUser.put("carnumber", DataUtils.getObjectStringMapData(hymap, "carnumber"));
			}
			if(hymap != null && hymap.containsKey("pwd")){
				mapUser.put("pwd", DataUtils.getObjectStringMapData(hymap, "pwd"));
			}
			break;
		}
		// The loading dialog is requested before the request is built, and the first step of the
		// callback closes it whatever the result.
		myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
		new HttpThread(Applications.URL,
				HttpData.getHttpDate(request)) {
			@Override
			public void HttpListener(Object result) {
				myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
				// A null or empty result shows the network toast; a non-empty result that
				// AnalysisData turns into null shows nothing further.
				if(result!=null && DataUtils.isNotEmpty(result.toString()))
				{
					RespEntity response=HttpData.AnalysisData(con,result);
					if(response!=null)
					{
						if(response.getRespParam()!=null && response.getRespParam().size()>0)
						{
							// The response is attached as the view's tag before
							// ClickListener.onClick, so the caller reads it with view.getTag();
							// payendprint and dismiss follow.
							view.setTag(response);
							ClickListener.onClick(view);
							payendprint(response);
							dismiss();
						}
						else
						{
							Applications.WriteLocalLog("58=返回无数据");
							Toast.makeText(con, "返回无数据！", Toast.LENGTH_SHORT).show();
							response.getRespParam();
						}
					}
				}
				else{
					Toast.makeText(con, "网络出错，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
	/**
	 * Reads orderInfo and productInfo from entry index 1 of the response parameters, so fewer than
	 * two entries throws, and that exception is caught and logged below. When DataUtils returns a
	 * bundle, it updates the mall list, prints unless orderType is 2 or 3 (for example, orderType
	 * 1 prints with argument 1), clears the shared cart and passes the bundle to listener. A null
	 * bundle skips all of these.
	 */
	private void payendprint(RespEntity response){
		try{
			Map<String,Object> map=new HashMap<String,Object>();
			List<Map<String,Object>> list=new ArrayList<>(); 
			map=(Map<String,Object>) response.getRespParam().get(1).get("orderInfo");
			list=(List<Map<String, Object>>) response.getRespParam().get(1).get("productInfo");
			Bundle bun=DataUtils.getBunFromRespEntity(response,false);
			if(bun!=null){
				MallFragment.updatemalllist(con, bun);
				if(DataUtils.getObjectIntFromMapData(map, "orderType")!=3 && DataUtils.getObjectIntFromMapData(map, "orderType")!=2){
					MallFragment.sendPrint(con, bun, 1);
				}
				Toast.makeText(con, "订单支付成功！", Toast.LENGTH_LONG).show();
				MallFragment.shopCartlist.clear();
				listener.resultBundle(bun);
			}
		}catch(Exception e){
			e.printStackTrace();
			Applications.WriteLocalLog("55="+e.getMessage());
		}
	}
	
	/**
	 * Created when the dialog object is built, so messages run on the looper of the constructing
	 * thread. SHOW creates a LoadingDialog only when none is showing, which keeps repeated SHOW
	 * messages from stacking; CLOSE destroys it and clears the field so the next SHOW builds a
	 * fresh one.
	 */
	protected Handler myhandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_DIALOG_SHOW:
				if(loadingDialog != null && loadingDialog.isShowing()){
					
				}else{
					loadingDialog=new LoadingDialog(con, "正在加载，请稍后...");
					loadingDialog.show();
				}
				break;
			case HANDLER_DIALOG_CLOSE:
				if(loadingDialog != null){
					loadingDialog.Destroy();
					loadingDialog=null;
				}
				break;
			case HANDLER_HTTP_RESULT:
				if(msg.obj != null){
					Toast.makeText(con, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					
				}
				break;
			case HANDLER_NETWORK_EXCEPTION:
				Toast.makeText(con, "网络异常！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
		
	};
}
