/*
 * Two-button confirmation dialog: close only cancels, while the confirm button, whose text comes
 * from right, calls the supplied listener and then cancels. Clicks are acted on only when
 * AppUtils.filter() returns false.
 */
package com.example.toners.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.toners.R;
import com.example.toners.utils.AppUtils;
import com.example.toners.utils.DataUtils;

/*
 * 关闭软件弹出框
 */
public class QuitDialog extends Dialog implements View.OnClickListener {
    View.OnClickListener listener;
    Button but_break;
    Button but_upgrade;
    Context con;
    String content;
    String right;
    TextView tv;

    /**
     * right is the text of the confirm button. content replaces the message only when it is not
     * empty; otherwise the layout's own text stays.
     */
    public QuitDialog(Context context, String right, String content, View.OnClickListener listener) {
        super(context, R.style.dialog);
        this.con = context;
        this.content = content;
        this.right = right;
        this.listener = listener;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_quit);
        initView();
    }

    private void initView() {
        this.but_break = (Button) findViewById(R.id.dialog_quit_close);
        this.but_upgrade = (Button) findViewById(R.id.dialog_quit);
        this.but_break.setOnClickListener(this);
        this.but_upgrade.setOnClickListener(this);
        // The confirm button's label always comes from right, unlike the message, which keeps the
        // layout's text when content is empty.
        this.but_upgrade.setText(this.right);
        if (DataUtils.isNotEmpty(this.content)) {
            ((TextView) findViewById(R.id.dialog_quit_content)).setText(this.content);
        }
    }

    public void onClick(View v) {
        // While AppUtils.filter() returns true, the click is dropped and the dialog stays open.
        if (!AppUtils.filter()) {
            switch (v.getId()) {
                case R.id.dialog_quit_close:
                    cancel();
                    break;
                case R.id.dialog_quit:
                    // The listener must be non-null when confirm is pressed. It receives the
                    // button view before the dialog cancels.
                    this.listener.onClick(v);
                    cancel();
                    break;
                default:
                    break;
            }
        }
    }
}
