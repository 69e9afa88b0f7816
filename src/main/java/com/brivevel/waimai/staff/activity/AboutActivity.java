/*
 * Shows a fixed title, the app name string resource and the installed version name read from the
 * package manager; the back button only finishes the screen.
 */
package com.brivevel.waimai.staff.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivevel.waimai.staff.BaseActivity;
import com.brivevel.waimai.staff.R;

/**
 * 关于我们: the app's name and its version name.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;            //返回
    private TextView mTitle;            //标题
    private TextView mAppName;
    private TextView mVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title_name);
        mTitle.setText("关于我们");
        mAppName = (TextView) findViewById(R.id.tv_app_name);
        mAppName.setText(R.string.app_name);
        mVersion = (TextView) findViewById(R.id.tv_version);
        // If the package lookup throws NameNotFoundException, the version view keeps whatever text
        // the layout gave it, and only the stack trace is printed.
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // For example, a version name of 1.2.0 is shown as 版本号：1.2.0.
            mVersion.setText("版本号：" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }
}
