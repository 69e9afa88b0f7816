/*
 * Runs the staff sign-up screen. It collects name, phone, SMS code and password, lets the user
 * request an SMS code, and posts both requests through HttpUtil. Each request wraps a JSONObject
 * as one "data" form field. Replies arrive in onSuccesOperation and onFailureOperation, which pick
 * their branch by the same url strings the senders pass, so those literals must stay in step. A
 * TimeCount bound to the code link is built in init and started only after the phone passes
 * validation.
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

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBack;
    private TextView mTitleName;
    private EditText mUserNameET;
    private EditText mUserPhoneET;
    private EditText mIdentCodeET;
    private TextView mObtainCode;
    private EditText mUserPasswordET;
    private CheckBox mShowpdCB;
    private Button mCompleteBtn;
    /**
     * mUserName, mPhone, mPassword and mInputCode are reloaded from the fields on every register()
     * call. They hold the values last checked, whether those were submitted or rejected.
     */
    private String mUserName;
    private String mPhone;
    private String mPassword;
    private TimeCount time;
    String mInputCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        init();
    }

    private void init() {
        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText("申请入驻");
        mUserNameET = (EditText) findViewById(R.id.register_name);
        mUserPhoneET = (EditText) findViewById(R.id.register_phone);
        mIdentCodeET = (EditText) findViewById(R.id.et_identifying_code);
        mObtainCode = (TextView) findViewById(R.id.tv_register_code);
        mObtainCode.setOnClickListener(this);
        mUserPasswordET = (EditText) findViewById(R.id.et_user_password);
        mShowpdCB = (CheckBox) findViewById(R.id.cb_input_phone_display);
        // The password starts masked and the checkbox starts with the hidden icon, so the field
        // and the icon agree before the first toggle.
        mUserPasswordET.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mShowpdCB.setBackgroundResource(R.mipmap.displayno);
        mShowpdCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked swaps in HideReturnsTransformationMethod, which shows the plain text.
                // Unchecked masks the text again, and the icon follows the state in both cases.
                if (isChecked) {
                    mUserPasswordET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mShowpdCB.setBackgroundResource(R.mipmap.displayyes);
                } else {
                    mUserPasswordET.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mShowpdCB.setBackgroundResource(R.mipmap.displayno);
                }
            }
        });
        // Built once and reused. sendVerifyCode starts it on each valid request, and it receives
        // the code link view and this activity.
        time = new TimeCount(30000, 1000, mObtainCode, this);
        mCompleteBtn = (Button) findViewById(R.id.button);
        mCompleteBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button:
                register();
                break;
            case R.id.tv_register_code:
                sendVerifyCode();
                break;
            case R.id.title_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in this order: name, phone present, phone format, code, then password. The first
     * failure shows its toast and nothing is sent, so an empty name with a bad phone reports only
     * the name. The staff/signup request is posted only when all five checks pass.
     */
    private void register() {
        // All four values are trimmed. A field of only spaces counts as empty, and the password is
        // sent without surrounding spaces.
        mUserName = mUserNameET.getText().toString().trim();
        mPhone = mUserPhoneET.getText().toString().trim();
        mInputCode = mIdentCodeET.getText().toString().trim();
        mPassword = mUserPasswordET.getText().toString().trim();
        if(Utils.isEmpty(mUserName)){
            Toast.makeText(getApplicationContext(), "姓名为空!", Toast.LENGTH_SHORT)
                    .show();
        }else if(Utils.isEmpty(mPhone)){
            Toast.makeText(getApplicationContext(), "手机号为空!", Toast.LENGTH_SHORT)
                    .show();
        }else if(!Utils.isMobileNumber(mPhone)){
            Toast.makeText(getApplicationContext(), "手机号长度为11位!", Toast.LENGTH_SHORT).show();
        }else if(Utils.isEmpty(mInputCode)){
            Toast.makeText(getApplicationContext(), "验证码为空", Toast.LENGTH_SHORT).show();
        }else if(Utils.isEmpty(mPassword)){
            Toast.makeText(getApplicationContext(), "密码为空", Toast.LENGTH_SHORT).show();
        }else{
            request("staff/signup",mUserName,mPhone,mInputCode,mPassword);
        }
    }

    /**
     * Builds name, mobile, sms_code and passwd into JSON text and sends it as the single form
     * field "data". The reply comes back through the callbacks below, keyed by the url passed
     * here.
     */
    public void request(String url, String userName, String mPhone, String mCode, String mPassword) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("name", userName);
            obj.put("mobile",mPhone);
            obj.put("sms_code",mCode);
            obj.put("passwd",mPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.put("data", data);
        HttpUtil.post(url, params, this);
    }

    // 发送验证码
    private void sendVerifyCode() {
        // Reads the phone field directly rather than using mPhone, so a code can be requested
        // before register() has ever run.
        String mPhone = mUserPhoneET.getText().toString().trim();
        if (mPhone.equals("")) {
            Toast.makeText(getApplicationContext(), "手机号为空!", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        if (!Utils.isMobileNumber(mPhone)) { // 验证合法电话
            Toast.makeText(getApplicationContext(), "手机号长度为11位!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The timer starts before the request goes out, whatever the request's outcome.
        time.start();
        sendSMS("magic/sendsms", mPhone);
    }
    /**
     * Posts a JSON object holding only "mobile" as the "data" field. A success reply for this url
     * falls to the default case in onSuccesOperation and shows nothing.
     */
    public void sendSMS(String url, String mPhone) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("mobile",mPhone);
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
            case "staff/signup":
                if (apiResponse.error.equals("0")) {
                    Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_LONG).show();
                    Intent i = new Intent(this,LoginActivity.class);
                    startActivity(i);
                } else {
                    Toast.makeText(getApplicationContext(), apiResponse.message, Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailureOperation(String url) {
        switch (url) {
            case "magic/sendsms":
                Toast.makeText(getApplicationContext(), "获取验证码失败", Toast.LENGTH_SHORT).show();
                break;
            case "staff/signup":
                Toast.makeText(getApplicationContext(), "注册失败", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
