/*
 * Shows a waiting dialog with a message, a frame animation and a countdown that starts at five
 * seconds, and closes itself when the countdown reaches zero. onCreate fills the views, starts the
 * animation and launches a CounterThread. That thread decrements recLen once a second and sends
 * message 0 to handler, which redraws the counter and cancels the dialog at zero. recLen and isEnd
 * are shared between the worker thread and handler, and Destroy stops the loop early.
 */
package com.example.toners.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.toners.R;

/**
 * dialog等待页面
 */
public class LoadingDialog extends AlertDialog {
    private TextView tips_loading_msg;

    /**
     * Holds the text until onCreate copies it into tips_loading_msg.
     */
    private String message = null;
    AnimationDrawable anim;
    ImageView img;
    private TextView counter;
    /**
     * Seconds left on the countdown, drawn into counter and lowered by CounterThread.
     */
    public int recLen = 5;
    /**
     * Stop flag for the CounterThread loop, set by Destroy or when the countdown runs out.
     */
    private boolean isEnd = false;

    public LoadingDialog(Context context) {
        super(context);
        message=getContext().getResources().getString(R.string.dialog_loading);
    }

    public LoadingDialog(Context context, int theme,String message) {
        super(context, theme);
        this.message=message;
        setCancelable(true);
    }

    public LoadingDialog(Context context, String message) {
        super(context);
        this.message=message;
        setCancelable(true);
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_loading);

        setCanceledOnTouchOutside(false);

        tips_loading_msg = (TextView) findViewById(R.id.tips_loading_msg);
        tips_loading_msg.setText(message);
        counter=(TextView)findViewById(R.id.counter);
        counter.setText(recLen + "");
        img=(ImageView) findViewById(R.id.login_img);
        // The background of login_img has to be an AnimationDrawable, or this cast throws.
        anim = (AnimationDrawable)img.getBackground();
        anim.start();
        // Each onCreate starts its own worker thread, and that thread runs until isEnd is true.
        new Thread(new CounterThread()).start();
    }

    /**
     * Writes straight to tips_loading_msg, which is only assigned in onCreate, so the dialog must
     * already have been created.
     */
    public void setText(String message){
        this.message=message;
        tips_loading_msg.setText(this.message);
    }

    public void setText(int resId){
        this.setText(getContext().getResources().getString(resId));
    }

    /**
     * Does nothing unless the dialog is showing; the counter loop sees isEnd only after its
     * current one-second sleep.
     */
    public void Destroy(){
        if(LoadingDialog.this.isShowing()){
            isEnd = true;
            LoadingDialog.this.cancel();
        }
    }

    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    counter.setText(recLen + "");
                    // Starting from 5, the fifth tick brings recLen to 0, which shows "0" and
                    // cancels the dialog.
                    if(recLen < 1){
                        LoadingDialog.this.cancel();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public class CounterThread implements Runnable {

        public void run() {
            while (!isEnd) {
                try {
                    Thread.sleep(1000);
                    recLen--;
                    // The clamp keeps the counter from ever showing a negative number.
                    if(recLen < 0){
                        recLen = 0;
                    }
                    if ((recLen < 1)) {
                        isEnd = true;
                    }
                    Message msg = new Message();
                    msg.what = 0;
                    handler.sendMessage(msg);// 发送消息
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
