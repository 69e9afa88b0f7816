/*
 * Shows the logged-in staff member's profile and opens its settings screens. initView first fills
 * the name, mobile, avatar and bank label from the stored account and StaffInfo, then requests
 * staff/info; onResume requests it again, so coming back from a settings screen refreshes the
 * page. A successful reply overwrites those fields and sets the identity verification label. The
 * exit button clears the tokens and the stored account, starts LoginActivity and calls app.exit().
 */
package com.brivevel.waimai.staff.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.brivevel.waimai.staff.BaseActivity;
import com.brivevel.waimai.staff.R;
import com.brivevel.waimai.staff.model.AccountInfo;
import com.brivevel.waimai.staff.model.DataInfos;
import com.brivevel.waimai.staff.model.Global;
import com.brivevel.waimai.staff.model.StaffInfo;
import com.brivevel.waimai.staff.model.User;
import com.brivevel.waimai.staff.untils.ApiResponse;
import com.brivevel.waimai.staff.untils.HttpUtil;
import com.brivevel.waimai.staff.untils.Utils;
import com.brivevel.waimai.staff.widget.MyApplication;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 个人中心
 */
public class PersonCenterActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBack;
    private TextView mTitle;
    private RelativeLayout mChangePhone;      //修改手机号码
    private RelativeLayout mIdentityAuth;     //身份认证
    private RelativeLayout mChangeGen;
    private RelativeLayout mOpenBank;         //设置银行卡
    private RelativeLayout mAbout;         //关于
    private Button mExitBtn;          //退出
    private TextView mPhone;          //手机号码

    private CircleImageView mFace;
    private TextView mName;//配送员姓名
    private TextView mMobile;//配送员电话

    private TextView mBankStatus;
    private TextView mCardStatus;

    /**
     * Serves both as the request code and as the result code that ChangePhoneActivity must return
     * for the new number to be shown.
     */
    public static final int REQUEST_CHANGE_PHONE_CODE = 200;
    public  MyApplication app=MyApplication.getInstance();
    /**
     * Holds the most recently created instance; it is set in initView and never reset in this
     * class.
     */
    public static PersonCenterActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_center);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first launch this runs right after onCreate, which has already requested staff/info,
        // so two requests are sent.
        requestData("staff/info");
    }

    private void initView() {
        instance = this;
        // The same app object's exit() is called from the logout branch of onClick.
        app.addActivity(this);
        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title_name);
        mTitle.setText("个人中心");

        mChangePhone = (RelativeLayout) findViewById(R.id.rl_change_phone);
        mChangePhone.setOnClickListener(this);
        mPhone = (TextView) findViewById(R.id.tv_staff_phone);

        mIdentityAuth = (RelativeLayout) findViewById(R.id.rl_identity_auth);
        mIdentityAuth.setOnClickListener(this);

        mOpenBank = (RelativeLayout) findViewById(R.id.rl_open_bank);
        mOpenBank.setOnClickListener(this);

        mAbout = (RelativeLayout) findViewById(R.id.rl_about);
        mAbout.setOnClickListener(this);

        mFace = (CircleImageView) findViewById(R.id.iv_staff_face);
        mName = (TextView) findViewById(R.id.tv_staff_name);
        mMobile= (TextView) findViewById(R.id.tv_staff_mobile);


        mBankStatus = (TextView) findViewById(R.id.tv_bank_status);
        mCardStatus = (TextView) findViewById(R.id.tv_id_status);
        // Until staff/info replies, the bank label comes from StaffInfo.account_name, where an
        // empty value means not set.
        if (Utils.isEmpty(StaffInfo.account_name)) {
            mBankStatus.setText("未设置");
        } else {
            mBankStatus.setText("已设置");
        }
        // Stored profile values are shown only when the account reports a login; the server reply
        // later replaces them.
        if (AccountInfo.getInstance().isLogin()) {
            //获取用户的基本信息
            mName.setText(AccountInfo.getInstance().loadAccount().name);
            mMobile.setText(AccountInfo.getInstance().loadAccount().mobile);
            mPhone.setText(AccountInfo.getInstance().loadAccount().mobile);
            // The avatar path from the stored account is appended to a fixed attachment base
            // address.
            Utils.displayImage("http://wm.example/attachs/" + AccountInfo.getInstance().loadAccount().face, mFace);

        }

        mExitBtn = (Button) findViewById(R.id.exit_button);
        mExitBtn.setOnClickListener(this);

        requestData("staff/info");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 200. data is read directly, so a matching result must come with an
        // Intent that carries "new_phone".
        if (requestCode == REQUEST_CHANGE_PHONE_CODE && resultCode == REQUEST_CHANGE_PHONE_CODE) {
            String newPhone = data.getStringExtra("new_phone");
            mMobile.setText(newPhone);
            mPhone.setText(newPhone);

        }
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.rl_change_phone:
                i.setClass(this, ChangePhoneActivity.class);
                startActivityForResult(i, REQUEST_CHANGE_PHONE_CODE);
                break;
            case R.id.rl_identity_auth:
                i.setClass(this, IdentityAuth.class);
                startActivity(i);
                break;
            case R.id.rl_open_bank:
                i.setClass(this, BankSetActivity.class);
                startActivity(i);
                break;
            case R.id.rl_about:
                i.setClass(this, AboutActivity.class);
                startActivity(i);
                break;
            case R.id.exit_button:
                //退出时清除token
                Global.token = null;
                AccountInfo.getInstance().loadAccount();
                User.token = null;
                AccountInfo.getInstance().clearAccount();
                i.setClass(this, LoginActivity.class);
                startActivity(i);
                app.exit();
                break;
            case R.id.title_back:
                finish();
                break;
        }
    }

    public void requestData(String url) {
        RequestParams params = new RequestParams(this);
        HttpUtil.post(url, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        switch (url) {
            case "staff/info":
                // Any other error code leaves the values from storage or from an earlier reply on
                // screen.
                if (apiResponse.error.equals("0")) {
                    DataInfos dataInfos = apiResponse.data;
                    if (Utils.isEmpty(dataInfos.account_name)) {
                        mBankStatus.setText("未设置");
                    } else {
                        mBankStatus.setText("已设置");
                    }

                    //个人基本信息
                    mName.setText(dataInfos.name);
                    mMobile.setText(dataInfos.mobile);
                    mPhone.setText(dataInfos.mobile);
                    Utils.displayImage("http://wm.example/attachs/" + dataInfos.face, mFace);
                    //验证状态
                    if (dataInfos.verify_name.equals("0")) {
                        if (dataInfos.verify_status.equals("您还未提交身份认证资料")) {
                            mCardStatus.setText("未认证");

                        } else if (dataInfos.verify_status.equals("已提交认证资料等待管理员审核")) {
                            mCardStatus.setText("待审核");

                        }
                    }
                    if (dataInfos.verify_name.equals("1")) {
                        mCardStatus.setText("已认证");
                    }
                    if (dataInfos.verify_name.equals("2")) {
                        mCardStatus.setText("拒绝");
                    }

                }
                break;
        }
    }


    /**
     * A failed staff/info request changes nothing, so the screen keeps its stored or last loaded
     * values.
     */
    @Override
    public void onFailureOperation(String url) {

    }
}
