/*
 * Registers a new member for the current store. On creation it asks the server for the member
 * grade list, and the grade button then offers those names in a popup. The send-code button
 * requests an SMS code for an 11-character phone number, keeps the code the server returns, and
 * locks the button behind a 60-second countdown run by CounterThread. Confirm checks the form
 * locally, including the entered code against the stored one, and then sends the add request with
 * the chosen grade's id. Before each request myhandler shows a LoadingDialog, and the reply closes
 * it first.
 */
package com.example.toners.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.toners.R;
import com.example.toners.utils.AppUserInfo;
import com.example.toners.utils.AppUtils;
import com.example.toners.utils.Applications;
import com.example.toners.utils.DataUtils;
import com.example.toners.utils.constructs.ReqEntity;
import com.example.toners.utils.constructs.RespEntity;
import com.example.toners.utils.http.HttpData;
import com.example.toners.utils.http.HttpThread;
import com.example.toners.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 添加会员
 */
public class AddMemberDialog extends Dialog implements View.OnClickListener {
    private View.OnClickListener onClickListener;

    EditText dialog_phone_edit;
    TextView dialog_sendphone;
    EditText dialog_testphone;
    EditText dialog_passwd_explain;
    EditText dialog_passwd_again;
    TextView dialog_store_name;
    Button but_confrim;
    Button but_cancel;
    Button addmember_grade;
    private LayoutInflater layoutInflater;
    /**
     * Stays null until the grade reply arrives. Each map supplies the "name" shown on the button
     * and the "id" sent with the add request.
     */
    List<Map<String, Object>> gradelist;
    List<Map<String, Object>> shoplist = new ArrayList<>();
    /**
     * Emptied in onCreate and replaced by the code from a successful SMS request; confirm compares
     * the user's entry with it.
     */
    String verification_Code;
    private LoadingDialog loadingDialog; // 等待对话框
    /**
     * 发短信的号码
     */
    String sendphone = "";

    /**
     * 基本变量
     */
    private boolean isEnd = false;
    /**
     * Seconds left before the send-code button is enabled again, shared with CounterThread
     * together with isEnd.
     */
    private int recLen = 60;
    Context con;

    public AddMemberDialog(Context context, List<Map<String, Object>> shopList,View.OnClickListener onClickListener) {
        super(context, R.style.dialog);
        // Replaces the field's default empty list with the caller's list.
        this.shoplist = shopList;
        layoutInflater = LayoutInflater.from(context);
        this.onClickListener = onClickListener;
        this.con = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_addmember);

        // Reset before any request, so confirm cannot match a code from an earlier session.
        verification_Code = "";
        initView();
        dialog_store_name.setText(AppUserInfo.getInstance(con).getUser_StoreName());
        // The request goes out at once, and until it answers the grade button does nothing.
        getGraderData();
    }

    private void initView() {

        dialog_phone_edit = (EditText) findViewById(R.id.dialog_phone_edit);
        dialog_sendphone = (TextView) findViewById(R.id.dialog_sendphone);
        dialog_sendphone.setOnClickListener(this);
        dialog_testphone = (EditText) findViewById(R.id.dialog_testphone);
        dialog_passwd_explain = (EditText) findViewById(R.id.dialog_passwd_explain);
        dialog_passwd_again = (EditText) findViewById(R.id.dialog_passwd_again);
        dialog_store_name = (TextView) findViewById(R.id.dialog_store_name);
        addmember_grade = (Button) findViewById(R.id.addmember_grade);
        addmember_grade.setOnClickListener(this);
        but_confrim = (Button) findViewById(R.id.dialog_addmember_confrim);
        but_confrim.setOnClickListener(this);
        but_cancel = (Button) findViewById(R.id.dialog_addmember_cancel);
        but_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // 防连击
        if (AppUtils.filter()) {
            return;
        }
        switch (v.getId()) {
            case R.id.addmember_grade:
                // 会员等级尚未加载
                if (gradelist == null) {
                    break;
                }
                // The names array uses the same indices as gradelist, so the popup's position
                // picks the matching name.
                final String[] names = new String[gradelist.size()];
                for (int i = 0; i < gradelist.size(); i++) {
                    names[i] = DataUtils.getObjectFromMapDataToString(gradelist.get(i), "name");
                }
                AppDialog.showPopuoWindow(con, addmember_grade, names, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        addmember_grade.setText(names[position]);
                    }
                });
                break;
            case R.id.dialog_sendphone://发送短信

                // Only the trimmed length is checked. For example, an 11-digit number passes and a
                // 10-digit one shows the toast.
                if (dialog_phone_edit.getText().toString().trim().length() == 11) {
                    sendphone = dialog_phone_edit.getText().toString().trim();
                    getMessageData();
                } else {
                    Toast.makeText(con, "请输入正确的手机号码！", Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.dialog_addmember_confrim://添加会员按钮

                // The checks run in this order: code entered, grade chosen, both passwords entered
                // and equal, phone unchanged since the code was sent, code correct. The first
                // check that fails shows its toast and stops.
                if (DataUtils.isNotEmpty(dialog_testphone.getText().toString())) {
                    if (addmember_grade.getText().toString().length() > 0) {
                        if (DataUtils.isNotEmpty(dialog_passwd_again.getText().toString()) &&
                                DataUtils.isNotEmpty(dialog_passwd_explain.getText().toString())) {

                            if (dialog_passwd_again.getText().toString().equals(dialog_passwd_explain.getText().toString())) {
                                if (sendphone.equals(dialog_phone_edit.getText().toString())) {
                                    if (dialog_testphone.getText().toString().equals(verification_Code)) {
                                        sendaddMember();
                                    } else {
                                        Toast.makeText(con, "验证码不对！", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(con, "此手机号码未发送验证码！", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(con, "请输入支付密码！", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(con, "请输入支付密码！", Toast.LENGTH_LONG).show();

                        }
                    } else {
                        Toast.makeText(con, "请选择会员等级！", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(con, "请输入电话号码！", Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.dialog_addmember_cancel://取消按钮
                cancel();
                break;
        }
    }

    /**
     * @tag 获取会员等级
     */
    private void getGraderData() {
        // 新建请求对象
        ReqEntity request = new ReqEntity();
        request.setReqType("y_001_3");
        request.setSessionUUID(AppUserInfo.getInstance(con).getUser_UUid());
        // 组装请求参数
        Map<String, Object> mapUser = request.getReqParam();
        mapUser.put("storeId", DataUtils.getIntegerStr(AppUserInfo.getInstance(con).getUser_StoreId()));

        // Shown before the thread starts. Each listener sends the close message first, whatever
        // the outcome.
        myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
        // 根据服务器请求数据
        new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {
            @Override
            public void HttpListener(Object result) {
                myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
                // A null or empty result shows a network toast. If the response cannot be parsed,
                // gradelist keeps its previous value.
                if (result != null && DataUtils.isNotEmpty(result.toString())) {
                    RespEntity response = HttpData.AnalysisData(con, result);
                    if (response != null) {
                        gradelist = response.getRespParam();
                    }
                } else {
                    Toast.makeText(con, "网络出错，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * @tag 添加会员
     */
    private void sendaddMember() {
        // 新建请求对象
        ReqEntity request = new ReqEntity();
        request.setReqType("y_001_4");
        request.setSessionUUID(AppUserInfo.getInstance(con).getUser_UUid());
        // 组装请求参数
        Map<String, Object> mapUser = request.getReqParam();
        mapUser.put("storeId", DataUtils.getIntegerStr(AppUserInfo.getInstance(con).getUser_StoreId()));
        mapUser.put("phone", dialog_phone_edit.getText().toString());
        mapUser.put("payPwd", dialog_passwd_explain.getText().toString());
        mapUser.put("employyeId", DataUtils.getIntegerStr(AppUserInfo.getInstance(con).getUser_ID()));
        String id = "";
        // Finds the grade id by matching the button text against each name. If names repeat, the
        // last match wins; if nothing matches, id stays "" when passed to getIntegerStr.
        for (int i = 0; i < gradelist.size(); i++) {
            if (addmember_grade.getText().toString().equals(DataUtils.getObjectFromMapDataToString(gradelist.get(i), "name"))) {
                id = DataUtils.getObjectFromMapDataToString(gradelist.get(i), "id");
            }
        }
        mapUser.put("gradeId", DataUtils.getIntegerStr(id));

        myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
        // 根据服务器请求数据
        new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {
            @Override
            public void HttpListener(Object result) {
                myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
                if (result != null && DataUtils.isNotEmpty(result.toString())) {
                    RespEntity response = HttpData.AnalysisData(con, result);
                    if (response != null) {
                        Toast.makeText(con, "添加成功！", Toast.LENGTH_SHORT).show();
                        // The dialog closes only when the reply parses into a response.
                        cancel();
                    }
                } else {
                    Toast.makeText(con, "网络出错，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * @tag 获取短信验证码
     */
    private void getMessageData() {
        // 新建请求对象
        ReqEntity request = new ReqEntity();
        request.setReqType("y_001_11");
        request.setSessionUUID(AppUserInfo.getInstance(con).getUser_UUid());
        // 组装请求参数
        Map<String, Object> mapUser = request.getReqParam();
        mapUser.put("storeId", DataUtils.getIntegerStr(AppUserInfo.getInstance(con).getUser_StoreId()));
        mapUser.put("type", "1");
        mapUser.put("phone", dialog_phone_edit.getText().toString());

        myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);
        // 根据服务器请求数据
        new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {
            @Override
            public void HttpListener(Object result) {
                myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);
                if (result != null && DataUtils.isNotEmpty(result.toString())) {
                    RespEntity response = HttpData.AnalysisData(con, result);
                    if (response != null) {
                        // The code is read from the "phoneValiCode" key of the first map in the
                        // response.
                        verification_Code = DataUtils.getObjectFromMapDataToString(response.getRespParam().get(0), "phoneValiCode");
                        // Disables the button and resets recLen and isEnd before starting a fresh
                        // CounterThread, so each successful send restarts a full countdown.
                        dialog_sendphone.setEnabled(false);
                        dialog_sendphone.setText("发送验证码(60秒)");
                        recLen = 60;
                        isEnd = false;
                        new Thread(new CounterThread()).start();
                    }
                } else {
                    Toast.makeText(con, "网络出错，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * These are the message codes myhandler understands; in this class only SHOW and CLOSE are
     * sent.
     */
    public static final int HANDLER_DIALOG_SHOW = 1001;
    public static final int HANDLER_DIALOG_CLOSE = 1002;
    public static final int HANDLER_HTTP_RESULT = 1003;
    public static final int HANDLER_NETWORK_EXCEPTION = 1004;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the dialog, so
     * loading-dialog work requested from the HTTP listeners runs on that thread.
     */
    protected Handler myhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_DIALOG_SHOW: {// 弹出正在加载对话框
                    // Requests that overlap share one loading dialog. CLOSE destroys it and clears
                    // the field, so the next SHOW creates a new one.
                    if (loadingDialog == null || !loadingDialog.isShowing()) {
                        loadingDialog = new LoadingDialog(con, "正在加载，请稍后...");
                        loadingDialog.show();
                    }
                    break;
                }
                case HANDLER_DIALOG_CLOSE: {// 关闭正在加载对话框
                    if (loadingDialog != null) {
                        loadingDialog.Destroy();
                        loadingDialog = null;
                    }
                    break;
                }
                case HANDLER_HTTP_RESULT:// 弹出提示信息
                    if (msg.obj != null) {
                        Toast.makeText(con, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case HANDLER_NETWORK_EXCEPTION:
                    Toast.makeText(con, "网络异常！", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Ticks once a second and updates the button text through post. From 60 the labels run "(59)"
     * down to "(0)". On the next tick recLen drops below zero, is clamped to 0 and ends the loop,
     * and the button is enabled again about 61 seconds after the send.
     */
    public class CounterThread implements Runnable {

        public void run() {
            while (!isEnd) {
                try {
                    Thread.sleep(1000);
                    recLen--;
                    if (recLen < 0) {
                        recLen = 0;
                        isEnd = true;
                        // view updates have to run on the UI thread
                        dialog_sendphone.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog_sendphone.setEnabled(true);
                                dialog_sendphone.setText("发送验证码");
                            }
                        });
                    } else {
                        // Copied into a final local because the posted Runnable runs later, after
                        // recLen may have changed.
                        final String text = "发送验证码(" + String.valueOf(recLen) + ")";
                        dialog_sendphone.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog_sendphone.setText(text);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
