/*
 * Shows the staff member's balance and a paged money log inside a pull-to-refresh scroll view,
 * with a withdraw button and a no-network panel. Every load posts a page number to
 * "staff/money/log". A successful reply updates the balance text and the money field, then
 * replaces or extends the adapter depending on pageNum. A failed load hides the scroll view and
 * shows the panel, whose refresh text reloads page 1 with the network flag set so the next success
 * switches the views back. The withdraw button passes the last balance received to
 * CashWithdrawActivity.
 */
package com.brivevel.waimai.staff.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.brivevel.waimai.staff.BaseActivity;
import com.brivevel.waimai.staff.R;
import com.brivevel.waimai.staff.adapter.MoneyCenterAdapter;
import com.brivevel.waimai.staff.model.Data;
import com.brivevel.waimai.staff.untils.ApiResponse;
import com.brivevel.waimai.staff.untils.HttpUtil;
import com.brivevel.waimai.staff.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MoneyCenterActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;
    private TextView mTitle;
    private ListViewForScrollView mListView;
    private MoneyCenterAdapter mMoneyCenterAdapter;
    private TextView mStaffMoneyTv;
    private Button mCashWithd;
    private PullToRefreshScrollView scrollView;
    /**
     * Balance from the most recent successful reply; it stays null until one arrives and is sent
     * as the "money" extra on withdraw.
     */
    public String money;
    List<Data> datas = new ArrayList<Data>();
    RelativeLayout no_network;
    TextView fresh;

    /**
     * Set by every requestData call. It is true only for the retry from the no-network panel,
     * which tells onSuccesOperation to restore the scroll view.
     */
    private Boolean mNetwork = false;
    /**
     * Page last requested; onSuccesOperation reads it to decide between replacing and appending.
     */
    int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_center);
        initView();

    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title_name);
        mTitle.setText("资金中心");
        mCashWithd = (Button) findViewById(R.id.bt_cash_withdraw);
        mCashWithd.setOnClickListener(this);
        mStaffMoneyTv = (TextView)findViewById(R.id.tv_staff_money);
        no_network = (RelativeLayout) findViewById(R.id.no_network);
        fresh = (TextView) findViewById(R.id.fresh);
        fresh.setOnClickListener(this);
        no_network.setVisibility(View.GONE);

        mListView = (ListViewForScrollView) findViewById(R.id.lv_money_center);
        mMoneyCenterAdapter = new MoneyCenterAdapter(this);
        mListView.setAdapter(mMoneyCenterAdapter);

        scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {


                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);
                // A pull-down starts over at page 1, so the reply replaces the adapter's rows.
                pageNum = 1;
                requestData("staff/money/log", pageNum+"", false);
                // The empty task closes the refresh indicator soon after the pull, independent of
                // when the reply comes back.
                new FinishRefresh().execute();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The page number grows before the request is sent, e.g. page 1 becomes 2 and "2"
                // is posted.
                pageNum += 1;
                refreshView.setPullLabel("上拉加载");
                refreshView.setRefreshingLabel("正在载入...");
                refreshView.setReleaseLabel("放开加载");
                requestData("staff/money/log", pageNum+"", false);
                new FinishRefresh().execute();
            }
        });

        // The first load uses page 1 with the flag false, since no_network was hidden above and
        // the views are already in their normal state.
        requestData("staff/money/log", pageNum+"", false);

    }

    public void requestData(String url, String page, boolean network) {

        // mNetwork keeps the flag until the reply, because the callback only receives the url and
        // response and has no other way to tell a retry from a normal load.
        mNetwork = network;
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("page", page);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String data = obj.toString();
        params.put("data", data);
        HttpUtil.post(url, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {

        switch (url) {
            case "staff/money/log":
                if (apiResponse.error.equals("0")) {
                    // Only a retry reply restores the views. The pull paths pass false, and while
                    // the scroll view is gone its pull gestures cannot be used.
                    if (mNetwork) {
                        scrollView.setVisibility(View.VISIBLE);
                        no_network.setVisibility(View.GONE);
                    }
                    datas = apiResponse.data.items;
                    money = apiResponse.data.money;
                    // The balance text is refreshed from every page's reply, not only page 1.
                    mStaffMoneyTv.setText(apiResponse.data.money);
                    // Page 1 replaces the list; e.g. page 2 after a pull-up is appended below the
                    // rows already shown.
                    if (pageNum == 1) {
                        mMoneyCenterAdapter.setDatas(datas);
                        mMoneyCenterAdapter.notifyDataSetChanged();
                    } else {
                        mMoneyCenterAdapter.appendDatas(datas);
                        mMoneyCenterAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url) {

        switch (url) {
            case "staff/money/log":
                // Any failed log request, including a pull-up, swaps the scroll view for the
                // no-network panel; pageNum is left as it was.
                scrollView.setVisibility(View.GONE);
                no_network.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {

        Intent i = new Intent();

        switch (v.getId()) {
            case R.id.bt_cash_withdraw:
                i.setClass(this, CashWithdrawActivity.class);
                // money is still null here if no log reply has succeeded yet.
                i.putExtra("money", money);
                startActivity(i);
                break;

            case R.id.title_back:
                finish();
                break;

            case R.id.fresh:
                // The retry starts over at page 1 and passes true, so a successful reply brings
                // the scroll view back.
                pageNum = 1;
                requestData("staff/money/log", pageNum+"", true);
                break;
        }
    }

    /**
     * Empty task whose onPostExecute runs onRefreshComplete on the main thread once the background
     * step returns.
     */
    public class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            scrollView.onRefreshComplete();
        }
    }
}
