/*
 * Shows the password-recovery screen, whose only wired control is the title back button that
 * closes it at once, while the back key needs two presses within three seconds to leave.
 */
package com.example.toners.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.example.toners.R;
import com.example.toners.utils.AppUtils;
import com.example.toners.utils.Applications;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 忘记密码界面
 */
public class ForgetActivity extends MyActivity implements View.OnClickListener{

    Context con;
    /**
     * True when the next back press should only warn; false during the three-second window in
     * which a second press closes the screen.
     */
    boolean appType=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        Applications.getInstance().addActivity(this);
        con=this;
        initView();
    }
    private void initView(){
        findViewById(R.id.title_brack).setOnClickListener(this);
    }
    @Override
    public void onBackPressed() {
        if(appType){
            appType=false;
            Toast.makeText(con,"再按一次将退出密码找回界面！", Toast.LENGTH_SHORT).show();
            // Example: a press at t=0 warns and starts the timer; a press at t=2s finishes, while
            // one at t=4s warns again because the timer reset the flag at t=3s.
            Timer time=new Timer();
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
        if (AppUtils.filter()) {
            return;
        }
        switch (v.getId()) {
        case R.id.title_brack:
            finish();
            break;     
        default:
            break;
        }
    }
}
