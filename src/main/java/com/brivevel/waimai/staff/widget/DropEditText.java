/*
 * Inflates dropedit_layout into itself as a horizontal row and anchors one ListPopupWindow to the
 * whole row. The arrow toggles the popup. A chosen item is turned into text, written into the
 * field with the cursor at its end, and the popup is closed. setAdapter must be called before the
 * arrow opens anything, and a new adapter replaces the popup's list.
 */
package com.brivevel.waimai.staff.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

import com.brivevel.waimai.staff.R;

/**
 * 可输入也可从下拉列表选择的输入框：点击右侧箭头弹出adapter的列表，选中的一行填入输入框
 */
public class DropEditText extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
    private EditText mEditText;
    private ImageView mDropImage;
    private ListPopupWindow mPopup;
    private ListAdapter mAdapter;

    public DropEditText(Context context) {
        this(context, null);
    }

    public DropEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.dropedit_layout, this);
        mEditText = (EditText) findViewById(R.id.dropview_edit);
        mDropImage = (ImageView) findViewById(R.id.dropview_image);
        mDropImage.setOnClickListener(this);
        mPopup = new ListPopupWindow(context);
        mPopup.setAnchorView(this);
        // Modal, so while it is shown the popup takes all touch and key input.
        mPopup.setModal(true);
        mPopup.setOnItemClickListener(this);
    }

    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        mPopup.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (mPopup.isShowing()) {
            mPopup.dismiss();
        } else if (mAdapter != null) {
            // The list opens only once the adapter has been set (after the bank list arrived).
            mPopup.setWidth(getWidth());
            mPopup.show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // String.valueOf works for any adapter item type; a null item shows as the text null.
        mEditText.setText(String.valueOf(mAdapter.getItem(position)));
        mEditText.setSelection(mEditText.getText().length());
        mPopup.dismiss();
    }
}
