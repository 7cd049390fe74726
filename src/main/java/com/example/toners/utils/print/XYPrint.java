/*
 * Builds ESC/POS receipt byte streams with the gprinter EscCommand builder and sends them to a USB
 * printer through UsbAdmin. getInstance stores the latest Context in a static field that every
 * builder, Toast and broadcast uses, so it must run before OpenXYXP. A job goes from OpenXYXP to
 * sendXYprint, which opens USB and waits 1 s once if the printer reads offline, then to xyPrint.
 * xyPrint asks getDatabyte for the bytes of the builder chosen by index, sends them with
 * PrintfData, and then closes USB, broadcasts, retries or shows a Toast. Builders read order
 * fields and a "list" of item maps from the Bundle. They lay out item rows with printTable,
 * printTableOnlyThree or printTable_elm, which align columns through getDatanullstr padding,
 * stringLength byte widths and getString wrapping.
 */
package com.example.toners.utils.print;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.example.toners.R;
import com.example.toners.ui.Fragment.MallFragment;
import com.example.toners.utils.AppImgUtils;
import com.example.toners.utils.AppUserInfo;
import com.example.toners.utils.AppUtils;
import com.example.toners.utils.Applications;
import com.example.toners.utils.DataUtils;
import com.gprinter.command.EscCommand;
import com.gprinter.command.EscCommand.ENABLE;
import com.gprinter.command.EscCommand.FONT;
import com.gprinter.command.EscCommand.HEIGHT_ZOOM;
import com.gprinter.command.EscCommand.HRI_POSITION;
import com.gprinter.command.EscCommand.WIDTH_ZOOM;
import com.gprinter.command.GpUtils;
import com.gprinter.command.LabelCommand;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 打印机管理
 */
public class XYPrint {

	/**
	 * Single shared instance, created lazily by getInstance and then reused for every print job.
	 */
	private static XYPrint instance = null;
	/**
	 * Context used by every builder and by the Toast and broadcast calls; getInstance overwrites
	 * it on each call, so it holds the context passed most recently and stays null until
	 * getInstance has run once.
	 */
	private static Context con = null;

	/**
	 * 获取打印管理实例
	 */
	public static XYPrint getInstance(Context context) {
		// Created on the first call only; later calls return the same object.
		if (instance == null) {
			instance = new XYPrint();
		}
		// The context is replaced even when the instance already exists, so resources and user
		// info read afterwards come through this newest context.
		con = context;
		return instance;
	}

	// index 1,小票 ：2,交班单(打印后退出) ：3,饿了么 ：4 美团 5 百度 6 tsb小票
	public void OpenXYXP(final Bundle bun, final int index) {
		// Each job gets its own UsbAdmin; sendXYprint opens it, and xyPrint closes it after a
		// successful send or after showing a failure.
		final UsbAdmin mUsbAdmin = new UsbAdmin(con);
		if (mUsbAdmin != null) {
			sendXYprint(mUsbAdmin, bun, index);
		}
	}

	/**
	 * 发送打印小票
	 */
	private void sendXYprint(final UsbAdmin mUsbAdmin, final Bundle bun,
			final int index) {
		// Opening comes before the online check, and sendXYprintonce opens again before its own
		// check.
		mUsbAdmin.Openusb();
		// 如果在线马上打印
		if (!mUsbAdmin.GetUsbStatus()) {
			// 不在线，隔1秒再获取
			new Handler().postDelayed(new Runnable() {
				// Runs once, 1000 ms later, on the Looper of the thread that built the Handler, so
				// sendXYprint has to be called from a thread that has a Looper, such as the main
				// thread.
				@Override
				public void run() {
					// Only one delayed attempt is made from here; if the printer still reads
					// offline then, sendXYprintonce does nothing more.
					sendXYprintonce(mUsbAdmin, bun, index);
				}
			}, 1000);
		} else {
			// Already online: the job prints right away without waiting.
			xyPrint(mUsbAdmin, bun, index);
		}
	}

	/**
	 * 发送送打印小票
	 * 
	 * @param mUsbAdmin
	 */
	private void sendXYprintonce(final UsbAdmin mUsbAdmin, final Bundle bun,
			final int index) {
		// Reopens before checking, so a printer that came up during the 1 s wait can be used.
		mUsbAdmin.Openusb();

		// Still offline: the job ends here with no Toast and no further retry.
		if (mUsbAdmin.GetUsbStatus()) {
			xyPrint(mUsbAdmin, bun, index);
		}
	}

	/**
	 * 打印小票数据，失败且打印机不在线时重试；打完关闭USB连接
	 * 
	 * @param mUsbAdmin
	 */
	@SuppressLint("NewApi")
	private void xyPrint(final UsbAdmin mUsbAdmin, final Bundle bun,
			final int index) {

		// getDatabyte builds the whole byte array first, and PrintfData then sends it in one
		// sendCommand call; the boolean result chooses between finishing and the failure branch.
		if (PrintfData(mUsbAdmin, getDatabyte(mUsbAdmin, bun, index))) {
			// Index 2 is the handover slip; only after it is sent successfully is an Intent with
			// action ACTION_EXIT broadcast through the stored context.
			if (index == 2) {
				Intent intent = new Intent();
				intent.setAction("ACTION_EXIT");
				con.sendBroadcast(intent);
			}
			// On success the connection is closed after the optional broadcast.
			mUsbAdmin.Closeusb();
		} else {

			// On failure the job is retried only if the printer reads offline: it goes back through
			// sendXYprint, which may wait 1 s once. If it still reads online, the failure is shown
			// and the job ends.
			if (!mUsbAdmin.GetUsbStatus()) {
				sendXYprint(mUsbAdmin, bun, index);
			} else {
				Toast.makeText(con, "打印数据发送失败...", Toast.LENGTH_LONG).show();
				// No retry follows this branch, so the connection is closed here as well.
				mUsbAdmin.Closeusb();
			}
		}

	}

	/**
	 * True means UsbAdmin.sendCommand reported the bytes as sent; xyPrint relies on this to decide
	 * between closing and retrying.
	 */
	public boolean PrintfData(final UsbAdmin mUsbAdmin, byte[] data) {
		return mUsbAdmin.sendCommand(data);
	}

	/**
	 * Maps the job index to a receipt builder: 1 getXYTicket, 3 getXYTicket_elm after a Toast, 4
	 * getXYTicket_mt, 5 getXYTicket_bd, 6 getXYTicket_tsb, and any other value, including 2,
	 * getXYTextTicket.
	 */
	private byte[] getDatabyte(final UsbAdmin mUsbAdmin, final Bundle bun,
			final int index) {
		byte[] data = null;
		if (index == 1) {
			// getInstance(con) returns this same instance and sets con to the value it already
			// holds, so these calls change no state.
			data = getInstance(con).getXYTicket(bun);

		} else if (index == 3) {
			Toast.makeText(con, "获取饿了么订单数据! ", Toast.LENGTH_LONG).show();
			data = getInstance(con).getXYTicket_elm(bun);

		} else if (index == 4) {
			data = getInstance(con).getXYTicket_mt(bun);

		} else if (index == 5) {
			data = getInstance(con).getXYTicket_bd(bun);

		} else if (index == 6) {

			data = getInstance(con).getXYTicket_tsb(bun);
		} else {
			data = getInstance(con).getXYTextTicket(bun);
		}

		return data;
	}

	/**
	 * 生成补齐宽度用的空格
	 * 
	 * @param declen
	 * @param alllen
	 * @return
	 */
	private String getDatanullstr(int declen, int alllen) {
		// Returns alllen - declen spaces, e.g. (6, 12) gives 6 spaces; when declen is equal to or
		// above alllen the loop never runs and the result is empty, so overlong text is left
		// unpadded, never cut.
		String returnstr = "";
		for (int i = 0; i < (alllen - declen); i++) {
			returnstr += " ";
		}

		return returnstr;

	}

	/**
	 * Measures printed width as the GB18030 byte count, ASCII taking 1 byte and common CJK
	 * characters 2, so the padding helpers can treat it as a column count; e.g. "1、可乐" measures 1
	 * + 2 + 2 + 2 = 7. Null or empty input gives 0, and an encoding exception is logged and also
	 * leaves 0.
	 */
	private int stringLength(String str) {
		int stringLength = 0;
		try {
			if (str == null || str.equals("")) {
				return 0;
			}

			if (str != null && !str.equals("")) {
				stringLength = str.getBytes("GB18030").length;
			}

			// 一个中文字符串表示2个字符
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return stringLength;
	}

	/**
	 * 打印机小票
	 */
	public byte[] getXYTicket(final Bundle bun) {
		// The item list is read from the "list" key as a list of maps; the totals loop below
		// dereferences it, so a missing list throws and lands in the catch.
		List<Map<String, Object>> list = (List<Map<String, Object>>) bun
				.getSerializable("list");

		EscCommand esc = new EscCommand();
		// The whole build sits in one try; on any exception the message is logged with the "59="
		// prefix and the commands queued so far are still returned and sent.
		try {
			esc.addInitializePrinter();// 初始化打印。
			esc.addPrintAndFeedLines((byte) 2);// 走纸两行。

			esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);// 设置打印居中
			// The logo is read through the stored context and printed centred at its own pixel
			// width.
			Bitmap logo = AppImgUtils.readBitMap(con, R.drawable.logo_1);
			esc.addRastBitImage(logo, logo.getWidth(), 0);// 打印logo
			esc.addPrintAndFeedLines((byte) 1);// 走纸一行。

			esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
			// Enlarged mode for the store name only; the next print-mode call switches back to
			// plain text for the rest of the header.
			esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.ON,
					ENABLE.ON, ENABLE.OFF);// 字体放大
			esc.addText(AppUserInfo.getInstance(con).getUser_StoreName() + "\n");// 打印店铺名称
			esc.addPrintAndLineFeed();

			esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF,
					ENABLE.OFF, ENABLE.OFF);
			esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
			// Store ID and cashier name come from AppUserInfo for the stored context, not from the
			// Bundle.
			esc.addText("门店ID："
					+ DataUtils.getIntegerStr(AppUserInfo
							.getInstance(con).getUser_StoreId())
					+ "   收银员："
					+ AppUserInfo.getInstance(con)
							.getUser_RealName() + "\n");
			// The time printed is read when the ticket is built, not taken from the order.
			esc.addText("时间：" + AppUtils.getDateTime() + "\n");
			esc.addText("订单号：" + bun.getString("order") + "\n");
			// The seat line is printed only when seatNum is present; the other fields are
			// concatenated as they are, so a missing key prints the text null.
			if (bun.getString("seatNum") != null) {
				esc.addText("座位号：" + bun.getString("seatNum") + "\n");
			}

			esc.addText("序列号：" + bun.getString("seqNum") + "\n");
			esc.addText("备  注：" + bun.getString("note") + "\n");
			esc.addText("--------------------------------\n");
			// 打印商品明细表
			printTableOnlyThree(esc, list, bun);
			esc.addText("--------------------------------\n");
			// 合计计算
			int number = 0;// 件数
			double total = 0;// 合计
			// number += shopNumber casts back to int after each addition, so fractional quantities
			// are cut: 1.5 and then 1.5 give 1 and then 2.
			for (int i = 0; i < list.size(); i++) {
				Map<String, Object> map = list.get(i);

				double shopNumber = DataUtils
						.getObjectFromMapDataToDouble(map, "productNumber");

				number += shopNumber;
				total += DataUtils.getObjectFromMapDataToDouble(
						map, "productPrice")
						* shopNumber;
			}
			// The printed total is the value returned by MallFragment.getShopMoneyNumber(list).
			total = MallFragment
					.getShopMoneyNumber(list);
			String tempstr = number + "";
			// The count is padded to 12 characters by its digit count, e.g. 3 items give "件数：3"
			// plus 11 spaces; the total then starts at absolute position 25 in the motion units
			// set next, sharing that line.
			esc.addText("件数：" + number + getDatanullstr(tempstr.length(), 12));
			esc.addSetHorAndVerMotionUnits((byte) 20, (byte) 32);
			esc.addSetAbsolutePrintPosition((short) 25);
			esc.addText("合计："
					+ DataUtils.getDouble(total + ""));// 合计
			esc.addPrintAndLineFeed();

			// Discount is total minus income, e.g. a total of 58 and income of 50 give a discount
			// of 8, while 应收 shows 50.
			tempstr = DataUtils.getDouble((DataUtils
					.getdouble(total + "") - DataUtils
					.getdouble(bun.getString("income"))) + "");

			esc.addText("折扣：" + tempstr
					+ getDatanullstr(tempstr.length(), 12));
			esc.addSetHorAndVerMotionUnits((byte) 20, (byte) 0);
			esc.addSetAbsolutePrintPosition((short) 25);
			esc.addText("应收："
					+ DataUtils.getDouble(bun.getString("income")));// 应收

			esc.addPrintAndLineFeed();

			// The amount received is income plus balance, and balance is also printed as the
			// change, e.g. income 50 and balance 50 print 100 received and 50 change.
			double money = DataUtils.getdouble(bun
					.getString("income"))
					+ DataUtils.getdouble(bun
							.getString("balance"));
			tempstr = DataUtils.getDouble(money + "");
			esc.addText("实收：" + DataUtils.getDouble(money + "")
					+ getDatanullstr(tempstr.length(), 12));// 实收
			esc.addSetHorAndVerMotionUnits((byte) 20, (byte) 0);
			esc.addSetAbsolutePrintPosition((short) 25);
			esc.addText("找零："
					+ DataUtils.getDouble(bun
							.getString("balance")));// 找零
			esc.addPrintAndLineFeed();

			esc.addText("支付方式：" + bun.getString("paytype") + "\n");

			esc.addText("================================\n");
			// The address line needs both receiverName and receiverAddress non-null and a
			// non-empty receiverAddress; the name is printed before the address on the same line.
			if (bun.getString("receiverName") != null
					&& bun.getString("receiverAddress") != null
					&& "" != bun.getString("receiverAddress")
					&& "" != bun.getString("receiverName")) {
				if (bun.getString("receiverAddress").length() > 0) {
					esc.addText("地址："
							+ bun.getString("receiverName") + " "
							+ bun.getString("receiverAddress")
							+ "\n");
				}
			}

			// Phone and the optional receiverLocation line are each printed only when present and
			// non-empty.
			if (bun.getString("receiverMobile") != null
					&& bun.getString("receiverMobile").length() > 0) {
				esc.addText("联系方式："
						+ bun.getString("receiverMobile") + "\n");
			}

			if (bun.containsKey("receiverLocation")
					&& bun.getString("receiverLocation") != null
					&& bun.getString("receiverLocation")
							.length() > 0) {
				esc.addText("其它："
						+ bun.getString("receiverLocation") + "\n");
			}

			esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);// 设置打印居中

			esc.addText("\n\n谢谢惠顾，欢迎再次光临!\n\n");

			// Store address and phone come from AppUserInfo; each is printed only when non-empty,
			// the address left-aligned and the phone centred.
			String tempaddress = AppUserInfo
					.getInstance(con).getUser_StoreAddress();
			String tempphone = AppUserInfo.getInstance(con)
					.getUser_Telphone();
			AppUserInfo.getInstance(con)
					.getUser_Business();

			if (tempaddress != null && tempaddress.length() > 0) {
				esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);// 设置打印居左
				esc.addText(tempaddress + "\n");
			}

			if (tempphone != null && tempphone.length() > 0) {
				esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);// 设置打印居中
				esc.addText(tempphone + "\n");
			}

			// 退单时打印退单标记
			if ("3.0".equals(bun.getString("orderStatus"))) {
				// The refund marker is printed only when orderStatus is exactly the string "3.0".
				// The takeaway builders test "refunding" instead.
				esc.addText("================================\n");
				esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);// 设置打印居中
				esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.ON,
						ENABLE.ON, ENABLE.OFF);// 字体放大

				esc.addText("退单\n\n\n");
				esc.addPrintAndLineFeed();
			}

			esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);// 设置打印居左
			esc.addText("--------------------------------\n");
			// Fixed footer text, left-aligned, followed by blank feed lines before the drawer
			// pulse.
			esc.addText("示例科技有限公司技术支持\n");
			esc.addText("业务电话：010-00000000\n");
			esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);// 设置打印居左
			esc.addText("网址：http://www.shop.example\r\n\n\n\n\n");

			esc.addGeneratePlus(LabelCommand.FOOT.F5, (byte) -1, (byte) -1); // 开钱箱
		} catch (Exception e) {
			e.printStackTrace();
			Applications.WriteLocalLog("59=" + e.getMessage());
		}
		// getCommand yields the queued commands as a Vector of Byte, which is converted to the
		// byte[] that UsbAdmin.sendCommand takes.
		Vector<Byte> datas = esc.getCommand(); // 发送数据
		return GpUtils.ByteTo_byte(datas);
	}

	/**
	 * 获取外卖订单小票
	 */
	public byte[] getXYTicket_tsb(Bundle bun) {
		// Unlike getXYTicket this builder has no try block, so an exception here propagates out of
		// xyPrint and nothing is sent.
		List<Map<String, Object>> list = (List<Map<String, Object>>) bun
				.getSerializable("list");

		EscCommand esc = new EscCommand();
		esc.addInitializePrinter();// 初始化打印
		esc.addPrintAndFeedLines((byte) 2);// 走纸两行。

		// 提示语
		esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
		esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF,
				ENABLE.OFF, ENABLE.OFF);
		// Opening banner of asterisks around #seqNum; the print mode changes only around the
		// number and is reset before the closing text.
		esc.addText("*******");
		esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF,
				ENABLE.ON, ENABLE.OFF);
		esc.addText("#" + bun.getString("seqNum"));
		esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF,
				ENABLE.OFF, ENABLE.OFF);
		esc.addText("示例店********\n");

		esc.addPrintAndFeedLines((byte) 1);// 走纸一行。

		esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);// 设置打印居中
		// Double width and height for the store name; the size goes back to 1x right after and is
		// set to 2x again only for the note.
		esc.addSetCharcterSize(WIDTH_ZOOM.MUL_2, HEIGHT_ZOOM.MUL_2);// 设置倍宽

		// 标题
		esc.addText(AppUserInfo.getInstance(con)
				.getUser_StoreName()
				+ "\n");

		esc.addPrintAndLineFeed();

		esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);// 设置打印居左
		esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF,
				ENABLE.OFF, ENABLE.OFF);
		esc.addSetCharcterSize(WIDTH_ZOOM.MUL_1, HEIGHT_ZOOM.MUL_1);

		esc.addText("订单号：" + bun.getString("order") + "\n");
		esc.addText("下单时间：" + AppUtils.getDateTime() + "\n");

		// 打印备注
		esc.addSetCharcterSize(WIDTH_ZOOM.MUL_2, HEIGHT_ZOOM.MUL_2);// 设置倍宽
		esc.addText("备注：" + bun.getString("note") + "\n");

		esc.addSetCharcterSize(WIDTH_ZOOM.MUL_1, HEIGHT_ZOOM.MUL_1);// 恢复正常大小
		esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF,
				ENABLE.OFF, ENABLE.OFF);
		esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
		esc.addText("-----------商品明细-----------\n");
		esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
		esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF,
				ENABLE.OFF, ENABLE.OFF);
		printTableOnlyThree(esc, list, bun);

		esc.addPrintAndLineFeed();

		esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
		esc.addText("-----------其它费用------------\n");
		esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);

		String packageFee = bun.getString("packageFee");
		// Each fee line is skipped only when its string is exactly "0" or "0.0"; other spellings
		// such as "0.00", or a missing key read as null, still print a line.
		if (!"0".equals(packageFee) && !"0.0".equals(packageFee)) {
			esc.addText("餐  盒                    " + packageFee + "\n");
		}

		String deliverFee = bun.getString("deliverFee");
		if (!"0".equals(deliverFee) && !"0.0".equals(deliverFee)) {
			esc.addText("配送费                    " + deliverFee + "\n");
		}

		String hongbao = bun.getString("hongbao");
		if (!"0".equals(hongbao) && !"0.0".equals(hongbao)) {
			esc.addText("红  包                    " + hongbao + "\n");
		}

		String couponPrice = bun.getString("couponPrice");
		if (!"0".equals(couponPrice) && !"0.0".equals(couponPrice)) {
			esc.addText("在线支付立减优惠          " + couponPrice + "\n");
		}

		esc.addText("--------------------------------\n");
		esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.ON,
				ENABLE.ON, ENABLE.OFF);// 字体放大
		// The paid amount is income formatted by DataUtils.getDouble, printed enlarged between two
		// rules.
		esc.addText("已付：    "
				+ DataUtils.getDouble(bun.getString("income"))
				+ "\n");// 打印
		esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF,
				ENABLE.OFF, ENABLE.OFF);
		esc.addText("--------------------------------\n");

		esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.ON,
				ENABLE.ON, ENABLE.OFF);// 字体放大
		esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);// 设置打印居左

		esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.ON,
				ENABLE.ON, ENABLE.OFF);
		esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);// 设置打印居左
		// Delivery details print enlarged, as they are and without null checks, so a missing key
		// prints the text null.
		esc.addText(bun.getString("receiverAddress") + "\n\n"); // 打印
		esc.addText(bun.getString("receiverName") + "\n\n");// 打印
		esc.addText(bun.getString("receiverMobile") + "\n"); // 打印
		esc.addPrintAndLineFeed();

		esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF,
				ENABLE.OFF, ENABLE.OFF);// 字体不放大
		// 退单时打印退单标记
		if ("refunding".equals(bun.getString("orderStatus"))) {
			// Plain mode was restored just before this, so only the refund marker itself is
			// enlarged.
			esc.addText("================================\n");
			esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);// 设置打印居中
			esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.ON,
					ENABLE.ON, ENABLE.OFF);// 字体放大

			esc.addText("退单\n\n\n");
			esc.addPrintAndLineFeed();
		}

		esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);// 设置打印居中
		esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF,
				ENABLE.OFF, ENABLE.OFF);
		// The closing banner mirrors the opening one with #seqNum, followed by four feed lines and
		// the drawer pulse; no paper cut is sent.
		esc.addText("**********");
		esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF,
				ENABLE.ON, ENABLE.OFF);
		esc.addText("#" + bun.getString("seqNum"));
		esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF,
				ENABLE.OFF, ENABLE.OFF);
		esc.addText("完**********\n");

		esc.addPrintAndFeedLines((byte) 4);// 走纸四行。
		esc.addGeneratePlus(LabelCommand.FOOT.F5, (byte) -1, (byte) -1);

		Vector<Byte> datas = esc.getCommand(); // 发送数据
		return GpUtils.ByteTo_byte(datas);
	}

	/**
	 * 获取饿了么小票
	 */
	public byte[] getXYTicket_elm(Bundle bun) {
		// Items go through printTable_elm, which prints name, X quantity and amount only, with no
		// header row.
		List<Map<String, Object>> list = (List<Map<String, Object>>) bun
				.getSerializable("list");

		EscCommand esc = new EscCommand();
		esc.addInitializePrinter();// 初始化打印
		esc.addPrintAndFeedLines((byte) 2);// 走纸两行。
		// 提示语
		esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
		esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF,
				ENABLE.OFF, ENABLE.OFF);
		esc.addText("*******#");
		esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.ON,
				ENABLE.ON, ENABLE.OFF);
		esc.addText(bun.getString("seqNum"));
		esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF,
				ENABLE.OFF, ENABLE.OFF);
		esc.addText("饿了么订单********\n");

		esc.addPrintAndFeedLines((byte) 1);// 走纸一行。

		esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);// 设置打印居中

		// 标题
		esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF,
				ENABLE.OFF, ENABLE.OFF);
		esc.addText(AppUserInfo.getInstance(con)
				.getUser_StoreName()
				+ "\n");
		esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.ON,
				ENABLE.ON, ENABLE.OFF);
		esc.addText("- 已在线支付 - \n");
		esc.addPrintAndLineFeed();

		esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);// 设置打印居左
		esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF,
				ENABLE.OFF, ENABLE.OFF);
		esc.addText("下单时间：" + AppUtils.getDateTime() + "\n");

		esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
		esc.addText("------------1号篮子------------\n");
		esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);

		printTable_elm(esc, list, bun);// 打印商品列表

		esc.addText("-----------其它费用------------\n");
		// Fees, discount and note print even when zero or missing, unlike getXYTicket_tsb, which
		// skips zero fees.
		esc.addText("餐    盒                 " + bun.getString("packageFee")
				+ "\n");
		esc.addText("配送  费                 "
				+ bun.getString("deliverFee") + "\n");
		esc.addText("优    惠                 "
				+ bun.getString("hongbao") + "\n");
		esc.addText("备    注：              " + bun.getString("note") + "\n");
		esc.addText("--------------------------------\n");
		esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.ON,
				ENABLE.ON, ENABLE.OFF);// 字体放大
		esc.addText("已付     "
				+ DataUtils.getDouble(bun.getString("income"))
				+ "\n");// 打印
		esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.ON,
				ENABLE.ON, ENABLE.OFF);// 字体放大
		esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);// 设置打印居左
		// Delivery details use their own keys here: deliveryPoiAddress, consignee and phone,
		// rather than the receiver keys read by the other builders.
		esc.addText(bun.getString("deliveryPoiAddress") + "\n"); // 打印
		esc.addText(bun.getString("consignee") + "\n");// 打印
		esc.addText(bun.getString("phone") + "\n"); // 打印
		esc.addPrintAndLineFeed();// 打印

		esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF,
				ENABLE.OFF, ENABLE.OFF);// 字体不放大
		// 退单时打印退单标记
		if ("refunding".equals(bun.getString("orderStatus"))) {
			esc.addText("================================\n");
			esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);// 设置打印居中
			esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.ON,
					ENABLE.ON, ENABLE.OFF);// 字体放大

			esc.addText("退单\n\n\n");
			esc.addPrintAndLineFeed();
		}

		esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);// 设置打印居中
		esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF,
				ENABLE.OFF, ENABLE.OFF);
		// Barcode of the order number with its digits printed below, at the height 60 and width 1
		// set next; EAN-13 encodes digits only, 12 data digits plus a check digit, so the order
		// value must have that form.
		esc.addSelectPrintingPositionForHRICharacters(HRI_POSITION.BELOW);
		esc.addSetBarcodeHeight((byte) 60);
		esc.addSetBarcodeWidth((byte) 1);
		esc.addEAN13(bun.getString("order"));

		esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF,
				ENABLE.OFF, ENABLE.OFF);
		esc.addText("***********#");
		esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.ON,
				ENABLE.ON, ENABLE.OFF);
		esc.addText(bun.getString("seqNum"));
		esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF,
				ENABLE.OFF, ENABLE.OFF);
		esc.addText("完***********\n");
		esc.addPrintAndFeedLines((byte) 4);// 走纸四行。
		esc.addGeneratePlus(LabelCommand.FOOT.F5, (byte) -1, (byte) -1);

		Vector<Byte> datas = esc.getCommand(); // 发送数据
		return GpUtils.ByteTo_byte(datas);
	}

	/**
	 * 获取百度小票
	 */
	public byte[] getXYTicket_bd(Bundle bun) {
		// Builds the same layout as getXYTicket_mt; unlike getXYTicket it uses the four-column
		// printTable and prints the loop sum as the total.
		List<Map<String, Object>> list = (List<Map<String, Object>>) bun
				.getSerializable("list");

		EscCommand esc = new EscCommand();
		esc.addInitializePrinter();// 初始化打印。
		esc.addPrintAndFeedLines((byte) 2);// 走纸两行。

		esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);// 设置打印居中
		Bitmap logo = AppImgUtils.readBitMap(con, R.drawable.logo_1);
		esc.addRastBitImage(logo, logo.getWidth(), 0);// 打印logo
		esc.addPrintAndFeedLines((byte) 1);// 走纸一行。

		esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
		esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.ON,
				ENABLE.ON, ENABLE.OFF);// 字体放大
		esc.addText(AppUserInfo.getInstance(con)
				.getUser_StoreName()
				+ "\n");// 打印店铺名称
		esc.addPrintAndLineFeed();

		esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF,
				ENABLE.OFF, ENABLE.OFF);
		esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
		esc.addText("门店ID："
				+ DataUtils
						.getIntegerStr(AppUserInfo
								.getInstance(con).getUser_StoreId())
				+ "   收银员："
				+ AppUserInfo.getInstance(con)
						.getUser_RealName() + "\n");
		esc.addText("时间：" + AppUtils.getDateTime() + "\n");
		esc.addText("订单号：" + bun.getString("order") + "\n");
		esc.addText("座位号：" + bun.getString("seatNum"));
		esc.addText("序列号：" + bun.getString("seqNum") + "\n");
		esc.addText("备  注：" + bun.getString("note") + "\n");
		esc.addText("--------------------------------\n");
		// 打印商品明细表
		printTable(esc, list, bun);
		esc.addText("--------------------------------\n");

		// 合计计算
		int number = 0;// 件数
		double total = 0;// 合计
		// Here the loop sum is the printed total: rows of 2 x 10 and 1 x 5 give a count of 3 and a
		// total of 25.
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> map = list.get(i);

			double shopNumber = DataUtils
					.getObjectFromMapDataToDouble(map, "productNumber");

			number += shopNumber;
			total += DataUtils.getObjectFromMapDataToDouble(
					map, "productPrice")
					* shopNumber;
		}

		String tempstr = number + "";
		esc.addText("件数：" + number + getDatanullstr(tempstr.length(), 12));
		esc.addSetHorAndVerMotionUnits((byte) 20, (byte) 32);
		esc.addSetAbsolutePrintPosition((short) 25);
		esc.addText("合计："
				+ DataUtils.getDouble(total + ""));// 合计
		esc.addPrintAndLineFeed();

		tempstr = DataUtils.getDouble((DataUtils
				.getdouble(total + "") - DataUtils
				.getdouble(bun.getString("income"))) + "");

		esc.addText("折扣：" + tempstr + getDatanullstr(tempstr.length(), 12));
		esc.addSetHorAndVerMotionUnits((byte) 20, (byte) 0);
		esc.addSetAbsolutePrintPosition((short) 25);
		esc.addText("应收："
				+ DataUtils.getDouble(bun.getString("income")));// 应收

		esc.addPrintAndLineFeed();

		double money = DataUtils.getdouble(bun
				.getString("income"))
				+ DataUtils.getdouble(bun
						.getString("balance"));
		tempstr = DataUtils.getDouble(money + "");
		esc.addText("实收：" + DataUtils.getDouble(money + "")
				+ getDatanullstr(tempstr.length(), 12));// 实收
		esc.addSetHorAndVerMotionUnits((byte) 20, (byte) 0);
		esc.addSetAbsolutePrintPosition((short) 25);
		esc.addText("找零："
				+ DataUtils.getDouble(bun
						.getString("balance")));// 找零
		esc.addPrintAndLineFeed();

		esc.addText("支付方式：" + bun.getString("paytype") + "\n");

		esc.addText("================================\n");
		esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);// 设置打印居中
		// The thank-you line and its blank feed lines come before the refund marker, so the marker
		// lands below them.
		esc.addText("谢谢惠顾，欢迎再次光临!\r\n\n\n\n\n");

		if ("3.0".equals(bun.getString("orderStatus"))) {
			esc.addText("================================\n");
			esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);// 设置打印居中
			esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.ON,
					ENABLE.ON, ENABLE.OFF);// 字体放大

			esc.addText("退单\n\n\n");
			esc.addPrintAndLineFeed();
		}

		esc.addGeneratePlus(LabelCommand.FOOT.F5, (byte) -1, (byte) -1);

		Vector<Byte> datas = esc.getCommand(); // 发送数据
		return GpUtils.ByteTo_byte(datas);
	}

	/**
	 * 获取美团小票
	 */
	public byte[] getXYTicket_mt(Bundle bun) {
		// Builds the same layout from the same Bundle keys as getXYTicket_bd; getDatabyte reaches
		// this one with index 4 instead of 5.
		List<Map<String, Object>> list = (List<Map<String, Object>>) bun
				.getSerializable("list");

		EscCommand esc = new EscCommand();
		esc.addInitializePrinter();// 初始化打印。
		esc.addPrintAndFeedLines((byte) 2);// 走纸两行。

		esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);// 设置打印居中
		Bitmap logo = AppImgUtils.readBitMap(con, R.drawable.logo_1);
		esc.addRastBitImage(logo, logo.getWidth(), 0);// 打印logo
		esc.addPrintAndFeedLines((byte) 1);// 走纸一行。

		esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
		esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.ON,
				ENABLE.ON, ENABLE.OFF);// 字体放大
		esc.addText(AppUserInfo.getInstance(con)
				.getUser_StoreName()
				+ "\n");// 打印店铺名称
		esc.addPrintAndLineFeed();

		esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF,
				ENABLE.OFF, ENABLE.OFF);
		esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
		esc.addText("门店ID："
				+ DataUtils
						.getIntegerStr(AppUserInfo
								.getInstance(con).getUser_StoreId())
				+ "   收银员："
				+ AppUserInfo.getInstance(con)
						.getUser_RealName() + "\n");
		esc.addText("时间：" + AppUtils.getDateTime() + "\n");
		esc.addText("订单号：" + bun.getString("order") + "\n");
		esc.addText("座位号：" + bun.getString("seatNum"));
		esc.addText("序列号：" + bun.getString("seqNum") + "\n");
		esc.addText("备  注：" + bun.getString("note") + "\n");
		esc.addText("--------------------------------\n");
		// 打印商品明细表
		printTable(esc, list, bun);
		esc.addText("--------------------------------\n");

		// 合计计算
		int number = 0;// 件数
		double total = 0;// 合计
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> map = list.get(i);

			double shopNumber = DataUtils
					.getObjectFromMapDataToDouble(map, "productNumber");

			number += shopNumber;
			total += DataUtils.getObjectFromMapDataToDouble(
					map, "productPrice")
					* shopNumber;
		}

		String tempstr = number + "";
		esc.addText("件数：" + number + getDatanullstr(tempstr.length(), 12));
		esc.addSetHorAndVerMotionUnits((byte) 20, (byte) 32);
		esc.addSetAbsolutePrintPosition((short) 25);
		esc.addText("合计："
				+ DataUtils.getDouble(total + ""));// 合计
		esc.addPrintAndLineFeed();

		tempstr = DataUtils.getDouble((DataUtils
				.getdouble(total + "") - DataUtils
				.getdouble(bun.getString("income"))) + "");

		esc.addText("折扣：" + tempstr + getDatanullstr(tempstr.length(), 12));
		esc.addSetHorAndVerMotionUnits((byte) 20, (byte) 0);
		esc.addSetAbsolutePrintPosition((short) 25);
		esc.addText("应收："
				+ DataUtils.getDouble(bun.getString("income")));// 应收

		esc.addPrintAndLineFeed();

		double money = DataUtils.getdouble(bun
				.getString("income"))
				+ DataUtils.getdouble(bun
						.getString("balance"));
		tempstr = DataUtils.getDouble(money + "");
		esc.addText("实收：" + DataUtils.getDouble(money + "")
				+ getDatanullstr(tempstr.length(), 12));// 实收
		esc.addSetHorAndVerMotionUnits((byte) 20, (byte) 0);
		esc.addSetAbsolutePrintPosition((short) 25);
		esc.addText("找零："
				+ DataUtils.getDouble(bun
						.getString("balance")));// 找零
		esc.addPrintAndLineFeed();

		esc.addText("支付方式：" + bun.getString("paytype") + "\n");

		esc.addText("================================\n");
		esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);// 设置打印居中
		esc.addText("谢谢惠顾，欢迎再次光临!\r\n\n\n\n\n");

		if ("3.0".equals(bun.getString("orderStatus"))) {
			esc.addText("================================\n");
			esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);// 设置打印居中
			esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.ON,
					ENABLE.ON, ENABLE.OFF);// 字体放大

			esc.addText("退单\n\n\n");
			esc.addPrintAndLineFeed();
		}

		esc.addGeneratePlus(LabelCommand.FOOT.F5, (byte) -1, (byte) -1);

		Vector<Byte> datas = esc.getCommand(); // 发送数据
		return GpUtils.ByteTo_byte(datas);
	}

	/**
	 * Four-column item table: name, quantity, unit price and amount, with the columns after the
	 * name placed by absolute positions 8, 12 and 16 in the horizontal motion unit set to 10.
	 */
	private void printTable(EscCommand esc, List<Map<String, Object>> list,
			Bundle bun) {
		// Header padding counts 商品名 as 6 columns, adding 6 spaces to reach 12.
		esc.addText("商品名" + getDatanullstr(6, 12));
		esc.addSetHorAndVerMotionUnits((byte) 10, (byte) 0);
		esc.addSetAbsolutePrintPosition((short) 8);
		esc.addText("数量" + getDatanullstr(4, 6));
		esc.addSetAbsolutePrintPosition((short) 12);
		esc.addText("单价" + getDatanullstr(4, 6));
		esc.addSetAbsolutePrintPosition((short) 16);
		esc.addText("金额");
		esc.addPrintAndLineFeed();
		// 打印商品列表
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> map = list.get(i);
			String groupmemo = DataUtils.getObjectFromMapDataToString(map,
					"groupmemo");
			String tastememo = DataUtils.getObjectFromMapDataToString(map,
					"tastememo");

			// 金额
			double money = DataUtils.getObjectFromMapDataToDouble(
					map, "productNumber")
					* DataUtils.getObjectFromMapDataToDouble(
							map, "productPrice");
			// 打印商品名
			String tempstr;
			// When memos exist they are added in parentheses after the name, e.g. 可乐 with
			// groupmemo 大杯 and tastememo 少冰 gives 可乐(大杯 少冰), and getString then wraps the result
			// every 5 characters.
			if (groupmemo.length() > 0 || tastememo.length() > 0) {
				String printstr = "";
				if (groupmemo.length() > 0) {
					printstr = printstr + groupmemo.trim();
				}
				if (tastememo.length() > 0) {
					printstr = printstr + " " + tastememo.trim();
				}
				tempstr = DataUtils.getObjectFromMapDataToString(
						map, "productName")
						+ "(" + printstr + ")";
				tempstr = getString(tempstr).trim();
			} else {
				tempstr = getString(DataUtils
						.getObjectFromMapDataToString(map, "productName"))
						.trim();
			}
			// 按明细最大宽度打印名称
			int strlen = tempstr.length();
			// strlen counts characters of the wrapped text, inserted newlines included, and is
			// reduced by 6 when above 6; every case in both switches pads with 14 minus twice
			// strlen spaces, so a 3-character name and a 9-character string both get 8 spaces.
			boolean isnextline = false;

			if (strlen > 6) {
				strlen = strlen - 6;
				isnextline = true;
			}
			if (isnextline) {
				switch (strlen) {
				case 1:
					esc.addText(tempstr
							+ getDatanullstr(strlen * 2, 14));
					break;
				case 2:
					esc.addText(tempstr
							+ getDatanullstr(strlen * 2, 14));
					break;
				case 3:
					esc.addText(tempstr
							+ getDatanullstr(strlen * 2, 14));
					break;
				case 4:
					esc.addText(tempstr
							+ getDatanullstr(strlen * 2, 14));
					break;
				case 5:
					esc.addText(tempstr
							+ getDatanullstr(strlen * 2, 14));
					break;
				default:
					esc.addText(tempstr
							+ getDatanullstr(strlen * 2, 14));
					break;
				}
			} else {
				switch (strlen) {
				case 1:
					esc.addText(tempstr
							+ getDatanullstr(strlen * 2, 14));
					break;
				case 2:
					esc.addText(tempstr
							+ getDatanullstr(strlen * 2, 14));
					break;
				case 3:
					esc.addText(tempstr
							+ getDatanullstr(strlen * 2, 14));
					break;
				case 4:
					esc.addText(tempstr
							+ getDatanullstr(strlen * 2, 14));
					break;
				case 5:
					esc.addText(tempstr
							+ getDatanullstr(strlen * 2, 14));
					break;
				default:
					esc.addText(tempstr
							+ getDatanullstr(strlen * 2, 14));
					break;
				}
			}
			// Motion unit 10 is set again for each row before quantity is placed at 8, unit price
			// at 12 and amount at 16.
			esc.addSetHorAndVerMotionUnits((byte) 10, (byte) 0);
			esc.addSetAbsolutePrintPosition((short) 8);

			// 打印数量
			tempstr = DataUtils.getObjectFromMapDataToString(map,
					"productNumber").trim();
			// Quantity is padded to 4 characters, e.g. "2" gets 3 spaces, and the unit price to 6.
			esc.addText(tempstr + getDatanullstr(tempstr.length(), 4));

			// 打印单价
			esc.addSetAbsolutePrintPosition((short) 12);

			tempstr = DataUtils.getObjectFromMapDataToDoubleString(
					map, "productPrice").trim();

			esc.addText(tempstr + getDatanullstr(tempstr.length(), 6));

			// 打印金额
			esc.addSetAbsolutePrintPosition((short) 16);
			esc.addText(DataUtils.getDouble(money + ""));
			esc.addPrintAndLineFeed();

			// 加备注信息
			if (groupmemo.length() > 0 && tastememo.length() > 0) {
				// Added only when both memos are non-empty.
				esc.addText(groupmemo + " " + tastememo + "");
			}

			// Add-on rows: each moreMaterial entry prints "-name" padded to 12 characters, then
			// count and price separated by fixed spaces; a null list moves on to the next item.
			if (map.containsKey("moreMaterial")) { // 加料商品
				List<Map<String, Object>> moreMaterialList = (List<Map<String, Object>>) map
						.get("moreMaterial");
				if (null == moreMaterialList) {
					continue;
				} else {
					for (int j = 0; j < moreMaterialList.size(); j++) {
						String tmp = "-"
								+ DataUtils.getObjectFromMapDataToString(
										moreMaterialList.get(j), "name");
						esc.addText(tmp + getDatanullstr(tmp.length(), 12)
								+ DataUtils.getObjectFromMapDataToString(
										moreMaterialList.get(j), "count")
								+ "          "
								+ DataUtils.getObjectFromMapDataToString(
										moreMaterialList.get(j), "price")
								+ "\n");
					}
				}
			}
		}
	}

	/**
	 * Three-column table of name, quantity and amount, aligned by GB18030 width from stringLength
	 * instead of printer positions. A null list prints nothing, not even the header. Any exception
	 * stops the rest of the table and is logged with the "60=" prefix, while the caller carries on
	 * building the ticket.
	 */
	private void printTableOnlyThree(EscCommand esc,
			List<Map<String, Object>> list, Bundle bun) {
		if (list != null) {
			
			try {
				int shopint = 20 ;
				// Header: six spaces plus 商品名 measure 12 columns and get 8 more to reach 20; 数量
				// measures 4 and is padded to 6, matching the rows' two spaces plus a 4-column
				// quantity.
				esc.addText("      商品名"
						+ getDatanullstr(12, shopint));

				
				esc.addText("数量" + getDatanullstr(4, 6));
				esc.addText("金额");
				esc.addPrintAndLineFeed();
				// 打印商品列表
				for (int i = 0; i < list.size(); i++) {
					Map<String, Object> map = list.get(i);
					String groupmemo = DataUtils.getObjectFromMapDataToString(
							map, "groupmemo");
					String tastememo = DataUtils.getObjectFromMapDataToString(
							map, "tastememo");

					// The amount uses the quantity read as an int, times the unit price, e.g. 2 x
					// 12.5 gives 25.
					double money = DataUtils.getObjectIntFromMapData(
							map, "productNumber")
							* DataUtils.getObjectFromMapDataToDouble(
									map, "productPrice");

					// 优惠类型从discountType字段获取
					int discountType = DataUtils.getObjectIntFromMapData(
							map, "discountType");
					// discountType 1, 2 and 3 add a one-character prefix with a colon before the
					// name; any other value, including 0, adds none.
					String shoptypestr = "";
					switch (discountType) {
					case 1:
						shoptypestr = "赠:";
						break;
					case 2:
						shoptypestr = "折:";
						break;
					case 3:
						shoptypestr = "半:";
						break;
					}

					// 打印商品名
					String tempstr = "";
					// Only non-empty memos are used, joined by a semicolon when both exist, e.g.
					// 大杯;少冰.
					String printstr = "";
					if (groupmemo.length() > 0) {
						printstr = printstr + groupmemo;
					}
					if (tastememo.length() > 0) {
						if (printstr.length() > 0) {
							printstr = printstr + ";" + tastememo;
						} else {
							printstr = printstr + tastememo;
						}
					}

					tempstr = "";
					if (printstr.length() > 0) {
						// Rows are numbered from 1 by list position, e.g. "2、折:可乐(大杯;少冰)" for a
						// second item with discountType 2.
						tempstr = (i + 1) + "、" + shoptypestr
								+ (DataUtils.getObjectFromMapDataToString(
								map, "productName")
								+ "(" + printstr.trim() + ")").trim();

					} else {
						tempstr = (i + 1) + "、" + shoptypestr
								+ DataUtils.getObjectFromMapDataToString(
										map, "productName").trim();

					}

					// Names up to 20 columns fit on one line and are padded to exactly 20, e.g.
					// "1、可乐" measures 7 and gets 13 spaces.
					int strlen = stringLength(tempstr);
					if (strlen <= shopint) {
						esc.addText(tempstr
								+ getDatanullstr(
										stringLength(tempstr),shopint));
					} else {
						// 超过十个汉字，分两行打印
						int splitAt = (strlen / 2) + 1;
						// Clamps splitAt for mostly-CJK text, where the byte count is about twice the
						// character count, so substring stays in range.
						if (tempstr.length() < splitAt) {
							splitAt = tempstr.length();
						}
						// splitAt is half the byte width plus one, used as a character index:
						// "1、Chicken burger deluxe" measures 24, so splitAt is 13, the first line
						// is "1、Chicken bur" and "ger deluxe" is padded to 20 on the next line.
						esc.addText(tempstr.substring(0, splitAt) + "\n");
						tempstr = tempstr.substring(splitAt);
						esc.addText(tempstr
								+ getDatanullstr(
										stringLength(tempstr),shopint));
					}

					// 打印数量
					tempstr = DataUtils.getObjectIntFromMapData(map,
							"productNumber") + "";
					// Quantity follows two spaces and is padded to 4, e.g. "2" gets 3 spaces, so
					// amounts start at column 26, like the header's 金额.
					esc.addText("  " + tempstr + getDatanullstr(
							stringLength(tempstr), 4));

					esc.addText(DataUtils.getDouble(money + ""));

					esc.addPrintAndLineFeed();

					if (map.containsKey("moreMaterial")) { // 加料商品
						List<Map<String, Object>> moreMaterialList = (List<Map<String, Object>>) map
								.get("moreMaterial");
						// Only add-ons whose materiaProductDiscountType is 0 are listed, each on
						// its own line as "  料：" plus the name padded to 20, then count and price.
						if (DataUtils.GetObjectCanData(moreMaterialList)) {
							// 有数据
							for (int j = 0; j < moreMaterialList.size(); j++) {
								if (DataUtils
										.getObjectIntFromMapData(
												moreMaterialList.get(j),
												"materiaProductDiscountType") == 0) {
									String tmp = "  料："
											+ DataUtils
													.getObjectFromMapDataToString(
															moreMaterialList
																	.get(j),
															"name");
									esc.addText(tmp
											+ getDatanullstr(
													stringLength(tmp), shopint)
											+ "  "
											+ DataUtils
													.getObjectFromMapDataToString(
															moreMaterialList
																	.get(j),
															"count")
											+ "   "
											+ DataUtils
													.getObjectFromMapDataToString(
															moreMaterialList
																	.get(j),
															"price") + "\n");

								}
							}

						}

					}

					if (map.containsKey("mealsList")) { // 套餐明细
						List<Map<String, Object>> mealsListList = (List<Map<String, Object>>) map
								.get("mealsList"); // 套餐明细

						if (DataUtils.GetObjectCanData(mealsListList)) {
							// All set-meal parts go on one line, "  套：" followed by names joined
							// by " + ", e.g. 汉堡 + 薯条 + 可乐, padded to 20 and ended with a newline.
							String tmp = "";
							// 有数据
							for (int j = 0; j < mealsListList.size(); j++) {
								if (j == 0) {
									tmp = "  套："
											+ DataUtils
													.getObjectFromMapDataToString(
															mealsListList
																	.get(j),
															"mealsProductName");
								} else {
									tmp = tmp + " + "
											+ DataUtils
													.getObjectFromMapDataToString(
															mealsListList
																	.get(j),
															"mealsProductName");

								}

							}
							esc.addText(tmp + getDatanullstr(stringLength(tmp),shopint)
									+ "\n");
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				Applications.WriteLocalLog("60=" + e.getMessage());
			}

		}

	}

	/**
	 * Item rows with no header and no unit price: the name is wrapped and padded as in printTable,
	 * then "X" plus the quantity goes at position 8 and the amount at 16. The list is dereferenced
	 * with no null check and no catch here.
	 */
	private void printTable_elm(EscCommand esc,
			List<Map<String, Object>> list, Bundle bun) {

		// 打印商品列表
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> map = list.get(i);
			// 金额
			double money = DataUtils.getObjectFromMapDataToDouble(
					map, "productNumber")
					* DataUtils.getObjectFromMapDataToDouble(
							map, "productPrice");
			String tempstr;
			// 打印商品名
			tempstr = getString(DataUtils.getObjectFromMapDataToString(
					map, "productName")).trim();
			// 按明细最大宽度打印名称
			int strlen = tempstr.length();
			// Same padding rule as printTable: 14 minus twice strlen, with strlen first reduced by
			// 6 when it is above 6.
			boolean isnextline = false;

			if (strlen > 6) {
				strlen = strlen - 6;
				isnextline = true;
			}
			if (isnextline) {
				switch (strlen) {
				case 1:
					esc.addText(tempstr
							+ getDatanullstr(strlen * 2, 14));
					break;
				case 2:
					esc.addText(tempstr
							+ getDatanullstr(strlen * 2, 14));
					break;
				case 3:
					esc.addText(tempstr
							+ getDatanullstr(strlen * 2, 14));
					break;
				case 4:
					esc.addText(tempstr
							+ getDatanullstr(strlen * 2, 14));
					break;
				case 5:
					esc.addText(tempstr
							+ getDatanullstr(strlen * 2, 14));
					break;
				default:
					esc.addText(tempstr
							+ getDatanullstr(strlen * 2, 14));
					break;
				}
			} else {
				switch (strlen) {
				case 1:
					esc.addText(tempstr
							+ getDatanullstr(strlen * 2, 14));
					break;
				case 2:
					esc.addText(tempstr
							+ getDatanullstr(strlen * 2, 14));
					break;
				case 3:
					esc.addText(tempstr
							+ getDatanullstr(strlen * 2, 14));
					break;
				case 4:
					esc.addText(tempstr
							+ getDatanullstr(strlen * 2, 14));
					break;
				case 5:
					esc.addText(tempstr
							+ getDatanullstr(strlen * 2, 14));
					break;
				default:
					esc.addText(tempstr
							+ getDatanullstr(strlen * 2, 14));
					break;
				}
			}
			esc.addSetHorAndVerMotionUnits((byte) 10, (byte) 0);
			esc.addSetAbsolutePrintPosition((short) 8);
			// 打印数量
			tempstr = "X"
					+ DataUtils.getObjectFromMapDataToString(map,
							"productNumber").trim();
			// E.g. quantity 2 becomes "X2" padded with 2 spaces; position 12 is set, but nothing
			// is printed there before the move to 16.
			esc.addText(tempstr + getDatanullstr(tempstr.length(), 4));

			esc.addSetAbsolutePrintPosition((short) 12);

			// 打印金额
			esc.addSetAbsolutePrintPosition((short) 16);
			esc.addText(DataUtils.getDouble(money + ""));
			esc.addPrintAndLineFeed();
		}
	}

	/**
	 * 返回商品名称，用\n分割
	 * 
	 * @param str
	 * @return
	 */
	private String getString(String str) {
		// Splits str into 5-character chunks joined by newlines, e.g. "ABCDEFGHIJKL" gives
		// "ABCDE\nFGHIJ\nKL". At 5 characters or fewer the loop never runs and the result is a
		// newline followed by str, e.g. "Tea" gives "\nTea", which the callers' trim() removes.
		String s = "";
		int i = 0;
		while (str.length() > 5) {
			if (i == 0) {
				s = str.substring(0, 5);
			} else {
				s = s + "\n" + str.substring(0, 5);
			}

			str = str.substring(5, str.length());
			i++;
		}

		return s + "\n" + str;
	}

	/**
	 * 打印收银交班凭证单
	 */

	public byte[] getXYTextTicket(Bundle bun) {

		// Builds the handover slip from one preformatted "text" value, printed left-aligned under
		// an enlarged title; it serves index 2 and any index getDatabyte does not match.
		EscCommand esc = new EscCommand();
		esc.addInitializePrinter();// 初始化打印。
		esc.addPrintAndFeedLines((byte) 3);// 走纸三行。

		esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);// 设置打印居中
		esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.ON,
				ENABLE.ON, ENABLE.OFF);// 字体放大
		esc.addText("收银交班凭证单\n");// 打印
		esc.addPrintAndLineFeed();

		esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF,
				ENABLE.OFF, ENABLE.OFF);// 字体不放大

		esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);// 恢复居左
		esc.addText(bun.getString("text") + "\n\n");
		esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);// 设置打印居中

		// Here the logo is printed at the bottom, after the text, whereas the sales tickets print
		// it at the top.
		Bitmap logo = AppImgUtils.readBitMap(con, R.drawable.logo_1);

		esc.addRastBitImage(logo, logo.getWidth(), 0);

		esc.addGeneratePlus(LabelCommand.FOOT.F5, (byte) -1, (byte) -1);

		// Eight feed lines come before the cut command; no other builder here sends a paper cut.
		esc.addPrintAndFeedLines((byte) 8);
		// 走纸开切。
		esc.addCutPaper();

		Vector<Byte> datas = esc.getCommand(); // 发送数据
		return GpUtils.ByteTo_byte(datas);

	}

}
