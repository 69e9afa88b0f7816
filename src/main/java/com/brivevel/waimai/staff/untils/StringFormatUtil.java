/*
 * Colors part of a message for display in a TextView. The constructor only stores its inputs, and
 * getResult returns null until fillColor has run. Each fillColor call builds a new builder from
 * the whole text. If the highlight is null, empty or not found, the result is the whole text with
 * no span.
 */
package com.brivevel.waimai.staff.untils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * 把整段文字中的高亮部分着色：new StringFormatUtil(context, 整段, 高亮部分, R.color.xxx).fillColor().getResult()
 */
public class StringFormatUtil {
    private Context mContext;
    private String wholeStr;
    private String highlightStr;
    private int colorId;
    private SpannableStringBuilder spBuilder;

    public StringFormatUtil(Context context, String wholeStr, String highlightStr, int colorId) {
        this.mContext = context;
        this.wholeStr = wholeStr;
        this.highlightStr = highlightStr;
        this.colorId = colorId;
    }

    /**
     * 给高亮部分着色；高亮部分取最后一次出现的位置（消息为"标题:内容"，内容在末尾）
     */
    public StringFormatUtil fillColor() {
        spBuilder = new SpannableStringBuilder(wholeStr);
        if (wholeStr != null && highlightStr != null && highlightStr.length() > 0) {
            // Example: whole text "订单:新订单" with highlight "新订单" gives lastIndexOf 3, so the span
            // covers 3 to 6, end exclusive.
            int start = wholeStr.lastIndexOf(highlightStr);
            if (start >= 0) {
                int color = mContext.getResources().getColor(colorId);
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the span from
                // taking the color.
                spBuilder.setSpan(new ForegroundColorSpan(color), start, start + highlightStr.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return this;
    }

    public SpannableStringBuilder getResult() {
        return spBuilder;
    }
}
