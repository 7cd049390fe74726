/*
 * Shows a cashier shift-handover screen as a fragment with four tabs, whose content setLayout
 * swaps into right_layout, each tab inflating its own sub-layout and fetching its data through an
 * HttpThread request. Responses come back through HttpListener callbacks that first check
 * LayoutType, which onStart sets and onDestroy clears, and that post show and close messages to
 * myhandler for the shared loading dialog. The handover tab keeps its response in transfermap,
 * which the cash text watcher, isTransfer, sendTransfer and getData_V1 all read, so those steps
 * depend on that request having returned. Confirming a handover runs isTransfer, a confirmation
 * dialog, sendTransfer, then optional printing and ActivityBreak, which returns to MainActivity.
 */
package com.example.toners.ui.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.toners.MainActivity;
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
import com.example.toners.view.dialog.AppDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment that is itself the click listener for the four tab labels and for the export and
 * confirm buttons of the handover tab; the views behind most fields below are rebuilt each time a
 * tab is opened.
 */
public class TransferFragment extends Fragment implements View.OnClickListener {
	/*打开右侧布局类型*/
	private static final int LAYOUT_TAB_TRANSFER 			 = 0; //交接班
	/**
	 * The LAYOUT_TAB values are what layout_index holds; setLayout switches on them to pick which
	 * sub-layout to inflate and which tab label to highlight.
	 */
	private static final int LAYOUT_TAB_COUNT 				 = 1; //当日统计
	private static final int LAYOUT_TAB_TRANSFE_DETAIL 		 = 2; //交接班详情
	private static final int LAYOUT_TAB_TRANSFER_HISTORY	 = 3; //交接班历史
	
	/**
	 * Message codes dispatched in myhandler.handleMessage; the request methods send SHOW before a
	 * request and CLOSE once a response arrives.
	 */
	public final static int HANDLER_DIALOG_SHOW     = 1001; //显示等待对话框
	public final static int HANDLER_DIALOG_CLOSE    = 1002; //关闭等待对话框
	public final static int HANDLER_HTTP_RESULT     = 1003; //显示网络返回
	public final static int HANDLER_NETWORK_EXCEPTION = 1004; //网络异常
	public final static int HANDLER_DIALOG_SHOW_TRANSE = 1005; //交班打印显示
	
	private View view;	
	
	/**
	 * Set true in onStart and false in onDestroy; each HttpListener callback in this class checks
	 * it and drops the whole response, including the dialog-close message, once it is false.
	 */
	boolean LayoutType = false;  //页面是否处于活动状态
	
	LinearLayout right_layout;
	
	TextView transfer_transfe_detail;//交班详情
	TextView transfer_transfe; //交接班
	TextView text_count; 	   //当日统计
	TextView transfer_transfe_history; //交班历史
	
	/**
	 * Read by setLayout and changed by onClick just before each setLayout call; onCreateView
	 * resets it to the detail tab so every new view starts there.
	 */
	int layout_index = LAYOUT_TAB_TRANSFE_DETAIL;  //右侧布局(第一次进默认交班详情)
	
	/**
	 * Inflater kept from onCreateView for the tab builders and both adapters' getView; it stays
	 * null until onCreateView has run.
	 */
	private LayoutInflater layoutInflater;
	
	/**
	 * Created afresh in getTransfer each time the handover tab opens, and renders transferlist.
	 */
	TransferAdapter adapter;	
	ListView listview;
	
	//交接班
	TextView edit_handin; //上交现金
	EditText edit_current;//当前备用金
	TextView Transfer_export;//我要导出
	TextView Transfer_confrim;//确定交班
	TextView text_out_income;//外卖总收入
	
	TextView Transfer_name;//员工名
	TextView Transfer_time;//上班时间
	TextView Transfer_money; //前备用金
	TextView Transfer_cash;//现金支付
	TextView Transfer_zfb;//支付宝
	TextView Transfer_wx;//微信
	TextView Transfer_yl; //在线
	TextView Transfer_member;//会员
	TextView transfer_income;  //本班总收入
	TextView Transfer_fenshangpintongji; //分商品统计
	
	//当日统计
	TextView Count_time;//统计日期
	TextView Count_money; //今日总计
	TextView Count_cash; //现金支付
	TextView Count_zfb;//支付宝
	TextView Count_wx;//微信
	TextView Count_yl; //在线
	TextView Count_member;//会员
	
	// 交班历史下的listview
	ListView historylistview;
	/**
	 * Created afresh in getTransfer_history each time the history tab opens, and renders
	 * transferhistorylist.
	 */
	HistoryAdapter historyadapter;
	
	/**
	 * Single wait dialog shared by every request: handleMessage builds a new one only when none is
	 * showing and destroys and nulls it on CLOSE, so overlapping requests share one dialog and the
	 * first response to arrive closes it.
	 */
	private LoadingDialog loadingDialog;
	
	private LoadingDialog exitDialog;

	boolean appType = true;

	@Override
	public void onResume() {
		super.onResume();
	}

	/*主handler消息类*/
	protected Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages can arrive after the fragment has left its activity; with no activity there
			// is no context for dialogs or toasts, so the message is dropped.
			if (getActivity() == null) 
				return;
			switch (msg.what) {
			case HANDLER_DIALOG_SHOW://等待提示框
				// A second SHOW while a dialog is already up is ignored, so several requests fired
				// together produce one dialog.
				if(loadingDialog != null && loadingDialog.isShowing())
					break;

				loadingDialog = new LoadingDialog(getActivity(), "正在加载，请稍后...");//提示框内容
				loadingDialog.recLen = 7;//超时时间
				loadingDialog.show();
				break;
			case HANDLER_DIALOG_CLOSE://关闭等待框
				if(loadingDialog != null){
					// The dialog is destroyed and the reference cleared so the next SHOW builds a
					// new one; a CLOSE with no dialog does nothing.
					loadingDialog.Destroy();
					loadingDialog = null;
				}					
				break;
			// Shows msg.obj as a short toast; a message without obj shows nothing.
			case HANDLER_HTTP_RESULT: //显示网络返回值
				if(msg.obj != null)
					Toast.makeText(getActivity(), msg.obj.toString(),Toast.LENGTH_SHORT).show();
				break;
			case HANDLER_NETWORK_EXCEPTION:
				Toast.makeText(getActivity(), "获取交接班数据时网络异常！",Toast.LENGTH_SHORT).show();
				break;
			case HANDLER_DIALOG_SHOW_TRANSE:
				// Same duplicate guard as SHOW; this dialog gets a shorter recLen and is requested
				// by sendPrint just before the screen is left.
				if(loadingDialog != null && loadingDialog.isShowing())
					break;

				loadingDialog = new LoadingDialog(getActivity(), "正在加载打印，稍后退出...");//提示框内容
				loadingDialog.recLen = 3;
				loadingDialog.show();
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * Inflates the tab bar and right_layout with a null root, wires the four tab labels to
	 * onClick, hides the daily-count tab for role code GLY, then opens the detail tab. Any
	 * exception is written to the local log with tag 445 and the possibly half-built view is still
	 * returned.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		try {
			view = inflater.inflate(R.layout.fragment_transfer, null);
			layoutInflater = inflater;
			
			right_layout = (LinearLayout) view.findViewById(R.id.transfer_layout);
			
			transfer_transfe = (TextView) view.findViewById(R.id.transfer_transfe);
			transfer_transfe_history = (TextView) view.findViewById(R.id.transfer_transfe_history);
			text_count = (TextView) view.findViewById(R.id.transfer_count);
			transfer_transfe_detail = (TextView) view.findViewById(R.id.transfer_transfe_detail);
			transfer_transfe_detail.setOnClickListener(this);
			text_count.setOnClickListener(this);
			transfer_transfe.setOnClickListener(this);
			transfer_transfe_history.setOnClickListener(this);
			// Only the count tab's visibility depends on the role; the label keeps its click
			// listener either way.
			if(AppUserInfo.getInstance(getActivity()).getUser_roleCode().equals("GLY"))
			{
				text_count.setVisibility(View.GONE);
			}
			else
			{
				text_count.setVisibility(View.VISIBLE);
			}
			// Set explicitly so that each newly created view opens on the detail tab, whatever tab
			// was selected before.
			layout_index = LAYOUT_TAB_TRANSFE_DETAIL;
			setLayout();
			
		} catch (Exception e) {
			e.printStackTrace();
			Applications.WriteLocalLog("445=" + e.getMessage());
		}
		
		return view;
		
	}
	
	//当日统计
	private View getCount()
	{
		// Inflates the daily-count layout, binds its seven labels and starts the request that
		// fills them; the labels stay empty until the response arrives, and failures are logged
		// with tag 442.
		View Countview = layoutInflater.inflate(R.layout.layout_count, null);
		try {
			//当日统计
			Count_time = (TextView) Countview.findViewById(R.id.count_lauout_time);
			Count_money = (TextView) Countview.findViewById(R.id.count_lauout_money);
			Count_cash = (TextView) Countview.findViewById(R.id.count_lauout_cash);
			Count_zfb = (TextView) Countview.findViewById(R.id.count_lauout_zfb);
			Count_wx = (TextView) Countview.findViewById(R.id.count_lauout_wx);
			Count_yl = (TextView) Countview.findViewById(R.id.count_lauout_yl);
			Count_member = (TextView) Countview.findViewById(R.id.count_lauout_member);
			// Must run after the labels are bound, because its callback writes straight into these
			// Count fields.
			getCountData();
			
		} catch (Exception e) {
			e.printStackTrace();
			Applications.WriteLocalLog("442=" + e.getMessage());
		}
		
		return Countview;
	}
	
	//交班详情
	private View getTransferdetail()
	{
		// The detail tab is a static layout with no data request behind it.
		return layoutInflater.inflate(R.layout.layout_transferdetail, null);
	}
	
	//交班
	private View getTransfer()
	{
		// Builds the handover tab: product table, reserve input with its hand-in calculation,
		// summary labels, then the request that fills them.
		View Logbookview = layoutInflater.inflate(R.layout.layout_transfer, null);
		listview = (ListView) Logbookview.findViewById(R.id.transfer_lauout_list);
		// A new adapter each visit; it reads transferlist, which still holds the previous response
		// until getTransferData replaces it.
		adapter = new TransferAdapter();
		listview.setAdapter(adapter);
		
		//交接班
		edit_handin = (TextView) Logbookview.findViewById(R.id.transfer_edit_handinmoney);
		edit_current = (EditText) Logbookview.findViewById(R.id.transfer_edit_currentmoney);
		Transfer_export = (TextView) Logbookview.findViewById(R.id.transfer_lauout_export);
		Transfer_export.setOnClickListener(this);
		Transfer_confrim = (TextView) Logbookview.findViewById(R.id.transfer_lauout_confrim);
		Transfer_confrim.setOnClickListener(this);
		text_out_income = (TextView) Logbookview.findViewById(R.id.transfer_out_income);
		
		Transfer_name = (TextView) Logbookview.findViewById(R.id.transfer_lauout_name);
		Transfer_time = (TextView) Logbookview.findViewById(R.id.transfer_lauout_time);
		Transfer_money = (TextView) Logbookview.findViewById(R.id.transfer_lauout_money);
		Transfer_cash = (TextView) Logbookview.findViewById(R.id.transfer_lauout_cash);
		Transfer_zfb = (TextView) Logbookview.findViewById(R.id.transfer_lauout_zfb);
		Transfer_wx = (TextView) Logbookview.findViewById(R.id.transfer_lauout_wx);
		Transfer_yl = (TextView) Logbookview.findViewById(R.id.transfer_lauout_yl);
		Transfer_member = (TextView) Logbookview.findViewById(R.id.transfer_lauout_member);
		transfer_income = (TextView) Logbookview.findViewById(R.id.transfer_lauout_income);
		Transfer_fenshangpintongji = (TextView) Logbookview.findViewById(R.id.Transfer_fenshangpin_tongji);
		
		// Recomputes the cash to hand in whenever the reserve field changes: hand-in =
		// workBeforMoney − reserve + cashMoney, all read from transfermap. For example 200
		// before-shift reserve plus 500 cash with 300 typed gives 200 − 300 + 500 = 400.
		edit_current.addTextChangedListener(new TextWatcher() {
			
			private CharSequence temp;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				 // Keeps the latest text for afterTextChanged, which uses only its length.
				 temp = s;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				// An empty field shows 0 to hand in.
				if(temp.length() == 0){
					edit_handin.setText("0");
				}
				else if (temp.length() > 0) 
				{
					// Text that isNumeric rejects leaves the hand-in label at its last value.
					if(!DataUtils.isNumeric(edit_current.getText().toString()))
						return;
					
					// A leading dot such as .5 is rewritten to 0.5 with the cursor moved to the
					// end; that setText fires this watcher again, and the nested pass handles the
					// new text.
					if(edit_current.getText().toString().substring(0,1).equals("."))
					{
						edit_current.setText("0" + edit_current.getText().toString());
						Editable etext = edit_current.getText();
						Selection.setSelection(etext, etext.length());
					}
					else if(!DataUtils.isNumericNo(edit_current.getText().toString()))
					{
						// Reached only when isNumericNo returns false, the same test isTransfer
						// uses to reject input, so the label and the validation agree on which
						// text is usable.
						double scah = DataUtils.getObjectFromMapDataToDouble(transfermap, "workBeforMoney") - DataUtils.getdouble(edit_current.getText().toString()) 
								+ DataUtils.getObjectFromMapDataToDouble(transfermap, "cashMoney");
						edit_handin.setText(DataUtils.getDouble("" + scah));
					}
				}
			}
		});
		
		// Started after the labels and watcher are set up, since the response callback writes into
		// them and replaces transfermap.
		getTransferData();
		
		return Logbookview;
	}
	
	
	// 获取交班历史数据
	private View getTransfer_history()
	{
		// Inflates the history list with a new adapter, then requests the history; until the
		// response arrives the list shows the header row plus any rows left in transferhistorylist
		// from an earlier visit.
		View Logbookview = layoutInflater.inflate(R.layout.layout_history_transfer, null);
		historylistview = (ListView) Logbookview.findViewById(R.id.layout_history_transfer_list);
		historyadapter = new HistoryAdapter();
		historylistview.setAdapter(historyadapter);
		getTransferhistoryData();
		return Logbookview;
	}
	
	// 返回排版后的字符串
	private String getDataLength(String datastr) {
		// Left-pads a value with full-width spaces so amounts line up in columns: one space for
		// every two characters short of 8, rounded down. A 4-character value such as 12.5 gets two
		// spaces (i = 1 and 3); 7 characters or more get none.
		int addlen = 8;
		int ilen = datastr.length();
		for (int i = 1; i < addlen - ilen; i += 2) {
			datastr = "　" + datastr;
		}
		return datastr;
	}
	
	/**
	 * Right-pads with dashes until the GB18030 byte length reaches samelen, so Chinese names, two
	 * bytes per common character, line up with ASCII ones on the receipt. A two-character Chinese
	 * name is 4 bytes and with samelen 18 gets 14 dashes; a name already at or past samelen is
	 * returned unchanged.
	 */
	private String getDataSameLength(String datastr, int samelen) {
		int ilen = stringLength(datastr);
		for (int i = 0; i < samelen - ilen; i++) {
			datastr = datastr + "-";
		}
		return datastr;
	}
	
	/**
	 * Counts bytes in GB18030 rather than chars; returns 0 for null, for an empty string, or when
	 * the charset is unsupported.
	 */
	private int stringLength(String str) {
		int value = 0;
		if (str != null && !str.equals("")) {
			try {
				value = str.getBytes("GB18030").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return value;
	}
	
	/**
	 * Starts as an empty map and is replaced by the first respParam entry of the handover
	 * response; before that the watcher, isTransfer and the receipt read it with no keys present.
	 */
	Map<String, Object> transfermap = new HashMap<String, Object>();
	private void getTransferData()
	{
		// Fetches the current shift's figures for this store and employee and fills the handover
		// labels, transfermap and transferlist.
		ReqEntity request = new ReqEntity();
		request.setReqType("y_003_4");// 请求码，不能为空
		request.setSessionUUID(AppUserInfo.getInstance(getActivity()).getUser_UUid());// 用户唯一标识

		Map<String, Object> mapUser = request.getReqParam();
		mapUser.put("storeId",DataUtils.getIntegerStr(AppUserInfo.getInstance(getActivity()).getUser_StoreId()));
		mapUser.put("employeeId",DataUtils.getIntegerStr(AppUserInfo.getInstance(getActivity()).getUser_ID()));
		
		// 显示等待对话框  
		myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
		new HttpThread(Applications.URL,
				HttpData.getHttpDate(request)) {
			@Override
			public void HttpListener(Object result) {
				// 判断此窗口是否销毁
				if (LayoutType == true) {
					// 关闭等待对话框
					myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
					// 判断结果是否有效
					if (result != null && DataUtils.isNotEmpty(result.toString())) {
						RespEntity response = HttpData.AnalysisData(getActivity(), result);  // 分析结果
						if (response != null) {
							// Only the first element of respParam is used; the whole map is kept
							// because the watcher, isTransfer and getData_V1 read from it later.
							transfermap = response.getRespParam().get(0);
							
							Transfer_name.setText("员工：" + AppUserInfo.getInstance(getActivity()).getUser_RealName());
							Transfer_time.setText("上班时间：" + DataUtils.getObjectFromMapDataToString(transfermap, "workBeginTime"));
							Transfer_money.setText("当班前备用金：" + DataUtils.getObjectFromMapDataToString(transfermap, "workBeforMoney"));
							text_out_income.setText("外卖总收入：" + DataUtils.getObjectFromMapDataToString(transfermap, "takeFree") + "    ");
							
							String tempstr;
							// tempstrjiange is a run of full-width spaces placed between columns;
							// each payment row is its total followed by three further amounts from
							// transfermap, each left-padded by getDataLength.
							String tempstrjiange = "　　　";
							tempstr = "现金支付：" + DataUtils.getObjectFromMapDataToDouble(transfermap, "cashMoney");
							tempstr = tempstr + tempstrjiange + getDataLength(DataUtils.getObjectFromMapDataToDoubleString(transfermap, "cashWfRecharge"));
							tempstr = tempstr + tempstrjiange + getDataLength(DataUtils.getObjectFromMapDataToDoubleString(transfermap, "cashProductPay"));
							tempstr = tempstr + tempstrjiange + getDataLength(DataUtils.getObjectFromMapDataToDoubleString(transfermap, "cashHyRecharge"));
							Transfer_cash.setText(tempstr);
							tempstr = "    支付宝：" + DataUtils.getObjectFromMapDataToDoubleString(transfermap, "zfbPayMoney");
							tempstr = tempstr + tempstrjiange + getDataLength(DataUtils.getObjectFromMapDataToDoubleString(transfermap, "zfbWfRecharge"));
							tempstr = tempstr + tempstrjiange + getDataLength(DataUtils.getObjectFromMapDataToDoubleString(transfermap, "zfbProductPay"));
							tempstr = tempstr + tempstrjiange + getDataLength(DataUtils.getObjectFromMapDataToDoubleString(transfermap, "zfbHyRecharge"));
							Transfer_zfb.setText(tempstr);
							tempstr = "微信支付：" + DataUtils.getObjectFromMapDataToDoubleString(transfermap, "wxPayMoney");
							tempstr = tempstr + tempstrjiange + getDataLength(DataUtils.getObjectFromMapDataToDoubleString(transfermap, "wxWfRecharge"));
							tempstr = tempstr + tempstrjiange + getDataLength(DataUtils.getObjectFromMapDataToDoubleString(transfermap, "wxProductPay"));
							tempstr = tempstr + tempstrjiange + getDataLength(DataUtils.getObjectFromMapDataToDoubleString(transfermap, "wxHyRecharge"));
							Transfer_wx.setText(tempstr);
							tempstr = "在线支付：" + DataUtils.getObjectFromMapDataToDoubleString(transfermap, "onlinePayMoney");
							Transfer_yl.setText(tempstr);
							tempstr = "会员支付：" + DataUtils.getObjectFromMapDataToDoubleString(transfermap, "hyCarPayMoney");
							tempstr = tempstr + tempstrjiange + getDataLength(DataUtils.getObjectFromMapDataToDoubleString(transfermap, "hyWfRecharge"));
							tempstr = tempstr + tempstrjiange + getDataLength(DataUtils.getObjectFromMapDataToDoubleString(transfermap, "hyProductPay"));
							tempstr = tempstr + tempstrjiange + getDataLength(DataUtils.getObjectFromMapDataToDoubleString(transfermap, "hyHyRecharge"));
							Transfer_member.setText(tempstr);
							
							
							// Shift income is the sum of the five payment totals cashMoney,
							// zfbPayMoney, wxPayMoney, onlinePayMoney and hyCarPayMoney; for
							// example 500 + 120 + 80 + 0 + 50 = 750.
							double m = DataUtils.getObjectFromMapDataToDouble(transfermap, "cashMoney") + DataUtils.getObjectFromMapDataToDouble(transfermap, "zfbPayMoney")
									   + DataUtils.getObjectFromMapDataToDouble(transfermap, "wxPayMoney") + DataUtils.getObjectFromMapDataToDouble(transfermap, "onlinePayMoney")
									   + DataUtils.getObjectFromMapDataToDouble(transfermap, "hyCarPayMoney");
							transfer_income.setText("本班总收入："+DataUtils.getDouble("" + m) + " 元");
							
							// The subtotal row reuses m followed by the three category totals; the
							// row is filled and then hidden straight away.
							tempstr = "小计：" + DataUtils.getDouble("" + m);
							tempstr = tempstr + tempstrjiange + getDataLength(DataUtils.getObjectFromMapDataToDoubleString(transfermap, "WfRechargeTotal"));
							tempstr = tempstr + tempstrjiange + getDataLength(DataUtils.getObjectFromMapDataToDoubleString(transfermap, "ProductPayTotal"));
							tempstr = tempstr + tempstrjiange + getDataLength(DataUtils.getObjectFromMapDataToDoubleString(transfermap, "HyRechargeTotal"));
							Transfer_fenshangpintongji.setText(tempstr);
							Transfer_fenshangpintongji.setVisibility(View.GONE);
							// transferlist is replaced by the JoinOrderDetail list and the table
							// redrawn; getCount treats a null list as empty, so only the header
							// then shows.
							transferlist = (List<Map<String, Object>>) DataUtils.getObjectMapData(transfermap, "JoinOrderDetail");
							adapter.notifyDataSetChanged();
							
						}
					} else {
						// A null or empty body shows a network error toast; a body that
						// AnalysisData turns into null shows nothing here and leaves the labels as
						// they were.
						Toast.makeText(getActivity(), "网络出错，请稍后再试！", Toast.LENGTH_SHORT).show();
					}
				}

			}
		};
	}
	
	/**
	 * Replaced wholesale by each history response; HistoryAdapter maps list position n to index n
	 * − 1.
	 */
	List<Map<String, Object>> transferhistorylist = new ArrayList<Map<String,Object>>();
	
	private void getTransferhistoryData()
	{
		// Fetches past shifts for this store and employee into transferhistorylist.
		ReqEntity request = new ReqEntity();
		request.setReqType("x_003_26");// 请求码，不能为空
		request.setSessionUUID(AppUserInfo.getInstance(getActivity()).getUser_UUid());// 用户唯一标识

		Map<String, Object> mapUser = request.getReqParam();
		mapUser.put("storeId",DataUtils.getIntegerStr(AppUserInfo.getInstance(getActivity()).getUser_StoreId()));
		mapUser.put("employeeId",DataUtils.getIntegerStr(AppUserInfo.getInstance(getActivity()).getUser_ID()));
		
		// 显示等待对话框  
		myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
		new HttpThread(Applications.URL,
				HttpData.getHttpDate(request)) {
			@Override
			public void HttpListener(Object result) {
				// 判断此窗口是否销毁
				if (LayoutType == true) {
					// 关闭等待对话框
					myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
					// 判断结果是否有效
					if (result != null && DataUtils.isNotEmpty(result.toString())) {
						RespEntity response = HttpData.AnalysisData(getActivity(), result);  // 分析结果
						if (response != null) {
							
							// respParam is stored as it comes, one map per past shift, and the
							// adapter redrawn.
							transferhistorylist = response.getRespParam();
							historyadapter.notifyDataSetChanged();
							
						}
					} else {
						Toast.makeText(getActivity(), "网络出错，请稍后再试！", Toast.LENGTH_SHORT).show();
					}
				}

			}
		};
	}
	
	private void getCountData() 
	{
		try {
			// Store-wide daily totals: only storeId is sent, unlike the handover and history
			// requests, which also send employeeId. The whole build and send is wrapped so any
			// exception is logged with tag 441.
			ReqEntity request = new ReqEntity();
			request.setReqType("y_003_8");                                  // 请求码，不能为空
			request.setSessionUUID(AppUserInfo.getInstance(getActivity()).getUser_UUid());      // 用户唯一标识

			Map<String, Object> mapUser = request.getReqParam();
			mapUser.put("storeId", DataUtils.getIntegerStr(AppUserInfo.getInstance(getActivity()).getUser_StoreId()));

			// 显示等待对话框  
			myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
			new HttpThread(Applications.URL,
					HttpData.getHttpDate(request)) {
				@Override
				public void HttpListener(Object result) {
					// 判断此窗口是否销毁
					if (LayoutType == true) {
						// 关闭等待对话框
						myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
						// 判断结果是否有效
						if (result != null
								&& DataUtils.isNotEmpty(result.toString())) {
							RespEntity response = HttpData.AnalysisData(
									getActivity(), result); // 分析结果
							if (response != null) {
								Map<String,Object> map = response.getRespParam().get(0);
								// The date label comes from AppUtils.getDate rather than from the
								// response.
								Count_time.setText("统计日期：" + AppUtils.getDate());
								Count_money.setText("今日总收入：" + DataUtils.getObjectFromMapDataToDoubleString(map, "paidMoney"));
								Count_cash.setText("现金支付：" + DataUtils.getObjectFromMapDataToDoubleString(map, "cashMoney"));
								Count_zfb.setText("支付宝：" + DataUtils.getObjectFromMapDataToDoubleString(map, "zfbPayMoney"));
								Count_wx.setText("微信支付：" + DataUtils.getObjectFromMapDataToDoubleString(map, "wxPayMoney"));
								Count_yl.setText("在线支付：" + DataUtils.getObjectFromMapDataToDoubleString(map, "onlinePayMoney"));
								Count_member.setText("会员支付：" + DataUtils.getObjectFromMapDataToDoubleString(map, "hyCarPayMoney"));
							}

						} else {
							Toast.makeText(getActivity(), "网络出错，请稍后再试！",
									Toast.LENGTH_SHORT).show();
						}
					}

				}
			};
		} catch (Exception e) {
			e.printStackTrace();
			Applications.WriteLocalLog("441=" + e.getMessage());
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		// When AppUtils.filter returns true the click is ignored entirely, tab switches included.
		if (AppUtils.filter()) {
			return;
		}
		switch (v.getId()) 
		{
		// Each tab click rebuilds that tab and resends its request, even when the tab is already
		// selected.
		case R.id.transfer_transfe_detail:  //打开交班详情
			layout_index = LAYOUT_TAB_TRANSFE_DETAIL;
			setLayout();
			break;
		case R.id.transfer_count:  			//打开当日统计
			layout_index = LAYOUT_TAB_COUNT;
			setLayout();
			break;
		case R.id.transfer_transfe: 		//打开交班
			layout_index = LAYOUT_TAB_TRANSFER;
			setLayout();
			break;
		case R.id.transfer_transfe_history: // 打开交班历史
			layout_index = LAYOUT_TAB_TRANSFER_HISTORY;
			setLayout();

			break;
		case R.id.transfer_lauout_export: 	//确定导出
			// Export only shows a not-yet-available toast.
			Toast.makeText(getActivity(), "此功能暂未开放，敬请期待！", Toast.LENGTH_LONG).show();
			break;
		case R.id.transfer_lauout_confrim:		//确定交班
			// Validation runs before the confirmation dialog; sendTransfer runs only from the
			// listener passed to AppDialog.showTextDialog.
			if(isTransfer())
			{
				//提示框
				AppDialog.showTextDialog(getActivity(), "确定","是否确认交接班！",  new View.OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
						sendTransfer();
					}
				});
			}
			break;
		
		}
	}
	
	private boolean isTransfer()
	{
		// Checks the reserve field in order: empty, then rejected by isNumericNo, then a negative
		// hand-in, showing one toast for the first failure found. The last test uses the watcher's
		// formula: with 200 before-shift reserve, 100 cash and 350 typed, 200 − 350 + 100 = −50,
		// so the handover is refused.
		boolean isok = false;
		if(!DataUtils.isNotEmpty(edit_current.getText().toString()))
		{
			Toast.makeText(getActivity(), "请输入当前备用金！", Toast.LENGTH_LONG).show();
		}
		else if(DataUtils.isNumericNo(edit_current.getText().toString()))
		{
			Toast.makeText(getActivity(), "备用金输入异常，请重新输入！", Toast.LENGTH_LONG).show();
		}
		else if(DataUtils.getObjectFromMapDataToDouble(transfermap, "workBeforMoney") - DataUtils.getdouble(edit_current.getText().toString()) 
				+ DataUtils.getObjectFromMapDataToDouble(transfermap, "cashMoney") < 0)
		{
			Toast.makeText(getActivity(), "备用金输入金额大于当前总金额！", Toast.LENGTH_LONG).show();
		}
		else {
			isok = true;
		}
		return isok;
	}
	
	private void sendTransfer()
	{
		// Posts the handover with the device MAC and IMEI, the employee, and the hand-in and
		// reserve texts exactly as displayed; the hand-in is whatever the watcher last wrote and
		// is not recomputed here.
		ReqEntity request = new ReqEntity();
		request.setReqType("y_003_5");// 请求码，不能为空
		request.setSessionUUID(AppUserInfo.getInstance(getActivity()).getUser_UUid());// 用户唯一标识

		Map<String, Object> mapUser = request.getReqParam();
		mapUser.put("appMAC",AppUtils.getMAC(getActivity()));
		mapUser.put("appIMEI",AppUtils.getIMEI(getActivity()));
		mapUser.put("employeeId",DataUtils.getIntegerStr(AppUserInfo.getInstance(getActivity()).getUser_ID()));
		mapUser.put("paidMoney",edit_handin.getText().toString());
		mapUser.put("workStandbyMoney",edit_current.getText().toString());

		// 显示等待对话框  
		myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
		new HttpThread(Applications.URL,HttpData.getHttpDate(request))
		{
			@Override
			public void HttpListener(Object result) 
			{
				// 判断此窗口是否销毁
				if (LayoutType == true) {
					// 关闭等待对话框
					myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
					// 判断结果是否有效
					if (result != null	&& DataUtils.isNotEmpty(result.toString())) {
						RespEntity response = HttpData.AnalysisData(getActivity(), result); // 分析结果
						if (response != null) {
							// After a successful response, printing depends on getIscoveredPrint;
							// both branches end in ActivityBreak, sendPrint calling it itself.
							if(AppUserInfo.getIscoveredPrint())
								sendPrint();
							else 
							{
								Toast.makeText(getActivity(),"设置交接班不打印!",Toast.LENGTH_LONG).show();
								ActivityBreak();
							}
						}
					} else {
						Toast.makeText(getActivity(), "网络出错，请稍后再试！",Toast.LENGTH_SHORT).show();
					}
				}

			}
		};
	}
	
	private void sendPrint()
	{
		// 开启打印
		Bundle bun = new Bundle();
		// The receipt text is built first, while the edit fields, transfermap and AppUserInfo are
		// still in place, because ActivityBreak then calls Colse on the user info and finishes the
		// activity.
		bun.putString("text", getData_V1());
		MallFragment.sendPrintjiaojiebandata(getActivity(),bun,2);  // 调用打印类
		Toast.makeText(getActivity(),"交班成功，正在等待打印交班信息，请稍后...",Toast.LENGTH_LONG).show();
		// SHOW_TRANSE is queued before ActivityBreak's CLOSE, and the handler processes the two in
		// that order.
		myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW_TRANSE);
		ActivityBreak();
	}
	
	private void ActivityBreak()
	{
		// 交班完成跳转到首页
		myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
		MallFragment.shopCartlist.clear();
		AppUserInfo.getInstance(getActivity()).Colse();
		startActivity(new Intent(getActivity(),MainActivity.class));
		getActivity().finish();
	}
	
	private String getData_V1() {
		// Receipt for the handover just sent: header, payment totals, category totals, the reserve
		// and hand-in from the on-screen fields, and, when gettransferPrint is on, per-category
		// and per-product rows. All figures come from transfermap, so it must already hold the
		// handover response.
		StringBuffer sb = new StringBuffer();

		sb.append("店    名：" ).append(AppUserInfo.getInstance(getActivity()).getUser_StoreName()).append("\n");
		sb.append("收 银 员：").append(AppUserInfo.getInstance(getActivity()).getUser_RealName()).append("\n");
		sb.append("当班时间：").append(DataUtils.getObjectFromMapDataToString(transfermap, "workBeginTime")).append("\n");
		sb.append("交班时间：").append(AppUtils.getDateTime()).append("\n");
		sb.append("开票单数：").append(DataUtils.getObjectFromMapDataToString(transfermap, "orderCount")).append("\n");
		sb.append("-------------------------\n");
		
		sb.append("本班总计收入：").append(DataUtils.getObjectFromMapDataToString(transfermap, "thisClassIncome")).append("\n");
		sb.append("-------------------------\n");
		sb.append("现金支付：").append(DataUtils.getObjectFromMapDataToDoubleString(transfermap, "cashMoney")).append("\n");
		sb.append("微信支付：").append(DataUtils.getObjectFromMapDataToDoubleString(transfermap, "wxPayMoney")).append("\n");
		sb.append("支付宝支付：").append(DataUtils.getObjectFromMapDataToDoubleString(transfermap, "zfbPayMoney")).append("\n");
		sb.append("会员支付：").append(DataUtils.getObjectFromMapDataToDoubleString(transfermap, "hyCarPayMoney")).append("\n");
		sb.append("-------------------------\n");
		sb.append("业务详情\n");
		sb.append("-------------------------\n");
		sb.append("网费充值：").append(DataUtils.getObjectFromMapDataToDoubleString(transfermap, "WfRechargeTotal")).append("\n");
		sb.append("便利商品：").append(DataUtils.getObjectFromMapDataToDoubleString(transfermap, "KxProductTotal")).append("\n");
		sb.append("水吧餐饮：").append(DataUtils.getObjectFromMapDataToDoubleString(transfermap, "ProductPayTotal")).append("\n");
		sb.append("会员充值：").append(DataUtils.getObjectFromMapDataToDoubleString(transfermap, "HyRechargeTotal")).append("\n");
		// The takeaway income line is printed only when Applications.isTakeOut is 1.
		if(Applications.isTakeOut == 1)//外卖窗口
		{
			sb.append("外卖总收入：").append(DataUtils.getObjectFromMapDataToString(transfermap, "takeFree")).append("\n");   
		}
		sb.append("-------------------------\n");
		
		sb.append("交班详情\n");
		sb.append("-------------------------\n");
		sb.append("当班前备用金：").append(DataUtils.getObjectFromMapDataToString(transfermap, "workBeforMoney")).append("\n");
		sb.append("本班现金收入：").append(DataUtils.getObjectFromMapDataToDoubleString(transfermap, "cashMoney")).append("\n");
		sb.append("交班备用金：").append(edit_current.getText().toString()).append("\n");
		sb.append("上交现金：").append(edit_handin.getText().toString()).append("\n");
		sb.append("-------------------------\n");
		sb.append("收银员签名：").append("\n\n");
		
		//当班商品销售情况
		if(AppUserInfo.gettransferPrint())
		{
			List<Map<String,Object>> productTypeList =  new ArrayList<Map<String,Object>>();
			// The new ArrayList is replaced at once by the map value; GetObjectCanData decides
			// whether the section is printed at all.
			productTypeList = (List<Map<String, Object>>) DataUtils.getObjectMapData(transfermap, "productTypeList");
			if(DataUtils.GetObjectCanData(productTypeList))
			{
				sb.append("-------------------------\n");
				sb.append("     【分类销售统计】").append("\n\n");
				for(int i = 0; i < productTypeList.size(); i ++)
				{
					// Each row is the name dash-padded to 18 GB18030 bytes, three spaces, the
					// count, three spaces, then the price; a two-character name therefore gets 14
					// dashes before its count.
					sb.append(getDataSameLength(DataUtils.getObjectFromMapDataToString(productTypeList.get(i),"tName"), 18)).append("   ").append(DataUtils.getObjectIntFromMapData(productTypeList.get(i),"tNumber")).append("   ").append(DataUtils.getObjectFromMapDataToDouble(productTypeList.get(i),"tPrice")).append("\n");
				}
				sb.append("-------------------------\n");
			}
			
			List<Map<String,Object>> transferlisttmp =  new ArrayList<Map<String,Object>>();
			// Product rows are read again from JoinOrderDetail in transfermap, the same list the
			// on-screen table shows, rather than from transferlist.
			transferlisttmp = (List<Map<String, Object>>) DataUtils.getObjectMapData(transfermap, "JoinOrderDetail");
			if(DataUtils.GetObjectCanData(transferlisttmp))
			{
				sb.append("-------------------------\n");
				sb.append("     【商品销售统计】").append("\n\n");
				for(int i = 0; i < transferlisttmp.size(); i ++)
				{
					sb.append(getDataSameLength(DataUtils.getObjectFromMapDataToString(transferlisttmp.get(i),"productName"), 18)).append("   ").append(DataUtils.getObjectIntFromMapData(transferlisttmp.get(i),"saleNumber")).append("   ").append(DataUtils.getObjectFromMapDataToDouble(transferlisttmp.get(i),"payPrice")).append("\n");
				}
				sb.append("-------------------------\n");
			}
		}
		
		// The manager signature line comes after the optional sales sections, followed by the
		// fixed footer.
		sb.append("经理签名：").append("\n\n");
		
		sb.append("-------------------------\n");
		sb.append("示例公司技术支持\n");
		sb.append("业务电话：000-00000000\n");
		sb.append("网址：http://www.vendor.example\n");

		return sb.toString();

	}
	
	List<Map<String, Object>> transferlist = new ArrayList<Map<String,Object>>();
	
	private String getNumber() 
	{
		// Sums saleNumber over transferlist and returns it as text; an empty list gives "0".
		int number = 0;
		for (int i = 0; i < transferlist.size(); i++) 
		{
			number = number + DataUtils.getObjectIntFromMapData(transferlist.get(i),"saleNumber");
		}
		return number + "";
	}
	
	/*设置布局*/
	private void setLayout()
	{
		// Clears right_layout, colours the four tab labels so only the chosen one gets the
		// selected colours, then adds a newly built view for layout_index; an index outside the
		// four constants leaves the area empty, and exceptions are logged with tag 443.
		try {
			right_layout.removeAllViews();
			switch (layout_index) 
			{
			case LAYOUT_TAB_TRANSFER:
				// When not selected, the detail label gets list_title_bg while the other three
				// labels get list_text_bg.
				transfer_transfe_detail.setBackgroundColor(getResources().getColor(R.color.list_title_bg));
				text_count.setBackgroundColor(getResources().getColor(R.color.list_text_bg));
				transfer_transfe.setBackgroundColor(getResources().getColor(R.color.list_text_selected_bg));
				transfer_transfe_history.setBackgroundColor(getResources().getColor(R.color.list_text_bg));
				
				transfer_transfe_detail.setTextColor(getResources().getColor(R.color.list_text));
				text_count.setTextColor(getResources().getColor(R.color.list_text));
				transfer_transfe.setTextColor(getResources().getColor(R.color.list_text_selected));
				transfer_transfe_history.setTextColor(getResources().getColor(R.color.list_text));
				
				// getTransfer also starts its data request, so every visit to this tab refetches.
				right_layout.addView(getTransfer());
				break;
			case LAYOUT_TAB_COUNT:
				transfer_transfe_detail.setBackgroundColor(getResources().getColor(R.color.list_title_bg));
				text_count.setBackgroundColor(getResources().getColor(R.color.list_text_selected_bg));
				transfer_transfe.setBackgroundColor(getResources().getColor(R.color.list_text_bg));
				transfer_transfe_history.setBackgroundColor(getResources().getColor(R.color.list_text_bg));
				
				transfer_transfe_detail.setTextColor(getResources().getColor(R.color.list_text));
				text_count.setTextColor(getResources().getColor(R.color.list_text_selected));
				transfer_transfe.setTextColor(getResources().getColor(R.color.list_text));
				transfer_transfe_history.setTextColor(getResources().getColor(R.color.list_text));
				
				right_layout.addView(getCount());
				break;
			case LAYOUT_TAB_TRANSFE_DETAIL:
				transfer_transfe_detail.setBackgroundColor(getResources().getColor(R.color.list_text_selected_bg));
				text_count.setBackgroundColor(getResources().getColor(R.color.list_text_bg));
				transfer_transfe.setBackgroundColor(getResources().getColor(R.color.list_text_bg));
				transfer_transfe_history.setBackgroundColor(getResources().getColor(R.color.list_text_bg));
				
				transfer_transfe_detail.setTextColor(getResources().getColor(R.color.list_text_selected));
				text_count.setTextColor(getResources().getColor(R.color.list_text));
				transfer_transfe.setTextColor(getResources().getColor(R.color.list_text));
				transfer_transfe_history.setTextColor(getResources().getColor(R.color.list_text));
				
				right_layout.addView(getTransferdetail());
				break;
			case LAYOUT_TAB_TRANSFER_HISTORY:
				transfer_transfe_detail.setBackgroundColor(getResources().getColor(R.color.list_title_bg));
				text_count.setBackgroundColor(getResources().getColor(R.color.list_text_bg));
				transfer_transfe.setBackgroundColor(getResources().getColor(R.color.list_text_bg));
				transfer_transfe_history.setBackgroundColor(getResources().getColor(R.color.list_text_selected_bg));

				transfer_transfe_detail.setTextColor(getResources().getColor(R.color.list_text));
				text_count.setTextColor(getResources().getColor(R.color.list_text));
				transfer_transfe.setTextColor(getResources().getColor(R.color.list_text));
				transfer_transfe_history.setTextColor(getResources().getColor(R.color.list_text_selected));

				right_layout.addView(getTransfer_history());
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Applications.WriteLocalLog("443=" + e.getMessage());
		}
	}
	
	@Override
	public void onStart() {
		// Set before super.onStart; responses arriving from here on are applied.
		LayoutType = true;
		super.onStart();
	}
	
	@Override
	public void onDestroy() 
	{
		// Cleared on destroy, so late responses neither touch the old views nor send the
		// dialog-close message.
		LayoutType = false;
		super.onDestroy();
	}
	
	/**
	 * 交班打印数据
	 * @param Tansferdatamap
	 * @return
	 */
	private String getTansferData(Map<String,Object> Tansferdatamap) 
	{
		// Builds a handover receipt purely from a history entry map, with per-payment breakdowns,
		// the stored reserve and hand-in, and a finance signature line; unlike getTansferData_V1
		// it has no reprint heading and no sales sections.
		StringBuffer sb = new StringBuffer();

		sb.append("店    名：" ).append(AppUserInfo.getInstance(getActivity()).getUser_StoreName()).append("\n");
		sb.append("收 银 员：").append(DataUtils.getObjectFromMapDataToString(Tansferdatamap, "userName")).append("\n");
		sb.append("当班时间：").append(DataUtils.getObjectFromMapDataToString(Tansferdatamap, "workBeginTime")).append("\n");
		sb.append("交班时间：").append(DataUtils.getObjectFromMapDataToString(Tansferdatamap, "workEndTime")).append("\n");
		sb.append("-------------------------\n");
		sb.append("当班前备用金：").append(DataUtils.getObjectFromMapDataToString(Tansferdatamap, "workBeforMoney")).append("\n");
		sb.append("现金总收入：").append(DataUtils.getObjectFromMapDataToDoubleString(Tansferdatamap, "cashMoney")).append("\n");
		sb.append("  网费  收入：").append(DataUtils.getObjectFromMapDataToDoubleString(Tansferdatamap, "cashWfRecharge")).append("\n");
		sb.append("水吧商品收入：").append(DataUtils.getObjectFromMapDataToDoubleString(Tansferdatamap, "cashProductPay")).append("\n");
		sb.append("  会员  充值：").append(DataUtils.getObjectFromMapDataToDoubleString(Tansferdatamap, "cashHyRecharge")).append("\n");
		
		sb.append("微信总支付：").append(DataUtils.getObjectFromMapDataToDoubleString(Tansferdatamap, "wxPayMoney")).append("\n");
		sb.append("  网费  收入：").append(DataUtils.getObjectFromMapDataToDoubleString(Tansferdatamap, "wxWfRecharge")).append("\n");
		sb.append("水吧商品收入：").append(DataUtils.getObjectFromMapDataToDoubleString(Tansferdatamap, "wxProductPay")).append("\n");
		sb.append("  会员  充值：").append(DataUtils.getObjectFromMapDataToDoubleString(Tansferdatamap, "wxHyRecharge")).append("\n");

		sb.append("支付宝总支付：").append(DataUtils.getObjectFromMapDataToDoubleString(Tansferdatamap, "zfbPayMoney")).append("\n");
		sb.append("  网费  收入：").append(DataUtils.getObjectFromMapDataToDoubleString(Tansferdatamap, "zfbWfRecharge")).append("\n");
		sb.append("水吧商品收入：").append(DataUtils.getObjectFromMapDataToDoubleString(Tansferdatamap, "zfbProductPay")).append("\n");
		sb.append("  会员  充值：").append(DataUtils.getObjectFromMapDataToDoubleString(Tansferdatamap, "zfbHyRecharge")).append("\n");
		
		sb.append("银    联：").append(DataUtils.getObjectFromMapDataToDoubleString(Tansferdatamap, "onlinePayMoney")).append("\n");
		sb.append("会 员 卡：").append(DataUtils.getObjectFromMapDataToDoubleString(Tansferdatamap, "hyCarPayMoney")).append("\n");
		sb.append("外卖总收入：").append(DataUtils.getObjectFromMapDataToString(Tansferdatamap, "takeFree")).append("\n");
		sb.append("交班备用金：").append(DataUtils.getObjectFromMapDataToString(Tansferdatamap, "workStandbyMoney")).append("\n");
		
		sb.append("-------------------------\n");
		sb.append("上交现金：").append(DataUtils.getObjectFromMapDataToString(Tansferdatamap, "paidMoney")).append("\n");
		sb.append("-------------------------\n");
		sb.append("收银员签名：").append("\n\n");
		sb.append("财 务 签名：").append("\n\n");

		return sb.toString();

	}
	
	
	/**
	 * Product table for the handover tab: row 0 is a fixed header and row n shows transferlist[n −
	 * 1], so getCount is the list size plus one and a null or empty list shows only the header.
	 */
	private class TransferAdapter extends BaseAdapter
	{
		@Override
		public int getCount() 
		{
			int l = 0;
			if(transferlist != null && transferlist.size() > 0)
				l = transferlist.size();
			
			return l + 1;
		}
		
		@Override
		public Object getItem(int arg0) {
			
			return null;
		}
		
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View view;
			transferHolder holder;
			// Recycled rows carry their holder in the view tag, set below when the row is first
			// inflated.
			if(convertView != null)
			{
				view = convertView;
				holder = (transferHolder) view.getTag();
			}
			else
			{
				holder = new transferHolder();
				view = layoutInflater.inflate(R.layout.item_transfer, null);
				//初始化
				holder.no = (TextView) view.findViewById(R.id.item_transfer_no);
				holder.name = (TextView) view.findViewById(R.id.item_transfer_name);
				holder.pay_number = (TextView) view.findViewById(R.id.item_transfer_paynumber);
				holder.give_number = (TextView) view.findViewById(R.id.item_transfer_givenumber);
				holder.givePayPrice = (TextView) view.findViewById(R.id.item_transfer_givePayPrice);
				view.setTag(holder);
			}
			
			// Header and data rows share one layout, so every field is rewritten on each call to
			// avoid leftovers from a recycled row.
			if(position == 0)
			{
				holder.no.setText("序号");
				holder.name.setText("商品名称");
				holder.pay_number.setText("销售数量");
				holder.give_number.setText("赠送数量");
				holder.givePayPrice.setText("单价");
			}
			else
			{
				Map<String, Object> map = transferlist.get(position-1);
				// The first column shows productId rather than a running row number.
				holder.no.setText(DataUtils.getObjectIntFromMapData(map, "productId") + "");
				holder.name.setText(DataUtils.getObjectFromMapDataToString(map, "productName"));
				holder.pay_number.setText(DataUtils.getObjectFromMapDataToString(map, "saleNumber"));
				holder.give_number.setText(DataUtils.getObjectFromMapDataToString(map, "giveNumber"));
				// The price column reads the Price key, while the receipt's product rows read
				// payPrice.
				holder.givePayPrice.setText(DataUtils.getObjectFromMapDataToString(map, "Price"));
			}
			return view;
		}
	}
	
	/**
	 * Cached views of one item_transfer row.
	 */
	private class transferHolder
	{
		TextView no;
		TextView name;
		TextView pay_number;
		TextView give_number;
		TextView givePayPrice;
	}
	
	
	/**
	 * Past shifts list with the same header-plus-rows scheme as TransferAdapter, plus a print
	 * action on each data row.
	 */
	private class HistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int l = 0;
			if(transferhistorylist != null && transferhistorylist.size() > 0)
				l = transferhistorylist.size();
			return l + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			historyHolder holder;
			if (view != null) {
				holder = (historyHolder) view.getTag();
			} else {
				holder = new historyHolder();

				view = layoutInflater.inflate(R.layout.item_history_transfer,
						null);
				holder.history_transfer_starttime = (TextView) view.findViewById(R.id.history_transfer_starttime);
				holder.history_transfer_endtime = (TextView) view.findViewById(R.id.history_transfer_endtime);
				holder.history_transfer_username = (TextView) view.findViewById(R.id.history_transfer_username);
				holder.history_transfer_beforedeposit = (TextView) view.findViewById(R.id.history_transfer_beforedeposit);
				holder.history_transfer_upmoney = (TextView) view.findViewById(R.id.history_transfer_upmoney);
				holder.history_transfer_leavedeposit = (TextView) view.findViewById(R.id.history_transfer_leavedeposit);
				holder.history_transfer_allincome = (TextView) view.findViewById(R.id.history_transfer_allincome);
				holder.history_transfer_operate = (TextView) view.findViewById(R.id.history_transfer_operate);
				holder.history_transfer_id = (TextView) view.findViewById(R.id.history_transfer_id);

				view.setTag(holder);
			}
			if (position == 0) {
				holder.history_transfer_starttime.setText("上班时间");
				holder.history_transfer_endtime.setText("交班时间");
				holder.history_transfer_username.setText("员工姓名");
				holder.history_transfer_beforedeposit.setText("当班前备用金");
				holder.history_transfer_upmoney.setText("上交现金");
				holder.history_transfer_leavedeposit.setText("交班备用金");
				holder.history_transfer_allincome.setText("总收入");
				holder.history_transfer_operate.setText("操作");
				// The header row resets the colour and removes any listener, since a recycled data
				// row may reach here with its print handler still attached.
				holder.history_transfer_operate.setTextColor(getResources().getColor(R.color.black));
				holder.history_transfer_operate.setOnClickListener(null);
				holder.history_transfer_id.setText("");
			} else {
				Map<String,Object> map = transferhistorylist.get(position - 1);
				holder.history_transfer_starttime.setText(DataUtils.getObjectFromMapDataToString(map, "workBeginTime"));
				holder.history_transfer_endtime.setText(DataUtils.getObjectFromMapDataToString(map, "workEndTime"));
				holder.history_transfer_username.setText(DataUtils.getObjectFromMapDataToString(map, "userName"));
				holder.history_transfer_beforedeposit.setText(DataUtils.getObjectFromMapDataToString(map, "workBeforMoney"));
				holder.history_transfer_upmoney.setText(DataUtils.getObjectFromMapDataToString(map, "paidMoney"));
				holder.history_transfer_leavedeposit.setText(DataUtils.getObjectFromMapDataToString(map, "workStandbyMoney"));
				holder.history_transfer_allincome.setText(DataUtils.getObjectFromMapDataToString(map, "thisClassIncome"));
				holder.history_transfer_operate.setText("打印");
				holder.history_transfer_operate.setTextColor(getResources().getColor(R.color.red));
				// The row's position is stored on the print label; the listener reads it back and
				// subtracts 1 to find the map, so position 3 prints transferhistorylist[2].
				holder.history_transfer_operate.setTag(position);
				holder.history_transfer_id.setText("");
				holder.history_transfer_operate.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The tag is read at click time, so the index refers to
						// transferhistorylist as it is then, which a later history response may
						// have replaced.
						if(v.getTag().toString().length() > 0)
						{
							if(AppUserInfo.getIscoveredPrint())
							{
								Bundle bun = new Bundle();
								// The reprint uses getTansferData_V1, which takes every figure,
								// reserve and hand-in included, from the stored history entry.
								bun.putString("text", getTansferData_V1(transferhistorylist.get(Integer.parseInt(v.getTag().toString()) - 1)));
								MallFragment.sendPrintjiaojiebandata(getActivity(),bun,2);  // 调用打印类
								Toast.makeText(getActivity(),"交班成功，正在等待打印交班信息，请稍后...",Toast.LENGTH_LONG).show();
							}
							else 
							{
								Toast.makeText(getActivity(),"设置交接班不打印!",Toast.LENGTH_LONG).show();
							}
						}
					}
				});
			}
			return view;
		}

	}

	/**
	 * Cached views of one item_history_transfer row; both branches of getView clear
	 * history_transfer_id.
	 */
	private class historyHolder {
		TextView history_transfer_starttime;
		TextView history_transfer_endtime;
		TextView history_transfer_username;
		TextView history_transfer_beforedeposit;
		TextView history_transfer_upmoney;
		TextView history_transfer_leavedeposit;
		TextView history_transfer_allincome;
		TextView history_transfer_operate;
		TextView history_transfer_id;

	}
	
	private String getTansferData_V1(Map<String,Object> Tansferdatamap) 
	{
		// Reprint receipt for a history entry with the same sections as getData_V1, headed by a
		// reprint line; the reserve and hand-in come from workStandbyMoney and paidMoney in the
		// entry instead of the edit fields.
		StringBuffer sb = new StringBuffer();

		sb.append("      重复打印              ").append("\n");
		sb.append("店    名：" ).append(AppUserInfo.getInstance(getActivity()).getUser_StoreName()).append("\n");
		sb.append("收 银 员：").append(DataUtils.getObjectFromMapDataToString(Tansferdatamap, "userName")).append("\n");
		sb.append("当班时间：").append(DataUtils.getObjectFromMapDataToString(Tansferdatamap, "workBeginTime")).append("\n");
		sb.append("交班时间：").append(DataUtils.getObjectFromMapDataToString(Tansferdatamap, "workEndTime")).append("\n");
		sb.append("开票单数：").append(DataUtils.getObjectFromMapDataToString(Tansferdatamap, "orderCount")).append("\n");
		sb.append("-------------------------\n");
		
		sb.append("本班总计收入：").append(DataUtils.getObjectFromMapDataToString(Tansferdatamap, "thisClassIncome")).append("\n");
		sb.append("-------------------------\n");
		sb.append("现金支付：").append(DataUtils.getObjectFromMapDataToDoubleString(Tansferdatamap, "cashMoney")).append("\n");
		sb.append("微信支付：").append(DataUtils.getObjectFromMapDataToDoubleString(Tansferdatamap, "wxPayMoney")).append("\n");
		sb.append("支付宝支付：").append(DataUtils.getObjectFromMapDataToDoubleString(Tansferdatamap, "zfbPayMoney")).append("\n");
		sb.append("会员支付：").append(DataUtils.getObjectFromMapDataToDoubleString(Tansferdatamap, "hyCarPayMoney")).append("\n");
		sb.append("-------------------------\n");
		sb.append("业务详情\n");
		sb.append("-------------------------\n");
		sb.append("网费充值：").append(DataUtils.getObjectFromMapDataToDoubleString(Tansferdatamap, "WfRechargeTotal")).append("\n");
		sb.append("便利商品：").append(DataUtils.getObjectFromMapDataToDoubleString(Tansferdatamap, "KxProductTotal")).append("\n");
		sb.append("水吧餐饮：").append(DataUtils.getObjectFromMapDataToDoubleString(Tansferdatamap, "ProductPayTotal")).append("\n");
		sb.append("会员充值：").append(DataUtils.getObjectFromMapDataToDoubleString(Tansferdatamap, "HyRechargeTotal")).append("\n");
		// Takeaway line printed only when isTakeOut is 1, as in getData_V1.
		if(Applications.isTakeOut == 1)//外卖窗口
		{
			sb.append("外卖总收入：").append(DataUtils.getObjectFromMapDataToString(Tansferdatamap, "takeFree")).append("\n");   
		}
		sb.append("-------------------------\n");
		
		sb.append("交班详情\n");
		sb.append("-------------------------\n");
		sb.append("当班前备用金：").append(DataUtils.getObjectFromMapDataToString(Tansferdatamap, "workBeforMoney")).append("\n");
		sb.append("本班现金收入：").append(DataUtils.getObjectFromMapDataToDoubleString(Tansferdatamap, "cashMoney")).append("\n");
		sb.append("交班备用金：").append(DataUtils.getObjectFromMapDataToString(Tansferdatamap, "workStandbyMoney")).append("\n");
		sb.append("上交现金：").append(DataUtils.getObjectFromMapDataToString(Tansferdatamap, "paidMoney")).append("\n");
		sb.append("-------------------------\n");
		sb.append("收银员签名：").append("\n\n");
		
		//当班商品销售情况
		if(AppUserInfo.gettransferPrint())
		{
			List<Map<String,Object>> productTypeList =  new ArrayList<Map<String,Object>>();
			productTypeList = (List<Map<String, Object>>) DataUtils.getObjectMapData(Tansferdatamap, "productTypeList");
			if(DataUtils.GetObjectCanData(productTypeList))
			{
				sb.append("-------------------------\n");
				sb.append("     【分类销售统计】").append("\n\n");
				for(int i = 0; i < productTypeList.size(); i ++)
				{
					sb.append(getDataSameLength(DataUtils.getObjectFromMapDataToString(productTypeList.get(i),"tName"), 18)).append("   ").append(DataUtils.getObjectIntFromMapData(productTypeList.get(i),"tNumber")).append("   ").append(DataUtils.getObjectFromMapDataToDouble(productTypeList.get(i),"tPrice")).append("\n");
				}
				sb.append("-------------------------\n");
			}
			List<Map<String,Object>> transferlisttmp =  new ArrayList<Map<String,Object>>();
			// Product rows come from the entry's own JoinOrderDetail list, so a reprint does not
			// depend on transferlist or transfermap.
			transferlisttmp = (List<Map<String, Object>>) DataUtils.getObjectMapData(Tansferdatamap, "JoinOrderDetail");
			if(DataUtils.GetObjectCanData(transferlisttmp))
			{
				sb.append("-------------------------\n");
				sb.append("     【商品销售统计】").append("\n\n");
				for(int i = 0; i < transferlisttmp.size(); i ++)
				{
					sb.append(getDataSameLength(DataUtils.getObjectFromMapDataToString(transferlisttmp.get(i),"productName"), 18)).append("   ").append(DataUtils.getObjectIntFromMapData(transferlisttmp.get(i),"saleNumber")).append("   ").append(DataUtils.getObjectFromMapDataToDouble(transferlisttmp.get(i),"payPrice")).append("\n");
				}
				sb.append("-------------------------\n");
			}
		}
		
		sb.append("经理签名：").append("\n\n");
		
		sb.append("-------------------------\n");
		sb.append("示例公司技术支持\n");
		sb.append("业务电话：000-00000000\n");
		sb.append("网址：http://www.vendor.example\n");

		return sb.toString();

	}
	

}
