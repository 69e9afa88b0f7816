/*
 * Password-reset screen for staff who cannot log in. The user enters a phone number, requests an
 * SMS code for it, and then submits the code with a new password typed twice. Input is checked
 * locally in a fixed order before any request is sent. Both requests post a JSON string in a data
 * field via HttpUtil.post, and this activity receives the outcome in onSuccesOperation or
 * onFailureOperation, keyed by the posted path. A successful reset opens LoginActivity and closes
 * this screen.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.brivevel.waimai.staff.BaseActivity;
import com.brivevel.waimai.staff.R;
import com.brivevel.waimai.staff.untils.ApiResponse;
import com.brivevel.waimai.staff.untils.HttpUtil;
import com.brivevel.waimai.staff.untils.TimeCount;
import com.brivevel.waimai.staff.untils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBack;
    private TextView title;
    private EditText mPhoneEdt, mCodeEdt, mNew_pwdEdt, mAgain_pwdEdt;
    private TextView mObtainCode;
    private Button button;
    private CheckBox mNewBox, mAgainBox;
    /**
     * Values copied from the inputs on each confirm press; they are fields, but each is read only
     * within confirm.
     */
    private String mInputCode, phone, new_pwd, again_pwd;
    /**
     * Countdown tied to the obtain-code view; created in init and started only after a valid
     * number is entered.
     */
    private TimeCount time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        init();
    }

    private void init() {
        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title_name);
        title.setText("忘记密码");
        mPhoneEdt = (EditText) findViewById(R.id.et_forget_user_phone);
        mCodeEdt = (EditText) findViewById(R.id.et_forget_identity);
        mObtainCode = (TextView) findViewById(R.id.et_forget_obtain_code);
        mObtainCode.setOnClickListener(this);
        mNew_pwdEdt = (EditText) findViewById(R.id.et_new_phone);
        mAgain_pwdEdt = (EditText) findViewById(R.id.et_again_phone);
        button = (Button) findViewById(R.id.bt_end);
        button.setOnClickListener(this);
        mNewBox = (CheckBox) findViewById(R.id.new_phone_display);
        mAgainBox = (CheckBox) findViewById(R.id.confirm_phone_display);
        // Both password fields start masked with the displayno icon, and each checkbox toggles
        // only its own field, so one can be revealed while the other stays hidden.
        mNew_pwdEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mNewBox.setBackgroundResource(R.mipmap.displayno);
        mAgain_pwdEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mAgainBox.setBackgroundResource(R.mipmap.displayno);
        mNewBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Checked means shown: HideReturnsTransformationMethod displays the password
                    // as plain text.
                    mNew_pwdEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mNewBox.setBackgroundResource(R.mipmap.displayyes);
                } else {
                    mNew_pwdEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mNewBox.setBackgroundResource(R.mipmap.displayno);

                }
            }
        });
        mAgainBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mAgain_pwdEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mAgainBox.setBackgroundResource(R.mipmap.displayyes);
                } else {
                    mAgain_pwdEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mAgainBox.setBackgroundResource(R.mipmap.displayno);
                }
            }
        });
        // Built after all views are found, since it needs mObtainCode.
        time = new TimeCount(30000, 1000, mObtainCode, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_forget_obtain_code:
                sendVerifyCode();
                break;
            case R.id.bt_end:
                confirm();
                break;
            case R.id.title_back:
                finish();
                break;
        }
    }

    private void sendVerifyCode() {
        // Same checks as the phone part of confirm: empty first, then Utils.isMobileNumber; a
        // failed check shows a toast and neither starts the timer nor sends anything.
        String mPhone = mPhoneEdt.getText().toString().trim();
        if (mPhone.equals("")) {
            Toast.makeText(getApplicationContext(), "手机号为空!", Toast.LENGTH_SHORT).show();
        } else if (!Utils.isMobileNumber(mPhone)) {
            Toast.makeText(getApplicationContext(), "手机号长度为11位!", Toast.LENGTH_SHORT).show();
        } else {
            // The timer starts before the request; the failure handler only shows a toast and
            // leaves it running.
            time.start();
            sendSMS("magic/sendsms", mPhone);
        }
    }

    /**
     * Sends {"mobile": number} as the data field; the reply arrives in onSuccesOperation or
     * onFailureOperation under "magic/sendsms".
     */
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

    private void confirm() {
        phone = mPhoneEdt.getText().toString().trim();
        mInputCode = mCodeEdt.getText().toString().trim();
        new_pwd = mNew_pwdEdt.getText().toString().trim();
        again_pwd = mAgain_pwdEdt.getText().toString().trim();
        // Checks run in order: empty phone, invalid phone, empty code, empty new password, empty
        // repeat, mismatch. Only the first failure is shown and no request goes out. Values are
        // trimmed first, so "abc " and "abc" match, while "abc" and "abd" stop at the mismatch
        // check.
        if (phone.equals("")) {
            Toast.makeText(getApplicationContext(), "手机号为空!", Toast.LENGTH_SHORT).show();
        } else if (!Utils.isMobileNumber(phone)) {
            Toast.makeText(getApplicationContext(), "手机号长度为11位!", Toast.LENGTH_SHORT).show();
        } else if (mInputCode.equals("")) {
            Toast.makeText(this, "验证码为空!", Toast.LENGTH_SHORT).show();
        } else if (new_pwd.equals("")) {
            Toast.makeText(this, "新密码为空!", Toast.LENGTH_SHORT).show();
        } else if (Utils.isEmpty(again_pwd)) {
            Toast.makeText(this, "再次输入密码为空!", Toast.LENGTH_SHORT).show();
        } else if (!new_pwd.equals(again_pwd)) {
            Toast.makeText(this, "两次输入密码不一致!", Toast.LENGTH_SHORT).show();
        } else
            requestConfirm("staff/forgot", phone, mInputCode, new_pwd);

    }

    /**
     * Builds a JSON object with mobile, sms_code and new_passwd and posts it as the single data
     * form field, the same encoding sendSMS uses; the path must equal the "staff/forgot" case in
     * the callbacks.
     */
    private void requestConfirm(String url, String phone, String mCode, String new_pwd) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("mobile", phone);
            obj.put("sms_code", mCode);
            // Only the new password is sent; the repeated entry serves solely for the local match
            // check.
            obj.put("new_passwd", new_pwd);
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
            case "staff/forgot":
                // Success requires the error string to be exactly "0"; LoginActivity is then
                // started before finish, so the user lands on the login screen.
                if (apiResponse.error.equals("0")) {
                    Toast.makeText(getApplicationContext(), "找回密码成功", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(this, LoginActivity.class);
                    startActivity(i);
                    finish();
                } else Toast.makeText(getApplicationContext(), "找回密码失败", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onFailureOperation(String url) {
        switch (url) {
            case "magic/sendsms":
                Toast.makeText(getApplicationContext(), "获取验证码失败", Toast.LENGTH_SHORT).show();
                break;
            case "staff/forgot":
                break;
        }
    }

}
