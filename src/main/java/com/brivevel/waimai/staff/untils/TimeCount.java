/*
 * Drives a verification-code button through CountDownTimer: each tick disables it and shows the
 * whole seconds left, and finishing re-enables it. The context argument is not kept.
 */
package com.brivevel.waimai.staff.untils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码按钮的倒计时：计时中按钮不可点，显示剩余秒数；结束后恢复可点，显示"重新获取"
 */
public class TimeCount extends CountDownTimer {
    private TextView mButton;

    public TimeCount(long millisInFuture, long countDownInterval, TextView button, Context context) {
        super(millisInFuture, countDownInterval);
        this.mButton = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mButton.setEnabled(false);
        // Integer division truncates, so 59,400 ms left is shown as 59秒后重发.
        mButton.setText(millisUntilFinished / 1000 + "秒后重发");
    }

    @Override
    public void onFinish() {
        mButton.setEnabled(true);
        mButton.setText("重新获取");
    }
}
