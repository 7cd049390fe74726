/*
 * Shows a list of strings in a ListView under a title, with a count line. A tap on an item is
 * passed to the caller's listener, and then the dialog cancels itself.
 */
package com.example.toners.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.toners.R;
import com.example.toners.utils.DataUtils;

import java.util.List;

public class DeviceDialog extends Dialog{

	List<String> list;
	ListView lv_usb ;
	TextView tv_usb;
	Context con;
	private ArrayAdapter<String> adapter;
	AdapterView.OnItemClickListener listener;
	TextView title;
	String strtitle;
	public DeviceDialog(Context context,String string_title,List<String> list,AdapterView.OnItemClickListener listener1) {
		super(context, R.style.dialog);
		con=context;
		this.list=list;
		strtitle=string_title;
		listener=listener1;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usb_link);
		initView();
	}

	/**
	 * tv_usb and adapter are assigned in initView, so this needs onCreate to have run first; list1
	 * must be non-null because its size is read.
	 */
	public void setListData(List<String> list1){
		list=list1;
		tv_usb.setText(con.getString(R.string.usb_pre_con)+list.size());
		adapter.notifyDataSetChanged();
	}
	private void initView(){
		lv_usb=(ListView) findViewById(R.id.listView1);
		tv_usb=(TextView) findViewById(R.id.textView1);
		title=(TextView) findViewById(R.id.textTitle);
		// The title text is replaced only when isNotEmpty accepts strtitle; otherwise the
		// layout's title stays.
		if(DataUtils.isNotEmpty(strtitle)){
			title.setText(strtitle);
		}
		// Count text is the usb_pre_con string followed by the size; with three entries, the
		// resource text is followed by 3. A null list throws here.
		tv_usb.setText(con.getString(R.string.usb_pre_con)+list.size());
		adapter = new ArrayAdapter<String>(con, R.layout.text_list, list);
		lv_usb.setAdapter(adapter);
		lv_usb.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The caller's listener runs before cancel(), so it sees the dialog still open,
				// and listener must be non-null.
				listener.onItemClick(parent, view, position, id);
				cancel();
			}
			
		});
	}
}
