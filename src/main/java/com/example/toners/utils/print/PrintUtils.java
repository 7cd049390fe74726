/*
 * Formats receipts as text and tables and sends them to a PrinterInstance, taking order fields
 * from a Bundle and store and cashier details from AppUserInfo. printText prints a cashier
 * handover slip from one text field. printNote_tsb prints a delivery ticket with fees, receiver
 * details and the sequence number. printNote prints a counter receipt followed by totals. Both
 * item receipts pass the Bundle's serialized "list" of item maps to printTable1 for the item rows,
 * and printNote then passes the same list to printTable for quantity, discount and payment totals.
 * Each receipt starts with mPrinter.init(), changes print settings before each block, and ends
 * with cutPaper().
 */
package com.example.toners.utils.print;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.android.print.sdk.PrinterInstance;
import com.android.print.sdk.Table;
import com.example.toners.R;
import com.example.toners.utils.AppUserInfo;
import com.example.toners.utils.AppUtils;
import com.example.toners.utils.DataUtils;

import java.util.List;
import java.util.Map;

public class PrintUtils {
	 /**
		 * 打印收银交班凭证单
		 */
		public static void printText(Context con,Resources resources,PrinterInstance mPrinter,boolean is58mm,Bundle bun) {
			// Resets the printer, prints the heading, then prints the Bundle's "text" value
			// followed by two blank lines. A missing key is concatenated as the string "null".
			mPrinter.init();
			
			mPrinter.setPrinter(13,1);
			mPrinter.setCharacterMultiple(0,1);
			mPrinter.printText("收银交班凭证单\n");
			mPrinter.setPrinter(13,0); 
			mPrinter.setCharacterMultiple(0,0);	
			mPrinter.printText(bun.getString("text")+"\n\n");
			mPrinter.setPrinter(13,1);
			mPrinter.cutPaper();
			
			 // After the cut, a broadcast with action "ACTION_EXIT" is sent through the passed
			 // context. Whatever listens for it reacts; this method does nothing more.
			 Intent intent = new Intent(); 
             intent.setAction("ACTION_EXIT");  
             con.sendBroadcast(intent); 
		
		}
	  /**
	   * The "seqNum" value is printed twice, framed by marker text at the top and at the bottom.
	   * Between them come the store name, order number, print time, note, item table, non-zero
	   * fees, amount paid, receiver details and an optional refund marker. The unchecked cast on
	   * "list" assumes the Bundle holds a List of Maps, and printTable1 iterates it.
	   */
	  public static void printNote_tsb(Context con,Resources resources,PrinterInstance mPrinter,boolean is58mm,Bundle bun){
			//打印小票
			List<Map<String,Object>> list=(List<Map<String,Object>>)bun.getSerializable("list");
			mPrinter.init();
			StringBuffer sb = new StringBuffer();
			
			//打印流水号
			mPrinter.setPrinter(13,1);
			mPrinter.setCharacterMultiple(0,0);
			sb.append("*******");
			mPrinter.printText(sb.toString());			
			
			sb = new StringBuffer();
			mPrinter.setPrinter(13,1);
			mPrinter.setCharacterMultiple(1,0);
			sb.append("#" + bun.getString("seqNum"));
			mPrinter.printText(sb.toString());
			
			
			mPrinter.setPrinter(13,1);
			mPrinter.setCharacterMultiple(0,0); //是否放大
			sb = new StringBuffer();
			
			sb.append("好味来********\n");
			mPrinter.printText(sb.toString());

			// 打印店铺名称
			mPrinter.setPrinter(13,1);
			mPrinter.setCharacterMultiple(1,1); 
			sb = new StringBuffer();
			sb.append(AppUserInfo.getInstance(con).getUser_StoreName() + "\n\n");
			mPrinter.printText(sb.toString());

			sb = new StringBuffer();
			mPrinter.setPrinter(13,0); 
			mPrinter.setCharacterMultiple(0,0);
			sb.append("订单号：" + bun.getString("order") + "\n");	
			// The order time printed is the moment of printing from AppUtils.getDateTime(), not a
			// value taken from the Bundle.
			sb.append("下单时间：" + AppUtils.getDateTime() + "\n");
			mPrinter.printText(sb.toString());

			//打印备注	
			mPrinter.setPrinter(13,0); 
			mPrinter.setCharacterMultiple(1,1);
			sb = new StringBuffer();
			sb.append("备注：");
			mPrinter.printText(sb.toString());
			
			sb = new StringBuffer();
			mPrinter.setPrinter(13,0); 
			mPrinter.setCharacterMultiple(0,0);
			sb.append(bun.getString("note") + "\n\n");
			
			//打印表格头部
			sb.append("-----------商品明细-----------\n");
			// The note text and the item header go out in one printText call, so both use the
			// settings chosen just above.
			mPrinter.printText(sb.toString());
			//打印中间表格
			printTable1(resources,mPrinter,is58mm,list);
			sb = new StringBuffer();
			// 打印底部
			
			sb.append("-----------其它费用------------\n");
			String packageFee = bun.getString("packageFee");
			// A fee line is skipped only for the literal strings "0" and "0.0". A value such as
			// "0.00" still prints.
			if(!"0".equals(packageFee) && !"0.0".equals(packageFee)){
				sb.append("餐  盒 " + "                   " + packageFee + "\n");
			}
			String deliverFee = bun.getString("deliverFee");
			if(!"0".equals(deliverFee) && !"0.0".equals(deliverFee)){
				sb.append("配送费 " + "                   " + deliverFee + "\n");
			}
			String hongbao = bun.getString("hongbao");
			if(!"0".equals(hongbao) && !"0.0".equals(hongbao)){
				sb.append("红  包 " + "                   " + hongbao + "\n");
			}
			String couponPrice = bun.getString("couponPrice");
			if(!"0".equals(couponPrice) && !"0.0".equals(couponPrice)){
				sb.append("在线支付立减优惠          " + couponPrice + "\n");
			}
			
			sb.append("--------------------------------\n");
			mPrinter.printText(sb.toString());
			mPrinter.setPrinter(13,0); 
			mPrinter.setCharacterMultiple(1,1);
			// 已付
			sb = new StringBuffer();
			// The paid amount is "income" run through DataUtils.getDouble and printed with the
			// settings set just above.
			sb.append("已付：    " + DataUtils.getDouble(bun.getString("income")) + "\n");
			mPrinter.printText(sb.toString());
			
			mPrinter.setPrinter(13,1); 
			mPrinter.setCharacterMultiple(0,0);
			sb = new StringBuffer();
			sb.append("--------------------------------\n");
			mPrinter.printText(sb.toString());

		
			// 打印地址
			mPrinter.setPrinter(13,0); 
			mPrinter.setCharacterMultiple(1,1);
			sb = new StringBuffer();
			sb.append(bun.getString("receiverAddress") + "\n");
			sb.append(bun.getString("receiverName") + "\n");
			sb.append(bun.getString("receiverMobile") + "\n\n");
			// The refund marker appears only when orderStatus is exactly "refunding".
			if("refunding".equals(bun.getString("orderStatus"))){
				   // 退单才打印这个
				sb.append("================================\n");
				sb.append("退单\n\n\n");
			}
			mPrinter.printText(sb.toString());
			
			mPrinter.setPrinter(13,1);
			mPrinter.setCharacterMultiple(0,0); //是否放大
			sb = new StringBuffer();
			
			sb.append("**********");
			mPrinter.printText(sb.toString());

			sb = new StringBuffer();
			mPrinter.setPrinter(13,1);
			mPrinter.setCharacterMultiple(1,0); 
			sb.append("#" + bun.getString("seqNum"));
			mPrinter.printText(sb.toString());
			
			mPrinter.setPrinter(13,1);
			mPrinter.setCharacterMultiple(0,0); //是否放大
			sb = new StringBuffer();
			
			sb.append("完**********\n");
			mPrinter.printText(sb.toString());
			
			mPrinter.setPrinter(1,4);
			mPrinter.cutPaper();
	}
		/**
		 * The header shows store ID, cashier name and print time, then the Bundle fields. The
		 * separators switch width by is58mm to match the column widths chosen in printTable1 and
		 * printTable.
		 */
		public static void printNote(Context con,Resources resources,PrinterInstance mPrinter,boolean is58mm,Bundle bun){
			//打印小票
			List<Map<String,Object>> list=(List<Map<String,Object>>)bun.getSerializable("list");
			mPrinter.init();
			
			StringBuffer sb = new StringBuffer();
			// 打印店铺名称
			mPrinter.setPrinter(13,1);
			mPrinter.setCharacterMultiple(1,1); 
			mPrinter.printText(AppUserInfo.getInstance(con).getUser_StoreName()	+ "\n\n");
			mPrinter.setPrinter(13,0);
			mPrinter.setCharacterMultiple(0,0);
			sb.append("门店ID："+ DataUtils.getIntegerStr(AppUserInfo.getInstance(con).getUser_StoreId())+"   ");	
			sb.append("收银员：" + AppUserInfo.getInstance(con).getUser_RealName() + "\n");
			sb.append("时  间：" + AppUtils.getDateTime() + "\n");
			// Order number and seat number are printed only when present, each on its own line.
			if(bun.getString("order")!=null)
				sb.append("订单号：" + bun.getString("order") + "\n");	
			if(bun.getString("seatNum")!=null)
				sb.append("座位号：" + bun.getString("seatNum") + "\n");	
			// seqNum and note are always appended, unlike order and seatNum.
			sb.append("序列号：" + bun.getString("seqNum") + "\n");	
			sb.append("备  注："+bun.getString("note")+"\n");
			if(is58mm){
				sb.append("--------------------------------\n");//凭條紙是58mm。
			}else{
				sb.append("----------------------------------------------\n");//捲筒紙是80mm
			}
			mPrinter.printText(sb.toString());
			//打印中间表格
			printTable1(resources,mPrinter,is58mm,list);
			sb = new StringBuffer();
			if(is58mm){
				sb.append("--------------------------------\n");//凭條紙是58mm。
			}else{
				sb.append("----------------------------------------------\n");//捲筒紙是80mm
			}
			mPrinter.printText(sb.toString());
			// 打印合计
			printTable(resources,mPrinter,is58mm,list,bun);
			
			sb = new StringBuffer();
			if(is58mm){
				sb.append("================================\n");//凭條紙是58mm。
			}else{
				sb.append("==============================================\n");//捲筒紙是80mm
			}
			mPrinter.printText(sb.toString());
			
			// 打印底部
			mPrinter.setPrinter(13,1);
			mPrinter.setCharacterMultiple(0,1); 
			// The closing text comes from the string resource shop_thanks, so it follows the app's
			// resource selection for the device locale.
			mPrinter.printText(resources.getString(R.string.shop_thanks)
					+ "\n\n");
			mPrinter.setPrinter(1,4);
			mPrinter.cutPaper();
	}
		/**
		 * Builds the summary rows from the item list and the Bundle's payment fields. The item
		 * total is re-summed here instead of being read from the Bundle.
		 */
		public static void printTable(Resources resources,PrinterInstance mPrinter,boolean is58mm,List<Map<String,Object>> list,Bundle bun){
			// 计算件数与合计
			
			mPrinter.init();
			int count = 0;
			double total = 0;		
			for (int i = 0; i < list.size(); i++) {
				double num =DataUtils.getObjectFromMapDataToDouble(list.get(i), "productNumber");
				// count is an int, so the compound assignment casts after each addition. For
				// example, quantities 2 and 3 give 5.
				count += num;
				// total is the sum of price times quantity. For example, 2 items at 3.5 plus 1
				// item at 4 gives 11.0.
				total += DataUtils.getObjectFromMapDataToDouble(list.get(i), "productPrice")*num;
			}
			// The ";" marks the split between the two columns of each Table row.
			String column = "件数："+count+";"+"合计："+ DataUtils.getDouble(total+"");
			Table table = null;
			if(is58mm){
				  // The two widths set how many characters each half gets on narrow paper; the
				  // other branch sets wider widths for wide paper.
				  table = new Table(column, ";", new int[] { 20, 12 });//凭條紙是58mm。
			}else{
			      table = new Table(column, ";", new int[] { 28, 22 });//捲筒紙是80mm
			}
			// Discount is total minus income. For example, total 30 and income 25 gives 5.00.
			table.addRow("折扣："+DataUtils.getDouble((total -DataUtils.getdouble(bun.getString("income")))+"")+";"+"应收：" +DataUtils.getDouble(bun.getString("income")));
			// The amount tendered is income plus change. For example, income 25 and balance 5
			// print 实收 30 and 找零 5.
			double money =DataUtils.getdouble(bun.getString("income")) + DataUtils.getdouble(bun.getString("balance"));
			table.addRow("实收："+DataUtils.getDouble(""+ money)+";"+"找零：" +DataUtils.getDouble(bun.getString("balance")));
			table.addRow("支付方式："+bun.getString("paytype"));
			mPrinter.printTable(table);
			
		}
		
		/**
		 * 打印表格
		 */
		public static void printTable1(Resources resources,PrinterInstance mPrinter,boolean is58mm,List<Map<String,Object>> list){
			// 表格标题
			mPrinter.init();
			// The header text from resource note_title is split on ";" into the three columns
			// sized below.
			String column = resources.getString(R.string.note_title);
			Table table = null;
			if(is58mm){
				  // The first column holds the numbered item name. The other two columns, six
				  // characters each, hold quantity and line amount.
				  table = new Table(column, ";", new int[] { 20, 6, 6 });//凭條紙是58mm。
			}else{
			      table = new Table(column, ";", new int[] { 28, 6, 6 });//捲筒紙是80mm
			}
			// 表格内容
			for (int i = 0; i < list.size(); i++) {
				Map<String,Object> map=list.get(i);
				String groupmemo=DataUtils.getObjectFromMapDataToString(map, "groupmemo");
				String tastememo=DataUtils.getObjectFromMapDataToString(map, "tastememo");
				int discountType =DataUtils.getObjectIntFromMapData(map,"discountType"); // 自由商品打印“折”、“赠”
				String shoptypestr="";
				// discountType 1, 2 or 3 puts a one-character tag and a colon before the name. Any
				// other value adds no tag.
				switch (discountType) {
				case 1:
					shoptypestr="赠:";			
					break;
				case 2:
					shoptypestr="折:";			
					break;
				case 3:
					shoptypestr="半:";	
					break;
				default:
					break;
				}
				String printstr="";
				if(groupmemo.length()>0){
					printstr+=groupmemo;
				}
				if(tastememo.length()>0){
					// Group and taste memos are joined with "，" inside the parentheses (";" splits
					// the table's columns). For example, memos "A" and "B" give "1、Name(A，B)".
					if(printstr.length()>0){
						printstr+="，"+tastememo;
					}else{
						printstr+=tastememo;
					}
				}
				String tempstr = "";
				if(printstr.length()>0){
					// Example: the second item (i = 1) with discountType 1, name "Tea" and group
					// memo "Large" gives "2、赠:Tea(Large)".
					tempstr = (i+1) + "、"+shoptypestr+(DataUtils.getObjectFromMapDataToString(map, "productName")+"("+printstr.trim()+")").trim();
				}else{
					tempstr = (i+1) + "、"+shoptypestr+DataUtils.getObjectFromMapDataToString(map, "productName").trim();
				}
				// The line amount is quantity times unit price, e.g. 2 × 3.5 = 7.0, before
				// DataUtils.getDouble formats it. The quantity column prints the raw map value.
				double money =DataUtils.getObjectFromMapDataToDouble(map, "productNumber")*DataUtils.getObjectFromMapDataToDouble(map, "productPrice");
				table.addRow(tempstr+";"+ DataUtils.getObjectFromMapDataToString(map, "productNumber")+";"+DataUtils.getDouble(money+""));
				
				// Add-on rows follow their item and carry no number. The unchecked cast assumes
				// "moreMaterial" holds a List of Maps, and GetObjectCanData decides whether the
				// loop runs.
				if(map.containsKey("moreMaterial")){
					List<Map<String,Object>> moreMaterialList =  (List<Map<String, Object>>) map.get("moreMaterial");
					if(DataUtils.GetObjectCanData(moreMaterialList) ){
						for(int k = 0;k<moreMaterialList.size();k++){
							// 只打印折扣类型为0的加料
							if(DataUtils.getObjectIntFromMapData(moreMaterialList.get(k), "materiaProductDiscountType")==0){
								// Each indented row shows the name, then the count with trailing
								// spaces, then the add-on's own price, not count times price.
								String tmp = "  "+"料"+"：" + DataUtils.getObjectFromMapDataToString(moreMaterialList.get(k),"name");
								String str =  ";"+ DataUtils.getObjectFromMapDataToString(moreMaterialList.get(k),"count") + "   "+";"+ DataUtils.getObjectFromMapDataToString(moreMaterialList.get(k),"price");
								table.addRow(tmp+str);
							}
						}
					}
				}
			}
			// 打印表格
			mPrinter.printTable(table);
		}

	
}
