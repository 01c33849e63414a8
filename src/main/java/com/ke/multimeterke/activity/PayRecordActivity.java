/*
 * Shows the user's payment records in a pull-to-refresh, load-more list, fetched one page at a
 * time from the server. queryData asks for page mPageNo of size mPageSize, and QueryDataCallBack
 * hands the JSON to parseResult. parseResult either replaces the list or appends to it, depending
 * on loadMoreFlag, and then advances mPageNo. The pull and scroll callbacks set the shared flags
 * before querying, and every response or error clears loadMoreFlag and freshFlag again so the next
 * gesture starts clean.
 */
package com.ke.multimeterke.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ke.multimeterke.R;
import com.ke.multimeterke.adapter.AdapterChargeMoneyRecord;
import com.ke.multimeterke.base.KEBaseActivity;
import com.ke.multimeterke.entity.PayRecordEntity;
import com.ke.multimeterke.http.HttpClientHelper;
import com.ke.multimeterke.util.APPActivityManager;
import com.ke.multimeterke.util.Application;
import com.ke.multimeterke.util.CommonFunc;
import com.ke.refreshloadmorelist.OnRefreshListener;
import com.ke.refreshloadmorelist.RefreshListView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 充值记录
 */
public class PayRecordActivity extends KEBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        OnRefreshListener {

    /**
     * Self-reference so the inner callback class can pass the activity as a context.
     */
    private PayRecordActivity mContext = this;

    private RefreshListView mListView;
    private AdapterChargeMoneyRecord mListAdapter;

    /**
     * Six records per page; page numbers start at 1 and grow by one after each parsed response.
     */
    public int mPageSize = 6;
    public int mPageNo = 1;
    /**
     * haveMoreFlag records whether the last page came back full; loadMoreFlag marks an append
     * request and freshFlag a pull-to-refresh, so parseResult knows which header or footer to
     * hide.
     */
    private boolean haveMoreFlag = true, loadMoreFlag = false, freshFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_record);

        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        RelativeLayout backRL = (RelativeLayout) findViewById(R.id.activity_pay_record_back);
        backRL.setOnClickListener(this);

        mListView = (RefreshListView) findViewById(R.id.activity_pay_record_list);
        mListAdapter = new AdapterChargeMoneyRecord(mContext);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(this);

        // First load runs with both request flags false, so its result replaces the list.
        queryData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_pay_record_back:
                APPActivityManager.getAppManager().finishActivity();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * 查询数据
     */
    private void queryData() {
        CommonFunc.showLoading(this, getString(R.string.loading_pay_record));
        // Page number and size are sent as decimal strings together with the stored user id and
        // token.
        HttpClientHelper.queryPayRecord(Application.mAuthorData.userId, Application.getToken(), Integer.toString(mPageNo), Integer.toString(mPageSize), new QueryDataCallBack());
    }

    /**
     * 查询数据回调
     */
    private class QueryDataCallBack extends StringCallback {
        @Override
        public void onError(Call call, Exception e, int i) {
            // On failure mPageNo is not advanced, so the next pull or scroll asks for the same
            // page again.
            CommonFunc.httpError(mContext, e.getMessage());
            mListView.hideHeaderView();
            mListView.hideFooterView();
            loadMoreFlag = false;
            freshFlag = false;
        }

        @Override
        public void onResponse(String s, int i) {
            JSONObject jsonObject = CommonFunc.httpResponse(mContext, s, Toast.LENGTH_LONG);
            if (jsonObject != null) {
                parseResult(jsonObject);
            } else {
                // A response that yields no JSON object shows the empty view and closes any open
                // header or footer.
                mListView.showNoDataView(getString(R.string.pay_record_no_record), mListAdapter);
                mListView.hideHeaderView();
                mListView.hideFooterView();
                loadMoreFlag = false;
                freshFlag = false;
            }
        }
    }

    /**
     * 解析结果
     */
    private void parseResult(JSONObject jsonObject) {
        String dataString = CommonFunc.getJsonStringByKey(jsonObject, "data");

        if (!CommonFunc.isEmpty(dataString)) {
            List<PayRecordEntity> list = JSON.parseArray(dataString, PayRecordEntity.class);

            if (list == null || list.size() < 0) {
                CommonFunc.showToast(this, getString(R.string.loading_pay_record_error), Toast.LENGTH_SHORT);
            } else {
                // Example: with a page size of 6, a page of 4 records sets haveMoreFlag to false,
                // so the footer gives way to the no-more view; exactly 6 keeps loading possible.
                if (list.size() < mPageSize) {
                    haveMoreFlag = false;
                } else {
                    haveMoreFlag = true;
                }
                if (loadMoreFlag) {
                    addLastListView(list);
                } else {
                    // An empty non-append result leaves existing rows in place; only on page 1
                    // does it show the empty view.
                    if (list.size() != 0) {
                        freshListView(list);
                    } else {
                        if (mPageNo == 1) {
                            mListView.showNoDataView(getString(R.string.pay_record_no_record), mListAdapter);
                        }
                    }
                }
                // Advanced even when the page was empty.
                mPageNo++;
            }
        } else {
            mListView.showNoDataView(getString(R.string.pay_record_no_record), mListAdapter);
        }
        if (!haveMoreFlag) {
            mListView.hideFooterView();
            mListView.showNoMoreView();
        } else {
            mListView.hideNoMoreView();
        }
        if (freshFlag) {
            mListView.hideHeaderView();
        }
        if (loadMoreFlag) {
            mListView.hideFooterView();
        }
        loadMoreFlag = false;
        freshFlag = false;
    }

    /**
     * Appends each record to the end of the adapter and refreshes the view once; null input or a
     * missing adapter is ignored.
     */
    public void addLastListView(List<?> datas) {
        if (datas == null) {
            return;
        }
        if (mListAdapter == null) {
            return;
        }
        for (int i = 0; i < datas.size(); i++) {
            mListAdapter.addLast(datas.get(i));
        }
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the adapter before adding, so the list shows only the given records.
     */
    public void freshListView(List<?> datas) {
        if (datas == null) {
            return;
        }
        if (mListAdapter == null) {
            return;
        }
        mListAdapter.removeAll();
        for (int i = 0; i < datas.size(); i++) {
            mListAdapter.addObject(datas.get(i));
        }
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDownPullRefresh() {
        // Restarts from page 1 and assumes more pages, so the reply replaces the list and
        // re-enables load-more.
        mPageNo = 1;
        freshFlag = true;
        haveMoreFlag = true;
        queryData();
    }

    @Override
    public void onLoadingMore() {
        // Loads more only when the network check passes and the last page was full; otherwise the
        // footer is closed straight away.
        if (CommonFunc.netWorkStatusCheck(this) && haveMoreFlag) {
            loadMoreFlag = true;
            queryData();
        } else {
            mListView.hideFooterView();
        }
    }
}
