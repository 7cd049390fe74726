/*
 * Asks for a username and a revoke password and sends both, with the store id, to the server as a
 * "y_003_17" request. If the reply parses, it runs the caller's left listener and closes itself.
 * The path runs from onClick, which checks that both fields are filled, to sendRevokeHttp, which
 * builds the request, to the HttpThread callback, which decides the outcome. myhandler shows a
 * LoadingDialog while the request runs and removes it when the reply arrives; it can also show
 * toasts.
 */
package com.example.toners.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class RevokeDialog extends Dialog implements android.view.View.OnClickListener{

    EditText edit_password;
    EditText edit_username;

    Button but_confrim;

    /**
     * leftlistener is called with the confirm button's view once the server accepts the
     * credentials, just before the dialog closes.
     */
    View.OnClickListener leftlistener;
    View.OnClickListener rightlistener;
    Context con;

    private LayoutInflater layoutInflater;
    private LoadingDialog loadingDialog;

    /**
     * Message codes understood by myhandler; ScanDialog uses the same four values for its own
     * handler.
     */
    public static final int HANDLER_DIALOG_SHOW = 1001;
    public static final int HANDLER_DIALOG_CLOSE = 1002;
    public static final int HANDLER_HTTP_RESULT = 1003;
    public static final int HANDLER_NETWORK_EXCEPTION = 1004;

    List<Map<String, Object>> shoplist = new ArrayList<Map<String, Object>>();

    public RevokeDialog(Context context, View.OnClickListener leftListener,
                        View.OnClickListener rightListener) {
        super(context, R.style.dialog);
        this.con = context;
        this.leftlistener = leftListener;
        this.rightlistener = rightListener;
        layoutInflater = LayoutInflater.from(context);
        this.con = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.revoke_give);

        initView();

    }

    private void initView()
    {
        edit_password = (EditText)findViewById(R.id.dialog_revoke_password);

        edit_username = (EditText)findViewById(R.id.dialog_revoke_username);

        but_confrim = (Button)findViewById(R.id.dialog_revoke_confrim);

        but_confrim.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        // A click is handled only when AppUtils.filter() returns false; otherwise it is dropped
        // with no feedback.
        if(!AppUtils.filter()) {
            switch (v.getId()) {
                case R.id.dialog_revoke_confrim:
                    iscmppwd = false;
                    // Both fields must pass DataUtils.isNotEmpty; if either fails, a toast asks
                    // for them and no request is sent.
                    if (DataUtils.isNotEmpty(edit_password.getText().toString()) && DataUtils.isNotEmpty(edit_username.getText().toString())) {
                        sendRevokeHttp(v);
                    }else
                    {
                        Toast.makeText(con,"请输入用户名或撤单密码！",Toast.LENGTH_LONG).show();
                    }
                    break;

            }
        }

    }
    private void sendfupininitjpg(Context con) {

        Intent disintent1 = new Intent();
        AppUserInfo.getInstance(con);
        disintent1.putExtra("imgurl", AppUserInfo.getuser_StoreImageURL());
        disintent1.setAction("ACTION_DIAPLAY");

        if (con != null && disintent1 != null) {
            con.sendBroadcast(disintent1);
        }
    }

    private boolean iscmppwd = false;
    /**
     * Built without a Looper argument, this Handler is bound to the thread that constructs the
     * dialog, so SHOW and CLOSE sent from the HTTP callback are handled on that thread.
     */
    protected Handler myhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case HANDLER_DIALOG_SHOW:{
                    // A new LoadingDialog is made only when none is showing, so two SHOW messages
                    // in a row do not stack spinners.
                    if (loadingDialog == null || !loadingDialog.isShowing())
                    {
                        loadingDialog= new LoadingDialog(con, "正在加载，请稍后...");
                        loadingDialog.show();
                    }
                }
                break;
                case HANDLER_DIALOG_CLOSE:{
                    // The field is nulled after Destroy so the next SHOW builds a fresh spinner
                    // instead of reusing a destroyed one.
                    if (loadingDialog != null)
                    {
                        loadingDialog.Destroy();
                        loadingDialog=null;
                    }
                }
                break;
                case HANDLER_HTTP_RESULT:
                {
                    if (msg != null && msg.obj != null) {

                        Toast.makeText(con,msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case HANDLER_NETWORK_EXCEPTION:
                {
                    Toast.makeText(con,"网络异常！", Toast.LENGTH_SHORT).show();
                }
                break;
                default:
                    break;
            }

        };
    };
    private void sendRevokeHttp(final View view) {

        ReqEntity request = new ReqEntity();
        request.setReqType("y_003_17");
        request.setSessionUUID(AppUserInfo.getInstance(con).getUser_UUid());

        Map<String, Object> mapUser = request.getReqParam();

        // storeId goes out as the string from DataUtils.getIntegerStr, while ScanDialog sends the
        // store id as an int.
        mapUser.put("storeId", DataUtils.getIntegerStr(AppUserInfo.getInstance(con).getUser_StoreId()));
        mapUser.put("username", edit_username.getText().toString());
        mapUser.put("adminPwd", edit_password.getText().toString());

        // The spinner is requested before the thread starts, and the callback's first step sends
        // CLOSE to remove it.
        myhandler.sendEmptyMessage(HANDLER_DIALOG_SHOW);

        new HttpThread(Applications.URL, HttpData.getHttpDate(request)) {

            @Override
            public void HttpListener(Object result) {

                // CLOSE is sent before the reply is examined, so the spinner goes away whether the
                // reply is empty, rejected or accepted.
                myhandler.sendEmptyMessage(HANDLER_DIALOG_CLOSE);

                if (result != null && DataUtils.isNotEmpty(result.toString())) {


                    // A null from HttpData.AnalysisData is handled as a rejected check: the
                    // password field is cleared for retyping and the dialog stays open.
                    RespEntity response = HttpData.AnalysisData(con, result);

                    if (response != null) {

                        iscmppwd = true;

                        Toast.makeText(con,"核对密码成功！", Toast.LENGTH_SHORT).show();

                        // leftlistener runs before cancel(), so the caller acts while this dialog
                        // is still attached, and it receives the confirm button as its view.
                        leftlistener.onClick(view);
                        cancel();

                    }else
                    {
                        edit_password.setText("");
                    }

                } else {

                    // A null or empty reply keeps the dialog open with both fields intact, so the
                    // user can press confirm again.
                    Toast.makeText(con, "网络出错，请稍后再试！", Toast.LENGTH_SHORT).show();

                }
            }

        };
    }
}
