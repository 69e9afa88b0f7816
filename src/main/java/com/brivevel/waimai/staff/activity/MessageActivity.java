/*
 * Shows the staff member's messages page by page in a pull-to-refresh list. Pulling down reloads
 * page 1 and pulling up asks for the next page; both post to "staff/msg" with the page held in
 * pageNum. The reply either replaces or extends the adapter and the parallel allDatas list,
 * depending on pageNum. Tapping a row posts its msg_id to "staff/msg/read", and a successful reply
 * reloads from page 1. pageNum is the state shared by the pull handlers, the response callback and
 * the failure callback.
 */
package com.brivevel.waimai.staff.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brivevel.waimai.staff.BaseActivity;
import com.brivevel.waimai.staff.R;
import com.brivevel.waimai.staff.adapter.MessageAdapter;
import com.brivevel.waimai.staff.model.Data;
import com.brivevel.waimai.staff.untils.ApiResponse;
import com.brivevel.waimai.staff.untils.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;
    private TextView mTitle;
    private PullToRefreshListView mListView;
    private MessageAdapter messageAdapter;
    /**
     * Held so the anonymous refresh listener can pass the activity to DateUtils.
     */
    private Context context;

    /**
     * Page most recently requested, starting at 1. onSuccesOperation reads it to choose between
     * replacing and appending, so it must be set before each request.
     */
    int pageNum = 1;

    /**
     * datas holds only the last page received. allDatas holds every row loaded since the last
     * page-1 reply, in list order, and item clicks index into it.
     */
    List<Data> datas = new ArrayList<Data>();
    List<Data> allDatas = new ArrayList<Data>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initView();
    }

    private void initView() {
        context = this;
        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title_name);
        mTitle.setText("消息提示");
        mListView = (PullToRefreshListView)findViewById(R.id.lv_message_notify);

        messageAdapter = new MessageAdapter(this);
        mListView.setAdapter(messageAdapter);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The last-updated label shows the current date and time in abbreviated form.
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);
                pageNum = 1;
                // Mode BOTH keeps both pull directions enabled after a reload.
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
                requestMessage("staff/msg", pageNum + "", "2");
                // FinishRefresh's background step does nothing, so its onPostExecute closes the
                // refresh indicator almost at once rather than when the reply arrives.
                new FinishRefresh().execute();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pageNum grows before the response arrives; a failed load steps it back.
                pageNum += 1;
                refreshView.setPullLabel("上拉加载");
                refreshView.setRefreshingLabel("正在载入...");
                refreshView.setReleaseLabel("放开加载");
                requestMessage("staff/msg", pageNum + "", "2");
                new FinishRefresh().execute();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's Data is taken from allDatas by the click position, and only its msg_id
                // is sent.
                Data data= allDatas.get(position);
                request("staff/msg/read", data.msg_id);
            }
        });
        requestMessage("staff/msg", pageNum + "", "2");
    }

    private void request(String url, String msg_id) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("msg_ids", msg_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String data = obj.toString();
        params.put("data", data);
        HttpUtil.post(url, params, MessageActivity.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }

    /**
     * page and is_read travel as strings inside one JSON "data" parameter; every caller in this
     * screen passes "2" for is_read.
     */
    public void requestMessage(String url, String page, String isRead) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("page", page);
            obj.put("is_read", isRead);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String data = obj.toString();
        params.put("data", data);
        HttpUtil.post(url, params, MessageActivity.this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        switch (url) {
            case "staff/msg":
                if (apiResponse.error.equals("0")) {
                    datas = apiResponse.data.items;
                    // With pageNum 1 the page replaces everything, as after a pull-down or a read
                    // mark. Any higher page is added to the end of both the adapter and allDatas,
                    // which keeps the two in step for item clicks.
                    if (pageNum == 1) {
                        allDatas.clear();
                        allDatas.addAll(datas);
                        messageAdapter.setDatas(datas);
                        messageAdapter.notifyDataSetChanged();
                    } else {
                        allDatas.addAll(datas);
                        messageAdapter.appendDatas(datas);
                        messageAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case "staff/msg/read":
                if (apiResponse.error.equals("0")) {
                    // Reloading from page 1 after a read mark rebuilds the list from the server's
                    // reply instead of changing rows locally.
                    pageNum = 1;
                    requestMessage("staff/msg", pageNum+"", "2");
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url) {
        // Undoes the early increment of a pull-up. From page 2, a pull-up sets 3, a failure
        // returns it to 2, and the next pull-up asks for 3 again. Page 1 is never lowered to 0.
        if (url.equals("staff/msg") && pageNum > 1) {
            pageNum -= 1;
        }
    }

    /**
     * Empty AsyncTask used only to run onRefreshComplete through onPostExecute, which AsyncTask
     * calls on the main thread.
     */
    public class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mListView.onRefreshComplete();
        }
    }
}
