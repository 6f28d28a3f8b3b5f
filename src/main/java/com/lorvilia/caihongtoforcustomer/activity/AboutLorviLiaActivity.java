/*
 * Shows the About screen. It sets the title, closes on the back button, prints the installed
 * version name, and lets the user dial customer service. callPhone checks the call permission
 * first: if it is held it goes straight to doCallPhone, otherwise it asks for it through the base
 * class with request code 2. doCallPhone overrides a base-class method and asks for confirmation
 * before dialling.
 */
package com.lorvilia.caihongtoforcustomer.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvilia.caihongtoforcustomer.R;
import com.lorvilia.caihongtoforcustomer.base.BaseActivity;

public class AboutLorviLiaActivity extends BaseActivity {


    private LinearLayout customerTeleLL;
    private TextView titleText;
    private TextView appVersion;



    @Override
    protected void initView(Bundle savedInstanceState) {
        customerTeleLL = (LinearLayout) findViewById(R.id.about_customer_tel);
        titleText = (TextView) findViewById(R.id.middle_bar_text);
        findViewById(R.id.title_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText.setText("关于我们");
        customerTeleLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone();
            }
        });

        appVersion = (TextView) findViewById(R.id.app_version);
        // The version text comes from the package manager, so a versionName of 2.2.0 shows as "V
        // 2.2.0".
        PackageInfo pkg = getPackageInfo();
        appVersion.setText("V "+pkg.versionName);
    }

    public void callPhone() {
        // Dialling is only offered once CALL_PHONE is held. Otherwise request code 2 tags the
        // permission request.
        if(hasPermission( Manifest.permission.CALL_PHONE)){
            doCallPhone();
        }else{
            requestPermission(2 ,Manifest.permission.CALL_PHONE);
        }
    }

    @Override
    public void doCallPhone() {
        // ACTION_CALL places the call directly with no dialler screen in between, which is why
        // this dialog asks first. The negative button only dismisses it.
        new AlertDialog.Builder(this).setMessage("要拨打客服电话吗?" ).setPositiveButton("去拨打",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        startActivity(new Intent(Intent.ACTION_CALL , Uri.parse("tel:" + "4000000000")));
                    }
                }).setNegativeButton("点错了",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }

    /**
     * 获取应用信息(可以获取到版本号等)
     *
     * @return pinfo
     */
    private PackageInfo getPackageInfo() {
        // Stays null when the lookup throws; the exception is only printed.
        PackageInfo pinfo = null;
        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pinfo;
    }

    @Override
    protected void initData() {

    }

    @Override
    public int setActivityLayout() {
        return R.layout.activity_about_lorvilia;
    }



}
