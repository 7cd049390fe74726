/*
 * A modal dialog that copies a product map into a new map of fixed keys once, at construction, and
 * keeps it in shopSelectedmap. In onClick, the confirm id attaches that map to the clicked view as
 * its tag, passes the view to the caller's listener and then cancels; the cancel id only cancels.
 * cmprevokepssswd opens a revoke prompt whose confirm button also cancels this dialog. myhandler
 * shows or destroys a single loading dialog and shows toasts, all through the stored context con.
 */
package com.example.toners.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.example.toners.R;
import com.example.toners.utils.DataUtils;
import com.example.toners.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品活动显示页面
  */
   public class ShopPreferentialactivitiesDialog extends Dialog implements
		View.OnClickListener   {

	// 处理信息
	public static final int HANDLER_DIALOG_SHOW = 1001;
	/**
	 * These and the 1001 code above are the msg.what values myhandler switches on; any other value
	 * falls through the switch and does nothing.
	 */
	public static final int HANDLER_DIALOG_CLOSE = 1002;
	public static final int HANDLER_HTTP_RESULT = 1003;
	public static final int HANDLER_NETWORK_EXCEPTION = 1004;
	/**
	 * The context given to the constructor; the handler's loading dialog and toasts and the revoke
	 * prompt all use it, and the handler does nothing while it is null.
	 */
	Context con;
	private LayoutInflater layoutInflater;
	 /**
	  * At most one loading dialog is tracked: HANDLER_DIALOG_SHOW creates it and
	  * HANDLER_DIALOG_CLOSE destroys it and sets it back to null.
	  */
	 private LoadingDialog loadingDialog;
	 
	/**
	 * The caller's listener; on confirm it receives the clicked view with shopSelectedmap set as
	 * that view's tag.
	 */
	private View.OnClickListener onClickListener;
   //选中的商品
	private Map<String, Object> shopSelectedmap = new HashMap<String, Object>();
	private int  shopnum;
	
	/**
	 * The selected-product map is built here, before onCreate runs, so it reflects shopmap as it
	 * was when the dialog was constructed.
	 */
	public ShopPreferentialactivitiesDialog(Context context, Map<String, Object> shopmap, int shopnums,
		View.OnClickListener onClickListener) {
		super(context, R.style.dialog);
		con = context;
	  this.onClickListener = onClickListener;
	 shopnum = shopnums;
	 layoutInflater=LayoutInflater.from(context);
	 // A null shopmap yields an empty map rather than null.
	 shopSelectedmap = Getshopmap(shopmap);
	 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_preferentialactivities);
		// setCancelable(false) also stops the back key from cancelling, so closing depends on the
		// cancel() calls in the click handlers.
		setCancelable(false);// 设置点击屏幕Dialog不消失
		initView();
		initData();
	}

	private void initView() {
	
	}
	 /**
	   * 弹出撤销对话框，确认后关闭当前对话框
	   */
	private void cmprevokepssswd() {

		// In the revoke prompt, only the view with id dialog_revoke_confrim cancels this dialog;
		// clicks with any other id are ignored.
		AppDialog.showRevokeDialog(con, new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dialog_revoke_confrim:
					cancel();
					break;
				default:
					break;
				}
				
				
			}
		}, null);
		
		
	 }
	private void setstandard() {
	}

	
	private void initData() {

		
	}

	@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.shopselected_check:
				// The tag is set before the listener runs, so the listener can read the selected
				// map with v.getTag().
				v.setTag(shopSelectedmap);
				onClickListener.onClick(v);
				// Cancelling comes after the listener, so the listener still runs while the dialog
				// is open.
				cancel();
				break;
			case R.id.shopselected_cancel:
				cancel();
				break;
			default:
				break;
			}
			
		}
	/**
	 * 设置商品基本数据
	 */
		private Map<String, Object> Getshopmap(Map<String, Object> shopmaptmp) {
			// The twelve fixed keys are always written; id, count and price repeat productId,
			// productNumber and productPrice, so readers using either name get the same value.
			Map<String, Object> shopmap = new HashMap<String, Object>();
			if (shopmaptmp != null) {
				shopmap.put("picture", DataUtils.getObjectStringMapData(shopmaptmp, "picture"));
				shopmap.put("productTypeId", DataUtils.getObjectStringMapData(shopmaptmp, "productTypeId"));
				shopmap.put("productCode", DataUtils.getObjectStringMapData(shopmaptmp, "productCode"));
				shopmap.put("productTypeName", DataUtils.getObjectStringMapData(shopmaptmp, "productTypeName"));
				shopmap.put("bigImg", DataUtils.getObjectStringMapData(shopmaptmp, "bigImg"));
				shopmap.put("productName", DataUtils.getObjectStringMapData(shopmaptmp, "productName"));
				shopmap.put("productPrice", DataUtils.getObjectStringMapData(shopmaptmp, "productPrice"));
				shopmap.put("productId", DataUtils.getObjectStringMapData(shopmaptmp, "productId"));
				shopmap.put("productNumber", DataUtils.getObjectStringMapData(shopmaptmp, "productNumber"));
				shopmap.put("id", DataUtils.getObjectStringMapData(shopmaptmp, "productId"));
				shopmap.put("count", DataUtils.getObjectStringMapData(shopmaptmp, "productNumber"));
				shopmap.put("price", DataUtils.getObjectStringMapData(shopmaptmp, "productPrice"));
			
			
				List<Map<String, Object>> tmpbar = new ArrayList();
				// Optional keys are copied only when the source map contains them, so a missing
				// key stays missing instead of getting a default value.
				if (shopmaptmp.containsKey("groupmemo")) {
					shopmap.put("groupmemo", DataUtils.getObjectStringMapData(shopmaptmp, "groupmemo"));
				}
				
				if (shopmaptmp.containsKey("tastememo")) {
					shopmap.put("tastememo", DataUtils.getObjectStringMapData(shopmaptmp, "tastememo"));
				}
				
				if (shopmaptmp.containsKey("productSet")) {
					shopmap.put("productSet", DataUtils.getObjectStringMapData(shopmaptmp, "productSet"));
				}
				tmpbar = new ArrayList();
				// ***************获取规格明细数据===================
				if (shopmaptmp.containsKey("standard")) {
					tmpbar = new ArrayList();
					List<Map<String, Object>> standardtmpbar = (List<Map<String, Object>>) DataUtils.getObjectStringMapData(shopmaptmp,
							"standard");
					for (int i = 0; i < standardtmpbar.size(); i++) {
						Map<String, Object> maptmp = new HashMap<String, Object>();
						maptmp.put("id", DataUtils.getObjectIntFromMapData(standardtmpbar.get(i), "id") + "");
						maptmp.put("ids", DataUtils.getObjectFromMapDataToString(standardtmpbar.get(i), "ids"));
						maptmp.put("isDefault", DataUtils.getObjectFromMapDataToString(standardtmpbar.get(i), "isDefault"));
						if (standardtmpbar.get(i).containsKey("price")) {
							maptmp.put("price", DataUtils.getObjectFromMapDataToString(standardtmpbar.get(i), "price"));
						}
						tmpbar.add(maptmp);
					}
					// tmpbar is a new list at this point, so the key is stored whenever the source
					// had it, even with zero entries.
					if (tmpbar != null) {
						shopmap.put("standard", tmpbar);
					}
				}
				tmpbar = new ArrayList();
				// ***************获取加料明细数据===================
				if (shopmaptmp.containsKey("moreMaterial")) {
					tmpbar = new ArrayList();
					List<Map<String, Object>> moreMaterialtmpbar = (List<Map<String, Object>>) DataUtils.getObjectStringMapData(
							shopmaptmp, "moreMaterial");
					for (int i = 0; i < moreMaterialtmpbar.size(); i++) {
						Map<String, Object> maptmp = new HashMap<String, Object>();
						maptmp.put("id", DataUtils.getObjectIntFromMapData(moreMaterialtmpbar.get(i), "id") + "");
						maptmp.put("name", DataUtils.getObjectFromMapDataToString(moreMaterialtmpbar.get(i), "name"));
						maptmp.put("isSelected", DataUtils.getObjectFromMapDataToString(moreMaterialtmpbar.get(i), "isSelected"));
						if (moreMaterialtmpbar.get(i).containsKey("price")) {
							maptmp.put("price", DataUtils.getObjectFromMapDataToString(moreMaterialtmpbar.get(i), "price"));
						}
						if (moreMaterialtmpbar.get(i).containsKey("count")) {
							maptmp.put("count", DataUtils.getObjectFromMapDataToString(moreMaterialtmpbar.get(i), "count"));
						}
						tmpbar.add(maptmp);
					}
					if (tmpbar != null) {
						shopmap.put("moreMaterial", tmpbar);
					}
				}
				tmpbar = new ArrayList();
				// ***************获取口味数据===================
				if (shopmaptmp.containsKey("taste")) {
					tmpbar = new ArrayList();
					List<Map<String, Object>> tastetmpbar = (List<Map<String, Object>>) DataUtils.getObjectStringMapData(shopmaptmp,
							"taste");
					for (int i = 0; i < tastetmpbar.size(); i++) {
						Map<String, Object> maptmp = new HashMap<String, Object>();
						maptmp.put("id", DataUtils.getObjectIntFromMapData(tastetmpbar.get(i), "id") + "");
						maptmp.put("name", DataUtils.getObjectFromMapDataToString(tastetmpbar.get(i), "name"));
						maptmp.put("isSelected", DataUtils.getObjectFromMapDataToString(tastetmpbar.get(i), "isSelected"));
						tmpbar.add(maptmp);
					}
					if (tmpbar != null) {
						shopmap.put("taste", tmpbar);
					}
				}
				tmpbar = new ArrayList();
				// ***************获取属性明细数据===================
				if (shopmaptmp.containsKey("group1")) {
					tmpbar = new ArrayList();
					List<Map<String, Object>> group1tmpvar = (List<Map<String, Object>>) DataUtils.getObjectStringMapData(shopmaptmp,
							"group1");
					for (int i = 0; i < group1tmpvar.size(); i++) {
						Map<String, Object> maptmp = new HashMap<String, Object>();
						maptmp.put("attributeId", DataUtils.getObjectIntFromMapData(group1tmpvar.get(i), "attributeId") + "");
						maptmp.put("attributeName", DataUtils.getObjectFromMapDataToString(group1tmpvar.get(i), "attributeName"));
						maptmp.put("isSelected", DataUtils.getObjectFromMapDataToString(group1tmpvar.get(i), "isSelected"));
						tmpbar.add(maptmp);
					}
					if (tmpbar != null) {
						shopmap.put("group1", tmpbar);
					}
				}
				tmpbar = new ArrayList();
				// ***************获取属性明细数据===================
				if (shopmaptmp.containsKey("group2")) {
					tmpbar = new ArrayList();
					List<Map<String, Object>> group2tmpvar = (List<Map<String, Object>>) DataUtils.getObjectStringMapData(shopmaptmp,
							"group2");
					for (int i = 0; i < group2tmpvar.size(); i++) {
						Map<String, Object> maptmp = new HashMap<String, Object>();
						maptmp.put("attributeId", DataUtils.getObjectIntFromMapData(group2tmpvar.get(i), "attributeId") + "");
						maptmp.put("attributeName", DataUtils.getObjectFromMapDataToString(group2tmpvar.get(i), "attributeName"));
						maptmp.put("isSelected", DataUtils.getObjectFromMapDataToString(group2tmpvar.get(i), "isSelected"));
						tmpbar.add(maptmp);
					}
					if (tmpbar != null) {
						shopmap.put("group2", tmpbar);
					}
				}
				// ***************活动信息===================
				if (shopmaptmp.containsKey("activityInfo")) {
					// activityInfo is stored as DataUtils returns it, without being rebuilt entry
					// by entry.
					shopmap.put("activityInfo", DataUtils.getObjectStringMapData(shopmaptmp, "activityInfo"));
				}
			}
			return shopmap;
		}
		
		
		 
		 /**
		  * The handler uses the Looper of the thread that constructs the dialog, so its messages
		  * are handled on that thread.
		  */
		 @SuppressLint("HandlerLeak") 
		 protected Handler myhandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {

					if (con != null) {
						// 显示打开进度条
						switch (msg.what) {
						case HANDLER_DIALOG_SHOW:// 显示加载进度条
							// A new loading dialog is created only when none is tracked or the
							// tracked one is not showing, so repeated SHOW messages do not stack
							// dialogs.
							if (loadingDialog == null || loadingDialog.isShowing() == false) {
								loadingDialog = new LoadingDialog(con, "正在加载，请稍后...");
								loadingDialog.show();
							}
							break;
						case HANDLER_DIALOG_CLOSE:// 进度条关闭
							if (loadingDialog != null) {
								loadingDialog.Destroy();
								loadingDialog = null;
							}
							break;
						case HANDLER_HTTP_RESULT:
							// A result toast needs a non-null msg.obj and shows its toString().
							if (msg.obj != null)
								Toast.makeText(con, msg.obj.toString(), Toast.LENGTH_SHORT).show();
							break;
						case HANDLER_NETWORK_EXCEPTION:
							Toast.makeText(con, "网络异常！", Toast.LENGTH_SHORT).show();
							break;
						}
					}
				}

			};

}
