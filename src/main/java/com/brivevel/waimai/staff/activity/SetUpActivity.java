/*
 * Settings screen with two toggles and a logout button. The toggles read their starting state from
 * Global and write changes straight back to it. The order-reminder toggle also starts or stops
 * BrivevelService. The activity registers itself with the MyApplication singleton so that logout
 * can call app.exit after opening LoginActivity.
 */
package com.brivevel.waimai.staff.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brivevel.waimai.staff.BaseActivity;
import com.brivevel.waimai.staff.R;
import com.brivevel.waimai.staff.model.AccountInfo;
import com.brivevel.waimai.staff.model.Global;
import com.brivevel.waimai.staff.model.User;
import com.brivevel.waimai.staff.notification.BrivevelService;
import com.brivevel.waimai.staff.widget.MyApplication;

public class SetUpActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;
    private TextView mTitle;
    private Button mExitButton;
    private ToggleButton mRemindSwitchButton;
    private ToggleButton mShockSwitchButton;

    /**
     * Application singleton taken when the activity is constructed. It is used to register this
     * screen and to call exit on logout.
     */
    public MyApplication app = MyApplication.getInstance();
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_up);
        initView();

    }

    private void initView() {
        app.addActivity(this);
        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title_name);
        mTitle.setText("设置");
        mRemindSwitchButton = (ToggleButton)findViewById(R.id.remind_switch_button);
        // setChecked runs before the listener is attached, so restoring the saved state does not
        // start or stop the service.
        mRemindSwitchButton.setChecked(Global.isOrderRemind);
        mRemindSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches set the flag first, then start or stop BrivevelService with an
                // explicit intent. This keeps Global.isOrderRemind in step with the last service
                // request.
                if(isChecked){
                    Global.isOrderRemind = true;
                    Intent i = new Intent();
                    i.setClass(SetUpActivity.this, BrivevelService.class);
                    startService(i);
                }else{
                    Global.isOrderRemind = false;
                    Intent i = new Intent();
                    i.setClass(SetUpActivity.this, BrivevelService.class);
                    stopService(i);
                }
            }});
        mShockSwitchButton = (ToggleButton)findViewById(R.id.shock_switch_button);
        // Same restore-then-listen order as above. This toggle only flips Global.isVibrate and
        // starts nothing.
        mShockSwitchButton.setChecked(Global.isVibrate);
        mShockSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(isChecked){
                    Global.isVibrate = true;
                }else{
                    Global.isVibrate = false;
                }
            }});
        mExitButton = (Button) findViewById(R.id.exit_bt);
        mExitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One Intent is built on every click, but only the logout branch uses it.
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.exit_bt:
                // Logout clears Global.token and User.token and calls loadAccount then
                // clearAccount on the AccountInfo singleton. It then requests LoginActivity before
                // app.exit runs.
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
            default:
                break;
        }
    }


}
