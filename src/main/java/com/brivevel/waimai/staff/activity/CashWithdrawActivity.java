/*
 * A withdrawal form. It shows the balance passed in by the caller as the "money" extra and the
 * saved bank account from StaffInfo. It validates the requested amount and the payment password,
 * then posts them as JSON. The amount is parsed as a double and compared with the balance, and
 * empty, unparsable, non-positive or over-balance amounts are rejected before the password is
 * checked. The form also opens the bank setting screen for a result with request code 100 and
 * copies the returned account into its labels, and it links to the withdrawal history and password
 * recovery screens.
 */
package com.brivevel.waimai.staff.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.brivevel.waimai.staff.BaseActivity;
import com.brivevel.waimai.staff.R;
import com.brivevel.waimai.staff.model.StaffInfo;
import com.brivevel.waimai.staff.untils.ApiResponse;
import com.brivevel.waimai.staff.untils.HttpUtil;
import com.brivevel.waimai.staff.untils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现页面
 */

public class CashWithdrawActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;            //返回
    private TextView mTitle;            //标题
    private TextView mTitleRight;       //标题右按钮
    private TextView mAccountMoney;     //账户可用余额
    private RelativeLayout mAccountSet; //开户行设置
    private EditText mWithDrawMoneyEt;      //提现金额
    private EditText mPayPasswordEt;       //密码
    private Button mConfirmBtn;         //确认提现
    private TextView mAccountType;      //银行信息
    private TextView mAccountName;       //账号持有人
    private TextView mAccountNumber;    //账号
    private TextView mForgetpwd;        //忘记密码

    /**
     * The balance string from the starting intent. If Utils.isEmpty treats it as empty,
     * confirmSend shows the empty-amount toast even when an amount was typed.
     */
    String money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crash_withdraw);
        initView();
    }

    private void initView() {
        money = getIntent().getStringExtra("money");

        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);

        mTitle = (TextView) findViewById(R.id.title_name);
        mTitle.setText("资金提现");

        mTitleRight = (TextView) findViewById(R.id.title_right);
        mTitleRight.setText("提现明细");
        mTitleRight.setVisibility(View.VISIBLE);
        mTitleRight.setOnClickListener(this);

        mAccountMoney = (TextView) findViewById(R.id.staff_money);
        mAccountMoney.setText(money);

        mAccountSet = (RelativeLayout) findViewById(R.id.rl_account_setting);
        mAccountSet.setOnClickListener(this);

        mWithDrawMoneyEt = (EditText) findViewById(R.id.tv_money_count_number);

        mPayPasswordEt = (EditText) findViewById(R.id.tv_pay_password);

        mConfirmBtn = (Button) findViewById(R.id.confirm_button);
        mConfirmBtn.setOnClickListener(this);

        mAccountType = (TextView) findViewById(R.id.tv_account_type);
        // The account labels read StaffInfo once, at creation. Later changes arrive through
        // onActivityResult.
        mAccountType.setText(StaffInfo.account_type);

        mAccountName = (TextView) findViewById(R.id.tv_account_name);
        mAccountName.setText(StaffInfo.account_name);

        mAccountNumber = (TextView) findViewById(R.id.tv_account_number);
        mAccountNumber.setText(StaffInfo.account_number);

        mForgetpwd = (TextView) findViewById(R.id.forget_pwd);
        mForgetpwd.setOnClickListener(this);

    }

    public void confirmSend() {
        String withdrawMoneyStr = mWithDrawMoneyEt.getText().toString().trim();
        String password = mPayPasswordEt.getText().toString().trim();
        // Both the typed amount and the balance must be present; a single empty-amount toast
        // covers either one missing.
        if (!Utils.isEmpty(withdrawMoneyStr) && !Utils.isEmpty(money)) {
            Double withdrawMoney;
            try {
                // Input that is not a number, such as "1.2.3", shows the format toast and sends
                // nothing.
                withdrawMoney = Double.parseDouble(withdrawMoneyStr);//输入提现金额
            } catch (NumberFormatException e) {
                Toast.makeText(this, "输入金额格式不正确!", Toast.LENGTH_SHORT).show();
                return;
            }
            Double accountMoney = Double.parseDouble(money);//员工账户余额
            // Worked example with a balance of "50.00": "0" gets the zero or negative toast, "80"
            // gets the insufficient-balance toast, and "20" with an empty password gets the
            // password toast.
            if (withdrawMoney <= 0) {
                Toast.makeText(this, "输入金额不能为零或负数!", Toast.LENGTH_SHORT).show();
            } else if (withdrawMoney > accountMoney) {
                Toast.makeText(this, "可提现金额不足!", Toast.LENGTH_SHORT).show();
            } else if (Utils.isEmpty(password)) {
                Toast.makeText(this, "支付密码为空!", Toast.LENGTH_SHORT).show();
            } else {
                // The trimmed text is sent as typed, not the parsed double, so "20.50" goes out
                // unchanged.
                requestData("staff/money/tixian", withdrawMoneyStr, password);
            }
        } else {
            Toast.makeText(this, "输入金额不能为空!", Toast.LENGTH_SHORT).show();
        }
    }

    public void requestData(String url, String money, String passwd) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("money", money);
            obj.put("passwd", passwd);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.put("data", data);
        HttpUtil.post(url, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        switch (url){
            case "staff/money/tixian":
                // A success only shows a toast. The balance label and the form are not updated,
                // and the screen stays open.
                if (apiResponse.error.equals("0")) {
                    Toast.makeText(this, "申请提现成功", Toast.LENGTH_SHORT).show();
                }else
                {
                    Toast.makeText(this, apiResponse.message, Toast.LENGTH_SHORT).show();
                }
        }

    }

    @Override
    public void onFailureOperation(String url) {
        // Failures are ignored: the user gets no message.
        switch (url){
            case "staff/money/tixian":
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // One Intent is shared by every branch, and each branch sets its own target class before
        // starting it.
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;

            case R.id.confirm_button:
                confirmSend();
                break;
            case R.id.forget_pwd:
                i.setClass(this, ForgetActivity.class);
                startActivity(i);
                break;
            case R.id.rl_account_setting:
                i.setClass(this, BankSetActivity.class);
                // Request code 100 must match the check in onActivityResult.
                startActivityForResult(i, 100);
                break;

            case R.id.title_right:
                i.setClass(this, CashWithdraDetailsActivity.class);
                startActivity(i);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // BankSetActivity returns RESULT_OK only with an Intent carrying these three extras, so
        // data and its keys are present here.
        if(requestCode == 100 && resultCode == RESULT_OK) {
            String accountName = data.getStringExtra("account_name");
            String accountNumber = data.getStringExtra("account_number");
            String accountType = data.getStringExtra("account_type");
            mAccountName.setText(accountName);
            mAccountNumber.setText(accountNumber);
            mAccountType.setText(accountType);
        }
    }
}
