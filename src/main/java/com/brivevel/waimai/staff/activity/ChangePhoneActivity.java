/*
 * Screen where a logged-in staff member replaces their account phone number. The old number is
 * prefilled from the stored account, and a verification SMS is requested for the new number. The
 * confirm button then posts the password, SMS code and new number to the server. Both requests go
 * through HttpUtil.post with this activity as the callback, and onSuccesOperation and
 * onFailureOperation branch on the same path strings that were posted. On a successful change the
 * new number is handed back to the calling activity as a result and the screen closes.
 */
package com.brivevel.waimai.staff.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.brivevel.waimai.staff.BaseActivity;
import com.brivevel.waimai.staff.R;
import com.brivevel.waimai.staff.model.AccountInfo;
import com.brivevel.waimai.staff.model.User;
import com.brivevel.waimai.staff.untils.ApiResponse;
import com.brivevel.waimai.staff.untils.HttpUtil;
import com.brivevel.waimai.staff.untils.TimeCount;
import com.brivevel.waimai.staff.untils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Result code passed to setResult only after the server accepts the change; the caller reads
     * the number from the "new_phone" extra.
     */
    public static final int RESULT_CHANGE_PHONE_CODE = 200;
    private TextView mBack;
    private TextView mTitle;
    private EditText mOldPhoneEt;
    private EditText mNewPhoneEt;
    private EditText mPasswordEt;
    private CheckBox mCheckBox;
    private EditText mIdentifyingCodeEt;
    private TextView mIdentifyingCodebtn;
    private Button mChangePhoneBtn;
    /**
     * Countdown bound to the code-request button; built once in initView and started on each valid
     * code request.
     */
    private TimeCount time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        initView();
    }

    private void initView() {
        mBack = (TextView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title_name);
        mTitle.setText("更换手机号");
        mOldPhoneEt = (EditText) findViewById(R.id.et_old_phone);
        // Account data is loaded right before User.mobile is read, so the old-number field is
        // filled from the stored account rather than typed.
        AccountInfo.getInstance().loadAccount();
        mOldPhoneEt.setText(User.mobile);
        mNewPhoneEt = (EditText) findViewById(R.id.et_new_phone);
        mPasswordEt = (EditText) findViewById(R.id.et_staff_password);
        mCheckBox = (CheckBox) findViewById(R.id.cb_input_phone_display);
        mIdentifyingCodeEt = (EditText) findViewById(R.id.et_identifying_code);
        // The password starts masked, matching the unchecked box and the displayno icon; the
        // listener below keeps the mask and the icon in step.
        mPasswordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mCheckBox.setBackgroundResource(R.mipmap.displayno);
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // HideReturnsTransformationMethod shows the text in plain form, so checking
                    // the box reveals the password.
                    mPasswordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mCheckBox.setBackgroundResource(R.mipmap.displayyes);
                } else {
                    mPasswordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mCheckBox.setBackgroundResource(R.mipmap.displayno);
                }
            }
        });
        mChangePhoneBtn = (Button) findViewById(R.id.comfirm_change_bt);
        mChangePhoneBtn.setOnClickListener(this);
        mIdentifyingCodebtn = (TextView) findViewById(R.id.tv_identifying_code);
        mIdentifyingCodebtn.setOnClickListener(this);
        // The timer is given the button it drives and this activity; it is only started in
        // sendVerifyCode, after the number passes validation.
        time = new TimeCount(30000, 1000, mIdentifyingCodebtn,this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_identifying_code:
                sendVerifyCode();
                break;
            case R.id.comfirm_change_bt:
                changePhone();
                break;
            case R.id.title_back:
                finish();
                break;
        }
    }

    public void changePhone() {
        String oldPhone = mOldPhoneEt.getText().toString().trim();
        // Stored in a field before validation, so it holds whatever was typed at the last confirm
        // press; the success handler returns this value, not the field's current text.
        newPhone = mNewPhoneEt.getText().toString().trim();
        String passWord = mPasswordEt.getText().toString().trim();
        String inputIdentCode = mIdentifyingCodeEt.getText().toString().trim();
        // Fields are checked in the order old number, password, new number, code; only the first
        // empty one is reported and nothing is sent. The old number is checked here but not
        // posted.
        if (Utils.isEmpty(oldPhone)) {
            Toast.makeText(this, "旧手机号为空!", Toast.LENGTH_SHORT).show();
        } else if (Utils.isEmpty(passWord)) {
            Toast.makeText(this, "密码为空!", Toast.LENGTH_SHORT).show();
        } else if (Utils.isEmpty(newPhone)) {
            Toast.makeText(this, "新手机号为空!", Toast.LENGTH_SHORT).show();
        } else if (Utils.isEmpty(inputIdentCode)) {
            Toast.makeText(this, "验证码为空!", Toast.LENGTH_SHORT).show();
        } else {
            // This path literal must match the case in onSuccesOperation, which dispatches by the
            // same string.
            sendChangePhone("staff/updatemobile", passWord, inputIdentCode, newPhone);
        }
    }

    public void sendChangePhone(String url, String password, String smsCode, String newMobile) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            // JSONObject.put only throws for a null name or a non-finite number, so with these
            // literal keys and string values the catch is not reached in practice.
            obj.put("passwd", password);
            obj.put("sms_code", smsCode);
            obj.put("new_mobile", newMobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        // The whole JSON object travels as one form field named data, the same shape sendSMS uses.
        params.put("data", data);
        HttpUtil.post(url, params, this);
    }

    private void sendVerifyCode() {
        // The code is requested for the new number typed on this screen, not the old one; a number
        // rejected by Utils.isMobileNumber gets the length toast and nothing is sent.
        String mPhone = mNewPhoneEt.getText().toString().trim();
        if (mPhone.equals("")) {
            Toast.makeText(getApplicationContext(), "手机号为空!", Toast.LENGTH_SHORT).show();
        } else if (!Utils.isMobileNumber(mPhone)) {
            Toast.makeText(getApplicationContext(), "手机号长度为11位!", Toast.LENGTH_SHORT).show();
        } else {
            // The countdown starts before the request is posted, and onFailureOperation only shows
            // a toast without touching the timer.
            time.start();
            sendSMS("magic/sendsms", mPhone);
        }
    }

    public void sendSMS(String url, String mPhone) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("mobile", mPhone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.put("data", data);
        HttpUtil.post(url, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        switch (url) {
            case "magic/sendsms":
                Toast.makeText(getApplicationContext(), "获取验证码成功", Toast.LENGTH_SHORT).show();
                break;
            case "staff/updatemobile":
                // Success means the error string is exactly "0"; any other value shows the
                // server's message and keeps the screen open for another try.
                if (apiResponse.error.equals("0")) {
                    Toast.makeText(getApplicationContext(), "更换手机号成功", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent();
                    i.putExtra("new_phone",newPhone);
                    setResult(RESULT_CHANGE_PHONE_CODE,i);
                    finish();
                } else
                    Toast.makeText(getApplicationContext(), apiResponse.message, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Written by changePhone and read by the success handler for the result intent; null until
     * confirm is first pressed.
     */
    String newPhone;

    @Override
    public void onFailureOperation(String url) {
        // Failures are matched by path just like successes; only the SMS path has a message here.
        switch (url) {
            case "magic/sendsms":
                Toast.makeText(getApplicationContext(), "获取验证码失败", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
