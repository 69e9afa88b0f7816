/*
 * A modal confirmation dialog configured through chained setters that store a caption, a message
 * and up to two button labels and listeners. onCreate reads that stored state once to fill the
 * layout, so the setters must be called before the dialog is first shown. An empty caption or
 * message hides its whole row, and a button that was never configured is hidden together with the
 * divider line. Each button runs its listener, if one was given, and then dismisses the dialog.
 */
package com.brivevel.waimai.staff.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivevel.waimai.staff.R;
import com.brivevel.waimai.staff.untils.Utils;

public class ConfirmDialog extends Dialog {

    private LinearLayout titleLayout;
    private LinearLayout msgLayout;
    private TextView title;
    private CharSequence titleStr;
    private TextView message;
    private CharSequence msgStr;
    private View line;
    private TextView positive;
    private TextView negative;
    private CharSequence positiveStr;
    private CharSequence negativeStr;
    private Context context;
    /**
     * bNo and bYes become true only when setNegativeButton or setPositiveButton is called, and
     * onCreate uses them to decide which buttons stay visible.
     */
    private boolean bNo;
    private boolean bYes;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    public ConfirmDialog(Context context) {
        super(context, R.style.DialogTheme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        // The width is the screen width from Utils.getScreenW less 60 (1080 gives 1020, for
        // example), and the height wraps the content.
        getWindow().setLayout(Utils.getScreenW(context) - 60, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.titleLayout = (LinearLayout) this.findViewById(R.id.titleLayout);
        msgLayout = (LinearLayout) this.findViewById(R.id.msgLayout);
        title = (TextView) this.findViewById(R.id.title);
        // The null check must come before toString(); a null caption, or one that Utils.isEmpty
        // rejects, collapses the title row.
        if (titleStr != null && !Utils.isEmpty(titleStr.toString())) {
            title.setText(titleStr);
        } else {
            titleLayout.setVisibility(View.GONE);
        }
        message = (TextView) this.findViewById(R.id.message);
        if (msgStr != null && !Utils.isEmpty(msgStr.toString())) {
            message.setText(msgStr);
        } else {
            msgLayout.setVisibility(View.GONE);
        }
        line = this.findViewById(R.id.line);
        negative = (TextView) this.findViewById(R.id.negative);
        // A label that was never set is shown as empty text instead of being passed as null.
        negative.setText(negativeStr == null ? "" : negativeStr);
        negative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick(v);
                }
                // dismiss() runs after the listener returns, so the listener still sees an open
                // dialog, and a button with a null listener still closes it.
                dismiss();
            }
        });
        positive = (TextView) this.findViewById(R.id.positive);
        positive.setText(positiveStr == null ? "" : positiveStr);
        positive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }
                dismiss();
            }
        });

        // The divider is hidden as soon as either button is missing, so it shows only when both
        // buttons were configured.
        if (!bYes) {
            positive.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }

        if (!bNo) {
            negative.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
    }

    /**
     * These setters only store values and return this for chaining; calling them after onCreate
     * has run does not update the views.
     */
    public ConfirmDialog setCaption(CharSequence str) {
        titleStr = str;
        return this;
    }

    public ConfirmDialog setMessage(CharSequence str) {
        msgStr = str;
        return this;
    }

    /**
     * A null listener still makes the button visible, and tapping it just dismisses the dialog.
     */
    public ConfirmDialog setPositiveButton(CharSequence text, View.OnClickListener l) {
        bYes = true;
        positiveStr = text;
        positiveListener = l;
        return this;
    }

    public ConfirmDialog setNegativeButton(CharSequence text, View.OnClickListener l) {
        bNo = true;
        negativeStr = text;
        negativeListener = l;
        return this;
    }
}
