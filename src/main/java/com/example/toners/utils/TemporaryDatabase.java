/*
 * Stores and reads single string and int values in the private SharedPreferences file "data_type".
 * Each access first checks AppUtils.isSDcard(). When that is false, a toast is shown, writes are
 * dropped, and reads return "" for strings or -1 for ints.
 */
package com.example.toners.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

public class TemporaryDatabase {

	/**
	 * 设置文件的名称
	 */
	 private static final String DataType = "data_type";
	 private static TemporaryDatabase instance = null;
	 private static Context mContext = null;

	    /**
	     * 返回单例对象
	     * @return
	     */
	    public static TemporaryDatabase getInstance(Context context) {
	        if (instance == null) {
	            instance = new TemporaryDatabase();
	        }
	        // Replaced on each call; all later reads and writes use this Context for the
	        // preferences and toasts.
	        mContext = context;
	        return instance;
	    }
	    
	    public void InputDataBase(String key,String newcode){
	    	
	    	// A failed check leaves the stored value untouched.
	    	if(!AppUtils.isSDcard()){	    		 
				Toast.makeText(mContext, "数据写入异常！", Toast.LENGTH_SHORT).show();				
				return;		
				}else{
				try {		
		    	    SharedPreferences mSharedPreferences = mContext.getSharedPreferences(DataType, Context.MODE_PRIVATE);
		    	    SharedPreferences.Editor editor = mSharedPreferences.edit();//获取编辑器
		    	    editor.putString(key, newcode);		    	    
		    	    // commit writes synchronously. Any exception in this block is swallowed, so
		    	    // the caller cannot tell whether the value was saved.
		    	    editor.commit();//提交修改		    	    
				
				} catch (Exception e) { }
				}	      		
	        }

	    public void InputDataBase(String key,int newinteger){
	    	
	    	  if(!AppUtils.isSDcard()){
				 
					Toast.makeText(mContext, "数据写入异常！", Toast.LENGTH_SHORT).show();
				
				return;
			
			}else{
		    	    // Unlike the string variant, exceptions here propagate to the caller.
		    	    SharedPreferences mSharedPreferences = mContext.getSharedPreferences(DataType, Context.MODE_PRIVATE);
		    	    SharedPreferences.Editor editor = mSharedPreferences.edit();//获取编辑器
		    	    editor.putInt(key, newinteger);
		    	    editor.commit();//提交修改
				
			    }	      		
		      }
		
		
		
		public String OutputDataBase(String key){	
			String tempcode="";
			
			  if(!AppUtils.isSDcard()){				 
						Toast.makeText(mContext, "数据读取异常！", Toast.LENGTH_SHORT).show();				
			     }else{	
				           SharedPreferences sh = mContext.getSharedPreferences(DataType, Context.MODE_PRIVATE);	
				           // A missing key reads as "".
				           tempcode = sh.getString(key, "");	
				           if(tempcode==null||tempcode.length()<0){
					            Toast.makeText(mContext, "读取数据为空！", Toast.LENGTH_LONG).show();
					            tempcode="";
				           }
			     }			  
			  return tempcode;		
	      }
		
		public int OutputIntegerDataBase(String key){		
			int inttmp=-1;			
			  if(!AppUtils.isSDcard()){				 
					Toast.makeText(mContext, "数据读取异常！", Toast.LENGTH_SHORT).show();			
		        }else{
		    	SharedPreferences mSharedPreferences = mContext.getSharedPreferences(DataType,Context.MODE_PRIVATE);
			    // A missing key reads as -1, the same value returned when the check fails.
			    inttmp=mSharedPreferences.getInt(key, -1);  
		        }	
			   return inttmp;		
          }
}
