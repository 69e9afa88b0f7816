/*
 * Signs a staff member in with mobile number and password, and links to the registration and
 * password recovery screens. A checkbox switches the password field between masked and plain text
 * and swaps its icon to match. login trims and checks the inputs, then requestlogin shows a
 * progress overlay and posts them to "staff/login". On an error code of "0", onSuccesOperation
 * copies the returned account into a User, stores the token in Global and AccountInfo, opens
 * MainActivity and closes this screen. Any other result shows a login-failed message.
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
import com.brivevel.waimai.staff.MainActivity;
import com.brivevel.waimai.staff.R;
import com.brivevel.waimai.staff.model.AccountInfo;
import com.brivevel.waimai.staff.model.Global;
import com.brivevel.waimai.staff.model.User;
import com.brivevel.waimai.staff.untils.ApiResponse;
import com.brivevel.waimai.staff.untils.HttpUtil;
import com.brivevel.waimai.staff.untils.Utils;
import com.brivevel.waimai.staff.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private TextView forgetText;
    private TextView registerText;

    private Button loginBtn;

    private EditText passwordEdt;
    private EditText phoneEdt;

    private CheckBox displayBox;
    /**
     * Trimmed inputs from the latest login attempt, set by login before any check runs.
     */
    private String mPassword;
    private String mPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        init();
    }

    private void init() {
        loginBtn = (Button) findViewById(R.id.button);
        forgetText = (TextView) findViewById(R.id.forget);
        registerText = (TextView) findViewById(R.id.register);
        phoneEdt = (EditText) findViewById(R.id.phoneedt);
        passwordEdt = (EditText) findViewById(R.id.passwordEdt);
        loginBtn.setOnClickListener(this);
        forgetText.setOnClickListener(this);
        registerText.setOnClickListener(this);

        displayBox = (CheckBox) findViewById(R.id.display);
        // The listener only fires on later changes, so the starting masked state and its icon must
        // be set here by hand.
        passwordEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        displayBox.setBackgroundResource(R.mipmap.displayno);
        displayBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    // HideReturnsTransformationMethod shows the text as typed, while
                    // PasswordTransformationMethod shows each character as a dot.
                    passwordEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    displayBox.setBackgroundResource(R.mipmap.displayyes);
                } else {
                    passwordEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    displayBox.setBackgroundResource(R.mipmap.displayno);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.button:
                login();
                break;
            case R.id.register:
                // Register and forget start their screen on top of this one without finishing it,
                // so Back returns here.
                intent.setClass(getApplicationContext(), RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.forget:
                intent.setClass(getApplicationContext(), ForgetActivity.class);
                startActivity(intent);
                break;
        }

    }

    private void login(){
        // trim means an input of only spaces counts as empty and surrounding spaces are never
        // sent.
        mPhone=phoneEdt.getText().toString().trim();
        mPassword=passwordEdt.getText().toString().trim();
        // The checks stop at the first failure, so the password is only checked once the phone
        // number has passed Utils.isMobileNumber.
        if(mPhone.equals("")){
            Toast.makeText(getApplicationContext(), "手机号为空!", Toast.LENGTH_SHORT).show();
        }else if(!Utils.isMobileNumber(mPhone)){
            Toast.makeText(getApplicationContext(), "手机号长度为11位!", Toast.LENGTH_SHORT).show();
        }else if(mPassword.equals("")){
            Toast.makeText(getApplicationContext(), "密码为空", Toast.LENGTH_SHORT).show();
        }else{

            requestlogin("staff/login", mPhone, mPassword);
        }
    }

    private void requestlogin(String url, String mPhone, String mPassword) {
        // The overlay opened here is followed by ProgressHUD.dismiss on success and by
        // ProgressHUD.showErrorMessage for a rejected or failed request.
        ProgressHUD.showLoadingMessage(this, "正在登录...", false);
        RequestParams params = new RequestParams(this);
        // Credentials travel as one JSON string in the "data" parameter, e.g.
        // {"mobile":"…","passwd":"…"}.
        JSONObject obj = new JSONObject();
        try {
            obj.put("mobile", mPhone);
            obj.put("passwd", mPassword);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String data = obj.toString();
        params.put("data", data);
        HttpUtil.post(url, params, this);
    }

    //发送验证码
    public void sendSMS(String url,String mPhone){
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("mobile", mPhone);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String data = obj.toString();
        params.put("data", data);
        HttpUtil.post(url, params, this);
    }


    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        // Only the "staff/login" reply is handled; other urls are ignored.
        switch(url){
            case "staff/login":
                if(apiResponse.error.equals("0")){
                    ProgressHUD.dismiss();
                    User user = new User();
                    user.name=apiResponse.data.name;
                    user.face=apiResponse.data.face;
                    user.mobile=apiResponse.data.mobile;
                    user.token=apiResponse.data.token;
                    user.money=apiResponse.data.money;
                    user.staff_id=apiResponse.data.staff_id;
                    // Global.token gets the token directly, and AccountInfo stores the same token
                    // inside the saved User, so both hold one value after login.
                    Global.token=apiResponse.data.token;
                    AccountInfo.getInstance().saveAccount(user);
                    Intent i = new Intent();
                    i.setClass(getApplicationContext(),MainActivity.class);
                    startActivity(i);
                    // finish removes the login screen from the back stack, so Back from
                    // MainActivity does not return here.
                    finish();
                }else{
                    ProgressHUD.showErrorMessage(this,"登录失败");
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url) {
        // A failed request shows the same message as a login rejected with a non-zero error code.
        switch (url){
            case "staff/login":
                ProgressHUD.showErrorMessage(this,"登录失败");
                break;
        }
    }
}
