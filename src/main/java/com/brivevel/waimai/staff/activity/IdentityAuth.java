/*
 * Lets a staff member apply for identity verification with a real name, an ID card number and a
 * photo picked from the device. Tapping the add image starts a content picker with request code 1.
 * onActivityResult then shows the picked image and stores its file path in path, which the delete
 * button clears again. The confirm button checks the three inputs in turn and only then posts them
 * as a multipart request to "staff/verify". The callback answer is shown as a toast.
 */
package com.brivevel.waimai.staff.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.brivevel.waimai.staff.BaseActivity;
import com.brivevel.waimai.staff.R;
import com.brivevel.waimai.staff.untils.ApiResponse;
import com.brivevel.waimai.staff.untils.HttpUtil;
import com.brivevel.waimai.staff.untils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentityAuth extends BaseActivity implements View.OnClickListener {

    private TextView mBack;
    private TextView mTitle;
    private EditText mTruthNameEt;
    private EditText mIdCardAccountEt;
    private ImageView mAddIdCard;
    private Button mConfirmBtn;

    private LayoutInflater layoutInflater;
    private ImageView mCardPhoto;
    private FrameLayout frameLayout;
    private ImageView mDelete;
    /**
     * File system path of the chosen photo, read from the media store. It is null until a pick
     * yields a path and again after a delete, and identityAuth will not submit while it is empty.
     */
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity_auth);
        initView();
    }

    private void initView() {
        mBack = (TextView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title_name);
        mTitle.setText("身份认证");
        mAddIdCard = (ImageView) findViewById(R.id.iv_add_id_card);
        mAddIdCard.setOnClickListener(this);
        mAddIdCard.setClickable(true);
        mTruthNameEt = (EditText) findViewById(R.id.et_truth_name);
        mIdCardAccountEt = (EditText) findViewById(R.id.et_id_card);
        mConfirmBtn = (Button) findViewById(R.id.comfirm_button);
        mConfirmBtn.setOnClickListener(this);

        layoutInflater = (LayoutInflater)getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mCardPhoto = (ImageView)findViewById(R.id.iv_card_photo);
        frameLayout = (FrameLayout) findViewById(R.id.fl_photo);
        mDelete = (ImageView) findViewById(R.id.iv_delete);
        mDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_add_id_card:
                intent.setType("image/*");
                intent.setAction(Intent. ACTION_GET_CONTENT);
                // Request code 1 is the value onActivityResult switches on, so changing one means
                // changing the other.
                startActivityForResult(intent, 1);
                break;
            case R.id.iv_delete:
                // Back to the add button, which opens the picker again; the photo is dropped.
                mAddIdCard.setVisibility(View.VISIBLE);
                mAddIdCard.setClickable(true);
                frameLayout.setVisibility(View.GONE);
                path = null;
                break;
            case R.id.comfirm_button:
                identityAuth();
                break;
            case R.id.title_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled; results for any other code are ignored.
        switch (requestCode) {
            case 1:
                // A cancelled pick normally delivers null data, which leaves the current image and
                // path unchanged.
                if (data != null) {
                    Uri u = data.getData();

                    // try-with-resources closes the stream whether or not the block completes.
                    try (InputStream in = getContentResolver().openInputStream(u)) {
                        Bitmap bit = BitmapFactory.decodeStream(in);
                        mAddIdCard.setImageBitmap(bit);
                        // The picked image replaces the add button's own picture and the button
                        // stops taking taps, so the picker can't be reopened from it until the
                        // delete branch makes it clickable again.
                        mAddIdCard.setClickable(false);
                        String[] proj = {MediaStore.Images.Media.DATA};
                        // The path comes from the DATA column; a provider with no row or no such
                        // column leaves no path, so submitting asks for a photo.
                        Cursor actualimagecursor = managedQuery(u,proj,null,null,null);
                        // A null cursor forces the index to -1, and getColumnIndex also returns -1
                        // for a missing column, so the single index check on the next line covers
                        // both cases.
                        int actual_image_column_index = actualimagecursor == null ? -1 : actualimagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        // The && short-circuits: with index -1 neither moveToFirst nor getString
                        // is reached, so a null cursor is never touched. An empty cursor makes
                        // moveToFirst false and sets path to null.
                        path = actual_image_column_index >= 0 && actualimagecursor.moveToFirst() ? actualimagecursor.getString(actual_image_column_index) : null;
                    } catch (IOException e) {
                        // Only the stack trace is printed; path and the shown image keep whatever
                        // state the try block had reached.
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    public void identityAuth() {
        String truthName = mTruthNameEt.getText().toString().trim();
        String idCardAccount = mIdCardAccountEt.getText().toString().trim();

        // The checks stop at the first failure and each shows its own toast. With a blank name,
        // the ID number and photo are not checked at all.
        if (Utils.isEmpty(truthName)) {
            Toast.makeText(this, "姓名为空!", Toast.LENGTH_SHORT).show();
        } else if (!Utils.isIDCard(idCardAccount)) {
            Toast.makeText(this, "身份证不合法!", Toast.LENGTH_SHORT).show();
        } else if (Utils.isEmpty(path)){
            Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
        } else {
            request("staff/verify", truthName, idCardAccount, path);
        }
    }

    /**
     * data carries the name and number as one JSON string, e.g. {"id_name":"A","id_number":"B"},
     * and id_photo attaches the file at photoStr. This activity is passed to HttpUtil as the third
     * argument and supplies the callbacks below.
     */
    public void request(String url, String userName, String iDNumber, String photoStr) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("id_name", userName);
            obj.put("id_number", iDNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String data = obj.toString();
        params.put("data", data);
        params.put("id_photo", new File(photoStr));
        HttpUtil.post(url, params, IdentityAuth.this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        switch (url) {
            case "staff/verify":
                if (apiResponse.error.equals("0")) {
                    Toast.makeText(this, "请等待审核", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, apiResponse.message, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url) {
        switch (url) {
            case "staff/verify":
                Toast.makeText(this, "认证失败", Toast.LENGTH_SHORT).show();
        }
    }
}
