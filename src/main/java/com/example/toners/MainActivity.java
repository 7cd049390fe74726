/*
 * Login screen that is also the start of the app. On creation it records the screen size, mirrors
 * a login layout onto secondary displays when the stored flag is set, loads saved account names,
 * and on the first launch in a process asks the server for the latest version and offers to
 * download and install a newer package. Login and status requests go through HttpThread callbacks
 * that bracket the call with show/close messages on myhandler. On success they fill the
 * AppUserInfo singleton and Applications statics, then either show the reserve-cash dialog or open
 * HomeActivity. The local handler shows download progress and update errors; the download thread
 * feeds it.
 */
package com.example.toners;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Presentation;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.toners.ui.ForgetActivity;
import com.example.toners.ui.HomeActivity;
import com.example.toners.ui.MyActivity;
import com.example.toners.ui.RegisterActivity;
import com.example.toners.utils.AppUserInfo;
import com.example.toners.utils.AppUtils;
import com.example.toners.utils.Applications;
import com.example.toners.utils.DESEncrypt;
import com.example.toners.utils.DataUtils;
import com.example.toners.utils.MD5Encrypt;
import com.example.toners.utils.TemporaryDatabase;
import com.example.toners.utils.constructs.ReqEntity;
import com.example.toners.utils.constructs.RespEntity;
import com.example.toners.utils.http.HttpData;
import com.example.toners.utils.http.HttpThread;
import com.example.toners.view.LoadingDialog;
import com.example.toners.view.dialog.AppDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 程序主页面
 *
 */
@TargetApi(17)
public class MainActivity extends MyActivity implements View.OnClickListener{
	/**
	 * Static so that the static sendreLoginHttp and the anonymous callbacks can reach a Context;
	 * it is set in onCreate, so those calls need an activity to have been created first.
	 */
	static Context con;
	EditText edit_account,edit_password;
	Button but_confrim;
	TextView text_forget,text_register;
	private Display[] displays;
	/**
	 * Saved accounts, one map per account keyed by "account"; filled from TemporaryDatabase in
	 * initData and written back as JSON by addLoginList.
	 */
	private List<Map<String, Object>> loginlist = new ArrayList<Map<String,Object>>();
	
	/**
	 * Main-thread handler for the update flow. The download thread posts the
	 * HANDLER_DIALOG_UPDATA_* codes here so that dialogs, toasts and broadcasts run on the UI
	 * thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				Toast.makeText(con, "版本验证！", Toast.LENGTH_LONG).show();
				break;
			// msg.obj is optional; a message with no obj shows nothing.
			case HANDLER_HTTP_FAIL:
				if (msg.obj != null)
					Toast.makeText(con, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
				
			case HANDLER_DIALOG_UPDATA_SHOW:
				// The progress dialog returns true for the back key, so back is consumed and
				// cannot close it while the download runs; other keys return false.
				loadingDialog_updata = new LoadingDialog(con, "已下载0%，请稍后...") {
					@Override
					public boolean onKeyDown(int keyCode, KeyEvent event) {
						return keyCode == KeyEvent.KEYCODE_BACK;
					}
				};
				loadingDialog_updata.recLen = 60;
				loadingDialog_updata.show();
				break;

			case HANDLER_DIALOG_UPDATA_CLOSE:
				if(loadingDialog_updata != null){
					loadingDialog_updata.Destroy();
				}
				break;
			// msg.obj must be an Integer percentage, as downloadNewApk sends it; the value is
			// broadcast under action "ACTION_VERSION" with extra "data", and the dialog text is
			// updated if the dialog exists.
			case HANDLER_DIALOG_UPDATA_DATA: // 更新进度
				int number = (Integer) msg.obj;
				Intent intent = new Intent();
				intent.putExtra("data", number);
				intent.setAction("ACTION_VERSION");
				if (con != null) {
					if (intent != null) {
						con.sendBroadcast(intent);
						if(loadingDialog_updata != null){
							loadingDialog_updata.setText("已下载" + number + "%，请稍后...");
						}
					}
				}
				break;
				
			case HANDLER_DIALOG_UPDATA_FAIL: // 更新失败
				Toast.makeText(con, "网络出错，请稍后再试！", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
	/**
	 * Created on HANDLER_DIALOG_UPDATA_SHOW and destroyed on HANDLER_DIALOG_UPDATA_CLOSE.
	 */
	private LoadingDialog loadingDialog_updata; // 更新
	/**
	 * These are set in the update dialog's click handler before downloadNewApk starts. The
	 * download thread reuses them to refresh and cancel notification id 0.
	 */
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private PendingIntent updatePendingIntent = null;
	private Intent updateIntent = null;
	/**
	 * Set from the version response and read again by both downloadNewApk and installNewApk, which
	 * derive the same file name from it.
	 */
	private String downloadUrl;

	private static final int HANDLER_IMG_PAGER = 101;
	private static final int HANDLER_HTTP_FAIL = 102;
	public static final int HANDLER_INITDATA_RELOGIN = 106;

	/**
	 * Message codes the download thread sends to handler; SHOW must come before DATA so the dialog
	 * exists when its text is updated.
	 */
	private static final int HANDLER_DIALOG_UPDATA_SHOW = 200;
	private static final int HANDLER_DIALOG_UPDATA_CLOSE = 201;
	private static final int HANDLER_DIALOG_UPDATA_DATA = 202;
	private static final int HANDLER_DIALOG_UPDATA_FAIL = 203;
	
	//退出判断
	boolean appType=true;
	
	
	/**
	 * Order matters here: the layout and views come first, then AppUserInfo is initialised with
	 * this context before GetDisplay is read, and initDisplay depends on that flag.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_main);
		Applications.getInstance().addActivity(this);
		con=MainActivity.this;		
		
		//获取分辨率宽度
        WindowManager windowManager = getWindowManager();  
        Display display = windowManager.getDefaultDisplay();  
        int screenWidth = display.getWidth();  
        int screenHeight = display.getHeight();  
        // Screen size is kept in Applications statics so other screens can use it.
        Applications.screenHeight=screenHeight;
        Applications.screenWidth=screenWidth;
        
        
        initView();
        AppUserInfo.getInstance(con);
        Applications.isDisplay = AppUserInfo.GetDisplay();
        initDisplay();
    }
	
	
	
	
	/**
	 * 在除主屏以外的每个显示屏上显示登录画面
	 */
	private void initDisplay() {
		// Runs only when the stored display flag is on. It skips the display at index 0 of the
		// array and shows a DifferentDislay on every other display.
		if(Applications.isDisplay){
			// Get the Display objects because a Presentation needs that.
			DisplayManager mDisplayManager = (DisplayManager) this.getSystemService(Context.DISPLAY_SERVICE);
	        displays = mDisplayManager.getDisplays();

	        for (int i = 0; i < displays.length; i++) {
				if (i != 0) {
					DifferentDislay mPresentation = new DifferentDislay(con, displays[i]);
					mPresentation.show();
				}
			}
		}
	}




	/**
	 * Presentation that only inflates the login layout on the display it was created for; it has
	 * no behaviour of its own.
	 */
	private class DifferentDislay extends Presentation {

		public DifferentDislay(Context outerContext, Display display) {
			super(outerContext, display);
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.layout_display_login);
		}

		
	}

	/**
	 * Status request sent with the stored session UUID, employee id, MAC and IMEI. Its reply
	 * handling matches the tail of sendLoginHttp: when isClass is "0.0", it stores the standby
	 * money and shows the reserve-cash dialog. Otherwise it opens HomeActivity, filling the
	 * current amount only if it is blank.
	 */
	private void isLogin() {	
		ReqEntity request = new ReqEntity();
		request.setReqType("x_003_6");
		request.setSessionUUID(AppUserInfo.getInstance(con).getUser_UUid());
		Map<String, Object> mapUser = request.getReqParam();
 		mapUser.put("employeeId", (int)DataUtils.getdouble(AppUserInfo.getInstance(con).getUser_ID()));
 		mapUser.put("appMAC",AppUtils.getMAC(con));
 		mapUser.put("appIMEI",AppUtils.getIMEI(con));
 		
 		
 		
 		// The loading dialog opens before the request and closes first in the callback, whatever
 		// the result.
 		myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
		new HttpThread(Applications.URL,HttpData.getHttpDate(request)) {
			public void HttpListener(Object result) {
				myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
				if (result != null && DataUtils.isNotEmpty(result.toString())) {
					RespEntity response = HttpData.AnalysisData(con,result);
					if (response != null) {
						Map<String, Object> map = response.getRespParam()
								.get(0);
						// isClass is compared as the string "0.0" because the map value is a
						// number rendered through getObjectFromMapDataToString.
						if ("0.0".equals(DataUtils.getObjectFromMapDataToString(map, "isClass"))) {
							AppUserInfo
							.getInstance(con).setUser_Current(
									DataUtils.getObjectFromMapDataToString(
											map, "workStandbyMoney"));

							AppDialog.showReserveCashDialog(
									con,
									DataUtils.getObjectFromMapDataToString(map, 
											"workStandbyMoney"));
							
						} else {
							// Keeps an existing current amount; the server value is used only when
							// the stored one is blank after trimming.
							if(AppUserInfo
									.getInstance(con).getUser_Current().trim().length() == 0){
								AppUserInfo
								.getInstance(con).setUser_Current(
										DataUtils.getObjectFromMapDataToString(
												map, "workStandbyMoney"));							
							}
							
							startActivity(new Intent(con, HomeActivity.class));
						}
					}
				} else {
					Toast.makeText(con, "网络出错，请稍后再试！", Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
	}
	
	/**
	 * 初始化
	 */
	private void initView() {
		// Tapping the account field opens a popup of saved account names when any exist; picking
		// one copies it into the field by position in the names array.
		edit_account=(EditText) findViewById(R.id.login_edit_account);
		edit_account.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(loginlist !=null && loginlist.size()>0){
					
					final String[] names =new String[loginlist.size()];
					for (int i = 0; i < loginlist.size(); i++) {
						names[i] =DataUtils.getObjectFromMapDataToString(loginlist.get(i), "account");
					}
					
					AppDialog.showPopuoWindow(con, edit_account, names, new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							edit_account.setText(names[position]);
						}
					});
					
				}

	}
});
		edit_password=(EditText) findViewById(R.id.login_edit_password);
		text_register=(TextView) findViewById(R.id.login_text_register);
		text_forget=(TextView) findViewById(R.id.login_text_forget_pw);
		but_confrim=(Button) findViewById(R.id.login_but);
		but_confrim.setOnClickListener(this);
		text_forget.setOnClickListener(this);
		text_register.setOnClickListener(this);
		
		// Applications.isLogin guards the version check so it runs once per process, not on each
		// recreation of this screen.
		if (!Applications.isLogin) {
			sendIsVersion();
			
			Applications.isLogin=true;
			Applications.backshop=false;
		}
		initData();
	}
	
	/**
	 * Leaves loginlist as the empty list when the stored JSON yields null from DataUtils.getList.
	 */
	private void initData() {
		String loginJson=TemporaryDatabase.getInstance(con).OutputDataBase("loginlist");
		if(DataUtils.getList(loginJson) !=null ){
			loginlist = DataUtils.getList(loginJson);
		}
	}

	public static void relogin() {
	}
	
	/**
	 * 登录
	 */
	private static void sendreLoginHttp() {
		// Login request built from the stored user name and stored hashed password rather than
		// from the input fields; only a toast reports the outcome.
		ReqEntity request = new ReqEntity();
		request.setReqType("x_001_1");
		Map<String, Object> mapUser = request.getReqParam();
 		mapUser.put("userName",AppUserInfo.getInstance(con).getUser_userName());
 		mapUser.put("passWord",AppUserInfo.getInstance(con).getUser_userEnpwd());
		new HttpThread(Applications.URL,HttpData.getHttpDate(request)) {
			public void HttpListener(Object result) {
				if (result != null && DataUtils.isNotEmpty(result.toString())) {
					RespEntity response = HttpData.AnalysisData(con,result);
					if (response != null) {
						Toast.makeText(con, "重新登录成功！", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(con, "网络出错，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
	
	/**
	 * 获取版本号
	 */
	private void sendIsVersion() {
		// Version request with an empty parameter map. The reply's "version" is checked by
		// isVersion; an update dialog appears only when the server version is newer and
		// "downloadUrl" is non-empty.
		ReqEntity request = new ReqEntity();
		request.setReqType("x_005_1");
		request.getReqParam();
		myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
		new HttpThread(Applications.URL,HttpData.getHttpDate(request)) {
			public void HttpListener(Object result) {
				myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
				// Drops the reply if the activity is no longer active, so no dialog is shown on a
				// closed screen.
				if(! isactivity)
					return;
				if (result != null && DataUtils.isNotEmpty(result.toString())) {
					RespEntity response = HttpData.AnalysisData(con,result);
					if (response != null) {
						Map<String, Object> map = response.getRespParam().get(0);
						if (isVersion(DataUtils.getObjectStringMapData(map, "version").toString())) {
							downloadUrl=DataUtils.getObjectStringMapData(map, "downloadUrl").toString();
							if(!DataUtils.isNotEmpty(downloadUrl)){
								return;
							}
							AppDialog.showVersionDialog(con, DataUtils.getObjectStringMapData(map, "description").toString(), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// On confirm, notification id 0 is set up with a pending
									// intent back to this activity, the progress dialog is
									// requested, then the download thread starts; the thread
									// depends on these fields being set first.
									updateNotificationManager = (NotificationManager) con
											.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
									updateNotification = new Notification();
									// 设置下载过程中，点击通知栏，回到主界面
									updateIntent = new Intent(con,MainActivity.class);
									updatePendingIntent = PendingIntent.getActivity(con, 0, updateIntent, 0);
									// 设置通知栏显示内容
									updateNotification.icon = R.drawable.ic_launcher;
									updateNotification.tickerText = "开始下载";
									updateNotification.setLatestEventInfo(con, getString(R.string.app_name), "0%",null);
									// 发出通知
									updateNotificationManager.notify(0,updateNotification);
									handler.sendEmptyMessage(HANDLER_DIALOG_UPDATA_SHOW);
									//开线程进行下载
									downloadNewApk();
								}
							});
						}
					}
				} else {
					Toast.makeText(con, "网络出错，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
	/**
	 * 下载apk
	 */
	public void downloadNewApk() {
		// Background download of downloadUrl into Applications.getDirPath(), using the file name
		// AppUtils.getFileName takes from the URL. It reports progress about every 2% and launches
		// the installer when the stream ends. Any exception posts the fail and close messages and
		// writes a local log line.
		new Thread() {
			@Override
			public void run() {
				try {
					int downloadCount = 0;
					long totalSize = 0;
					HttpClient client = new DefaultHttpClient();
			        // Connection timeout of 2000 ms; the read timeout is left at the client
			        // default.
			        client.getParams().setParameter("http.connection.timeout", 2000); 
					String url = downloadUrl;
					HttpGet get = new HttpGet(url);
					HttpResponse response = client.execute(get);
					// The total size comes from a separate connection on the same URL. A
					// non-positive length disables progress updates but not the download.
					int updateTotalSize = ((HttpURLConnection) new URL(downloadUrl).openConnection()).getContentLength();
					if (response != null && response.getStatusLine().getStatusCode() == 200) {
						InputStream is = response.getEntity().getContent();
						//通过url截取文件名
						String name =  AppUtils.getFileName(url);
						File file = new File(Applications.getDirPath(), name);
						FileOutputStream fos = new FileOutputStream(file); 
						byte[] buffer = new byte[1024];
						while (true) {
							int readsize = is.read(buffer);
							if (readsize == -1) {
								break;
							}
							fos.write(buffer, 0, readsize);
							// Progress fires on the first read, then whenever percent minus 2
							// reaches downloadCount, which grows by 2 each time. With 100000 bytes
							// and 1024-byte reads, it fires at 1% (count 2), then at 4% (count 4),
							// then 6%. If percent jumps to 10 with count 4, it fires on that read
							// and the following reads until count catches up.
							totalSize += readsize;
							// 每增加2%更新一次进度
							if (updateTotalSize > 0 && (downloadCount == 0 || ((int)(totalSize * 100l / updateTotalSize) - 2) >= downloadCount)) {
								downloadCount += 2;
								int number = (int) (totalSize * 100l / updateTotalSize);
								updateNotification.setLatestEventInfo(con,getString(R.string.app_name),
										number + "%", updatePendingIntent);
								updateNotificationManager.notify(0,updateNotification);
								Message msg = Message.obtain();
								msg.what = HANDLER_DIALOG_UPDATA_DATA;
								msg.obj = number;
								handler.sendMessage(msg);
							}
						}
						// Notification and streams are closed only on this success path.
						updateNotificationManager.cancel(0); // 取消更新下载显示
						fos.close();//释放流
						is.close();//释放流
						handler.sendEmptyMessage(11);
						// Runs on the download thread; startActivity is called from there.
						installNewApk();
					} else {
						Message msg = Message.obtain();
						msg.what = HANDLER_DIALOG_UPDATA_FAIL;
						handler.sendMessage(msg);
					}
					// Sent after both the success and non-200 branches, so the progress dialog is
					// always closed.
					handler.sendEmptyMessage(HANDLER_DIALOG_UPDATA_CLOSE);
	           } catch (Exception e) {
	        	   e.printStackTrace();
	        	   Message msg = Message.obtain();
	        	   msg.what = HANDLER_DIALOG_UPDATA_FAIL;
	       		   handler.sendMessage(msg);
	       		   handler.sendEmptyMessage(HANDLER_DIALOG_UPDATA_CLOSE);
	        	   Applications.WriteLocalLog("42="+e.getMessage());
	           }
			}

		}.start();
	}
	/**
	 * 安装apk
	 */
	public void installNewApk() {
		// Opens the file saved by downloadNewApk with the package-archive MIME type. The path must
		// be rebuilt exactly as the download built it, from downloadUrl.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		String name =  AppUtils.getFileName(downloadUrl);
		File file = new File(Applications.getDirPath(), name);
		intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
		startActivity(intent);
	}
	/**
	 * 进入应用时判断版本
	 * @param Version
	 * @return
	 */
	private boolean isVersion(String Version) {
		// Compares dotted versions part by part as numbers, with missing parts counted as 0, and
		// returns true only if the server version is greater. "1.2.10" against "1.2.9" differs at
		// the third part, 10 > 9, so true; "1.2" against "1.2.0" is equal, so false.
		String[] newer = Version.split("\\."), current = Applications.getVersionName(con).toString().split("\\.");
		int compareTo = 0;
		for (int i = 0; compareTo == 0 && i < Math.max(newer.length, current.length); i++) {
			compareTo = Double.compare(i < newer.length ? DataUtils.getdouble(newer[i]) : 0, i < current.length ? DataUtils.getdouble(current[i]) : 0);
		}
		if(compareTo > 0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 登录
	 */
	private void sendLoginHttp() {
		// Main login. It sends the account, the hashed password, the device id stored by onClick
		// and this app's version name. On a parsed reply it saves the account name, stores the
		// user profile and store settings, then branches on isClass.
		ReqEntity request = new ReqEntity();
		request.setReqType("x_001_1");
		Map<String, Object> mapUser = request.getReqParam();
		// The hashed value is sent and also stored through setUserInfo, so later requests such as
		// sendreLoginHttp reuse it.
		String user_userEnpwd=passwordMd5(edit_password.getText().toString());
 		mapUser.put("userName", edit_account.getText().toString());
 		mapUser.put("passWord", user_userEnpwd);
 		mapUser.put("deviceNo", Applications.getOnlyid());
  		mapUser.put("versionsNo", Applications.getVersionName(con));
 		
 		myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
 		new HttpThread(Applications.URL,HttpData.getHttpDate(request)) {
			public void HttpListener(Object result) {
				myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
				if(! isactivity)
					return;
				if (result != null && DataUtils.isNotEmpty(result.toString())) {
					RespEntity response = HttpData.AnalysisData(con,result);
					if (response != null) {
						// The account is saved only after the server reply parses.
						addLoginList();
						List<Map<String, Object>> list=response.getRespParam();
						// The old store id is read before setUserInfo overwrites it. issamestoreid
						// is false only when a stored id exists and differs from the returned one.
						String reveivestoreId=DataUtils.getObjectFromMapDataToString(list.get(0), "storeId");
						String userStoreId=AppUserInfo.getInstance(con).getUser_StoreId();
						if(userStoreId!=null){
							if(!reveivestoreId.equals(userStoreId)){
								AppUserInfo.getInstance(con).issamestoreid=false;
							}else{
								AppUserInfo.getInstance(con).issamestoreid=true;
							}
						}else{
							AppUserInfo.getInstance(con).issamestoreid=true;
						}
						AppUserInfo
								.getInstance(con)
								.setUserInfo(
										DataUtils.getObjectMapData(list.get(0),
												"id").toString(),
										DataUtils.getObjectMapData(list.get(0),
												"storeName").toString(),
										DataUtils.getObjectMapData(list.get(0),
												"userName").toString(),
										DataUtils.getObjectMapData(list.get(0),
												"realName").toString(),
										DataUtils.getObjectMapData(list.get(0),
												"storeId").toString(),response.getSessionUUID(),user_userEnpwd);
						AppUserInfo.getInstance(con).setUser_roleCode(
								DataUtils.getObjectFromMapDataToString(list.get(0), 
										"roleCode"));
						
						AppUserInfo.getInstance(con).setuser_StoreImageURL(
								DataUtils.getObjectFromMapDataToString(list.get(0), 
										"marketingImg"));

						AppUserInfo.getInstance(con).setPayway(
								DataUtils.getObjectFromMapDataToString(list.get(0), 
										"payWay"));
						AppUserInfo.getInstance(con).setDiscount(DataUtils.getObjectFromMapDataToString(list.get(0), 
								"discount"));
						AppUserInfo.getInstance(con).setpriceDiscount(DataUtils.getObjectFromMapDataToString(list.get(0), 
								"priceDiscount"));
						AppUserInfo.getInstance(con).setproductDiscount(DataUtils.getdouble(DataUtils.getObjectFromMapDataToString(list.get(0), 
								"productDiscount")));
						// When the reply lacks "setIsWithdrawals" the value defaults to "0".
						if(list.get(0).containsKey("setIsWithdrawals")){
							AppUserInfo.getInstance(con).setIsWithdrawals(DataUtils.getObjectFromMapDataToString(list.get(0), 
									"setIsWithdrawals"));
						}else{
							AppUserInfo.getInstance(con).setIsWithdrawals("0");
						}
						
						AppUserInfo.getInstance(con).setUser_StoreAddress(
								DataUtils.getObjectFromMapDataToString(list.get(0), 
										"address"));
						AppUserInfo.getInstance(con).setUser_Business(
								DataUtils.getObjectFromMapDataToString(list.get(0), 
										"user_Business"));
						AppUserInfo.getInstance(con).setUser_Telphone(
								DataUtils.getObjectFromMapDataToString(list.get(0), 
										"phone"));
						// These store flags go into Applications statics rather than AppUserInfo.
						Applications.isFree=DataUtils.getObjectIntFromMapData(list.get(0), "isFree");
						Applications.isTakeOut=DataUtils.getObjectIntFromMapData(list.get(0), "isTakeOut");
						Applications.receivWay=DataUtils.getObjectIntFromMapData(list.get(0), "receivWay");
						Applications.warnTime=DataUtils.getObjectIntFromMapData(list.get(0), "warnTime");
						// isClass 0 shows the reserve-cash dialog with workStandbyMoney and stays
						// here. Any other value opens HomeActivity, filling the current amount
						// only if it is blank.
						if (DataUtils.getObjectIntFromMapData(list.get(0), "isClass") == 0) {
							
							AppUserInfo
							.getInstance(con).setUser_Current(
									DataUtils.getObjectFromMapDataToString(
											list.get(0), "workStandbyMoney"));

							AppDialog.showReserveCashDialog(
									con,
									DataUtils.getObjectFromMapDataToString(
											list.get(0), "workStandbyMoney"));
							
						} else {
							if(AppUserInfo
									.getInstance(con).getUser_Current().trim().length() == 0){
								AppUserInfo
								.getInstance(con).setUser_Current(
										DataUtils.getObjectFromMapDataToString(
												list.get(0), "workStandbyMoney"));		
							}
							
							startActivity(new Intent(con, HomeActivity.class));
						}
					}
				} else {
					Toast.makeText(con, "网络出错，请稍后再试！", Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
	}
	
	/**
	 * Adds the typed account to the saved list and persists it as JSON under "loginlist". If the
	 * account is already present, any "password" entry is removed from that map; the list is
	 * rewritten only when something was removed, and no duplicate is added.
	 */
	private void addLoginList() {
		
		Map<String, Object> map =new HashMap<String, Object>();
		map.put("account", edit_account.getText().toString());
		if(loginlist ==null || loginlist.size()>0){
			for (int i = 0; i < loginlist.size(); i++) {
				if(edit_account.getText().toString().equals(DataUtils.getObjectFromMapDataToString(loginlist.get(i), "account"))){
					if(loginlist.get(i).remove("password") != null){
						TemporaryDatabase.getInstance(con).InputDataBase("loginlist", DataUtils.getGson(loginlist));
					}
					return;
				}
			}
			// A new account is appended and persisted at once.
			loginlist.add(map);
			TemporaryDatabase.getInstance(con).InputDataBase("loginlist", DataUtils.getGson(loginlist));
			return;
		}
		// Reached when the list is empty; the account is appended and persisted.
		loginlist.add(map);
		TemporaryDatabase.getInstance(con).InputDataBase("loginlist", DataUtils.getGson(loginlist));
	}
	
	/**
	 * 密码加密 
	 */
	private String passwordMd5(String pwd) {

		// The hash is MD5 of MD5 of the input in UTF-8, then MD5 of that value joined with its DES
		// form and the suffix "ice". The server compares this exact string, so any change breaks
		// login.
		String ice = "ice";
		String charset = "UTF-8";

		String md5 = MD5Encrypt.MD5(pwd, charset);
		md5=MD5Encrypt.MD5(md5, charset);
		String des = DESEncrypt.DES(md5);
		return MD5Encrypt.MD5(md5 + des + ice, charset);
	}
	
	@Override
	public void onBackPressed() {
		// The first back press only warns and sets appType false; a second press within 3000 ms
		// calls Applications exit. The timer sets the flag back and cancels itself.
		if (appType) {
			appType = false;
			Toast.makeText(con, "再按一次将退出汤尼斯收银！", Toast.LENGTH_SHORT).show();
			// 创建定时器
			Timer time = new Timer();
			time.schedule(new TimerTask() {

				@Override
				public void run() {
					appType = true;
					time.cancel();
				}
			}, 3000);
		} else {
			Applications.getInstance().exit();
		}
	}

	@Override
	public void onClick(View v) {
		// When AppUtils.filter() returns true the click is ignored before any action runs.
		if(AppUtils.filter()){
			return;
		}
		switch (v.getId()) {
		case R.id.login_text_register:
			startActivity(new Intent(con, RegisterActivity.class));
			break;
		case R.id.login_text_forget_pw:
			startActivity(new Intent(con, ForgetActivity.class));
			break;
		case R.id.login_but:
			if(isLoginData()){
				String m_szAndroidID = Settings.Secure.getString(getContentResolver(),	
				        Settings.Secure.ANDROID_ID);  
				WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);  
				
				wm.getConnectionInfo().getMacAddress();  
				if (BluetoothAdapter.getDefaultAdapter() != null)
					BluetoothAdapter.getDefaultAdapter().getAddress();  
				// The Android ID stored here is what sendLoginHttp sends as deviceNo, so it must
				// be set before that call.
				Applications.setOnlyid(m_szAndroidID);
				sendLoginHttp();
			}
			break;
		
		default:
			break;
		}
		
	}

	/**
	 * Requires a non-empty account and a password of at least six characters; each failure shows
	 * its own toast and stops the login.
	 */
	private boolean isLoginData() {
		
		if (!DataUtils.isNotEmpty(edit_account.getText().toString())) {
			Toast.makeText(con, "请输入您的姓名", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!DataUtils.isNotEmpty(edit_password.getText().toString())
				|| edit_password.getText().toString().length() < 6) {
			Toast.makeText(con, "请输入6-16位的密码", Toast.LENGTH_SHORT).show();
			return false;
		}	
		return true;
	}
	
}
