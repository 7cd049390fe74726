/*
 * Static helpers that each build one dialog or popup from the given arguments and display it,
 * giving callers one entry point. None keeps or returns the instance it creates, so a caller
 * cannot later dismiss or update that dialog, and each call creates a new one even if an equal
 * dialog is already open.
 */
package com.example.toners.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.example.toners.utils.Interface.BooleanInterface;
import com.example.toners.utils.Interface.BundleInterface;
import com.example.toners.utils.Interface.MapInterface;
import com.example.toners.utils.Interface.TextInterface;

import java.util.List;
import java.util.Map;

public class AppDialog {

	/**
	 * Passes the map and listener straight to a new setPrintDialog and shows it.
	 */
	public static void showSetPrintDialog(Context con, Map<String, Object> map, MapInterface listener)
	{
		setPrintDialog m=new setPrintDialog(con, map, listener);
		m.show();
	}
	
	/**
	 * Arguments go to TimeDialog in the same order; the listener is handed over as given.
	 */
	public static void showTimeDialog(Context con,int time,String string_title,View.OnClickListener listener)
	{
		TimeDialog m=new TimeDialog(con, time, string_title,listener);
		m.show();
	}
	
	public static void showLogbookDialog(Context con,Map<String,Object> logbook ,List<Map<String,Object>> otherlog)
	{
		LogbookDialog m=new LogbookDialog(con, logbook, otherlog);
		m.show();
	}
	
	/**
	 * The seven-argument form builds a TextDialog with separate left and right listeners; the
	 * four-argument overload of the same name below builds a QuitDialog instead.
	 */
	public static void showTextDialog(Context con,String str_title,String str_left,
			String str_right,String str_content,View.OnClickListener listener_left,View.OnClickListener listener_right)
	{
		TextDialog m=new TextDialog(con, str_title, str_left, str_right, str_content, listener_left, listener_right);
		m.show();
	}
	public static void showEntertainmentMemberPayDialog(Context con, List<Map<String, Object>> list_order,String note,
			View.OnClickListener onClickListener){
		EntertainmentMemberPayDialog dialog = new EntertainmentMemberPayDialog(con, list_order,note,onClickListener);
		dialog.show();
	}
	public static void showNetBarPayDialog(Context con,List<Map<String,Object>> list_order,String note,
			View.OnClickListener onClickListener){
		NetbarPayDialog dialog=new NetbarPayDialog(con, list_order,note,onClickListener);
		dialog.show();
	}
	public static void showMemberAddDialog(Context con,List<Map<String,Object>> list_order,String note,
			BundleInterface listener){
		MemberAddDialog dialog=new MemberAddDialog(con, list_order,note,listener);
		dialog.show();
	}
	public static void showNetBeeAddDialog(Context con,List<Map<String,Object>> list_order,String note,
			View.OnClickListener onClickListener){
		NetBeeAddDialog dialog=new NetBeeAddDialog(con, list_order,note,onClickListener);
		dialog.show();
	}
	public static void showOrderdetailsDialog(Context con, List<Map<String, Object>> list, View.OnClickListener onClickListener){
		OrderdetailsDialog odialog=new OrderdetailsDialog(con, list, onClickListener);
		odialog.show();
	}
	
	public static void showOrderSendGoodsDialog(Context con, Map<String,Object> dismode, View.OnClickListener onClickListener){
		OrderSendGoodsDialog shopDialog=new OrderSendGoodsDialog(con, dismode, onClickListener);
		shopDialog.show();
	}
	public static void showPreferentialactivitiesDialog(Context con, Map<String,Object> shopmap, int shopnums, View.OnClickListener onClickListener){
		ShopPreferentialactivitiesDialog shopDialog=new ShopPreferentialactivitiesDialog(con, shopmap,shopnums, onClickListener);
		shopDialog.show();
	}
	public static void showShopSelectedDialog(Context con, Map<String,Object> shopmap,  View.OnClickListener onClickListener){
		ShopSelectedDialog shopDialog=new ShopSelectedDialog(con, shopmap, onClickListener);
		shopDialog.show();
	}
	public static void showGiveShopDialog(Context con, Map<String,Object> shopmap,int number,  View.OnClickListener onClickListener){
		GiveShopDialog shopDialog=new GiveShopDialog(con, shopmap,number, onClickListener);
		shopDialog.show();
	}
	public static void showOtherOrderdetailsDialog(Context con, List<Map<String, Object>> list, View.OnClickListener onClickListener){
		OtherOrderdetailsDialog odialog=new OtherOrderdetailsDialog(con, list,onClickListener);
		odialog.show();
	}
	/**
	 * Because the DeviceDialog is not returned, its setListData cannot be reached through this
	 * helper; a click on an item is forwarded to listener, and then the dialog cancels itself.
	 */
	public static void showDeviceDialog(Context con,String title,List<String> list,AdapterView.OnItemClickListener listener){
		DeviceDialog udialog=new DeviceDialog(con, title, list, listener);
		udialog.show();
	}
	public static void showModifyCashDialog(Context con, String id,String money,String note,int status,
			View.OnClickListener onClickListener){
		ModifyCashDialog modifyDialog=new ModifyCashDialog(con, id, money, note, status, onClickListener);
		modifyDialog.show();
	}
	/**
	 * membertype 1, 6 or 7 selects the labels and payment fields. After a response with data,
	 * onClickListener receives a view whose tag is the RespEntity, and listener receives the
	 * bundle built in payendprint.
	 */
	public static void showAllMemberPayDialog(Context con, String note,int membertype,Map<String,Object> user_map,
            View.OnClickListener onClickListener,BundleInterface listener){
		AllMemberPayDialog modifyDialog=new AllMemberPayDialog(con, note, membertype, user_map,onClickListener,listener);
		modifyDialog.show();
	}
	public static void showScanDialog(Context con, String order,String money,String paytype,TextInterface listener){
		ScanDialog scanDialog=new ScanDialog(con, order, money, paytype, listener);
		scanDialog.show();
	}
	
	public static void showVersionDialog(Context con, String text,
			View.OnClickListener onClickListener){
		 VersionDialog versionDialog=new VersionDialog(con, text,onClickListener);
		 versionDialog.show();
	}
	
	/**
	 * Fixed title and content text are passed to QuitDialog; showTextDialog with four arguments
	 * reuses the same class with caller text.
	 */
	public static void showQuitDialog(Context con,
			View.OnClickListener onClickListener){
		QuitDialog paydialog=new QuitDialog(con, "退出", "你确定退出么！", onClickListener);
		paydialog.show();
	}
	/**
	 * Overload selected by argument count: right and content are passed to QuitDialog as its
	 * second and third arguments.
	 */
	public static void showTextDialog(Context con,String right,String content,
			View.OnClickListener onClickListener){
		QuitDialog paydialog=new QuitDialog(con, right, content, onClickListener);
		paydialog.show();
	}
	
	public static void showSetUpDialog(Context con, BooleanInterface listener){
		SetUpDialog paydialog=new SetUpDialog(con, listener);
		paydialog.show();
	}
	
	public static void showReserveCashDialog(Context con, String workstandbymoney){
		ReserveCashDialog paydialog=new ReserveCashDialog(con, workstandbymoney);
		paydialog.show();
	}
	
	public static void showGiveDialog(Context con, List<Map<String, Object>> list_shop,
			View.OnClickListener onClickListener){
		GiveDialog paydialog=new GiveDialog(con, list_shop,onClickListener);
		paydialog.show();
	}
	
	public static void showShowDiscountDialog(Context con, List<Map<String, Object>> list_shop,
			View.OnClickListener onClickListener){
		ShowDiscountDialog paydialog=new ShowDiscountDialog(con, list_shop,onClickListener);
		paydialog.show();
	}
	
	public static void showAddMemberDialog(Context con, List<Map<String, Object>> list_shop,
			View.OnClickListener onClickListener){
		AddMemberDialog paydialog=new AddMemberDialog(con, list_shop,onClickListener);
		paydialog.show();
	}
	
	public static void showMemberModifyPayPwdDialog(Context con, Map<String, Object> memberinfo,
			View.OnClickListener onClickListener){
		MemberModifyPayPwdDialog paydialog=new MemberModifyPayPwdDialog(con, memberinfo,onClickListener);
		paydialog.show();
	}
	
	public static void showModifypwdDialog(Context con,
			View.OnClickListener onClickListener){
		modify_member_pwd_Dialog paydialog=new modify_member_pwd_Dialog(con, onClickListener);
		paydialog.show();
	}
	public static void showRevokeDialog(Context con,View.OnClickListener leftlistener,View.OnClickListener rightlistener){
		RevokeDialog ndialog = new RevokeDialog(con, leftlistener,rightlistener);
		ndialog.show();
	}
	
	public static void showMessgeDialog(Context con, Map<String, Object> map_data,View.OnClickListener onClickListener){
		MessageDialog ndialog = new MessageDialog(con, map_data,onClickListener);
		ndialog.show();
	}
	public static void showNewsNoticeDialog(Context con, Map<String, Object> map_data,View.OnClickListener onClickListener){
		NewsNoticeDialog ndialog = new NewsNoticeDialog(con, map_data,onClickListener);
		ndialog.show();
	}
	
	public static void showMessgeOnlyDisplayDialog(Context con, Map<String, Object> map_data,View.OnClickListener onClickListener){
		MessageOnlyDisplayDialog ndialog = new MessageOnlyDisplayDialog(con, map_data,onClickListener);
		ndialog.show();
	}
	public static void showNewEditionOrderDialog(Context con,List<Map<String, Object>> list_shop,BundleInterface listener){
		NewEditionOrderDialog ndialog = new NewEditionOrderDialog(con, list_shop,listener);
		ndialog.show();
	}
	/**
	 * Only constructs a PopuWindow and never calls show on it, so whether it appears depends on
	 * that constructor.
	 */
	public static void showPopuoWindow(Context con, View view, String []arstring, AdapterView.OnItemClickListener onItemClickListener){
		new PopuWindow(con, view, arstring,onItemClickListener);
	}
	
	/**
	 * Same pattern as the other payment helpers: the list, note and listener go to a new
	 * MemberPayDialog, which is shown at once.
	 */
	public static void showMemberPayDialog(Context con, List<Map<String, Object>> list_shop,String note,
			View.OnClickListener onClickListener){
		MemberPayDialog paydialog=new MemberPayDialog(con, list_shop,note,onClickListener);
		paydialog.show();
	}
}
