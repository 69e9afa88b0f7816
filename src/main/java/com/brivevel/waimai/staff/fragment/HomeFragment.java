/*
 * Builds the staff home dashboard: order-count tiles, a message badge, and shortcut rows that open
 * other screens or switch sections in MainActivity. Its data comes from a "staff/info" post sent
 * on view creation, on every resume and on pull-down. The fragment passes itself to HttpUtil and
 * takes the reply in onSuccesOperation, matched by its url. A successful reply fills the static
 * StaffInfo profile fields, which other code can read, and updates the counts and badge. A loading
 * dialog is shown with each request and dismissed in both the success and failure handlers.
 */
package com.brivevel.waimai.staff.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.brivevel.waimai.staff.BaseFragment;
import com.brivevel.waimai.staff.MainActivity;
import com.brivevel.waimai.staff.R;
import com.brivevel.waimai.staff.activity.MessageActivity;
import com.brivevel.waimai.staff.activity.MoneyCenterActivity;
import com.brivevel.waimai.staff.activity.PersonCenterActivity;
import com.brivevel.waimai.staff.activity.SetUpActivity;
import com.brivevel.waimai.staff.model.DataInfos;
import com.brivevel.waimai.staff.model.StaffInfo;
import com.brivevel.waimai.staff.untils.ApiResponse;
import com.brivevel.waimai.staff.untils.HttpUtil;
import com.brivevel.waimai.staff.widget.ProgressHUD;

public class HomeFragment extends BaseFragment implements View.OnClickListener{
    private LinearLayout mNewOrderLl, mWaitOrderLl,mCompleteLl;
    private RelativeLayout mOrderCenter,mMoneyCenter,mCountCenter,mPersonCenter,mMessageNotify;
    private ImageView mSetUp;
    private TextView mHomeTip,mNewOrderTv,mWaitDetailOrderTv,mCompleteTv,mMsgNumTv;
    private PullToRefreshScrollView mScrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home,null);
        initView(view);
        return view;
    }

    /**
     * Runs each time the fragment returns to the foreground, so the counts and badge are fetched
     * again after the user comes back from another screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        requestData("staff/info");
    }

    private void initView(View view) {
        mNewOrderLl = (LinearLayout)view.findViewById(R.id.ll_new_order);
        mNewOrderLl.setOnClickListener(this);
        mWaitOrderLl = (LinearLayout)view.findViewById(R.id.ll_wait_deal);
        mWaitOrderLl.setOnClickListener(this);
        mCompleteLl = (LinearLayout)view.findViewById(R.id.ll_complete_order);
        mCompleteLl.setOnClickListener(this);
        mOrderCenter = (RelativeLayout)view.findViewById(R.id.rl_order_center);
        mOrderCenter.setOnClickListener(this);
        mMoneyCenter = (RelativeLayout)view.findViewById(R.id.rl_money_center);
        mMoneyCenter.setOnClickListener(this);
        mCountCenter = (RelativeLayout)view.findViewById(R.id.rl_count_center);
        mCountCenter.setOnClickListener(this);
        mSetUp = (ImageView)view.findViewById(R.id.iv_set_up);
        mSetUp.setOnClickListener(this);
        mPersonCenter = (RelativeLayout)view.findViewById(R.id.rl_person_center);
        mPersonCenter.setOnClickListener(this);
        mMessageNotify = (RelativeLayout)view.findViewById(R.id.rl_message_notify);
        mMessageNotify.setOnClickListener(this);
        mNewOrderTv = (TextView)view.findViewById(R.id.order_jie_count);
        mWaitDetailOrderTv = (TextView)view.findViewById(R.id.order_pei_count);
        mCompleteTv = (TextView)view.findViewById(R.id.order_end_count);
        mMsgNumTv = (TextView)view.findViewById(R.id.msg_number);
        mScrollView = (PullToRefreshScrollView)view.findViewById(R.id.home_scroll);
        // Only the pull-down gesture is enabled, and the pull-up callback below is left empty.
        mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The label shows the date and time of this pull in abbreviated form, and it is
                // set before the request is sent.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                requestData("staff/info");
                // The refresh indicator is ended through FinishRefresh, not in the response
                // handler.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });

        requestData("staff/info");
    }

    /**
     * Does no background work: doInBackground returns at once, then onPostExecute runs on the UI
     * thread, where it calls onRefreshComplete on the pull view.
     */
    public class FinishRefresh extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mScrollView.onRefreshComplete();
        }
    }

    @Override
    public void onClick(View view) {
        // One Intent is shared by all branches, and only the branches that start an activity set
        // its target class.
        Intent i = new Intent();
        switch (view.getId()){
            case R.id.ll_new_order:
                // The three tiles pass 0, 1 and 2 to enterOrder. The order-centre row passes 0,
                // the same as the new-order tile.
                MainActivity.instance.enterOrder(0);
                break;
            case R.id.ll_wait_deal:
                MainActivity.instance.enterOrder(1);
                break;
            case R.id.ll_complete_order:
                MainActivity.instance.enterOrder(2);
                break;
            case R.id.rl_order_center:
                MainActivity.instance.enterOrder(0);
                break;
            case R.id.rl_money_center:
                i.setClass(getContext(), MoneyCenterActivity.class);
                startActivity(i);
                break;
            case R.id.rl_count_center:
                MainActivity.instance.enterCount();
                break;
            case R.id.rl_person_center:
                i.setClass(getContext(), PersonCenterActivity.class);
                startActivity(i);
                break;
            case R.id.rl_message_notify:
                i.setClass(getContext(), MessageActivity.class);
                startActivity(i);
                break;
            case R.id.iv_set_up:
                i.setClass(getContext(), SetUpActivity.class);
                startActivity(i);
                break;
        }
    }

    public void requestData(String url){
        // The dialog is shown with false as its third argument before the post is sent, and both
        // response handlers dismiss it.
        ProgressHUD.showLoadingMessage(getActivity(),"正在加载数据...",false);
        // The params are built with this fragment as their argument. The same fragment is passed
        // to HttpUtil.post, and its handlers receive the reply by url.
        RequestParams params = new RequestParams(this);
        HttpUtil.post(url, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        switch(url){
            case "staff/info":
                // The dialog is dismissed before the error check, so a reply with an error other
                // than "0" still closes it but leaves every field and text unchanged.
                ProgressHUD.dismiss();
                if(apiResponse.error.equals("0")){
                    DataInfos dataInfos = apiResponse.data;
                    // Copies the profile into StaffInfo's static fields, which makes it state
                    // shared outside this fragment.
                    StaffInfo.city_id = dataInfos.city_id;
                    StaffInfo.city_name = dataInfos.city_name;
                    StaffInfo.name = dataInfos.name;
                    StaffInfo.mobile = dataInfos.mobile;
                    StaffInfo.face = dataInfos.face;
                    StaffInfo.money = dataInfos.money;
                    StaffInfo.account_type = dataInfos.account_type;
                    StaffInfo.account_name = dataInfos.account_name;
                    StaffInfo.account_number = dataInfos.account_number;
                    StaffInfo.staff_id = dataInfos.staff_id;
                    // The badge shows the raw count string unless it is exactly "0". For example,
                    // "3" shows 3 and "0" hides the badge.
                    if(!dataInfos.msg_new_count.equals("0")){
                        mMsgNumTv.setVisibility(View.VISIBLE);
                        mMsgNumTv.setText(dataInfos.msg_new_count);
                    }else{
                        mMsgNumTv.setVisibility(View.GONE);
                    }
                    // The count strings are shown as they were sent, with no parsing.
                    mNewOrderTv.setText(dataInfos.order_jie_count);
                    mWaitDetailOrderTv.setText(dataInfos.order_pei_count);
                    mCompleteTv.setText(dataInfos.order_end_count);
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url) {
        ProgressHUD.dismiss();
    }
}
