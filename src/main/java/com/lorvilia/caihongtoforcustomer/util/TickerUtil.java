/*
 * Binds a CountDownTimer to one TextView and keeps that view's original label for restoring.
 */
package com.lorvilia.caihongtoforcustomer.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 短信倒计时：计时中不可点击并显示剩余秒数，结束后恢复原文字
 */
public class TickerUtil extends CountDownTimer {
    private TextView textView;
    private CharSequence text;

    public TickerUtil(long millisInFuture, long countDownInterval, TextView textView) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        // The label is captured here, so set the final text before constructing the timer.
        this.text = textView.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setEnabled(false);
        // Integer division truncates: with 59,400 ms left the view shows "59秒".
        textView.setText(millisUntilFinished / 1000 + "秒");
    }

    @Override
    public void onFinish() {
        // Runs only when the time elapses; cancel() skips it and leaves the view disabled.
        textView.setEnabled(true);
        textView.setText(text);
    }
}
