/*
 * Stateless static helpers that move server data between strings, JSON text, Gson text and
 * List/Map structures, and read map values leniently. Many of them return null, -1, 0 or an empty
 * string instead of throwing on missing or malformed input, so callers must check for those
 * values. Maps parsed from JSON keep org.json value types, while lists are saved and restored as
 * Gson text. getBunFromRespEntity combines these: it picks the order and product data out of a
 * RespEntity, reads fields with the map getters and packs them into a Bundle.
 */
package com.example.toners.utils;

import android.os.Bundle;

import com.example.toners.ui.Fragment.MallFragment;
import com.example.toners.utils.constructs.RespEntity;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataUtils {
	  private static String tag ="DataUtils";
	  /**
	   * Copies bt1 and then bt2 into a new array, so {1,2} and {3} give {1,2,3}; neither input may
	   * be null.
	   */
	  public static byte[] byteMerger(byte[] bt1, byte[] bt2){
	        byte[] bt3 = new byte[bt1.length+bt2.length];
	        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
	        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
	        return bt3;
	    }
	  
	  /**
	   * Matches by substring, not by equality: the list ["abc"] with str "b" returns true. A null
	   * or empty list, or an empty str, gives false.
	   */
	  public static boolean isString(List<String> list, String str) {
			if (list != null && list.size() > 0) {
				if (isNotEmpty(str)){
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).contains(str)) {
							return true;
						}
					}
				}
			}
			return false;
		}
		
	  	/**
		 * list转Object[]
		 * @param list
		 * @return Object[]
		 */
		public static Object[] getStrings(List<Object> list){
			if(list != null && list.size() > 0){
				return list.toArray(new Object[list.size()]);
			}
			return null;
		}
		
		/**
		 * Object[]转list
		 * @param str
		 * @return List
		 */
		public static List<Object> getLists(Object[] str){
			if(str != null && str.length > 0){
				return Arrays.asList(str);
			}
			return null;
		}
		
		/**
		 * 逗号分隔的String转list
		 * @param str
		 * @return List
		 */
		public static List<String> getLists(String str){
			// Only strings that contain a comma are split, so "a" on its own yields null rather
			// than a one-element list.
			String[] strs = getStrings(str);
			if(strs != null && strs.length > 0){
				return Arrays.asList(strs);
			}
			return null;
		}
		
		
		/**
		 * json转map
		 * @param str
		 * @return Map
		 */
		public static Map<String, Object> getMap(String str){
			Map<String, Object> map = null;
			if(isNotEmpty(str)){
				JSONObject jasonObject = getJson(str);
				// getJson returns null for text that is not a JSON object. Otherwise the object is
				// written back to text and parsed again by getMapForJson.
				map = jasonObject == null ? null : getMapForJson(jasonObject.toString());
			}
			return map;
		}

		/**
		 * String转Strings
		 * @param String
		 * @param String
		 * @return String[]
		 */
		public static String[] getStrings(String str, String regex){
			String[] strs = null;
			if(isNotEmpty(str) && isString(str, regex)){
				strs = str.split(regex);
			}
			return strs;
		}
		
		
		/**
		 * 按逗号拆分String
		 * @param String
		 * @return String[]
		 */
		public static String[] getStrings(String str){
			String[] strs = null;
			if(isNotEmpty(str) && isString(str, ",")){
				strs = str.split(",");
			}
			return strs;
		}
		/**
		 * 判断str是否包含regex子串
		 * @param str
		 * @return
		 */
		public static boolean isString(String str, String regex) {
		   return str.indexOf(regex)>=0;
		}
		public static boolean isNumeric(String str){
			boolean flag=false;
		   if(isNotEmpty(str)){
		        try{
		        	// Every dot is removed before the digit check, so "12.50" passes as "1250" and
		        	// any number of dots is accepted; a sign or exponent, as in "-5" or "1e3",
		        	// fails.
		        	str=str.replace(".", "");
		        }catch(Exception e){}
		        flag=true;
			    for (int i = str.length(); --i>=0;){   
			        if (!Character.isDigit(str.charAt(i))){ 
			        	flag=false;
			            break; 
			        }else{
			        	flag=true;
			        }
			    } 
		   }
		   return flag;
		}

		public static String getIntegerStr(String doubleStr){
			if(!isNotEmpty(doubleStr)){
				doubleStr="";
			}else{
				 try{
					 // Cuts at the last dot only when that dot is not the first character: "12.5"
					 // gives "12", "1.2.3" gives "1.2" and ".5" is returned unchanged. Null or
					 // empty input becomes "".
					 if(doubleStr.lastIndexOf(".")>0)
						 doubleStr=doubleStr.substring(0, doubleStr.lastIndexOf("."));
				 }catch(Exception e){}
			}
			return doubleStr;
		}
	 
		public static boolean isNotEmpty(String str){
		  return str != null && str.length() > 0 ;
		}
		
		/**
		  *  判断字符串是否有中文字符
		  */ 
		 public static boolean isChineseCharacter(String chineseStr){
		  // chineseStr must be non-null; returns true as soon as one char falls inside 0x4e00 to
		  // 0x9fbb.
		  char[] charArray = chineseStr.toCharArray();
		  for (int i = 0; i < charArray.length; i++){
		   if ((charArray[i] >= 0x4e00) && (charArray[i] <= 0x9fbb))
		   return true; 
		  } 
		  return false;
		 }
		
		/**
		 * String转int
		 * @param String
		 * @return int
		 */
		public static int getInt(String str){
			// -1 is the error value: empty input, non-numeric input and values beyond int range
			// (parseInt throws and the exception is caught) all give -1. Fractions are cut off
			// first, so "12.9" gives 12.
			int inum = -1;
			if(isNotEmpty(str) && isNumeric(str)){
				try{
					inum = Integer.parseInt(getIntegerStr(str));
				}catch(NumberFormatException e){}
			}
			return  inum <= -1 ? -1 : inum;
		}

		/**
		 * String转double
		 * @param String
		 * @return double
		 */
		public static double getdouble(String str){
			// Same -1 error value. isNumeric rejects '-', so only non-negative text reaches
			// parseDouble; "1.2.3" passes isNumeric but throws here, which also gives -1.
			double dnum = -1;
			if(isNotEmpty(str) && isNumeric(str)){
				try{
					dnum = Double.parseDouble(str);
				}catch(NumberFormatException e){}
			}
			return  (dnum < -1) ? -1 : dnum;
		}

		
		/**
		  *判断是否有两个小数点。
		  */ 
		  public static boolean isNumericNo(String number){
		  boolean b =false;
		  // True only when the first dot is after index 0 and another dot follows: "1.2.3" gives
		  // true, ".1.2" and "1.2" give false.
		  boolean si =number.indexOf(".") > 0;
		  if(si){
		  boolean lsi =number.indexOf(".") != number.lastIndexOf(".");
		  if(lsi){
		  b=true;
		  }
		  }
		  return b;
		  }
		 
		/**
		 * String转BigDecimal
		 * @param str
		 * @return
		 */
		public static String getBigDecimal(String str){
			// Only strings that isNumeric rejects are rewritten: "1E+3" becomes "1000" through
			// toPlainString. Digit-and-dot strings come back as they are, and text that is not a
			// BigDecimal literal throws NumberFormatException.
			if(!isNumeric(str)){
				BigDecimal bd = new BigDecimal(str);
				str = bd.toPlainString();
			}
			return str;
		}
		
		/***
		 * 货币取小数点后两位
		 * @param str
		 * @return
		 */
		public static String getDouble(String str){
			// Rounds half up to two places: "3.145" gives "3.15" and "2" gives "2.00". Null or
			// empty input is returned unchanged, and other non-numeric text throws
			// NumberFormatException.
			return (isNotEmpty(str)) ? new BigDecimal(str).setScale(2, BigDecimal.ROUND_HALF_UP).toString() : str;
		}
		
		/**
		 * 取key对应的val
		 * @param map
		 * @param key
		 * @return
		 */
		public static Object getObjectStringMapData(Map<String, Object> map,Object key){
			if(map.containsKey(key)){
				return   map.get(key);
			}
			return null;
		}
		public static int getObjectIntFromMapData(Map<String, Object> map,Object key){
			  int returnint=0;
			  if(map!=null && map.containsKey(key)){
				  Object mapobj=map.get(key);
				  if(mapobj!=null){
					  try{
						  String mapstr=mapobj.toString();
						  // Text is cut at the last dot, so 12.7 reads as 12 and the Double 5.0 as
						  // 5; maps restored by getList hold whole numbers as Double. A missing
						  // key, a null value or unparsable text gives 0, the same as a real zero.
						  if(mapstr.lastIndexOf(".")>0)
							  mapstr=mapstr.substring(0,mapstr.lastIndexOf("."));
					      returnint=Integer.parseInt(mapstr);
					  }catch(Exception e){
						  System.out.println(e.getMessage());
					  }
				  }
				  
			  }
			  return returnint;
		}
		
		public static double getObjectFromMapDataToDouble(Map<String, Object> map,Object key){
			  double returndouble=0.0;
			  if(map!=null && map.containsKey(key)){
				  Object mapobj=map.get(key);
				  if(mapobj!=null){
					  try{
						  String mapstr=mapobj.toString();
					      returndouble=Double.parseDouble(mapstr);
					  }catch(Exception e){
						  System.out.println(e.getMessage());
					  }
				  }
				  
			  }
			  return returndouble;
		}
		/**
		 * 返回两位小数状态的字符串货币
		 * @param map
		 * @param key
		 * @return
		 */
		public static String getObjectFromMapDataToDoubleString(Map<String, Object> map,Object key){
			  String returnstring="";
			  if(map!=null && map.containsKey(key)){
				  Object mapobj=map.get(key);
				  if(mapobj!=null){
					  try{
						  String mapstr=mapobj.toString();
						  double returndouble=Double.parseDouble(mapstr);
						  // Goes through double and back to text before rounding, so 1.0E7 becomes
						  // "10000000.00" and 2.5 becomes "2.50"; any failure leaves "".
						  returnstring= new BigDecimal(returndouble+"").setScale(2, BigDecimal.ROUND_HALF_UP).toString();
					  }catch(Exception e){
						  System.out.println(e.getMessage());
					  }
				  }
				  
			  }
			  return returnstring;
		}
		
		public static String getObjectFromMapDataToString(Map<String, Object> map,Object key){
			  if(map!=null && map.containsKey(key)){
				  Object objtmp=map.get(key);
				  // A null value and a missing key both give ""; otherwise the value's toString is
				  // returned, so a Double 2 reads as "2.0".
				  if(objtmp!=null)
				     return objtmp.toString();
				  else
					  return "";
			  }
			  return "";
		}
		
		public static Object getObjectMapData(Map<String, Object> map,Object key){
			if(map.containsKey(key)){
				return   map.get(key);
			}
			return null;
		}
		

		/**
		 * 取key对应的val
		 * @param map
		 * @param key
		 * @return
		 */
		public static String getStringMapData(Map<String, String> map,String key){
			String value="";
			if(map.containsKey(key)){
				Object keyobj=map.get(key);
				if(keyobj!=null) 
					value=map.get(key).toString();
			}
			return value;
		}

		/**
		 * 判断是否是gson数据源
		 * @param str
		 * @return
		 */
		public static boolean isGson(String str) {
			boolean flag=false;
			if(isNotEmpty(str)){
				try{
					Gson gson = new Gson();
					// True only if Gson can bind the text to RespEntity; the parsed object is
					// thrown away.
					gson.fromJson(str,RespEntity.class);
					flag=true;
				}catch(Exception e){
					flag=false;
				}
			}
			return flag;
		}
		/**
		 * 判断是否是json数据源
		 * @param str
		 * @return
		 */
		public static boolean isJson(String str) {
			boolean flag=false;
			if(isNotEmpty(str)){
				try{
					 JsonParser parser = new JsonParser();  
				     parser.parse(str);
					flag=true;
				}catch(Exception e){
					flag=false;
				}
			}
			return flag;
		}
		
		public	static JSONObject getJson(String str){
			// Returns null for empty or unparsable text; the catch handles JSON that is valid but
			// not an object, such as an array, which isJson accepts.
			if(isJson(str))
				try {
					return new JSONObject(str);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		return null;
	}
		
		/**
		 * Copies each top-level key into a new HashMap without converting values: nested objects
		 * stay JSONObject, arrays stay JSONArray and JSON null becomes JSONObject.NULL. Any
		 * failure returns null.
		 */
		public static Map<String, Object> getMapForJson(String jsonStr){
			try {
				JSONObject jsonObject;
				jsonObject = new JSONObject(jsonStr);

				Iterator<String> keyIter = jsonObject.keys();
				String key;
				Object value;
				Map<String, Object> map = new HashMap<String, Object>();
				while (keyIter.hasNext()) {
					key = keyIter.next();
					value = jsonObject.get(key);
					map.put(key, value);
				}
				return map;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		
		public static List<Map<String, Object>> getlistForJson(String jsonStr){
			 List<Map<String, Object>> list = null;
			try {
			    JSONArray jsonArray = new JSONArray(jsonStr);
			    list = new ArrayList<Map<String, Object>>();

			    for (int i = 0; i < jsonArray.length(); i++) {
			        // Each element must be an object. A non-object element throws, the catch ends
			        // the loop, and the partly filled list is returned; text that is not an array
			        // gives null.
			        JSONObject jsonObj = (JSONObject) jsonArray.get(i);
			        list.add(getMapForJson(jsonObj.toString()));
			    }
			} catch (Exception e) {
			   e.printStackTrace();
			}
			return list;
		}

		
		/**
		 * 将list保存为Gson字符串
		 * @param list
		 * @return
		 */
		public static String getGson(List<Map<String, Object>> list){
			Gson gson = new Gson();
			return gson.toJson(list);
		}

		
		public static List<Map<String, Object>> getList(String Gsonstr){
			List<Map<String, Object>> list = null;
			if(Gsonstr == null)
			{
				return null;
			}
			Gson gson = new Gson();
			// Gson reads every JSON number in a Map<String,Object> as Double, so an int saved
			// through getGson comes back as 3.0, for example.
			Type type = new TypeToken<ArrayList<Map<String, Object>>>(){}.getType();
			list = gson.fromJson(Gsonstr,type);
			return list;
		}
		
		/**
		 * 判断此list中是否有数据
		 * @return 
		 * true:有
		 * false:没有
		 */
		public static boolean GetObjectCanData(List<Map<String, Object>> list)
		{
			// Inspects only the first element, so a list whose first map is null or empty counts
			// as having no data even if later maps hold values.
			boolean meIsCanGetData = false;
			if(list != null && list.size() > 0)
			{
				Map<String, Object> tmp = list.get(0);
				if(tmp != null && tmp.size() > 0)
				{
					meIsCanGetData = true;
				}
			}
			return meIsCanGetData;
		}
		
		public static Bundle getBunFromRespEntity(RespEntity response,boolean orderstatus){
			int resindex=-1;
			Bundle bun=new Bundle();
			if(response==null){
				return null;
			}
			// Uses the second entry when there are two or more and the first when there is one;
			// with 3 entries, index 1 is read and index 2 is ignored. An empty list returns null.
			int responsesize=response.getRespParam().size();
			if(responsesize>=2) 
				resindex=1;
			else if(responsesize==1){
				resindex=0;
			}
			if(responsesize<1){
				return null;
			}
			Map<String,Object> map =(Map<String, Object>) response.getRespParam().get(resindex).get("orderInfo");
			if(map==null){
				return null;
			}
			else{
				if(orderstatus){
					// Compared as text, so only the exact string "2.0" passes; a stored "2" or the
					// integer 2 is rejected.
					if(!"2.0".equals(DataUtils.getObjectFromMapDataToString(map, "orderPaymentStatus"))){
						return null;
					}
				}
			}
			List<Map<String, Object>> shoplist=(List<Map<String, Object>>) response.getRespParam().get(resindex).get("productInfo");
			if(shoplist==null){
				return null;
			}
			bun.putString("order",DataUtils.getObjectFromMapDataToString(map, "orderNo"));//订单编号
			bun.putString("balance","0.00"); //余额
			bun.putString("note",DataUtils.getObjectFromMapDataToString(map, "remark"));//备注
			bun.putString("seqNum",DataUtils.getObjectFromMapDataToString(map, "seqNum"));//排号
			bun.putString("income",DataUtils.getObjectFromMapDataToString(map, "orderPricePayable"));//实收
			bun.putString("orderStatus",DataUtils.getObjectFromMapDataToString(map, "orderStatus"));//订单状态
			bun.putString("receiverLocation", DataUtils.getObjectFromMapDataToString(map, "receiverLocation"));
			// Raw payType codes are turned into display names here, so whoever receives the Bundle
			// gets the label, not the code.
			String type=getPayTypeName(DataUtils.getObjectFromMapDataToString(map, "payType"));
			bun.putString("paytype",type);//支付类别
			bun.putSerializable("list", (Serializable)MallFragment.GetOrderDetailToPrintData(shoplist));
			return bun;
		}
		
		public static String getPayTypeName(String typenumber){
			// Exact, case-sensitive matching; null and unknown codes fall through to the last,
			// catch-all label.
			String paytypename="";
			if("cash".equals(typenumber))
				paytypename="现金";
			else if("cash_on_delivery".equals(typenumber))
				paytypename="现金到付";
			else if("WX".equals(typenumber))
				paytypename="微信支付";
			else if("ZFB".equals(typenumber))
				paytypename="支付宝支付";
			else if("HYZF".equals(typenumber))
				paytypename="会员支付";
			else if("NETHYZF".equals(typenumber))
				paytypename="网费支付";
			else if("ZS".equals(typenumber))
				paytypename="赠送";
			else
				paytypename="其它";
			return paytypename;
		}
}
