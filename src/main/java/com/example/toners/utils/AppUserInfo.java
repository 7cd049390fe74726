/*
 * Keeps the signed-in user's session data and app settings in static fields, backed by key-value
 * storage reached through TemporaryDatabase. That storage uses the Context that getInstance last
 * saved. Most persisted setters write both the static field and a stored key. Their getters return
 * the cached field and reload from storage when it is empty (strings) or not positive (ints).
 * Boolean settings are stored as "1" or "0" and are read from storage again on every get, and the
 * shop lists round-trip through JSON. Payment, discount, contact and message data live only in
 * memory, and Colse and NewsClose reset memory without touching storage.
 */
package com.example.toners.utils;

import android.content.Context;

import com.example.toners.ui.Fragment.MallFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * All state is static, so every AppUserInfo object shares the same fields; the object from
 * getInstance only gives a way to call the non-static accessors.
 */
public class AppUserInfo {

	/**
	 * Holds the value that setUser_Device saves and getUser_Device reads, under the stored key
	 * "user_Device".
	 */
	private static String user_label;
	private static String user_userName;
	private static String user_userEnpwd;
	private static String user_RealName;
	private static String user_ID;
	private static String user_Business;
	private static String user_Telphone;
	private static String user_UUid;
	public static final int DEVICE_CODE_JSW=1;
	public static final int DEVICE_CODE_XY=2;
	public static final int DEVICE_CODE_JB=3;
	public static final int DEVICE_CODE_JL=4;
	private static String user_StoreId;
	private static String user_StoreName;
	private static String user_Current;
	private static String user_ticket;
    /**
     * payway, discount, priceDiscount and productDiscount, like user_Telphone, user_Business,
     * user_StoreAddress and isWithdrawals, are never written to storage, so they are null or 0
     * again in a new process.
     */
    private static String payway;
    private static String discount;
    private static String priceDiscount;
    private static double productDiscount;
	/**
	 * Message and news lists are in-memory only; setMessgerlist replaces this reference, while the
	 * news setters append to it.
	 */
	private static List<Map<String,Object>> messgerlist=new ArrayList<Map<String,Object>>();
	private static List<Map<String,Object>> newslist=new ArrayList<Map<String,Object>>();
	private static String user_StoreImageURL;
	private static int user_PRINTSIZE;
	private static String user_StoreAddress;
	private static String isWithdrawals;

    public static String getIsWithdrawals() {
        return isWithdrawals;
    }

    public static void setIsWithdrawals(String isWithdrawals) {
        AppUserInfo.isWithdrawals = isWithdrawals;
    }

    private static String user_roleCode;
	/**
	 * Zero means not yet loaded: the int getters treat any value of 0 or below as a signal to read
	 * storage.
	 */
	private static int label_producer=0;
	private static int ticket_producer=0;
	private static List<Map<String,Object>> toplist=new ArrayList<Map<String,Object>>();
	private static String[] PrintNames = new String[]{"佳视维","芯烨","佳博","聚龙"};
	private static String[] PrintType = new String[]{"30*20","40*30"};
	public static final int LABEL_PRINT_TYPE30=1;
	public static final int LABEL_PRINT_TYPE40=2;

    private static AppUserInfo instance = null;
	/**
	 * Every storage call in this class passes this Context, so getInstance must have run at least
	 * once before any accessor, static ones included.
	 */
	private static Context con = null;
	private static List<Map<String,Object>> initshoptypelist=new ArrayList<Map<String,Object>>();
	private static List<Map<String,Object>> initshoplist=new ArrayList<Map<String,Object>>();
	/**
	 * Reading these public flags directly gives the last cached value; the matching getters read
	 * storage again and refresh them.
	 */
	public static boolean isDisplay;
	public static boolean isSound;
	public static boolean issamestoreid=true;
	public static boolean iscoveredPrint=false;
	public static boolean istransferPrint=false;
	private static boolean issetupPrint=false;
	/**
	 * A non-empty stored JSON string is parsed and replaces the cached list; if storage returns
	 * "", the current in-memory list is returned, possibly empty.
	 */
	public static List<Map<String, Object>> getInitshoptypelist() {
		String initshoptypelisttmp=TemporaryDatabase.getInstance(con).
				OutputDataBase("initshoptypelist");
		if(!"".equals(initshoptypelisttmp)){
			initshoptypelist=DataUtils.getlistForJson(initshoptypelisttmp);
		}
		return initshoptypelist;
	}
	/**
	 * Only the stored string "1" counts as on; "0", "" or any other value yields false.
	 */
	public static boolean GetDisplay(){
		if("1".equals(TemporaryDatabase.getInstance(con).
				OutputDataBase("isDisplay"))){
			isDisplay=true;
		}else{
			isDisplay=false;
		}
		return isDisplay;
	}
	// Sound is on by default when nothing has been stored yet
	public static boolean GetSound(){
		if("1".equals(TemporaryDatabase.getInstance(con).
				OutputDataBase("isSound"))){
			isSound=true;
		}else if("".equals(TemporaryDatabase.getInstance(con).
				OutputDataBase("isSound"))){
			isSound=true;
		}else{
			isSound=false;
		}
		return isSound;
	}
	/**
	 * Storage is written before the field, so the next GetDisplay sees the same value the field
	 * now holds.
	 */
	public static void setDisplay(boolean isDisplay) {
		if(isDisplay){
			TemporaryDatabase.getInstance(con).
			InputDataBase("isDisplay", "1");
		}else{
			TemporaryDatabase.getInstance(con).
			InputDataBase("isDisplay", "0");
		}
		AppUserInfo.isDisplay = isDisplay;
	}
	public static void setSound(boolean isSound) {
		if(isSound){
			TemporaryDatabase.getInstance(con).
			InputDataBase("isSound", "1");
		}else{
			TemporaryDatabase.getInstance(con).
			InputDataBase("isSound", "0");
		}
		AppUserInfo.isSound = isSound;
	}
	/**
	 * After Colse clears the in-memory list, this reparses the stored JSON if there is any, so the
	 * list comes back.
	 */
	public static List<Map<String, Object>> getInitshoplist() {
		String initshoplisttmp=TemporaryDatabase.getInstance(con).
				OutputDataBase("initshoplist");
		if(!"".equals(initshoplisttmp)){
			initshoplist=DataUtils.getlistForJson(initshoplisttmp);
		}
		return initshoplist;
	}
	/**
	 * Only storage is written here; the cached list is updated on the next getInitshoptypelist
	 * call when it parses the stored JSON.
	 */
	public static void setInitshoptypelist(
			List<Map<String, Object>> initshoptypelist) {
		TemporaryDatabase.getInstance(con).
		InputDataBase("initshoptypelist", DataUtils.getGson(initshoptypelist));
	}
	public static void setInitshoplist(
			List<Map<String, Object>> initshoplist) {
		TemporaryDatabase.getInstance(con).
			InputDataBase("initshoplist", DataUtils.getGson(initshoplist));
	}

    /**
     * Clears only the in-memory fields and lists plus the shared cart list. Storage is left as is,
     * so getters that reload on empty, such as getUser_ID, will read the stored values again on
     * their next call.
     */
    public void Colse(){
		user_ID = null;
		user_StoreName=null;
		user_userName=null;
		user_userEnpwd=null;
		user_RealName=null;
		user_StoreId=null;
		user_UUid=null;
		// The store image is set to the same "back.png" default that getuser_StoreImageURL uses
		// rather than to null.
		user_StoreImageURL = "back.png";
		initshoptypelist.clear();
		initshoplist.clear();
		MallFragment.shopCartlist.clear();
	}
	public static String getUser_StoreAddress() {
		return user_StoreAddress;
	}
	public static void setUser_StoreAddress(String user_StoreAddress) {
		AppUserInfo.user_StoreAddress = user_StoreAddress;
	}
	public static String getUser_Telphone() {
		return user_Telphone;
	}
	public static void setUser_Telphone(String user_Telphone) {
		AppUserInfo.user_Telphone = user_Telphone;
	}
	public static String getUser_Business() {
		return user_Business;
	}
	public static void setUser_Business(String user_Business) {
		AppUserInfo.user_Business = user_Business;
	}
	public static String getPayway() {
		return payway;
	}
	public static String getDiscount() {
		return discount;
	}
	public static String getpriceDiscount() {
		return priceDiscount;
	}
	public static void setPayway(String payway) {
		AppUserInfo.payway = payway;
	}
	public static void setDiscount(String discount) {
		AppUserInfo.discount = discount;
	}
	public static void setpriceDiscount(String priceDiscount) {
		AppUserInfo.priceDiscount = priceDiscount;
	}
	public static double getproductDiscount() {
		return productDiscount;
	}
	public static void setproductDiscount(double productDiscount) {
		AppUserInfo.productDiscount = productDiscount;
	}
	/**
	 * The instance is created lazily once, but con is replaced on every call, so storage always
	 * uses the most recently passed Context.
	 */
	public static AppUserInfo getInstance(Context context){
		if(instance == null){
			instance = new AppUserInfo();
		}
		con = context;
		
		return instance;
	}
	

	public static void setToplist(List<Map<String,Object>> toplist) {
		AppUserInfo.toplist = toplist;
	}
	public static List<Map<String,Object>> getToplist() {
		return toplist;
	}
	/**
	 * The field and the stored key "user_roleCode" are kept equal, so getUser_roleCode only reads
	 * storage when the field is empty.
	 */
	public static void setUser_roleCode(String user_roleCode) {
		AppUserInfo.user_roleCode = user_roleCode;
		TemporaryDatabase.getInstance(con).
		InputDataBase("user_roleCode", user_roleCode);
	}
	public static void setuser_StoreImageURL(String StoreImageURL){
		user_StoreImageURL = StoreImageURL;
		TemporaryDatabase.getInstance(con).
				InputDataBase("user_StoreImageURL", StoreImageURL);
	}
	public static String getuser_StoreImageURL() {
		// A null or empty value is reloaded from storage, and "back.png" stands in when that is empty too.
		if(!DataUtils.isNotEmpty(user_StoreImageURL))
			user_StoreImageURL=TemporaryDatabase.getInstance(con).
				OutputDataBase("user_StoreImageURL");
		if(!DataUtils.isNotEmpty(user_StoreImageURL))
			user_StoreImageURL = "back.png";
		return user_StoreImageURL;
	}
	/**
	 * Unlike the store image, no default is applied: if storage also has nothing, whatever the
	 * storage call returned is cached and returned.
	 */
	public static String getUser_roleCode() {
		if(!DataUtils.isNotEmpty(user_roleCode))
			user_roleCode=TemporaryDatabase.getInstance(con).
				OutputDataBase("user_roleCode");
		return user_roleCode;
	}
	/**
	 * The stored int under "label_producer" is what getLabel_producer reloads when the field is 0
	 * or below.
	 */
	public void setLabel_producer(int label_producer) {
		AppUserInfo.label_producer = label_producer;
		TemporaryDatabase.getInstance(con).
		InputDataBase("label_producer", label_producer);
	}
	public void setTicket_producer(int ticket_producer) {
		AppUserInfo.ticket_producer = ticket_producer;
		TemporaryDatabase.getInstance(con).
		InputDataBase("ticket_producer", ticket_producer);
	}
	
	/**
	 * A stored 0 is read back on every call, because 0 never passes the greater-than-zero check.
	 * For example, setLabel_producer(0) stores 0, and each later get reads storage and gets 0
	 * again.
	 */
	public int getLabel_producer() {
		if(label_producer<=0)
			label_producer=TemporaryDatabase.getInstance(con).
				OutputIntegerDataBase("label_producer");
		return label_producer;
	}
	public int getTicket_producer() {
		if(ticket_producer<=0)
			ticket_producer=TemporaryDatabase.getInstance(con).
				OutputIntegerDataBase("ticket_producer");
		return ticket_producer;
	}
	/**
	 * The field is named user_PRINTSIZE, but the storage key is "user_ISDevice_PRINTSIZE";
	 * getUser_PRINTSIZE reads that same key.
	 */
	public void setUser_PRINTSIZE(int user_ISDevice_PRINTSIZE) {
		AppUserInfo.user_PRINTSIZE = user_ISDevice_PRINTSIZE;
		TemporaryDatabase.getInstance(con).
		InputDataBase("user_ISDevice_PRINTSIZE", user_ISDevice_PRINTSIZE);
	}
	public int getUser_PRINTSIZE() {
		if(user_PRINTSIZE<=0)
			user_PRINTSIZE=TemporaryDatabase.getInstance(con).
					OutputIntegerDataBase("user_ISDevice_PRINTSIZE");
		return user_PRINTSIZE;
	}
	/**
	 * The shared array itself is returned, so changes made by a caller are seen by every later
	 * caller.
	 */
	public static String[] getPrintNames() {
		return PrintNames;
	}
	public static String[] getPrintType() {
		return PrintType;
	}
	/**
	 * Writes to user_label, the field getUser_Device reloads into from the "user_Device" key.
	 */
	public void setUser_Device(String user_Device){
		user_label = user_Device;
		TemporaryDatabase.getInstance(con).
			InputDataBase("user_Device", user_Device);
	}
	public String getUser_Device() {
		if(!DataUtils.isNotEmpty(user_label))
			user_label=TemporaryDatabase.getInstance(con).
				OutputDataBase("user_Device");
		return user_label;
	}
	public void setUser_ticket(String user_ticket){
		// Assigning a static through this writes the one shared field, not per-object state.
		this.user_ticket = user_ticket;
			TemporaryDatabase.getInstance(con).
				InputDataBase("user_ticket", user_ticket);
	}
	public String getUser_ticket() {
		if(!DataUtils.isNotEmpty(user_ticket))
			user_ticket=TemporaryDatabase.getInstance(con).
					OutputDataBase("user_ticket");
		return user_ticket;
	}
	public String getUser_Current() {
		
		if(!DataUtils.isNotEmpty(user_Current))
			user_Current=TemporaryDatabase.getInstance(con).
					OutputDataBase("user_Current");
		return user_Current;
	}
	public void setUser_Current(String user_Current){
		this.user_Current = user_Current;
		TemporaryDatabase.getInstance(con).
				InputDataBase("user_Current", user_Current);
	}
	public List<Map<String, Object>> getMessgerlist() {
		return messgerlist;
	}
	
	public List<Map<String, Object>> getNewslist() {
		return newslist;
	}
	public void setMessgerlist(List<Map<String, Object>> messgerlist) {
		this.messgerlist = messgerlist;
	}
	/**
	 * Each element is appended, not swapped in, so calling this twice with the same two-item list
	 * leaves four entries.
	 */
	public void setNewslist(List<Map<String, Object>> newslist) {
		for(int i=0;i<newslist.size();i++)
		{
			this.newslist.add(newslist.get(i));
			setPrint(newslist.get(i));
		}
	}
	public void addMessgerlist(Map<String, Object> messgermap) {
		this.messgerlist.add(messgermap);
	}
	public void addNewslist(Map<String, Object> newsmap) {
		this.newslist.add(newsmap);
		setPrint(newsmap);
	}
	/**
	 * Inserts at index 0 so the newest item comes first, shifting the existing items up by one.
	 */
	public void addFirstNewslist(Map<String, Object> newsmap) {
		this.newslist.add(0,newsmap);
		setPrint(newsmap);
	}
	/**
	 * The lists are cleared in place, so any caller still holding them also sees them empty.
	 */
	public void NewsClose() {
		messgerlist.clear();
		newslist.clear();
	}
	private void setPrint(Map<String, Object> newsmap) {
		DataUtils.getObjectFromMapDataToString(
				newsmap, "contentType");
	}

	/**
	 * The parameter order (id, store name, user name, real name, store id, UUID, Enpwd) differs
	 * from the call order below. Callers must match the parameters, and each value is persisted
	 * through its own setter.
	 */
	public void setUserInfo(String user_id,String user_StoreName,
			String user_userName,
			String user_RealName,
			String user_StoreId,
			String user_UUid,
			String user_userEnpwd){
		setUser_ID(user_id);
		setUser_StoreName(user_StoreName);
		setUser_userName(user_userName);
		setUser_userEnpwd(user_userEnpwd);
		setUser_RealName(user_RealName);
		setUser_StoreId(user_StoreId);
		setUser_UUid(user_UUid);
	}
	public void setUser_UUid(String user_UUid){
		this.user_UUid = user_UUid;
		TemporaryDatabase.getInstance(con).
				InputDataBase("user_UUid", user_UUid);
	}
	/**
	 * Like the other string getters, an empty cached value triggers one storage read, and that
	 * result is cached for later calls.
	 */
	public String getUser_UUid() {
		if(!DataUtils.isNotEmpty(user_UUid))
			user_UUid=TemporaryDatabase.getInstance(con).
				OutputDataBase("user_UUid");
		return user_UUid;
	}

	public void setUser_ID(String user_ID){
		this.user_ID = user_ID;
		TemporaryDatabase.getInstance(con).
		InputDataBase("user_ID", user_ID);
	}
	public String getUser_ID() {
		if(!DataUtils.isNotEmpty(user_ID))
			user_ID = TemporaryDatabase.getInstance(con).
					OutputDataBase("user_ID");
		return user_ID;
	}
	public void setUser_RealName(String user_RealName) {
		this.user_RealName = user_RealName;
		TemporaryDatabase.getInstance(con).
		InputDataBase("user_RealName", user_RealName);
	}
	public String getUser_RealName() {
		if(!DataUtils.isNotEmpty(user_RealName))
			user_RealName=TemporaryDatabase.getInstance(con).
				OutputDataBase("user_RealName");
		return user_RealName;
	}
	public void setUser_StoreId(String user_StoreId) {
		this.user_StoreId = user_StoreId;
		TemporaryDatabase.getInstance(con).
		InputDataBase("user_StoreId", user_StoreId);
	}
	public String getUser_StoreId() {
		if(!DataUtils.isNotEmpty(user_StoreId))
			user_StoreId=TemporaryDatabase.getInstance(con).
				OutputDataBase("user_StoreId");
		return user_StoreId;
	}
	public void setUser_StoreName(String user_StoreName) {
		this.user_StoreName = user_StoreName;
		TemporaryDatabase.getInstance(con).
		InputDataBase("user_StoreName", user_StoreName);
	}
	public String getUser_StoreName() {
		if(!DataUtils.isNotEmpty(user_StoreName))
			user_StoreName=TemporaryDatabase.getInstance(con).
				OutputDataBase("user_StoreName");
		return user_StoreName;
	}
	public void setUser_userName(String user_userName) {
		this.user_userName = user_userName;
		TemporaryDatabase.getInstance(con).
		InputDataBase("user_userName", user_userName);
	}
	public void setUser_userEnpwd(String user_userEnpwd) {
		this.user_userEnpwd = user_userEnpwd;
		TemporaryDatabase.getInstance(con).
		InputDataBase("user_userEnpwd", user_userEnpwd);
	}
	public String getUser_userName() {
		if(!DataUtils.isNotEmpty(user_userName))
			user_userName=TemporaryDatabase.getInstance(con).
				OutputDataBase("user_userName");
		return user_userName;
	}
	public String getUser_userEnpwd() {
		if(!DataUtils.isNotEmpty(user_userEnpwd))
			user_userEnpwd=TemporaryDatabase.getInstance(con).
				OutputDataBase("user_userEnpwd");
		return user_userEnpwd;
	}
	/**
	 * Converts dp to pixels with the screen density and adds 0.5 before the int cast to round. For
	 * example, with density 1.5, 15dp gives 22.5 + 0.5 = 23.0, so 23; with density 2.0, 10dp gives
	 * 20.5, cast to 20.
	 */
	public static int dip2px(Context context, float dpValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (dpValue * scale + 0.5f);  
    }  
	
	/**
	 * Reverses dip2px with the same round-half-up cast. For example, 45px at density 1.5 gives 30
	 * + 0.5 = 30.5, cast to 30.
	 */
	public static int px2dip(Context context, float pxValue) {     
        final float scale = context.getResources().getDisplayMetrics().density;     
        return (int) (pxValue / scale + 0.5f);     
    } 

	/**
	 * Like GetDisplay, only a stored "1" is true, so an unset key reads as false.
	 */
	public static boolean getIscoveredPrint() {
		if("1".equals(TemporaryDatabase.getInstance(con).
				OutputDataBase("iscoveredPrint"))){
			iscoveredPrint=true;
		}else{
			iscoveredPrint=false;
		}
		return iscoveredPrint;
	}

	public static void setIscoveredPrint(boolean iscoveredPrint) {
		if(iscoveredPrint){
			TemporaryDatabase.getInstance(con).
			InputDataBase("iscoveredPrint", "1");
		}else{
			TemporaryDatabase.getInstance(con).
			InputDataBase("iscoveredPrint", "0");
		}
		AppUserInfo.iscoveredPrint= iscoveredPrint;
	}
	/**
	 * Reads the "istransferPrint" key written by settransferPrint and refreshes the public flag.
	 */
	public static boolean gettransferPrint() {
		if("1".equals(TemporaryDatabase.getInstance(con).
				OutputDataBase("istransferPrint"))){
			istransferPrint=true;
		}else{
			istransferPrint=false;
		}
		return istransferPrint;
	}
	/**
	 * Reads "issetupPrint", the key written by setsettupPrint; the cached field is private, so
	 * this getter is the way to read it.
	 */
	public static boolean getsetupPrint() {
		if("1".equals(TemporaryDatabase.getInstance(con).
				OutputDataBase("issetupPrint"))){
			issetupPrint=true;
		}else{
			issetupPrint=false;
		}
		return issetupPrint;
	}
	public static void settransferPrint(boolean istransferPrint) {
		if(istransferPrint){
			TemporaryDatabase.getInstance(con).
			InputDataBase("istransferPrint", "1");
		}else{
			TemporaryDatabase.getInstance(con).
			InputDataBase("istransferPrint", "0");
		}
		AppUserInfo.istransferPrint= istransferPrint;
	}
	/**
	 * Persists "1" or "0" before updating the cached field, matching the other boolean setters.
	 */
	public static void setsettupPrint(boolean issetupPrint) {
		if(issetupPrint){
			TemporaryDatabase.getInstance(con).
			InputDataBase("issetupPrint", "1");
		}else{
			TemporaryDatabase.getInstance(con).
			InputDataBase("issetupPrint", "0");
		}
		AppUserInfo.issetupPrint= issetupPrint;
	}

}
