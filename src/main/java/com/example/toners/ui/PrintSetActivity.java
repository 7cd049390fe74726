/*
 * Lists saved printer settings and lets the user add, edit or delete entries through dialogs. The
 * list is read once from TemporaryDatabase under the key printlist, rendered by MyAdapter, and
 * after each change passed to PrintData.setPrintlist and redrawn. MyAdapter reads the printlist
 * field on every call, so a replaced or changed list shows after notifyDataSetChanged.
 */
package com.example.toners.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.toners.R;
import com.example.toners.utils.AppUtils;
import com.example.toners.utils.Applications;
import com.example.toners.utils.DataUtils;
import com.example.toners.utils.Interface.MapInterface;
import com.example.toners.utils.PrintData;
import com.example.toners.utils.TemporaryDatabase;
import com.example.toners.view.dialog.AppDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 打印机设置界面
 */
public class PrintSetActivity extends Activity implements View.OnClickListener{
	
	Context con;
	TextView add;
	ListView listview;
	MyAdapter adapter;
	List<Map<String,Object>> printlist=new ArrayList<Map<String,Object>>();
	Bundle bun;
	
	private LayoutInflater layoutInflater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printset);
        Applications.getInstance().addActivity(this);
        con=this;
        layoutInflater=LayoutInflater.from(con);
        // initView must run before initData, because initData calls notifyDataSetChanged on the
        // adapter that initView creates; layoutInflater is set before both so getView can inflate
        // rows.
        initView();   
        initData();
	}
	
	private void initData() {
		// Saved printers are loaded only when DataUtils.isNotEmpty(content) returns true;
		// otherwise the list stays empty.
		String content = TemporaryDatabase.getInstance(con).OutputDataBase("printlist");
	    if(DataUtils.isNotEmpty(content)){
	    	printlist = DataUtils.getList(content);
	    	adapter.notifyDataSetChanged();
	    }
	}
	private void initView(){
		add=(TextView) findViewById(R.id.printset_add);
		add.setOnClickListener(this);
		findViewById(R.id.title_brack).setOnClickListener(this);
		adapter=new MyAdapter();
		listview=(ListView) findViewById(R.id.printset_list);
		listview.setAdapter(adapter);
		// 打印机设置
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int position,
					long arg3) {
				// Opens the settings dialog on the tapped printer's map; position is final so the
				// callback acts on the entry that was tapped.
				AppDialog.showSetPrintDialog(con, printlist.get(position), new MapInterface() {					
					@Override
					public void resultMap(Map<String, Object> map) {
						// The edited map is removed and re-added, so it moves to the end: editing
						// B in [A, B, C] gives [A, C, B].
						printlist.remove(position);
						printlist.add(map);
						// Unlike the add and delete paths, the edit path stores the serialized
						// list in TemporaryDatabase here as well as passing it to PrintData.
						TemporaryDatabase.getInstance(con).InputDataBase("printlist", DataUtils.getGson(printlist));
						PrintData.getInstance(con).setPrintlist(printlist);
						adapter.notifyDataSetChanged();
					}
				});
			}
		});
		// 打印机删除
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				AppDialog.showTextDialog(con, "删除", "您确认要删除此打印设备的设置信息！", new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						// Deleting hands the shortened list to PrintData, which saves it.
						printlist.remove(position);
						PrintData.getInstance(con).setPrintlist(printlist);
						adapter.notifyDataSetChanged();
					}
				});
				// Returning true consumes the long press so the item click listener does not also
				// open the settings dialog.
				return true;
			}
		});
	}
	@Override
	public void onClick(View v) {
		if (AppUtils.filter()) {
            return;
        }
		switch (v.getId()) {
		case R.id.title_brack:
			finish();
			break;	
		case R.id.printset_add:		
			// Passing null instead of an existing map opens the dialog for a new printer.
			AppDialog.showSetPrintDialog(con, null, new MapInterface() {				
				@Override
				public void resultMap(Map<String, Object> map) {
					// New printers are appended at the end and handed to PrintData, which saves the list.
					printlist.add(map);
					PrintData.getInstance(con).setPrintlist(printlist);
					adapter.notifyDataSetChanged();
				}
			});
			break;	
		default:
			break;
		}
	}
	/**
	 * Reads rows straight from printlist by position; getItem and getItemId return fixed values,
	 * so nothing should rely on them.
	 */
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			int count=0;
			if(printlist!=null&&printlist.size()>0){
				count=printlist.size();
			}
			return count;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			myHolder holder=null;
			// Rows are recycled: a reused view carries its myHolder in its tag, while a new one is
			// inflated and gets a holder with its child views looked up once.
			if(convertView!=null){
				holder = (myHolder) convertView.getTag();   
	        }else{
	        	holder = new myHolder();
	        	convertView = layoutInflater.inflate(R.layout.item_printset, null);
	        	holder.img = (ImageView) convertView.findViewById(R.id.printer_img);
	        	holder.name = (TextView) convertView.findViewById(R.id.printer_name);
	        	holder.bus = (TextView) convertView.findViewById(R.id.printer_bus);
	        	holder.type = (TextView) convertView.findViewById(R.id.printer_type);
	        	holder.address = (TextView) convertView.findViewById(R.id.printer_address);
	        	holder.printer_print_type = (TextView) convertView.findViewById(R.id.printer_print_type);
	        	convertView.setTag(holder);
	        }
	        Map<String, Object> map = printlist.get(position);  
			try {
				// The isclose value is cast to Boolean; any other type throws and lands in the
				// catch below.
				if(map.containsKey("isclose")&&(Boolean)DataUtils.getObjectMapData(map, "isclose")){
	        		convertView.findViewById(R.id.printer_close).setVisibility(View.VISIBLE);
	        	}else{
	        		convertView.findViewById(R.id.printer_close).setVisibility(View.GONE);
		        }
	        	holder.name.setText("名称："+DataUtils.getObjectFromMapDataToString(map, "name"));
	        	holder.bus.setText("打印机厂商："+DataUtils.getObjectFromMapDataToString(map, "bus"));
	        	String type="";
	        	// Example: a connect of "1" gives 网口, "2" gives 蓝牙 and "0" gives USB; any other
	        	// value leaves the type label empty.
	        	if(DataUtils.getInt(DataUtils.getObjectFromMapDataToString(map, "connect"))==1){
	        		type="网口";
		        }else if(DataUtils.getInt(DataUtils.getObjectFromMapDataToString(map, "connect"))==2){
		        	type="蓝牙";
		        }else if(DataUtils.getInt(DataUtils.getObjectFromMapDataToString(map, "connect"))==0){
		        	type="USB";
		        }
		        holder.type.setText("连接类型："+type);
		        holder.address.setText("接口路径："+DataUtils.getObjectFromMapDataToString(map, "ipaddress"));
		        // A printer value of 0 shows the receipt-printer label, 1 the label-printer label,
		        // and anything else an empty type.
		        if(DataUtils.getObjectIntFromMapData(map, "printer")==0){
		        	holder.printer_print_type.setText("打印机类型：小票打印机");
		        }else if(DataUtils.getObjectIntFromMapData(map, "printer")==1){
		        	holder.printer_print_type.setText("打印机类型：标签打印机");
		        }else{
		        	holder.printer_print_type.setText("打印机类型：");
		        }
			} catch (Exception e) {
				// On failure the row keeps the text set before the exception, and a recycled view
				// may still show the previous row's later fields.
				e.printStackTrace();
				Applications.WriteLocalLog("28="+e.getMessage());
			}
	        return convertView;
		}
	}
	class myHolder {
	    ImageView img; //打印机图片
	    TextView name;     //名称
	    TextView bus; //打印机厂商
	    TextView type; //连接类型
	    TextView address; //接口路径
	    TextView printer_print_type;//打印机类型
	}
}
