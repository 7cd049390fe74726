/*
 * Holds app-wide settings and mutable state as static fields, and does the startup work in
 * onCreate. onCreate picks the server URL from the test flag, loads a native library, and then
 * stores itself in mycontext. Other code reads the HTTP_CODE strings and the shared lists
 * directly, so a change to any of them is seen across the whole process. initlibs and
 * getVersionName report failures through WriteLocalLog, which appends timestamped lines to a file
 * in the getDirPath folder. exit finishes every activity registered through addActivity and then
 * ends the process.
 */
package com.example.toners.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Applications extends Application {
   /**
    * Assigned only by getInstance, lazily on its first call.
    */
   private static Applications instance;
   public static boolean isDebug=false; //为true时DebugToast才会显示，用于开发调试
   
   /**
    * Replaced in onCreate according to test, so code that reads it before onCreate sees this
    * default, and later changes to test do not update it.
    */
   public static String URL="https://shop.payshop.example/appService/execute.do";
   public static boolean test=false;//true时使用测试服务器地址
   public static final String BACK_URL="https://www.payshop.example/valueAdd/onlinePayBack.do";
   public static final String STORE_URL="https://shop.payshop.example/upload/store/";
   public static final String PHOTO_URL="https://shop.payshop.example/upload/product/";
   public final static String HTTP_CODE_LOGIN="x_001_1";//登录
   public final static String HTTP_CODE_SEND_MEMBER="y_001_2";//发送会员卡号到服务器
   public final static String HTTP_CODE_GET_GRADE="y_001_3";//获取等级
   public final static String HTTP_CODE_ADD_MEMBER="y_001_4";//添加会员到服务器
   public final static String HTTP_CODE_MEMBER_LIST="y_001_5";//获取所有客户
   public final static String HTTP_CODE_MEMBER_MODIFYPWD="y_001_6";//会员修改密码
   public final static String HTTP_CODE_MEMBER_PURCHASE_LIST="y_001_7";//会员消费明细
   public final static String HTTP_CODE_MEMBER_PAY_LIST="y_001_8";//会员充值明细
   public final static String HTTP_CODE_MEMBER_PURCHASE_STATISTICS_LIST="y_001_9";//消费详单统计
   public final static String HTTP_CODE_MEMBER_PAY_STATISTICS_LIST="y_001_10";//充值详单统计
   public final static String HTTP_CODE_MEMBER_MESSAGE_LIST="y_001_11";//会员消息列表
   public final static String HTTP_CODE_MEMBERMODIFYPAYPWD_MESSAGE_LIST="y_001_12";//会员支付密码消息列表
   public final static String HTTP_CODE_GET_NEWS_NOTICE="y_001_13";//获取通知
   public final static String HTTP_CODE_MEMBERMODIFY_STATE="y_001_14";//修改状态
   public final static String HTTP_CODE_SEND_GIVE="y_004_1";//赠送
   public final static String HTTP_CODE_PAY_CASH="y_004_2";//现金充值
   public final static String HTTP_CODE_PAY_NETBAR="y_004_3";//网吧充值
   public final static String HTTP_CODE_PAY_MEMBER="y_004_3";//会员充值
   public final static String HTTP_CODE_PAY_PHONE="y_004_4";//手机充值
   public final static String HTTP_CODE_PAY_ENTERTAINMENT_MEMBER="y_004_5";//娱乐会员充值
   public final static String HTTP_CODE_PRODUCT_LIST="x_002_3";//扫描商品
   public final static String HTTP_CODE_CHANGE_SHIFTS="y_003_4";//交班
   public final static String HTTP_CODE_RESERVE_GOLD="x_003_7";//线上预定快速扫码下单
   public final static String HTTP_CODE_CONFRIM_TRANSFER="y_003_5";//确认已收款
   public final static String HTTP_CODE_CMP_ADMINPWD="y_003_17";//比较管理权限的密码
   public final static String HTTP_CODE_SEND_ORDER="y_003_1";//发送下单请求
   public final static String HTTP_CODE_ORDER_DATA="x_003_13";//订单详单记录
   public final static String HTTP_CODE_GO_WORD="x_003_6";//上班接班
   public final static String HTTP_CODE_TODAY_CENSUS="y_003_8";//当日汇总
   public final static String HTTP_CODE_LOGBOOK="y_003_9";//日志记录
   public final static String HTTP_CODE_SALES="y_003_10";//产品销售情况
   public final static String HTTP_CODE_CHANGE_SHIFTS_HISTORY="x_003_26";//交接班记录
   public final static String HTTP_CODE_LOKBOOK_DATA="y_003_14";//日志信息
   public final static String HTTP_CODE_QUERY_COUPONS="y_003_16";//查询优惠券
   public final static String HTTP_CODE_ORDER_REVOKE="y_003_15";//订单撤销
   public final static String HTTP_CODE_READ_NEWS="y_003_12";//获取消息
   public final static String HTTP_CODE_GET_OLD_NEWS="x_003_25";//获取历史消息
   public final static String HTTP_CODE_GET_NEWS="x_003_11";//获取消息 是否已处理
   public final static String HTTP_CODE_DELETE_NEWS="y_003_22";//删除消息
   public final static String HTTP_CODE_SEND_VERSION="x_005_1";//发送版本信息
   public final static String HTTP_CODE_ORDER_LIST="y_003_3";//挂单列表
   public final static String HTTP_CODE_ORDER_OTHER_LIST="y_003_23";//预定订单
   public final static String HTTP_CODE_ORDER_OTHER_DETAIL="y_003_24";//预定订单详单
   public final static String HTTP_CODE_ORDER_END="y_003_20";//确认收货
   public final static String HTTP_CODE_ORDER_SEND="y_003_18";//挂单送出
   public final static String HTTP_CODE_ORDER_RECEIPT_OUT="y_003_19";//挂单收货外卖
   public final static String HTTP_CODE_ORDER_RECEIPT_END="y_003_21";//挂单收货完成
   public static String onlyid;//本机唯一识别码
   public static int receivWay = 0;
   public final static String AppKey = "YOUR_APP_KEY";
   public static String APP_ID = "YOUR_WX_APP_ID";
   public static String MCH_ID = "YOUR_MCH_ID";
    /**
     * Static lists shared by the whole process; clearing or replacing one is seen by every reader.
     */
    public static List<Map<String, Object>> toplist = new ArrayList<Map<String, Object>>();
    /**全部数据*/
    public static List<Map<String, Object>> allshoplist = new ArrayList<Map<String, Object>>();
    public static List<Map<String, Object>> gradelist = new ArrayList<Map<String, Object>>();
    /**屏幕尺寸*/
    public static int screenWidth=0;
    /**
     * Both stay 0 until some code assigns them, so 0 means the size is not known yet.
     */
    public static int screenHeight=0;
    /**内存中遗留的订单*/
    public static List<Map<String, Object>> backshoplist = new ArrayList<Map<String, Object>>();
    public static boolean backshop = false;
    
    
    public static boolean iscmppwd=false;
    public static boolean isDisplay=false;
    public static int warnTime;
    public static boolean isLogin = false;
    public static boolean isSound = true;
    /**免费优惠按钮开关*/
    public static int isFree;
    /**外卖按钮开关*/
    public static int isTakeOut;
    /**
	 * 内存是否有订单数据
	 */
	public static boolean isGetShopFromServer = false;

	/**
	 * Computed once at class initialization and ends with a slash, so a file name can be appended
	 * directly.
	 */
	public static final String ALBUM_PATH= Environment.getExternalStorageDirectory()+ "/shopimages/";
	public static boolean initReceiverserver=false;
    /**
     * Set in onCreate after initlibs runs, so it is null until onCreate reaches that point.
     */
    public static Context mycontext=null;
    
    
    
	/**
	 * Creates one Applications with new on the first call and returns it afterwards; onCreate does
	 * not assign instance.
	 */
	public static Applications getInstance() {
		if (null == instance) {
			instance = new Applications();
		}
		return instance;
	}

  
	@Override
	public void onCreate() {
		super.onCreate();
	    // test is read only here, so it must be set before onCreate for the test endpoint to be
	    // used.
	    if(Applications.test)
	    	Applications.URL="https://test.payshop.example/appService/execute.do";
	    else
	    	Applications.URL="https://shop.payshop.example/appService/execute.do";
		// A library load failure is logged rather than thrown, so startup continues and mycontext
		// is still set.
		initlibs();
		mycontext=this;
	}
	
    private void initlibs(){
    	// Catches Throwable because a failed System.loadLibrary raises UnsatisfiedLinkError, an
    	// Error that catching Exception would miss and that would otherwise abort onCreate.
    	try{
    		 System.loadLibrary("gpequipment");
    	}catch(Throwable ex){
    		ex.printStackTrace();
    		// The number before = shows which catch wrote the line, since initlibs and
    		// getVersionName log to the same file.
    		Applications.WriteLocalLog("38="+ex.getMessage());
    	}
    }
	

    public static String getOnlyid() {
		return onlyid;
	}


	public static void setOnlyid(String onlyid) {
		Applications.onlyid = onlyid;
	}
    
    
    /**
     * Looks up the caller's own package with flags 0 and returns its versionName; any exception
     * inside the try is logged and null is returned.
     */
    public static String getVersionName(Context con) {  
        // 1.获取包管理者  
        PackageManager pm = con.getPackageManager();  
        try {// 2.获取功能清单文件  
            PackageInfo packageInfo = pm.getPackageInfo(con.getPackageName(), 0);  
            // 3.获取VersionName  
            return packageInfo.versionName;  
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();
            Applications.WriteLocalLog("40="+e.getMessage());
        }catch(Exception ex) {
            Applications.WriteLocalLog("39="+ex.getMessage());
        }
        return null;   
    }
    
    /**
     * Rebuilds the folder path on every call and passes it to AppUtils.isExist before returning
     * it; WriteLocalLog places its log file here.
     */
    public static String getDirPath(){
    	String appname="t3pay";
    	String appdir=Environment.getExternalStorageDirectory()+"/"+appname;
    	AppUtils.isExist(appdir);
    	return appdir;
    }
    
    /**
     * Instance field, so exit only finishes activities added through the same Applications object.
     */
    private List<Activity> activityList = new LinkedList<Activity>();

    public void addActivity(Activity activity) {
		activityList.add(activity);
	}

    /**
     * Finishes each registered activity in the order it was added, then System.exit(0) ends the
     * process, so nothing after this call runs.
     */
    public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		System.exit(0);
	}
    
    public static void WriteLocalLog(String log)
    {
    	 // Exceptions are printed and swallowed, so a logging failure does not reach the caller,
    	 // including the startup code that logs here.
    	 try
    	    {
    		 // The second argument, true, opens the file in append mode, so earlier entries are
    		 // kept.
    		 FileWriter fw = new FileWriter(getDirPath()+"/toneaslog.txt", true);
    	     fw.flush();
    	     Date now = new Date();
             // Each line holds the date as %tD (month/day/two-digit year), the time as %tT
             // (24-hour hours:minutes:seconds), the milliseconds as %tL (three digits), then the
             // message and a newline.
             fw.write(String.format("%tD", now) + " "+String.format("%tT", now)+" "+ String.format("%tL", now)+" "+log+"\n");
    	     fw.close();
    	    }
    	    catch(Exception ex){ex.printStackTrace();}
    }
}
