/*
 * Base for the app's screens. onCreate sets the subclass's layout and then calls initView and
 * initData in that order, so data loading can assume the views are already bound. It also wraps
 * the runtime check and request for a single permission.
 */
package com.lorvilia.caihongtoforcustomer.base;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 所有页面的基类：设置布局，依次初始化视图和数据，并处理运行时权限
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(setActivityLayout());
        initView(savedInstanceState);
        initData();
    }

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void initData();

    public abstract int setActivityLayout();

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(int code, String permission) {
        ActivityCompat.requestPermissions(this, new String[]{permission}, code);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //权限获取成功后拨打电话
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            doCallPhone();
        }
    }

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void doCallPhone() {
    }
}
