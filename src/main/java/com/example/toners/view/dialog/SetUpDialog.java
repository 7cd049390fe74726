/*
 * Edits five on/off settings on local copies read when the dialog is created: display, sound,
 * covered print, transfer print and setup print. Each tap on a row flips its copy, and setChecBox
 * redraws every row's check icon and, for some rows, its label. Confirm writes all five back
 * through AppUserInfo, sets Applications.isSound and passes the display value to the
 * BooleanInterface. Close drops the changes. The password button opens a separate dialog whose
 * confirm also closes this one.
 */
package com.example.toners.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.toners.R;
import com.example.toners.utils.AppUserInfo;
import com.example.toners.utils.AppUtils;
import com.example.toners.utils.Applications;
import com.example.toners.utils.Interface.BooleanInterface;

import java.util.ArrayList;
import java.util.List;

public class SetUpDialog extends Dialog implements android.view.View.OnClickListener{

    TextView display;
    TextView sound;
    TextView dialog_setup_coveredprint;
    TextView dialog_setup_transferprint;
    TextView dialog_setup_setupprint;



    Button but_confrim;
    Button but_break;
    Button but_modifypwd;

    /**
     * Working copies of the settings; nothing is stored until confirm is pressed.
     */
    boolean bool_display;
    boolean bool_sound;
    boolean bool_coveredprint;
    boolean bool_transferprint;
    boolean bool_dialog_setup_print;

    List<String> usbList=new ArrayList<>();

    public String usbDev="";

    Context con;

    BooleanInterface listener;

    public SetUpDialog(Context context, BooleanInterface listener) {
        super(context, R.style.dialog);
        this.con = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_setup);
        // The copies are loaded before initView so that its call to setChecBox draws the stored
        // state.
        bool_display = Applications.isDisplay;
        bool_sound = Applications.isSound;
        bool_coveredprint = AppUserInfo.getIscoveredPrint();
        bool_transferprint = AppUserInfo.gettransferPrint();
        bool_dialog_setup_print = AppUserInfo.getsetupPrint();

        initView();

    }

    private void initView()
    {
        display = (TextView)findViewById(R.id.dialog_setup_display);
        sound = (TextView)findViewById(R.id.dialog_setup_sound);
        dialog_setup_coveredprint = (TextView)findViewById(R.id.dialog_setup_coveredprint);
        dialog_setup_transferprint = (TextView)findViewById(R.id.dialog_setup_transferprint);
        dialog_setup_setupprint = (TextView)findViewById(R.id.dialog_setup_print);

        but_break = (Button)findViewById(R.id.dialog_setup_close);
        but_confrim = (Button)findViewById(R.id.dialog_setup_confrim);
        but_modifypwd = (Button)findViewById(R.id.dialog_setup_modifypwd);

        but_break.setOnClickListener(this);
        but_confrim.setOnClickListener(this);
        display.setOnClickListener(this);
        dialog_setup_coveredprint.setOnClickListener(this);
        dialog_setup_transferprint.setOnClickListener(this);
        dialog_setup_setupprint.setOnClickListener(this);
        sound.setOnClickListener(this);
        but_modifypwd.setOnClickListener(this);

        setChecBox();
    }
    /**
     * Every call redraws all five rows from the current copies, whichever one changed.
     */
    private void setChecBox()
    {
        Drawable drawableYes;
        Drawable drawableNo;

        if(bool_display)
        {
            drawableYes= con.getResources().getDrawable(R.drawable.icon_check_yes);
            // setCompoundDrawables draws with the drawable's existing bounds, so without setBounds
            // the icon would have no size; the bounds here use its minimum width and height.
            drawableYes.setBounds(0, 0, drawableYes.getMinimumWidth(), drawableYes.getMinimumHeight());
            display.setCompoundDrawables(drawableYes, null, null, null);
        }else
        {
            drawableNo=con.getResources().getDrawable(R.drawable.icon_check_no);
            drawableNo.setBounds(0, 0, drawableNo.getMinimumWidth(), drawableNo.getMinimumHeight());
            display.setCompoundDrawables(drawableNo, null, null, null);
        }

        if(bool_sound)
        {
            drawableYes= con.getResources().getDrawable(R.drawable.icon_check_yes);
            drawableYes.setBounds(0, 0, drawableYes.getMinimumWidth(), drawableYes.getMinimumHeight());
            sound.setCompoundDrawables(drawableYes, null, null, null);
            // The sound row's label also switches between the on and off wording.
            sound.setText("打开音效");
        }else
        {
            drawableNo=con.getResources().getDrawable(R.drawable.icon_check_no);
            drawableNo.setBounds(0, 0, drawableNo.getMinimumWidth(), drawableNo.getMinimumHeight());
            sound.setCompoundDrawables(drawableNo, null, null, null);
            sound.setText("关闭音效");
        }

        if(bool_coveredprint)
        {
            drawableYes= con.getResources().getDrawable(R.drawable.icon_check_yes);
            drawableYes.setBounds(0, 0, drawableYes.getMinimumWidth(), drawableYes.getMinimumHeight());
            dialog_setup_coveredprint.setCompoundDrawables(drawableYes, null, null, null);
            dialog_setup_coveredprint.setText("交接班打印");
        }else
        {
            drawableNo=con.getResources().getDrawable(R.drawable.icon_check_no);
            drawableNo.setBounds(0, 0, drawableNo.getMinimumWidth(), drawableNo.getMinimumHeight());
            dialog_setup_coveredprint.setCompoundDrawables(drawableNo, null, null, null);
            dialog_setup_coveredprint.setText("交接班不打印");
        }

        if(bool_transferprint)
        {
            drawableYes= con.getResources().getDrawable(R.drawable.icon_check_yes);
            drawableYes.setBounds(0, 0, drawableYes.getMinimumWidth(), drawableYes.getMinimumHeight());
            dialog_setup_transferprint.setCompoundDrawables(drawableYes, null, null, null);
            // The transfer row gets the same label in both branches, so only its icon shows the
            // state.
            dialog_setup_transferprint.setText("交接班数据是否打印商品统计");
        }else
        {
            drawableNo=con.getResources().getDrawable(R.drawable.icon_check_no);
            drawableNo.setBounds(0, 0, drawableNo.getMinimumWidth(), drawableNo.getMinimumHeight());
            dialog_setup_transferprint.setCompoundDrawables(drawableNo, null, null, null);
            dialog_setup_transferprint.setText("交接班数据是否打印商品统计");
        }

        // The setup print row changes only its icon; its label stays as the layout sets it.
        if(bool_dialog_setup_print)
        {
            drawableYes= con.getResources().getDrawable(R.drawable.icon_check_yes);
            drawableYes.setBounds(0, 0, drawableYes.getMinimumWidth(), drawableYes.getMinimumHeight());
            dialog_setup_setupprint.setCompoundDrawables(drawableYes, null, null, null);
        }else
        {
            drawableNo=con.getResources().getDrawable(R.drawable.icon_check_no);
            drawableNo.setBounds(0, 0, drawableNo.getMinimumWidth(), drawableNo.getMinimumHeight());
            dialog_setup_setupprint.setCompoundDrawables(drawableNo, null, null, null);
        }
    }

    @Override
    public void onClick(View v) {
        // A click is handled only when AppUtils.filter() returns false.
        if(!AppUtils.filter()) {
            switch (v.getId()) {
                case R.id.dialog_setup_display:

                    // The toggle cases only flip a copy and redraw; nothing is saved until
                    // confirm.
                    bool_display = !bool_display;

                    setChecBox();
                    break;
                case R.id.dialog_setup_sound:

                    bool_sound = !bool_sound;

                    setChecBox();

                    break;
                case R.id.dialog_setup_coveredprint:
                    bool_coveredprint = !bool_coveredprint;

                    setChecBox();
                    break;
                case R.id.dialog_setup_transferprint:

                    bool_transferprint = !bool_transferprint;

                    setChecBox();
                    break;
                case R.id.dialog_setup_print:

                    bool_dialog_setup_print = !bool_dialog_setup_print;

                    setChecBox();
                    break;
                case R.id.dialog_setup_modifypwd:
                    // Inside this listener, cancel() refers to this SetUpDialog, since
                    // View.OnClickListener has no such method. Confirming the password change
                    // therefore also closes the settings dialog without saving the toggles.
                    AppDialog.showModifypwdDialog(con,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    switch (v.getId()) {

                                        case R.id.dialog_modifypwd_confrim:
                                            cancel();
                                            break;
                                    }
                                }
                            });
                    break;
                case R.id.dialog_setup_close:
                    // Closing drops every toggle made since the dialog was created.
                    cancel();
                    break;
                case R.id.dialog_setup_confrim:
                    // Of the five values, only sound is mirrored into Applications here; display
                    // goes through AppUserInfo and the listener.
                    Applications.isSound = bool_sound;
                    AppUserInfo.setDisplay(bool_display);
                    AppUserInfo.setSound(bool_sound);
                    AppUserInfo.setIscoveredPrint(bool_coveredprint);
                    AppUserInfo.settransferPrint(bool_transferprint);
                    AppUserInfo.setsettupPrint(bool_dialog_setup_print);
                    // The listener gets the display value after all five settings are saved and
                    // before the dialog closes.
                    listener.resultBoolean(bool_display);
                    cancel();
                    break;

            }
        }

    }


}
