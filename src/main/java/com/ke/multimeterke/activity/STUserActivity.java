/*
 * Shows one account's details and a month of meter data. It reads the account description and
 * number from the launching Intent, then requests the account detail and the data list in
 * parallel. The list reply is parsed into STDetailEntity records. Those records fill a spinner,
 * and the selected record's elecDlList fills the ListView. The month comes from curDate. A
 * DatePopupWindow updates curDate and curDateString and reloads the list, and mIsInitLoad stops a
 * second loading indicator from opening while a list request is still outstanding.
 */
package com.ke.multimeterke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ke.MarqueeTextView;
import com.ke.multimeterke.R;
import com.ke.multimeterke.adapter.AdapterSTDataAdapter;
import com.ke.multimeterke.base.KEBaseActivity;
import com.ke.multimeterke.entity.STDetailEntity;
import com.ke.multimeterke.entity.STDetailItemEntity;
import com.ke.multimeterke.http.HttpClientHelper;
import com.ke.multimeterke.popupwindow.DatePopupWindow;
import com.ke.multimeterke.util.APPActivityManager;
import com.ke.multimeterke.util.Application;
import com.ke.multimeterke.util.CommonFunc;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

public class STUserActivity extends KEBaseActivity implements View.OnClickListener {
    private STUserActivity mContext = this;

    private TextView mConsDesTV;
    private TextView mConsNoTV;
    private TextView mConsRemainTV;
    private TextView mConsTimeTV;
    private ListView mConsList;
    private LinearLayout tableTipLL;
    private RelativeLayout spinnerRL;
    private AdapterSTDataAdapter mListAdapter;
    private String mConsDesc;
    private String mConsNo;
    private TextView emptyTipTV;
    private TextView dateTV;

    /**
     * Set true when loadConsList shows the loading indicator and reset false after the list reply
     * is handled or fails.
     */
    private boolean mIsInitLoad = false;

    private Spinner spinner;

    private SpinnerAdapter spAdapter;
    /**
     * The currently selected meter record; it survives reloads so the same meter can be reselected
     * when a new month loads.
     */
    private STDetailEntity curModel;

    /**
     * Month-level pattern used both for the on-screen label and, with the dash removed, for the
     * request parameter.
     */
    private SimpleDateFormat ymFormatter = new SimpleDateFormat("yyyy-MM");
    private Date curDate;
    /**
     * The yyyy-MM label with "-" removed, i.e. yyyyMM, as sent to obtainConsNoDataList.
     */
    private String curDateString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stuser);
        initView();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_stuser_back:{
                APPActivityManager.getAppManager().finishActivity();
                break;
            }
            case R.id.activity_stuser_date_ll:{
                selectDate();
                break;
            }
        }
    }

    private void initView() {
        RelativeLayout back = (RelativeLayout) findViewById(R.id.activity_stuser_back);
        back.setOnClickListener(this);

        mConsDesTV = (MarqueeTextView) findViewById(R.id.activity_stuser_describe);
        mConsNoTV = (TextView) findViewById(R.id.activity_stuser_cons_no);
        mConsRemainTV = (TextView) findViewById(R.id.activity_stuser_cons_no_remain);
        mConsTimeTV = (TextView) findViewById(R.id.activity_stuser_cons_no_time);
        spinnerRL = (RelativeLayout) findViewById(R.id.activity_stuser_spinner_rl);
        spinner = (Spinner) findViewById(R.id.activity_stuser_spinner);
        LinearLayout dateLL = (LinearLayout) findViewById(R.id.activity_stuser_date_ll);
        dateLL.setOnClickListener(this);
        dateTV = (TextView) findViewById(R.id.activity_stuser_date_tv);
        tableTipLL = (LinearLayout) findViewById(R.id.activity_stuser_table_tip_ll);
        mConsList = (ListView) findViewById(R.id.activity_stuser_list);
        mListAdapter = new AdapterSTDataAdapter(this);
        mConsList.setAdapter(mListAdapter);
        emptyTipTV = (TextView) findViewById(R.id.activity_stuser_tip_tv);
        Intent intent = getIntent();
        mConsDesc = intent.getStringExtra("ConsDesc");
        // The account number arrives under the "gloResno" extra and is the key for both requests
        // below.
        mConsNo = intent.getStringExtra("gloResno");
        mConsDesTV.setText(mConsDesc);
        mConsNoTV.setText(mConsNo);

        curDate = new Date(System.currentTimeMillis());
        dateTV.setText(ymFormatter.format(curDate));
        curDateString = ymFormatter.format(curDate).replace("-", "");
        // Both requests are sent together; their replies can arrive in either order.
        loadConsDetail();
        loadConsList();
    }

    private void loadConsDetail() {
        HttpClientHelper.obtainConsNoDetail(Application.mAuthorData.userId, Application.getToken(), mConsNo, new LoadConsDetailCallBack());
    }

    private void parseDetail(JSONObject jsonObject) {
        JSONObject dataObj = CommonFunc.getJsonObjectByKey(jsonObject, "data");
        // Reads only the "meter_1" entry under "data"; its consDesc replaces the description taken
        // from the Intent.
        JSONObject meterObj = CommonFunc.getJsonObjectByKey(dataObj, "meter_1");
        String nowRemain = CommonFunc.getJsonStringByKey(meterObj, "nowRemain");
        String consDesc = CommonFunc.getJsonStringByKey(meterObj, "consDesc");
        String lastDate = CommonFunc.getJsonStringByKey(meterObj, "calcBdymd");

        mConsDesTV.setText(consDesc);
        mConsRemainTV.setText(nowRemain);
        mConsTimeTV.setText(lastDate);
    }

    private void loadConsList() {
        // The indicator is shown only when no list request is pending, so a date change during a
        // load does not open a second one.
        if (!mIsInitLoad) {
            CommonFunc.showLoading(this, getString(R.string.loading), true);
            mIsInitLoad = true;
        }
        HttpClientHelper.obtainConsNoDataList(Application.mAuthorData.userId, Application.getToken(), mConsNo,
                curDateString, new LoadConsListCallBack());
    }

    private void parseResult(JSONObject jsonObject) {
        String dataStr = CommonFunc.getJsonStringByKey(jsonObject, "data", "");

        // fastjson parses the "data" string as an array of STDetailEntity; an empty or non-array
        // value leads to the empty-state view below.
        final List<STDetailEntity> list = JSON.parseArray(dataStr, STDetailEntity.class);
        if (list != null && list.size() > 0) {
            // A new adapter and listener are built on every reply, so the listener's closure
            // always indexes the latest list.
            spAdapter = new SpinnerAdapter(list);
            spinner.setAdapter(spAdapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // Selecting a meter refreshes the table with that meter's elecDlList.
                    curModel = list.get(position);
                    freshListView(curModel.elecDlList);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            if (curModel != null) {
                int curSelect = 0;
                for(int i = 0; i < list.size(); i++) {
                    // Matches the previous selection by both mpId and rtuId; if no record matches,
                    // curSelect stays 0 and the first meter is chosen.
                    if(list.get(i).getMpId() == curModel.getMpId() && list.get(i).getRtuId() == curModel.getRtuId()){
                        curSelect = i;
                        break;
                    }
                }
                spinner.setSelection(curSelect);
            }else{
                spinner.setSelection(0);
            }
            showList(true);
        } else {
            showList(false);
        }
        // Cleared here and in both failure paths so the next loadConsList shows the loading
        // indicator again.
        mIsInitLoad = false;
    }

    private void selectDate(){
        DatePopupWindow datePopupWindow = new DatePopupWindow(this, listener, curDate);
        datePopupWindow.showAtLocation(getWindow().getDecorView(),Gravity.CENTER,0,0);
    }

    /**
     * true shows the spinner, table header and list and hides the empty tip; false does the
     * reverse.
     */
    private void showList(boolean flag){
        if(flag){
            spinnerRL.setVisibility(View.VISIBLE);
            tableTipLL.setVisibility(View.VISIBLE);
            mConsList.setVisibility(View.VISIBLE);
            emptyTipTV.setVisibility(View.GONE);
        }else{
            spinnerRL.setVisibility(View.GONE);
            tableTipLL.setVisibility(View.GONE);
            mConsList.setVisibility(View.GONE);
            emptyTipTV.setVisibility(View.VISIBLE);
        }

    }

    private void freshListView(List<STDetailItemEntity> itemList) {
        // A null item list returns early and leaves the previous rows on screen.
        if (itemList == null || mListAdapter == null) {
            return;
        }
        // Clears before refilling so rows from the previously selected meter or month do not
        // remain.
        mListAdapter.removeAll();
        for (int i = 0; i < itemList.size(); i++) {
            mListAdapter.addObject(itemList.get(i));
        }
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Receives the date picked in DatePopupWindow; curDate, curDateString and the label are
     * updated before loadConsList reads curDateString.
     */
    private DatePopupWindow.MyOnDateSetListener listener = new DatePopupWindow.MyOnDateSetListener() {
        @Override
        public void onDateSet(Date date) {
            curDate = date;
            curDateString = ymFormatter.format(curDate).replace("-", "");
           dateTV.setText(ymFormatter.format(curDate));

            loadConsList();
        }
    };


    private class LoadConsDetailCallBack extends StringCallback {

        @Override
        public void onError(Call call, Exception e, int id) {
            CommonFunc.httpError(mContext, e.getMessage());
        }

        @Override
        public void onResponse(String response, int id) {
            JSONObject jsonObject = CommonFunc.httpResponse(mContext, response, Toast.LENGTH_LONG);
            // If the indicator is no longer showing while a list request is still pending, it is
            // shown again so it stays up until the list reply is handled.
            if (!CommonFunc.isShowing() && mIsInitLoad) {
                CommonFunc.showLoading(mContext, getString(R.string.loading), true);
            }
            if (jsonObject != null) {
                parseDetail(jsonObject);
            }
        }
    }

    private class LoadConsListCallBack extends StringCallback {
        @Override
        public void onError(Call call, Exception e, int id) {
            CommonFunc.httpError(mContext, e.getMessage());
            showList(false);
            mIsInitLoad = false;
        }

        @Override
        public void onResponse(String response, int id) {
            JSONObject jsonObject = CommonFunc.httpResponse(mContext, response, Toast.LENGTH_LONG);
            if (jsonObject != null) {
                parseResult(jsonObject);
            }else {
                showList(false);
                mIsInitLoad = false;
            }
        }
    }

    /**
     * Shows each meter's name through two layouts: item_spinner_title for the closed spinner and
     * item_spinner for drop-down rows.
     */
    class SpinnerAdapter extends BaseAdapter {
        List<STDetailEntity> mList;

        SpinnerAdapter(List<STDetailEntity> list) {
            mList = list;
        }
        //返回总的数据条数
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, since records carry no id the adapter relies on.
            return position;
        }

        //返回XML定义的TextView视图，并显示数据
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh view on every call and does not reuse convertView.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_spinner_title, parent, false);
            TextView name = (TextView) view.findViewById(R.id.item_spinner_title_name);
            name.setText(mList.get(position).getMeterName());
            return view;
        }

        //返回XML定义的TextView视图，并显示数据
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_spinner, parent, false);
            TextView name = (TextView) view.findViewById(R.id.item_spinner_name);
            name.setText(mList.get(position).getMeterName());
            return view;
        }
    }
}
