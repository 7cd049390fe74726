/*
 * Lays out receipt text and printer commands and sends them through one shared ESCPrinter. Callers
 * get the singleton with getInstance, which also records the Context, then call setTicket with a
 * template number and a Bundle. The Bundle is kept in a field that the print methods read. Each
 * print method opens the printer, sends command bytes from JLUtils and text lines, then closes it.
 * Order receipts lay out items in space-padded fixed-width columns, and the text template
 * broadcasts an exit action when done.
 */
package com.example.toners.utils.print;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.example.toners.utils.AppUserInfo;
import com.example.toners.utils.AppUtils;
import com.example.toners.utils.DataUtils;
import com.landetia.sdk.ESCPrinter;

import java.util.List;
import java.util.Map;

/**
 * 小票打印机类<br>
 * 提供各类小票排版，使用JLPrint类调用各类小票打印
 * <p>
 * 使用时先调用JLPrint.getInstance(Context context)，
 * 再调用setTicket(int num, Bundle bun)方法
 * 
 * bun里要的数据如下：
 * 销售单：
 * bun.putSerializable("list",List list);
 * bun.putString("order",单号);
 * bun.putString("seatNum",座位号);
 * bun.putString("seqNum",序列号);
 * bun.putString("note",备注);
 * bun.putString("income",应收);
 * bun.putString("balance",找零);
 * bun.putString("paytype",支付方式);
 * bun.putString("receiverName",收货人);
 * bun.putString("receiverAddress",地址);
 * bun.putString("receiverMobile",联系方式);
 * bun.putString("orderStatus",订单状态);
 * 
 * 交班信息：
 * bun.putString("text",交班信息)
 */
public class JLPrint
{
	/**
	 * instance, con and escPrint are static and shared by every caller. con is replaced on each
	 * getInstance call, so the latest caller's Context is used for user info and for the
	 * broadcast.
	 */
	private static JLPrint instance = null;
	private static Context con = null;
	private static ESCPrinter escPrint = null;
	private Bundle bun;

	/**
	 * 获取JLPrint实例 <br>
	 * 
	 * @param context 调用者的Context
	 * @return JLPrint打印模板
	 */
	public static JLPrint getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new JLPrint();
		}
		if (escPrint == null)
		{
			escPrint = new ESCPrinter();
		}
		con = context;
		return instance;
	}

	/**
	 * 选择使用哪种打印模板<br>
	 * 1：打印订单<br>
	 * 2：打印文本
	 * 
	 * @param num
	 * @param bun
	 */
	public void setTicket(int num, Bundle bun)
	{
		this.bun = bun;

		// Numbers other than 1 and 2 print nothing, though the Bundle is still stored.
		switch (num)
		{
			case 1:
				// 打印订单
				openPrintOrder();
				break;
			case 2:
				// 打印交班信息
				openPrintText();
				break;
		}
	}

	// 打印订单
	private void openPrintOrder()
	{
		// The Bundle must hold "list"; if it is missing, printTable throws NullPointerException
		// after the printer has been opened.
		List<Map<String, Object>> list = (List<Map<String, Object>>) bun.getSerializable("list");

		escPrint.open();
		escPrint.sendCmd(JLUtils.getESC_GSn(0x02));
		escPrint.sendCmd(JLUtils.getESC_a(0x01));
		escPrint.sendCmd(JLUtils.getESC_3n(0x0a));
		escPrint.sendContent(AppUserInfo.getInstance(con).getUser_StoreName());
		escPrint.sendCmd(JLUtils.getESC_GSn(0x00));
		escPrint.sendCmd(JLUtils.getESC_a(0x00));
		escPrint.sendContent("门店ID："+DataUtils.getIntegerStr(AppUserInfo.getInstance(con).getUser_StoreId())+"   ");
		escPrint.sendContent("收银员："+AppUserInfo.getInstance(con).getUser_RealName());		
		escPrint.sendContent("时  间："+AppUtils.getDateTime());
		escPrint.sendContent("订单号："+bun.getString("order"));
		// Only the seat line is skipped when absent; other missing strings print as the text
		// "null", for example "备  注：null".
		if(bun.getString("seatNum")!=null)
			escPrint.sendContent("座位号："+bun.getString("seatNum"));
		
		escPrint.sendContent("序列号："+bun.getString("seqNum"));
		
		escPrint.sendContent("备  注："+bun.getString("note"));
		escPrint.sendContent("--------------------------------");
		printTable(list);
		escPrint.sendContent("--------------------------------");
		printPayTable(list,bun);
		escPrint.sendContent("================================");
		// The address line needs both the name and the address to be non-null and non-empty.
		if(!(bun.getString("receiverName")==null || bun.getString("receiverAddress")==null || bun.getString("receiverAddress").isEmpty() || bun.getString("receiverName").isEmpty()))
			escPrint.sendContent("地址："+bun.getString("receiverName")+" "+bun.getString("receiverAddress")+"\n");
		if(!(bun.getString("receiverMobile") == null || bun.getString("receiverMobile").isEmpty()))
			escPrint.sendContent("联系方式：" + bun.getString("receiverMobile")+"\n");
		escPrint.sendCmd(JLUtils.getESC_a(0x01));
		escPrint.sendContent("谢谢惠顾,欢迎再次光临！");
		// The status is compared as the exact string "3.0", so a status of "3" adds no refund
		// line.
		if("3.0".equals(bun.getString("orderStatus"))){
			escPrint.sendContent("--------------------------------");
			escPrint.sendContent("退单");
		}
		
		escPrint.sendContent("\n\n\n\n\n\n");
		escPrint.close();
	}

	// 打印支付订单信息
	private void printPayTable(List<Map<String, Object>> list, Bundle bun)
	{
		int number = 0;
		double total = 0;
		for (int i = 0; i < list.size(); i++)
		{
			double num = DataUtils.getObjectFromMapDataToDouble(list.get(i),"productNumber");
			// number is an int, so each += of a double quantity truncates the running sum: 1 + 0.5
			// stays 1, while total uses the fractional quantity.
			number += num;
			total += DataUtils.getObjectFromMapDataToDouble(list.get(i),"productPrice")* num;
		}
		escPrint.sendCmd(JLUtils.getESC_a(0x00));
		// The first column is padded to 10 characters; for example, a count of 3 gets 9 spaces.
		escPrint.sendContent("件数：" + number
				+ getSpace(10, (number + "") )
				+ "合计：" + DataUtils.getDouble(total + ""));

		// Discount is the item total minus the amount due; for example, total 30 and income "25"
		// give 5.
		double discount = (total - DataUtils.getdouble(bun.getString("income")));
		escPrint.sendContent("折扣：" + DataUtils.getDouble(discount + "")
				+ getSpace(10, DataUtils.getDouble(discount + ""))
				+ "应收：" + DataUtils.getDouble(bun.getString("income")));

		// The amount paid is computed as amount due plus change; for example, income 25 and
		// balance 5 print 30.
		double money = (DataUtils.getdouble(bun.getString("income")) + DataUtils.getdouble(bun.getString("balance")));
		escPrint.sendContent("实收：" + DataUtils.getDouble(money+"")
				+ getSpace(10, DataUtils.getDouble(money+""))
				+ "找零：" + DataUtils.getDouble(bun.getString("balance")));
		escPrint.sendContent("支付方式：" + bun.getString("paytype"));
	}

	// 获得补齐到长度l所需的空格
	private String getSpace(int l,String str)
	{
		String space = "";
		// Length counts chars; a string already at or over length l gets no padding, and
		// getSpace(10, "3") gives 9 spaces.
		for(int i=0;i<(l-str.length());i++)
		{
			space+=" ";
		}
		return space;
	}
	
	// 打印商品信息
	private void printTable(List<Map<String, Object>> list)
	{
		String str = "商品名;数量;单价;金额";
		// Widths for item rows; the header uses narrower price and amount columns, {8,4,6,6}.
		int[] tabe = { 8,4,9,9 };
		escPrint.sendContent(getTable(str, new int[]{8,4,6,6}));
		for (int i = 0; i < list.size(); i++)
		{
			Map<String, Object> map = list.get(i);
			double money = DataUtils.getObjectFromMapDataToDouble(map,"productNumber")* DataUtils.getObjectFromMapDataToDouble(map,"productPrice");
			str = DataUtils.getObjectStringMapData(map,"productName").toString()
					+ ";"
					+ DataUtils.getObjectStringMapData(map,"productNumber").toString()
					+ ";"
					+ DataUtils.getObjectFromMapDataToDoubleString(map,"productPrice")
					+ ";" + DataUtils.getDouble(money+"");
			escPrint.sendContent(getTable(str, tabe));
		}
	}
  
	// 按";"分列，每列补齐到tabe中对应的宽度
	private String getTable(String str, int[] tabe)
	{
		String table = "";
		
		// Columns are split on ";", so a ";" inside a product name produces extra columns.
		String[] s = str.split(";");
		
		for(int i=0;i<s.length;i++)
		{
			// 数量列换行处理
			s[1] = getEnter(s[1],tabe[i]);
			// Each column is followed by spaces up to its width; an over-wide column gets none and
			// pushes the later columns right.
			table += s[i] + getSpace(tabe[i],s[i]);
		}
		return table;
	}
	
	/**
	 * Breaks str into len-character pieces joined by "\n"; for example, "123456789" with len 4
	 * gives "1234\n5678\n9", and strings no longer than len come back unchanged.
	 */
	private String getEnter(String str, int len)
	{
		if(str.length()>len)
		{
			String e="";
			for(int i=0;i<str.length()/len;i++)
			{
				String s = str.substring(len*i, len*(i+1));
				if(i!=0)
					e+="\n"+s;
				else
					e+=s;
			}
			// Adds the leftover characters as a last line; for length 9 and len 4 that is
			// substring(8), which is "9".
			if(str.length()%len!=0)
				e+="\n"+str.substring(str.length()-str.length()%len);
			return e;
		}
		else
		{
			return str;
		}
	}
	
	// 打印文本
	private void openPrintText()
	{
		escPrint.open();
		escPrint.sendCmd(JLUtils.getESC_GSn(0x02));
		escPrint.sendCmd(JLUtils.getESC_a(0x01));
		escPrint.sendCmd(JLUtils.getESC_3n(0x0a));
		escPrint.sendContent("收银交班凭证单");
		escPrint.sendCmd(JLUtils.getESC_LF());
		escPrint.sendCmd(JLUtils.getESC_GSn(0x00));
		escPrint.sendCmd(JLUtils.getESC_a(0x00));
		escPrint.sendContent(bun.getString("text"));
		escPrint.sendCmd(JLUtils.getESC_LF());
		escPrint.sendCmd(JLUtils.getESC_LF());
		escPrint.sendContent("\n\n\n\n\n\n");
		escPrint.close();

		// After the printer is closed, broadcasts the ACTION_EXIT action through the stored
		// Context.
		Intent intent = new Intent();
		intent.setAction("ACTION_EXIT");
		con.sendBroadcast(intent);
	}
}
