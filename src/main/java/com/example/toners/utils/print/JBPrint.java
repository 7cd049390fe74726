/*
 * Sends receipts, text slips and per-item labels to USB printers through a bound print service.
 * setTicket stores the mode, content bundle and service, registers one status receiver, reloads
 * saved port settings for three printer slots, then matches the requested USB device to a slot. If
 * that slot is already connected, ESC or TSC commands are built and sent at once. Otherwise the
 * port settings are saved and a handler message opens the port, and printing then starts either on
 * DEVICE_ALREADY_OPEN or when the status broadcast reports the port as open. index, bun,
 * mGpService and the static mPortParam array are read by every send path, so setTicket must run
 * first.
 */
package com.example.toners.utils.print;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Base64;
import android.widget.Toast;

import com.example.toners.R;
import com.example.toners.utils.AppImgUtils;
import com.example.toners.utils.AppUserInfo;
import com.example.toners.utils.AppUtils;
import com.example.toners.utils.DataUtils;
import com.gprinter.aidl.GpService;
import com.gprinter.command.EscCommand;
import com.gprinter.command.GpCom;
import com.gprinter.command.GpUtils;
import com.gprinter.command.LabelCommand;
import com.gprinter.io.PortParameters;
import com.gprinter.save.PortParamDataBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class JBPrint {
	/**
	 * 打印机连接后的状态为：CONNECT_STATUS
	 */
	public final static String CONNECT_STATUS = "connect.status";
	/**
	 * 本地连接对象
	 */
	private GpService mGpService = null;
	/**
	 * 端口参数
	 */
	private static PortParameters[] mPortParam = new PortParameters[3];
	
	/**
	 * Shared instance; getInstance creates it on the first call and returns the same object
	 * afterwards.
	 */
	private static JBPrint instance = null;
	/**
	 * Static, so every instance shares it; each getInstance call and the Context constructor
	 * overwrite it.
	 */
	private static Context con = null;

	public JBPrint() {
		
	}
	
	/**
	 * Writes the shared static context, which changes it for the singleton too.
	 */
	public JBPrint(Context con){
		this.con = con;
	}
	
	/**
	 * 单例
	 * @param con
	 * @return
	 */
	public static JBPrint getInstance(Context con) {
		if (instance == null) {
			instance = new JBPrint();
		}
		// Replaced on every call, even when the instance already exists, so toasts, database
		// access and USB scans use the most recent caller's context.
		JBPrint.con = con;
		return instance;
	}
	
	/**
	 * 打印小票
	 * 
	 * @param index 打印标识（1：打印小票或标签   其他：打印文字）
	 * @param bun 内容
	 * @param gpService 连接对象
	 * @param map usb内容
	 */
	public void setTicket(int index,Bundle bun,GpService gpService,Map<String,Object> map){
		// The receiver and the slot settings must be ready before linkUsb, because linkUsb reads
		// mPortParam[id] and may leave the actual print to a later status broadcast.
		this.mGpService = gpService;
		this.bun = bun;
		this.index = index;
		initReceiver();
		initPortParam();
		linkUsb(map);
	}
	
	/**
	 * 1 prints the order receipt or item labels; any other value prints the text slip from the
	 * bundle's "text" entry.
	 */
	private int index = 0;
	private Bundle bun;
	/**
	 * One entry per unit to be labelled, rebuilt from shoplist by sendLabels; sendLabel30/40 read
	 * it by position.
	 */
	List<Map<String,Object>> printlist = new ArrayList<Map<String,Object>>();
	List<Map<String,Object>> shoplist = new ArrayList<Map<String,Object>>();
	/**
	 * 扫描获取Usb List
	 * @return
	 */
	@SuppressLint("NewApi")
	public List<String> getUsbNameList(){
		// Keeps the names of attached devices that pass checkUsbDevicePidVid; getPrintID pairs
		// these names by index with getUsbDeviceList.
		List<String> list = new ArrayList<String>();
		UsbManager mUsbManager = (UsbManager) con
				.getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		int count = deviceList.size();
		// Both branches return the same list, which is empty when no USB device is attached.
		if (count > 0) {
			while (deviceIterator.hasNext()) {
				UsbDevice device = deviceIterator.next();
				String devicename = device.getDeviceName();

				if (checkUsbDevicePidVid(device)) {
					list.add(devicename);
				} else {
					continue;
				}
			}
			return list;
		} else {
			return list;
		}
	}
	
	/**
	 * 扫描获取Usb List
	 * @return
	 */
	@SuppressLint("NewApi")
	public List<UsbDevice> getUsbDeviceList(){
		// Same scan and filter as getUsbNameList, but returns the device objects, whose list index
		// becomes the printer slot id.
		List<UsbDevice> list = new ArrayList<UsbDevice>();
		UsbManager mUsbManager = (UsbManager) con
				.getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		int count = deviceList.size();
		if (count > 0) {
			while (deviceIterator.hasNext()) {
				UsbDevice device = deviceIterator.next();
				if (checkUsbDevicePidVid(device)) {
					list.add(device);
				} else {
					continue;
				}
			}
			return list;
		} else {
			return list;
		}
	}
	
	/**
	 * 判断Vid和Pid的
	 * @param dev
	 * @return
	 */
	@SuppressLint("NewApi")
	boolean checkUsbDevicePidVid(UsbDevice dev) {
		int pid = dev.getProductId();
		int vid = dev.getVendorId();
		boolean rel = false;
		// Fixed whitelist of vendor/product pairs; a device not listed here never shows up in
		// either USB list, so it can never be matched or printed to.
		if ((vid == 34918 && pid == 256) || (vid == 1137 && pid == 85)
				|| (vid == 6790 && pid == 30084)
				|| (vid == 26728 && pid == 256)
				|| (vid == 26728 && pid == 512)
				|| (vid == 26728 && pid == 256)
				|| (vid == 26728 && pid == 768)
				|| (vid == 26728 && pid == 1024)
				|| (vid == 26728 && pid == 1280)
				|| (vid == 26728 && pid == 1536) || vid == 7358 && pid == 2) {
			rel = true;
			return rel;
		}
		return rel;
	}
	
	/**
	 * 注册广播：只注册一次，注册在 Application 上（单例比每次打印的 Context 活得长）
	 */
	private void initReceiver() {
		// Returns early when already registered on this application context, so repeated setTicket
		// calls do not register the receiver a second time.
		if (receiverContext == con.getApplicationContext())
			return;
		receiverContext = con.getApplicationContext();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.connect.status");
		receiverContext.registerReceiver(PrinterStatusBroadcastReceiver, filter);
	}
	private Context receiverContext;
	
	/**
	 * 判断地址在打印机列表的第几个，返回其号码
	 * @param devives
	 * @param map
	 * @return
	 */
	private int getPrintID(List<UsbDevice> devives,Map<String,Object> map){
		// Compares the map's "ipaddress" entry with each filtered device name and returns the
		// first matching position, or -1 when none matches; for example, with two listed printers
		// whose second name matches, the result is 1 and slot 1 is used.
		int i;
		for ( i = 0;i<devives.size();i++){
			// The USB name list is rescanned on each loop pass.
			if(DataUtils.isString(getUsbNameList().get(i), DataUtils.getObjectStringMapData(map,"ipaddress").toString())){
				return i;
			}
		}

		return -1;
	}
	
	/**
	 * 配置连接Usb
	 * @param map usb内容
	 */
	private void linkUsb(Map<String,Object> map){
		List<UsbDevice> devives = getUsbDeviceList();
		int id = getPrintID(devives,map);
		try {
			// -1 means the device was not found, and nothing is printed.
			if(id >= 0){
				// Status 3 is treated as connected. Command type 0 takes the ESC path; type 1
				// prints labels only when index is 1, so a text slip on a type 1 printer prints
				// nothing.
				if (mGpService.getPrinterConnectStatus(id) == 3) { // 是否已经连接
					if (mGpService.getPrinterCommandType(id) == 0) {

						if(index == 1){
							sendTicket(id); // 发送ESC小票标签
						}else{
							sendTextTicket(id);
						}
					} else if (1 == mGpService.getPrinterCommandType(id) && index == 1) {
						sendLabels(id); // 发送TSC标签
					}
				}else{
					// Not connected yet: the slot is set up as a USB port (type 2) named after the
					// matched device.
					String deviver = devives.get(id).getDeviceName();

					mPortParam[id].setUsbDeviceName(deviver);
					mPortParam[id].setPortType(2);
					mPortParam[id].setIpAddr("device_address");
					mPortParam[id].setPortNumber(9100);
					mPortParam[id].setBluetoothAddr("");
					// For type 2 only the USB device name is checked. When it passes, the slot's
					// saved row is deleted and rewritten, so the database keeps one row per slot.
					if(CheckPortParamters(mPortParam[id])){
						// 保存端口参数
						PortParamDataBase database = new PortParamDataBase(con);
						database.deleteDataBase(id + "");
	
						database.insertPortParam(id, mPortParam[id]);
					}else{
						messageBox("端口参数错误！");
					}

					// what 0 with the slot in arg1 makes the handler call
					// connectOrDisConnectToDevice; this message is sent whether or not the
					// settings passed the check.
					Message msg = Message.obtain();
					msg.what = 0;
					msg.arg1 = id;
					handler.sendMessage(msg);
				}
			}

		} catch (RemoteException e) {
			// A failed call to the remote service is only logged, and nothing is printed.
			e.printStackTrace();
		}
	}
	
	/**
	 * 检查打印机端口参数的设置是否正确，可以判断到端口号和IP地址的类型
	 */
	Boolean CheckPortParamters(PortParameters param) {
		// Type 4 needs a non-empty Bluetooth address, type 3 needs an IP address and a non-zero
		// port, and type 2 needs a USB device name; any other type returns false.
		boolean rel = false;

		int type = param.getPortType();
		if (type == 4) {
			if (!param.getBluetoothAddr().equals("")) {
				rel = true;
			} else {
				rel = false;
			}
		} else if (type == 3) {
			if (!param.getIpAddr().equals("")) {
				if (param.getPortNumber() != 0) {
					rel = true;
				} else {
					rel = false;
				}
			} else {
				rel = false;
			}
		} else if (type == 2) {
			if (!param.getUsbDeviceName().equals("")) {
				rel = true;
			} else {
				rel = false;
			}
		}
		return rel;
	}
	
	/**
	 * 获得USB连接的状态，返回连接状态的集合
	 * @return
	 */
	public boolean[] getConnectState() {
		// One flag per slot, defaulting to false; a slot whose status query throws stays false.
		boolean[] state = new boolean[3];
		for (int i = 0; i < 3; i++) {
			state[i] = false;
		}

		for (int i = 0; i < 3; i++) {
			try {
				if (mGpService.getPrinterConnectStatus(i) == 3) {
					state[i] = true;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return state;
	}
	
	/**
	 * 获取端口信息
	 */
	private void initPortParam() {
		// Loads the saved settings for slots 0 to 2 and overwrites their open flag with the live
		// status, so later checks use the service's current state rather than the stored one.
		boolean[] state = getConnectState();

		for (int i = 0; i < 3; i++) {
			PortParamDataBase database = new PortParamDataBase(con);
			mPortParam[i] = database.queryPortParamDataBase(i + "");
			mPortParam[i].setPortOpenState(state[i]);
		}
	}
	
	/**
	 * 根据id判断打印机的连接状态
	 * @param id
	 */
	private void connectOrDisConnectToDevice(int id) {
		// Acts as a toggle: a slot marked closed is closed and then reopened, while a slot marked
		// open is only closed.
		if (mPortParam[id].getPortOpenState() == false) {
			// Open port
			try {
				mGpService.closePort(id);
				int rel = mGpService
						.openPort(id, mPortParam[id].getPortType(),
								mPortParam[id].getUsbDeviceName(), 0);
				// The returned int is used as an ordinal into ERROR_CODE.
				GpCom.ERROR_CODE r = GpCom.ERROR_CODE.values()[rel];
				// On SUCCESS nothing is printed here; printing waits for the status broadcast with
				// type 5. Only DEVICE_ALREADY_OPEN prints straight away, and any other error is
				// dropped silently.
				if (r != GpCom.ERROR_CODE.SUCCESS) {

					if (r == GpCom.ERROR_CODE.DEVICE_ALREADY_OPEN) {
						mPortParam[id].setPortOpenState(true);
						if (mGpService.getPrinterCommandType(id) == 0) {
							if(index == 1){
								sendTicket(id); // 发送ESC小票标签
							}else{
								sendTextTicket(id);
							}
						} else if (1 == mGpService.getPrinterCommandType(id) && index == 1) {
							sendLabels(id); // 发送TSC标签
						}
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			try {
				mGpService.closePort(id);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 打印测试页
	 * @param id
	 */
	public void sendPrint(int id) {
		try {
			// Sends the service's built-in test page and shows the error text from the result code
			// when it is not SUCCESS.
			int rel = mGpService.printeTestPage(id);
			GpCom.ERROR_CODE r = GpCom.ERROR_CODE.values()[rel];
			if (r != GpCom.ERROR_CODE.SUCCESS) {
				Toast.makeText(con,
						GpCom.getErrorText(r), Toast.LENGTH_SHORT)
						.show();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 打印小票
	 * @param id
	 */
	private void sendTicket(int id) {
		
		// The receipt is built only when the ticket producer setting is 3; for any other value
		// nothing is sent.
		if(AppUserInfo.getInstance(con).getTicket_producer() == 3){
				// Product maps read here and in printTable: productName, productNumber and
				// productPrice.
				List<Map<String,Object>> list = (List<Map<String, Object>>)bun.getSerializable("list");
		
							EscCommand esc = new EscCommand();
							esc.addInitializePrinter();
							esc.addPrintAndFeedLines((byte) 3);
							// 设置打印居中
							esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
				
							// 打印LOGO
							Bitmap b = AppImgUtils.readBitMap(con, R.drawable.logo_1);
							esc.addRastBitImage(b, b.getWidth(), 0); // 打印图片
				
							esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);// 设置打印居中
							esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF,
									EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);// 设置为倍高倍宽
							esc.addText(AppUserInfo.getInstance(con).getUser_StoreName() + "\n"); // 打印文字
							esc.addPrintAndLineFeed();
				
							/* 打印文字 */
							esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF,
									EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);// 取消倍高倍宽
							esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);// 设置打印左对齐
							esc.addText("门店ID：" + DataUtils.getIntegerStr(AppUserInfo.getInstance(con).getUser_StoreId()) + "   收银员：" + AppUserInfo.getInstance(con).getUser_RealName() + "\n"); // 打印文字
							esc.addText("时间：" + AppUtils.getDateTime() + "\n");
							esc.addText("订单号：" + bun.getString("order") + "\n");
							if(bun.getString("seatNum") != null){
								esc.addText("座位号：" + bun.getString("seatNum") + "\n");
							}
							esc.addText("序列号：" + bun.getString("seqNum") + "\n");
							esc.addText("备  注：" + bun.getString("note") + "\n");
							esc.addText("--------------------------------" + "\n");

							printTable(esc,list,bun);
							esc.addText("--------------------------------" + "\n");

						    // number adds up the quantities and truncates the running sum at each
						    // step; total adds price times quantity. For example, quantity 2 at
						    // price 3 and quantity 1.5 at price 4 give number 0+2=2, then
						    // (int)3.5=3, and total 6+6=12.
						    int number = 0;
							double total = 0;
							for(int i = 0;i<list.size();i++){
								double num = DataUtils.getObjectFromMapDataToDouble(list.get(i),"productNumber");
								number = (int) (number + num);
								total += DataUtils.getObjectFromMapDataToDouble(list.get(i),"productPrice") * num;
							}
							esc.addText("件数:"+number);
							// Sets the motion unit and then an absolute position, so the second
							// value on the line starts at a fixed column after the first one.
							esc.addSetHorAndVerMotionUnits((byte) 20, (byte) 0);
							esc.addSetAbsolutePrintPosition((short) 25);
							esc.addText("合计：" + DataUtils.getDouble(total+""));
							esc.addPrintAndLineFeed();
							// Discount is the item total minus the bundle's "income"; for example,
							// total 12 and income 10 print 2.
							esc.addText("折扣：" + DataUtils.getDouble((total-DataUtils.getdouble(bun.getString("income")))+""));
							esc.addSetHorAndVerMotionUnits((byte) 20, (byte) 0);
							esc.addSetAbsolutePrintPosition((short) 25);
							esc.addText("应收：" + DataUtils.getDouble(bun.getString("income")));
							esc.addPrintAndLineFeed();
							// The amount received is income plus "balance" (the change shown
							// below); for example, income 10 and balance 5 print 15.
							double money = DataUtils.getdouble(bun.getString("income")) + DataUtils.getdouble(bun.getString("balance"));
							esc.addText("实收：" + DataUtils.getDouble(money+""));
							esc.addSetHorAndVerMotionUnits((byte) 20, (byte) 0);
							esc.addSetAbsolutePrintPosition((short) 25);
							esc.addText("找零：" + DataUtils.getDouble(bun.getString("balance")));
							esc.addPrintAndLineFeed();
							esc.addText("支付方式："+bun.getString("paytype")+"\n");
							esc.addText("================================" + "\n");
							{
								// The address line needs both the name and the address to be
								// non-null and non-empty; the phone line is checked on its own.
								if(bun.getString("receiverName") != null && bun.getString("receiverAddress") != null && !"".equals(bun.getString("receiverAddress")) && !"".equals(bun.getString("receiverName"))){
									esc.addText("地址："+bun.getString("receiverName") + " " + bun.getString("receiverAddress")+"\n");
								}
								if(bun.getString("receiverMobile") != null && !"".equals(bun.getString("receiverMobile"))){
									esc.addText("联系方式："+bun.getString("receiverMobile")+"\n");
								}
									esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);// 设置打印居中
									esc.addText("谢谢惠顾，欢迎再次光临!" + "\r\n\n\n"); // 打印文字
									esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);// 设置打印居中
									esc.addPrintAndLineFeed();
								}
								// Matches only the exact string "3.0" and then adds a large
								// double-height, double-width banner at the end of the receipt.
								if("3.0".equals(bun.getString("orderStatus"))){
								esc.addText("================================" + "\n");
								esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);// 设置打印居中
								esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF,
										EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
								esc.addText("退单" + "\n\n\n"); // 打印文字
								esc.addPrintAndLineFeed();
									}
				
							 esc.addGeneratePlus(LabelCommand.FOOT.F5, (byte) 255, (byte) 255);
							Vector<Byte> datas = esc.getCommand(); // 发送数据
							byte[] bytes = GpUtils.ByteTo_byte(datas);
							// The service takes the command bytes as a Base64 string.
							String str = Base64.encodeToString(bytes, Base64.DEFAULT);
							int rs;
							try {
								rs = mGpService.sendEscCommand(id, str);
								GpCom.ERROR_CODE r = GpCom.ERROR_CODE.values()[rs];
							} catch (RemoteException e) {
								e.printStackTrace();
							}
			}
	}
	
	/**
	 * 打印文本
	 * @param id
	 */
	private void sendTextTicket(int id) {
		// Builds a double-size centred title, the left-aligned "text" from the bundle, then the
		// logo, a feed of 8 lines and a paper cut.
		EscCommand esc = new EscCommand();
		esc.addInitializePrinter();
		esc.addPrintAndFeedLines((byte) 3);
		// 设置打印居中
		esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
		// 设置为倍高倍宽
		esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF,
				EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);

		esc.addText("收银交班凭证单"+ "\n"); // 打印文字
		esc.addPrintAndLineFeed();

		/* 打印文字 */
		esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF,
				EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);// 取消倍高倍宽
		esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);// 设置打印左对齐
		esc.addText(bun.getString("text") + "\n\n"); // 打印文字
		// 设置打印居中
		esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
		
		// 打印LOGO
		Bitmap b = AppImgUtils.readBitMap(con, R.drawable.logo_1);
		esc.addRastBitImage(b, b.getWidth(), 0); // 打印图片
		 esc.addGeneratePlus(LabelCommand.FOOT.F5, (byte) 255, (byte) 255);
		// 切刀指令
		esc.addPrintAndFeedLines((byte) 8);
		esc.addCutPaper();
		Vector<Byte> datas = esc.getCommand(); // 发送数据
		byte[] bytes = GpUtils.ByteTo_byte(datas);
		String str = Base64.encodeToString(bytes, Base64.DEFAULT);
		int rs;
		try {
			rs = mGpService.sendEscCommand(id, str);
			GpCom.ERROR_CODE r = GpCom.ERROR_CODE.values()[rs];
			// The broadcast goes out only on SUCCESS; an error code or a remote exception sends
			// nothing.
			if(r == GpCom.ERROR_CODE.SUCCESS)
			{
				Intent intent = new Intent();
				intent.setAction("ACTION_EXIT");
				con.sendBroadcast(intent);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 打印列表
	 * @param esc
	 * @param list
	 * @param bun
	 */
	private void printTable(EscCommand esc,List<Map<String,Object>> list,Bundle bun){
				// The header and each row put quantity, unit price and amount at the same absolute
				// positions 8, 12 and 16, so the columns line up.
				esc.addText("商品名"); // 打印文字
				esc.addSetHorAndVerMotionUnits((byte) 10, (byte) 0);
				esc.addSetAbsolutePrintPosition((short) 8);
				esc.addText("数量"); // 打印文字
				esc.addSetAbsolutePrintPosition((short) 12);
				esc.addText("单价"); // 打印文字
				esc.addSetAbsolutePrintPosition((short) 16);
				esc.addText("金额"); // 打印文字
				esc.addPrintAndLineFeed();
	
				for (int i = 0; i < list.size(); i++) {
					Map<String,Object> map = list.get(i);
					// The row amount is quantity times price, computed separately from the totals
					// in sendTicket.
					double money = DataUtils.getObjectFromMapDataToDouble(map,"productNumber")
							* DataUtils.getObjectFromMapDataToDouble(map,"productPrice");
					// Long names are wrapped by getString, so the columns that follow are placed
					// on the name's last line.
					esc.addText(getString(DataUtils.getObjectFromMapDataToString(map,"productName"))); // 打印文字
					esc.addSetHorAndVerMotionUnits((byte) 10, (byte) 0);
					esc.addSetAbsolutePrintPosition((short) 8);
					esc.addText(DataUtils.getObjectFromMapDataToDoubleString(map,"productNumber")); // 打印文字
					esc.addSetAbsolutePrintPosition((short) 12);
					esc.addText(DataUtils.getObjectFromMapDataToDoubleString(map,"productPrice")); // 打印文字
					esc.addSetAbsolutePrintPosition((short) 16);
					esc.addText(DataUtils.getDouble(money + "")); // 打印文字
					esc.addPrintAndLineFeed();
	
				}
	}
	
	/**
	 * 商品名称超过5个字加换行
	 * @param str 商品名称
	 * @return
	 */
	private String getString(String str){

		// Cuts the name into chunks of 5 characters joined by newlines: "ABCDEFGHIJKL" becomes
		// "ABCDE\nFGHIJ\nKL", and a name of 5 characters or fewer is returned unchanged.
		String s = "";
		int i = 0;

		while(str.length()>5){
			if(i == 0){
 			s = str.substring(0,5);
			}else{
				s = s+ "\n"+str.substring(0,5);
			}
			str = str.substring(5,str.length());
			i++;
		}

		// i counts the full chunks removed; when it is zero, no wrapping happened.
		return i == 0 ? str : s + "\n" + str;
	}
	
	/**
	 * 打印腰牌
	 * @param id
	 */
	private void sendLabels(int id) {

		// Labels are sent only when the label producer setting is 3.
		if(AppUserInfo.getInstance(con).getLabel_producer() == 3){
			shoplist = (List<Map<String,Object>>)bun.getSerializable("list");

			// Cleared so that entries from an earlier call are not printed again.
			printlist.clear();
			for(int i = 0;i<shoplist.size();i++){
				// Each product is repeated once per unit, so productNumber 3 gives three labels; a
				// value of 0 or less gives none.
				int num = DataUtils.getObjectIntFromMapData(shoplist.get(i),"productNumber");
				for(int j = 0;j<num;j++){
					printlist.add(shoplist.get(i));
				}
			}
			// Each label is a separate command sent to the service, in list order.
			for(int i = 0;i<printlist.size();i++){
				sendLabel40(i,id);
			}
		}
	}
	/**
	 * 发送标签（30*20）
	 * @param id
	 */
	private void sendLabel30(int position,int id) {
		// 30x20 label for one unit; the quantity is fixed at 1 because printlist has one entry per
		// unit.
		Map<String,Object> map = printlist.get(position);
		LabelCommand tsc = new LabelCommand();
		tsc.addSize(30, 20); // 设置标签尺寸，按照实际尺寸设置
		tsc.addGap(2); // 设置标签间隙，按照实际尺寸设置，如果为无间隙纸则设置为0
		tsc.addDirection(LabelCommand.DIRECTION.BACKWARD, LabelCommand.MIRROR.NORMAL);// 设置打印方向
		tsc.addReference(0, 0);// 设置原点坐标
		tsc.addTear(EscCommand.ENABLE.ON); // 撕纸模式开启

		tsc.addCls();// 清除打印缓冲区
		// 绘制简体中文
		tsc.addText(5, 10, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
				LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1,
				LabelCommand.FONTMUL.MUL_2, DataUtils.getObjectStringMapData(map,"productName").toString());
		tsc.addText(5, 50, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
				LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1,
				LabelCommand.FONTMUL.MUL_1, "单价："+DataUtils.getObjectStringMapData(map,"productPrice").toString() + "   数量：1");
		tsc.addText(5, 80, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
				LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1,
				LabelCommand.FONTMUL.MUL_1, "   备注:"+bun.getString("note"));
		tsc.addText(5, 110, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
				LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1,
				LabelCommand.FONTMUL.MUL_1, "时间:"+ AppUtils.getMinuteTime());
		// Prints one set with one copy, then sounds the buzzer.
		tsc.addPrint(1, 1); // 打印
		// 打印标签后 蜂鸣器响
		tsc.addSound(2, 100);
		tsc.addCashdrwer(LabelCommand.FOOT.F5, 255, 255);
		Vector<Byte> datas = tsc.getCommand(); // 发送命令
		byte[] bytes = GpUtils.ByteTo_byte(datas);
		String str = Base64.encodeToString(bytes, Base64.DEFAULT);
		int rel;
		try {
			rel = mGpService.sendLabelCommand(id, str);
			GpCom.ERROR_CODE r = GpCom.ERROR_CODE.values()[rel];
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 发送标签(40*30)
	 * @param id
	 */
	private void sendLabel40(int position,int id) {
		// 40x30 label with the store name in double height, then product, price with sequence
		// number, product id, time with note, and the logo bitmap at the bottom.
		Map<String,Object> map = printlist.get(position);
		LabelCommand tsc = new LabelCommand();
		tsc.addSize(40, 30); // 设置标签尺寸，按照实际尺寸设置
		tsc.addGap(2); // 设置标签间隙，按照实际尺寸设置，如果为无间隙纸则设置为0
		tsc.addDirection(LabelCommand.DIRECTION.BACKWARD, LabelCommand.MIRROR.NORMAL);// 设置打印方向
		tsc.addReference(0, 0);// 设置原点坐标
		tsc.addTear(EscCommand.ENABLE.ON); // 撕纸模式开启

		tsc.addCls();// 清除打印缓冲区
		// 绘制简体中文
		tsc.addText(50, 10, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
				LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1,
				LabelCommand.FONTMUL.MUL_2, AppUserInfo.getInstance(con).getUser_StoreName());
		tsc.addText(10, 65, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
				LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1,
				LabelCommand.FONTMUL.MUL_1, "商品："+DataUtils.getObjectStringMapData(map,"productName").toString());
		tsc.addText(10, 95, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
				LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1,
				LabelCommand.FONTMUL.MUL_1, "单价："+DataUtils.getObjectStringMapData(map,"productPrice").toString() + "   序号：" + bun.getString("seqNum"));
		tsc.addText(10, 125, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
				LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1,
				LabelCommand.FONTMUL.MUL_1, "编号：" + DataUtils.getIntegerStr(DataUtils.getObjectStringMapData(map,"productId").toString()));
		tsc.addText(10, 155, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
				LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1,
				LabelCommand.FONTMUL.MUL_1, "时间：" + AppUtils.getMinuteTime()+"   备注:"+bun.getString("note"));
		Bitmap b = AppImgUtils.readBitMap(con, R.drawable.logo);
		tsc.addBitmap(120, 185, LabelCommand.BITMAP_MODE.OVERWRITE, b.getWidth(), b);
		tsc.addPrint(1, 1); // 打印
		// 打印标签后 蜂鸣器响
		tsc.addSound(2, 100);
		tsc.addCashdrwer(LabelCommand.FOOT.F5, 255, 255);
		Vector<Byte> datas = tsc.getCommand(); // 发送命令
		byte[] bytes = GpUtils.ByteTo_byte(datas);
		String str = Base64.encodeToString(bytes, Base64.DEFAULT);
		int rel;
		try {
			rel = mGpService.sendLabelCommand(id, str);
			GpCom.ERROR_CODE r = GpCom.ERROR_CODE.values()[rel];
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 处理连接消息
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					connectOrDisConnectToDevice(msg.arg1);
					break;
				case 1:
					Toast.makeText(con, msg.obj.toString(), Toast.LENGTH_LONG).show();
					break;
				case 2:
					final int id = msg.arg1; // msg is recycled once handleMessage returns
					new Handler().postDelayed(new Runnable() {
						public void run() {
							connectOrDisConnectToDevice(id);
						}
					}, 500);
					break;
				default:
					break;

			}
		};
	};

	/**
	 * 广播接收者
	 */
	private BroadcastReceiver PrinterStatusBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Status broadcasts with a slot outside 0 to 2, or with an unloaded slot, are ignored.
			if ("action.connect.status".equals(intent.getAction())) {
				int type = intent.getIntExtra(CONNECT_STATUS,
						0);
				int id = intent.getIntExtra("printer.id", 0);
				if (id < 0 || id >= mPortParam.length || mPortParam[id] == null) {
					return;
				}
				// Type 2 only marks the slot closed.
				if (type == 2) {
					mPortParam[id].setPortOpenState(false);
				} else if (type == 0) {
					mPortParam[id].setPortOpenState(false);
					Message msg = Message.obtain();
					msg.what = 2;
					msg.arg1 = id;
					handler.sendMessage(msg);
				} else if (type == 5) {
					mPortParam[id].setPortOpenState(true);
					try {
						if (mGpService.getPrinterCommandType(id) == 0) {

							if(index == 1){
								sendTicket(id); // 发送ESC小票标签
							}else{
								sendTextTicket(id);
							}
						} else if (1 == mGpService.getPrinterCommandType(id)) {
							if(index == 1){
								sendLabels(id); // 发送TSC腰牌标签
							}
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else if (type == 4) {
					Toast.makeText(con, "打印机异常~！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	/**
	 * Short toast on the shared context, used for port-settings errors.
	 */
	private void messageBox(String err) {
		Toast.makeText(con, err, Toast.LENGTH_SHORT).show();
	}
}
