/*
 * Dialog that shows whatever layout resource id it is given, such as a loading view.
 */
package com.lorvilia.caihongtoforcustomer.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * 显示指定布局的对话框（如加载框）
 */
public class CommonDialog extends Dialog {
    /**
     * The layout applied in onCreate, which runs when the dialog is first shown.
     */
    private int layoutResId;

    public CommonDialog(Context context, int layoutResId) {
        super(context);
        this.layoutResId = layoutResId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //在 onCreate 中设置布局，使调用方可先 requestWindowFeature
        setContentView(layoutResId);
    }
}
