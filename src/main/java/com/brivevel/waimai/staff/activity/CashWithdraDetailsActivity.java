/*
 * A paged list of withdrawal records shown inside a pull-to-refresh scroll view. pageNum is shared
 * state: pull-down and the retry button reset it to 1, pull-up increments it, and the success
 * handler uses it to decide whether the returned page replaces or extends the adapter's items.
 * Each successful response also refreshes the balance text. A failed request hides the list and
 * shows a no-network panel. Its retry button passes network=true, so the next success brings the
 * list back.
 */
package com.brivevel.waimai.staff.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.brivevel.waimai.staff.BaseActivity;
import com.brivevel.waimai.staff.R;
import com.brivevel.waimai.staff.adapter.CashWithdrawAdapter;
import com.brivevel.waimai.staff.model.Data;
import com.brivevel.waimai.staff.untils.ApiResponse;
import com.brivevel.waimai.staff.untils.HttpUtil;
import com.brivevel.waimai.staff.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CashWithdraDetailsActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBack;            //返回
    private TextView mTitle;            //标题

    private TextView mMoney;

    private ListViewForScrollView mListView;
    /**
     * Holds only the page from the latest response; the accumulated list lives in the adapter.
     */
    List<Data> datas = new ArrayList<>();
    private CashWithdrawAdapter cashAdapter;
    private PullToRefreshScrollView scrollView;
    /**
     * Set by every requestData call. Only a retry from the no-network panel passes true, and only
     * then does a success switch the list back on and hide the panel.
     */
    private Boolean mNetwork = false;
    RelativeLayout no_network;
    TextView fresh;
    int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_details);
        initView();
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);

        mTitle = (TextView) findViewById(R.id.title_name);
        mTitle.setText("提现明细");

        mMoney = (TextView) findViewById(R.id.tv_staff_money);

        no_network = (RelativeLayout) findViewById(R.id.no_network);
        fresh = (TextView) findViewById(R.id.fresh);
        fresh.setOnClickListener(this);
        no_network.setVisibility(View.GONE);

        mListView = (ListViewForScrollView) findViewById(R.id.lv_money_center);
        cashAdapter = new CashWithdrawAdapter(this);
        mListView.setAdapter(cashAdapter);

        scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The "last updated" label is the current time, formatted with an abbreviated date
                // and time.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                pageNum = 1;
                requestData("staff/money/txlog", pageNum + "", false);
                // The spinner is ended through FinishRefresh as soon as that empty task completes.
                // It does not wait for the network reply.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // pageNum goes up before the request is sent and stays up even if the request
                // fails. For example, with pages 1 and 2 loaded, a pull asks for 3, and after a
                // failure the next pull asks for 4.
                pageNum++;
                refreshView.setPullLabel("上拉加载");
                refreshView.setRefreshingLabel("正在载入...");
                refreshView.setReleaseLabel("放开加载");
                requestData("staff/money/txlog", pageNum + "", false);

                new FinishRefresh().execute();
            }

        });

        requestData("staff/money/txlog", pageNum + "", false);
    }

    public void requestData(String url, String page, boolean network) {
        mNetwork = network;
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("page", page);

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
            case "staff/money/txlog":
                if (apiResponse.error.equals("0")) {
                    datas = apiResponse.data.items;
                    mMoney.setText(apiResponse.data.money);

                    if (mNetwork) {
                        scrollView.setVisibility(View.VISIBLE);
                        no_network.setVisibility(View.GONE);
                    }

                    // Page 1 replaces the adapter's items and any later page is appended. A
                    // pull-down after several pages therefore shows only the fresh first page.
                    if (pageNum == 1) {
                        cashAdapter.setDatas(datas);
                        cashAdapter.notifyDataSetChanged();
                    } else {
                        cashAdapter.appendDatas(datas);
                        cashAdapter.notifyDataSetChanged();
                    }
                } else {
                    // A non-"0" error shows the server's message and leaves the list and balance
                    // unchanged.
                    Toast.makeText(this, apiResponse.message, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url) {
        switch (url) {
            case "staff/money/txlog":
                // A network failure hides the whole scroll view in favour of the no-network panel,
                // until a retry succeeds.
                scrollView.setVisibility(View.GONE);
                no_network.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;

            case R.id.fresh:
                pageNum = 1;
                requestData("staff/money/txlog", pageNum + "", true);
                break;
            default:
                break;
        }
    }

    /**
     * doInBackground does nothing; the task only defers onRefreshComplete to onPostExecute, which
     * runs on the main thread after the pull callback has returned.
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
