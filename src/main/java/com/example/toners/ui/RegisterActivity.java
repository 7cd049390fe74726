/*
 * Shows the registration screen, where the province, city and area buttons each open a popup over
 * the same fixed list of six names and show the chosen name as the button's text. The title back
 * button closes the screen at once, while the back key needs a second press within three seconds.
 */
package com.example.toners.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.example.toners.R;
import com.example.toners.utils.AppUtils;
import com.example.toners.utils.Applications;
import com.example.toners.view.dialog.AppDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册界面
 */
public class RegisterActivity extends MyActivity implements View.OnClickListener{

	Context con;
	boolean appType=true; // 退出提示
	/**
	 * One list serves all three pickers, so the city and area popups offer the same names as the
	 * province popup.
	 */
	String[] names={"广东省","广西省","北京","上海","湖北","湖南"};
	Button but_province;
	Button but_city;
	Button but_area;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        Applications.getInstance().addActivity(this);
        con=this;
        initView();
	}
	
	private void initView(){
		findViewById(R.id.title_brack).setOnClickListener(this);
		but_province=(Button) findViewById(R.id.registr_but_province);
		but_city=(Button) findViewById(R.id.registr_but_city);
		but_area=(Button) findViewById(R.id.registr_but_area);
		but_province.setOnClickListener(this);
		but_city.setOnClickListener(this);
		but_area.setOnClickListener(this);
	}
	
	@Override
	public void onBackPressed() {
		if(appType){
			appType=false;
			Toast.makeText(con,"再按一次将退出注册界面！", Toast.LENGTH_SHORT).show();
			Timer time=new Timer();
			// The timer runs on its own thread, resets appType after 3000 ms and cancels itself so
			// that thread ends.
			time.schedule(new TimerTask(){
				public void run() {
					appType=true;
					time.cancel();
				}
			}, 3000);
		}else{
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		if (AppUtils.filter()) {return;}
		switch (v.getId()) {
		case R.id.title_brack:
			finish();
			break;
	    case R.id.registr_but_province:
	    	// 选择省
	    	AppDialog.showPopuoWindow(con, but_province, names, new AdapterView.OnItemClickListener() {						
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// The chosen row's position indexes names directly, so position 2 sets the
					// text to 北京.
					but_province.setText(names[position]);
				}
			});
			break;
	    case R.id.registr_but_city:
	    	// 选择市
	    	AppDialog.showPopuoWindow(con, but_city, names, new AdapterView.OnItemClickListener() {						
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					but_city.setText(names[position]);
				}
			});
			break;
	    case R.id.registr_but_area:
	    	// 选择县
	    	AppDialog.showPopuoWindow(con, but_area, names, new AdapterView.OnItemClickListener() {						
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					but_area.setText(names[position]);
				}
			});
			break;
		default:
			break;
		}
	}
}
