/*
 * Shows the signed-in user's messages in a list that is loaded once, when the activity is created.
 * initView wires the back button and a RefreshListView with both gestures turned off, then sends
 * queryMessageList. QueryDataCallBack receives the reply, and parseResult turns its "data" string
 * into MessageListEntity items, which freshListView copies into the adapter. Every error or empty
 * path ends in the list's no-message view.
 */
package com.ke.multimeterke.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ke.multimeterke.R;
import com.ke.multimeterke.adapter.AdapterMessageList;
import com.ke.multimeterke.base.KEBaseActivity;
import com.ke.multimeterke.entity.MessageListEntity;
import com.ke.multimeterke.http.HttpClientHelper;
import com.ke.multimeterke.util.APPActivityManager;
import com.ke.multimeterke.util.Application;
import com.ke.multimeterke.util.CommonFunc;
import com.ke.refreshloadmorelist.RefreshListView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

public class MessageListActivity extends KEBaseActivity implements View.OnClickListener{
    /**
     * Typed reference to this activity, used by the inner callback class.
     */
    private MessageListActivity mContext = this;
    private RefreshListView mListView;
    private AdapterMessageList mListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        initView();
    }

    private void initView(){
        RelativeLayout backRl = (RelativeLayout)this.findViewById(R.id.activity_message_list_back);
        backRl.setOnClickListener(this);

        mListView = (RefreshListView)this.findViewById(R.id.activity_message_list_list);
        mListAdapter = new AdapterMessageList(this);
        mListView.setAdapter(mListAdapter);
        // With load-more and pull-down refresh both off, the request in initView is the only load,
        // so the list never reloads while this activity lives.
        mListView.disableLoadMore();
        mListView.disableDownRefresh();

        // Reads Application.mAuthorData directly, so the user data must be set before this
        // activity opens or this line throws a NullPointerException.
        HttpClientHelper.queryMessageList(Application.mAuthorData.userId, Application.getToken(), new QueryDataCallBack());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_message_list_back:
                APPActivityManager.getAppManager().finishActivity();
                break;
        }
    }

    /**
     * The "data" value must be a JSON array string. A missing or empty value and an array with
     * zero entries both end in the same no-message view.
     */
    private void parseResult(JSONObject json){
        String dataStr = CommonFunc.getJsonStringByKey(json, "data");
        if (CommonFunc.isEmpty(dataStr)){
            mListView.showNoDataView(getString(R.string.no_message), mListAdapter);
        }else {
            List<MessageListEntity> listData = JSON.parseArray(dataStr, MessageListEntity.class);
            if (listData != null && listData.size() > 0){
                freshListView(listData);
            }else {
                mListView.showNoDataView(getString(R.string.no_message), mListAdapter);
            }
        }
    }

    /**
     * Replaces the adapter contents rather than appending to them: it clears the adapter, adds
     * each item in list order, then notifies once. It does nothing if the list or the adapter is
     * null.
     */
    public void freshListView(List<?> dataList) {
        if (dataList == null) {
            return;
        }
        if (mListAdapter ==null){
            return;
        }
        mListAdapter.removeAll();
        for (int i = 0; i < dataList.size(); i++) {
            mListAdapter.addObject(dataList.get(i));
        }
        mListAdapter.notifyDataSetChanged();
    }

    private class QueryDataCallBack extends StringCallback {

        @Override
        public void onError(Call call, Exception e, int id) {
            CommonFunc.httpError(mContext, e.getMessage());
            mListView.showNoDataView(getString(R.string.no_message), mListAdapter);
        }

        @Override
        public void onResponse(String response, int id) {
            // A null result means the reply could not be used. That branch also hides the list's
            // header and footer, which the error path does not.
            JSONObject json = CommonFunc.httpResponse(mContext, response, Toast.LENGTH_SHORT);
            if (json != null){
                parseResult(json);
            }else {
                mListView.showNoDataView(getString(R.string.no_message), mListAdapter);
                mListView.hideHeaderView();
                mListView.hideFooterView();
            }
        }
    }
}
