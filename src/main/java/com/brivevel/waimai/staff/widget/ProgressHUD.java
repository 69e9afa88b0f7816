/*
 * Builds its dialog content in code: a rounded, translucent black box with an optional spinner
 * above white centered text. The dialog currently open is held in the static sDialog, and show
 * dismisses it before opening another. Error messages schedule their own dismissal on the main
 * looper, which checks first that the dialog is still the current one.
 */
package com.brivevel.waimai.staff.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中/出错提示框。只保留一个：显示新的提示会先关掉旧的。
 */
public class ProgressHUD {
    private static final long ERROR_SHOW_TIME = 1500;
    private static Dialog sDialog;

    /**
     * 加载中：转圈加文字，直到dismiss()
     */
    public static void showLoadingMessage(Context context, String message, boolean cancelable) {
        show(context, message, true, cancelable);
    }

    /**
     * 出错提示：只有文字，约1.5秒后自动消失
     */
    public static void showErrorMessage(Context context, String message) {
        // Shown as cancelable, text only. The returned dialog is captured so that the delayed task
        // can tell whether it is still current.
        final Dialog dialog = show(context, message, false, true);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // An identity check: if another message replaced this one within 1500 ms, the
                // timer leaves the newer dialog open.
                if (sDialog == dialog) {
                    dismiss();
                }
            }
        }, ERROR_SHOW_TIME);
    }

    public static void dismiss() {
        if (sDialog != null) {
            if (sDialog.isShowing()) {
                sDialog.dismiss();
            }
            // Cleared even when the dialog was already closed, for example cancelled with the back
            // key, so the next show starts with nothing held.
            sDialog = null;
        }
    }

    private static Dialog show(Context context, String message, boolean loading, boolean cancelable) {
        dismiss();
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = dp(context, 20);
        layout.setPadding(padding, padding, padding, padding);
        layout.setMinimumWidth(dp(context, 120));
        GradientDrawable background = new GradientDrawable();
        // An alpha of 0xCC is 204 out of 255, about 80% opaque black.
        background.setColor(0xCC000000);
        background.setCornerRadius(dp(context, 8));
        layout.setBackgroundDrawable(background);

        if (loading) {
            ProgressBar progressBar = new ProgressBar(context);
            layout.addView(progressBar);
        }
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setGravity(Gravity.CENTER);
        if (loading) {
            text.setPadding(0, dp(context, 10), 0, 0);
        }
        layout.addView(text);

        dialog.setContentView(layout);
        // The window's default background is made transparent so that only the rounded layout
        // background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(cancelable);
        // Touching outside never closes it; only the back key can, and only when cancelable is
        // true.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        sDialog = dialog;
        return dialog;
    }

    private static int dp(Context context, int dp) {
        // Converts dp to whole pixels with rounding: 8 dp at density 1.3125 is 10.5, plus 0.5 is
        // 11.0, which casts to 11, where plain truncation would give 10.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
