/*
 * A screen where staff enter their bank account. It loads a list of bank names into a drop-down
 * edit field, checks that the bank, holder and account number are non-empty after trimming, and
 * posts them as JSON. Both requests go through HttpUtil.post with this activity passed in, and
 * onSuccesOperation tells the replies apart by their url string. After a successful save the
 * values are copied into the static StaffInfo fields and returned to the caller as result extras
 * before the screen closes.
 */
package com.brivevel.waimai.staff.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.brivevel.waimai.staff.BaseActivity;
import com.brivevel.waimai.staff.R;
import com.brivevel.waimai.staff.adapter.DropTextAdapter;
import com.brivevel.waimai.staff.model.StaffInfo;
import com.brivevel.waimai.staff.untils.ApiResponse;
import com.brivevel.waimai.staff.untils.HttpUtil;
import com.brivevel.waimai.staff.untils.Utils;
import com.brivevel.waimai.staff.widget.DropEditText;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BankSetActivity extends BaseActivity implements View.OnClickListener {
    private TextView mBack;
    private TextView mTitle;

    private DropEditText mDropText;
    private EditText mAccountTypeEt;      //银行信息
    private EditText mAccountNameEt;      //账号持有人
    private EditText mAccountNumberEt;    //账号

    private Button mConfirm;

    private DropTextAdapter mDropTextAdapter;

    /**
     * These hold the trimmed values captured by the last confirmSet. The success handler reads
     * these fields, not the form, so edits made while the request is pending do not change what
     * gets stored.
     */
    String accountType;
    String accountName;
    String accountNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_set);
        initView();
    }

    private void initView() {

        mBack = (TextView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);

        mTitle = (TextView) findViewById(R.id.title_name);
        mTitle.setText("开户行设置");

        mDropText = (DropEditText) findViewById(R.id.drop_edit);

        // The bank name is read from the EditText nested inside the DropEditText, not from a
        // top-level view id.
        mAccountTypeEt = (EditText) mDropText.findViewById(R.id.dropview_edit);
        mAccountNameEt = (EditText) findViewById(R.id.et_account_name);
        mAccountNumberEt = (EditText) findViewById(R.id.et_account_number);


        mDropTextAdapter = new DropTextAdapter(this);

        mConfirm = (Button) findViewById(R.id.button);
        mConfirm.setOnClickListener(this);

        // The bank list is requested right away. The drop-down gets its adapter only when this
        // request succeeds.
        requestBankData("data/bank");
    }

    /**
     * The fields are checked in order: bank, holder, number. The first empty one shows its toast
     * and nothing is sent; for example, a holder typed as spaces trims to "" and triggers the
     * holder prompt.
     */
    public void confirmSet() {
        accountType = mAccountTypeEt.getText().toString().trim();
        accountName = mAccountNameEt.getText().toString().trim();
        accountNumber = mAccountNumberEt.getText().toString().trim();


        if (Utils.isEmpty(accountType)) {
            Toast.makeText(this, "开户行不能为空!", Toast.LENGTH_SHORT).show();
        } else if (Utils.isEmpty(accountName)) {

            Toast.makeText(this, "请输入开户人!", Toast.LENGTH_SHORT).show();
        } else if (Utils.isEmpty(accountNumber)) {
            Toast.makeText(this, "账号不能空!", Toast.LENGTH_SHORT).show();
        } else {
            requestData("staff/account", accountType, accountName, accountNumber);
        }
    }

    public void requestData(String url, String accountType, String accountName, String accountNumber) {
        RequestParams params = new RequestParams(this);
        // All three fields go into one JSON object, which is sent as the single "data" request
        // parameter.
        JSONObject obj = new JSONObject();
        try {
            obj.put("account_type", accountType);
            obj.put("account_name", accountName);
            obj.put("account_number", accountNumber);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.put("data", data);
        HttpUtil.post(url, params, this);
    }

    public void requestBankData(String url) {
        RequestParams params = new RequestParams(this);
        HttpUtil.post(url, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        switch (url) {
            case "data/bank":
                // An error value of "0" means success. Any other value leaves the drop-down
                // without an adapter and shows no message.
                if (apiResponse.error.equals("0")) {
                    List<String> bank_list = apiResponse.data.bank_list;
                    mDropTextAdapter.setBankList(bank_list);
                    mDropText.setAdapter(mDropTextAdapter);
                }
                break;
            case "staff/account":
                if (apiResponse.error.equals("0")) {
                    Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
                    // The static StaffInfo fields are updated so that screens reading them later,
                    // such as CashWithdrawActivity when it starts, show the new account.
                    StaffInfo.account_name = accountName;
                    StaffInfo.account_number = accountNumber;
                    StaffInfo.account_type = accountType;
                    Intent data = new Intent();
                    data.putExtra("account_name", accountName);
                    data.putExtra("account_number", accountNumber);
                    data.putExtra("account_type", accountType);
                    // These extra keys must match the ones read in
                    // CashWithdrawActivity.onActivityResult.
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
        }
    }

    /**
     * Failures for both urls are ignored: no toast is shown and the screen stays as it is.
     */
    @Override
    public void onFailureOperation(String url) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;

            case R.id.button:
                confirmSet();
                break;
            default:
                break;
        }
    }

}
