/*
 * Shows an order's bill breakdown, lets the user choose one of the payment methods the server
 * allows, starts an Alipay or WeChat payment, then asks the server for the final order state.
 * Intent extras give the total in fen (int) and in yuan (text), the order number, a JSON array of
 * bill items and a cons id. parseJsonArray reveals one row per bill item, while fetchPayParam asks
 * the server which methods ("paysource") are allowed. Tapping a method sets mPayTypeInt and
 * enables the pay button. payFunc maps it to payType 1 or 2, and pay() requests the signed order,
 * which PayCallBack hands to KEPay. keCallBack then waits 3 seconds on success or an unknown
 * result and queries the pay state once.
 */
package com.ke.multimeterke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ke.ListViewForScrollView;
import com.ke.multimeterke.R;
import com.ke.multimeterke.adapter.AdapterPayTypeItem;
import com.ke.multimeterke.base.KEBaseActivity;
import com.ke.multimeterke.entity.PayTypeEntity;
import com.ke.multimeterke.http.HttpClientHelper;
import com.ke.multimeterke.pay.KECallBack;
import com.ke.multimeterke.pay.KEPay;
import com.ke.multimeterke.pay.KEResult;
import com.ke.multimeterke.util.APPActivityManager;
import com.ke.multimeterke.util.Application;
import com.ke.multimeterke.util.CommonFunc;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends KEBaseActivity implements View.OnClickListener{
    private static String TAG = PayActivity.class.getSimpleName();
    private PayActivity mContext = this;

    private ListViewForScrollView mListView;
    private AdapterPayTypeItem  mPayTypeAdapter;
    /**
     * Holds the code of the selected PayTypeEntity: 0 for Alipay and 1 for WeChat, as built in
     * getPayTypeList. It is -1 until a row is tapped, and payFunc treats any other value as no
     * selection.
     */
    private int mPayTypeInt = -1;
    private Button mPayButton;

    /**
     * Positions in this list must match adapter positions, because onItemClick indexes it by the
     * tapped position. freshPayTypeList adds the entries in list order, which keeps them aligned.
     */
    List<PayTypeEntity> mPayTypeList = new ArrayList<PayTypeEntity>();

    /**
     * Total in fen from "AllMoneyFen". It defaults to 0 when the extra is missing, and
     * checkBillInfo then blocks payment.
     */
    private Integer         mBillTotalFee;
    private String          mWasteNo;
    private JSONArray       mPayJsonArray;
    private String          mConsNoId;
    private String          mMoneyValue; //钱金额 元为单位

    private TextView mTapWaterTV;
    private TextView mHeatingTV;
    private TextView mElectricityTV;
    private TextView mWarmWaterTV;
    private TextView mGasTV;
    private TextView mRecycledWaterTV;
    private TextView mPropertyManagementFeeTV;
    private TextView mDrinkingWaterTV;
    private TextView mCoolingTV;
    private TextView mOrderNumberTV;

    private LinearLayout    mTapWaterLL;
    private LinearLayout    mHeatingLL;
    private LinearLayout    mElectricityLL;
    private LinearLayout    mWarmWaterLL;
    private LinearLayout    mGasLL;
    private LinearLayout    mRecycledWaterLL;
    private LinearLayout    mPropertyManagementFeeLL;
    private LinearLayout    mDrinkingWaterLL;
    private LinearLayout    mCoolingLL;

    /**
     * These two lists run in parallel and are indexed by itemType-1. initView adds the pairs in
     * this order: 1 electricity, 2 tap water, 3 warm water, 4 recycled water, 5 drinking water, 6
     * gas, 7 heating, 8 cooling, 9 property fee.
     */
    private List<LinearLayout> mListLinearLayout = new ArrayList<LinearLayout>();
    private List<TextView> mListTextView = new ArrayList<TextView>();


    /**
     * Both values are sent with every pay request. They stay "0" unless parseJsonArray meets a
     * property-fee item, which sets the month and makes mHasProperty "1".
     */
    private String mPropertyMonth = "0";
    private String mHasProperty = "0";
    /**
     * PayCallBack reads this field to choose between Alipay and WeChat, so payFunc must set it
     * before pay() sends the request.
     */
    private int payType = 0 ;//1:支付宝 2：微信
    private int retry = 0;//重试次数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        initView();
    }

    private void initView(){
        Intent intent = this.getIntent();
        mBillTotalFee = intent.getIntExtra("AllMoneyFen", 0);
        mWasteNo = intent.getStringExtra("wasteno");
        mPayJsonArray = CommonFunc.stringToJSONArray(intent.getStringExtra("PayJsonArray"));
        mConsNoId = intent.getStringExtra("gloResnoID");
        mMoneyValue = intent.getStringExtra("AllMoneyYuan");
        TextView allMoney = (TextView)findViewById(R.id.activity_pay_order_total_money_amount);
        allMoney.setText(mMoneyValue);

        TextView totalMoney = (TextView) findViewById(R.id.activity_pay_total_money_amount_tv);
        totalMoney.setText(mMoneyValue);

        mTapWaterLL = (LinearLayout)findViewById(R.id.activity_pay_tap_water_ll);
        mHeatingLL = (LinearLayout)findViewById(R.id.activity_pay_heating_ll);
        mElectricityLL = (LinearLayout)findViewById(R.id.activity_pay_electricity_ll);
        mWarmWaterLL = (LinearLayout)findViewById(R.id.activity_pay_warm_water_ll);
        mGasLL = (LinearLayout)findViewById(R.id.activity_pay_gas_ll);
        mRecycledWaterLL = (LinearLayout)findViewById(R.id.activity_pay_recycled_water_ll);
        mPropertyManagementFeeLL = (LinearLayout)findViewById(R.id.activity_pay_property_management_fee_ll);
        mDrinkingWaterLL = (LinearLayout)findViewById(R.id.activity_pay_drinking_water_ll);
        mCoolingLL = (LinearLayout)findViewById(R.id.activity_pay_cooling_ll);

        mTapWaterTV = (TextView)findViewById(R.id.activity_pay_tap_water_tv);
        mHeatingTV = (TextView)findViewById(R.id.activity_pay_heating_tv);
        mElectricityTV = (TextView)findViewById(R.id.activity_pay_electricity_tv);
        mWarmWaterTV = (TextView)findViewById(R.id.activity_pay_warm_water_tv);
        mGasTV = (TextView)findViewById(R.id.activity_pay_gas_tv);
        mRecycledWaterTV = (TextView)findViewById(R.id.activity_pay_recycled_water_tv);
        mPropertyManagementFeeTV = (TextView)findViewById(R.id.activity_pay_property_management_fee_tv);
        mDrinkingWaterTV = (TextView)findViewById(R.id.activity_pay_drinking_water_tv);
        mCoolingTV = (TextView)findViewById(R.id.activity_pay_cooling_tv);

        mOrderNumberTV = (TextView)findViewById(R.id.activity_pay_order_number);
        mOrderNumberTV.setText(mWasteNo);

        RelativeLayout back = (RelativeLayout) this.findViewById(R.id.activity_pay_back);
        back.setOnClickListener(this);

        mPayButton = (Button) this.findViewById(R.id.activity_pay_b);
        mPayButton.setOnClickListener(this);
        // The button stays disabled until PayTypeItemListener records a method.
        mPayButton.setEnabled(false);

        // The order of these pairs fixes the itemType-to-row mapping that parseJsonArray relies
        // on. Reordering them would show amounts under the wrong labels.
        mListLinearLayout.add(mElectricityLL);
        mListTextView.add(mElectricityTV);

        mListLinearLayout.add(mTapWaterLL);
        mListTextView.add(mTapWaterTV);

        mListLinearLayout.add(mWarmWaterLL);
        mListTextView.add(mWarmWaterTV);

        mListLinearLayout.add(mRecycledWaterLL);
        mListTextView.add(mRecycledWaterTV);

        mListLinearLayout.add(mDrinkingWaterLL);
        mListTextView.add(mDrinkingWaterTV);

        mListLinearLayout.add(mGasLL);
        mListTextView.add(mGasTV);

        mListLinearLayout.add(mHeatingLL);
        mListTextView.add(mHeatingTV);

        mListLinearLayout.add(mCoolingLL);
        mListTextView.add(mCoolingTV);

        mListLinearLayout.add(mPropertyManagementFeeLL);
        mListTextView.add(mPropertyManagementFeeTV);

        mListView = (ListViewForScrollView) findViewById(R.id.activity_pay_type_lv);
        mPayTypeAdapter = new AdapterPayTypeItem(mContext);
        mListView.setAdapter(mPayTypeAdapter);
        mListView.setOnItemClickListener(new PayTypeItemListener());

        // fetchPayParam is asynchronous, so parseJsonArray fills the bill rows from the intent
        // data before the allowed methods arrive.
        fetchPayParam();
        parseJsonArray();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_pay_back:
                APPActivityManager.getAppManager().finishActivity();
                break;
            case R.id.activity_pay_b:
                payFunc();
                break;
        }
    }

    private void fetchPayParam(){
        CommonFunc.showLoading(this, getString(R.string.loading));
        HttpClientHelper.fetchPayParams(Application.mAuthorData.userId, Application.getToken(), mConsNoId, new LoadConsListCallBack());
    }

    private void parseResult(JSONObject json){
        // This local payType shadows the field of the same name. "paysource" 1, 2 or 3 selects the
        // methods. For example, 3 puts WeChat at position 0 and Alipay at position 1.
        int payType = CommonFunc.getJsonIntByKey(json, "paysource");

        mPayTypeList = getPayTypeList(payType);
        freshPayTypeList(mPayTypeList);

    }

    /**
     * The first PayTypeEntity argument is the code later copied into mPayTypeInt. For an
     * unrecognised source this method returns null, so freshPayTypeList leaves the adapter empty
     * and no row can be tapped.
     */
    private List<PayTypeEntity> getPayTypeList(int payType){
        List<PayTypeEntity> list = new ArrayList<>();
        switch (payType) {
            case 3:
                list.add(new PayTypeEntity(1, R.drawable.wechat, getString(R.string.wechat),false));
                list.add(new PayTypeEntity(0, R.drawable.alipay, getString(R.string.alipay),false));
                break;
            case 2:
                list.add(new PayTypeEntity(1, R.drawable.wechat, getString(R.string.wechat),false));
                break;
            case 1:
                list.add(new PayTypeEntity(0, R.drawable.alipay, getString(R.string.alipay),false));
                break;
            default:
                list = null;
                break;
        }
        return list;
    }

    /**
     * Replaces the adapter contents: it clears the adapter, adds the entries in order and notifies
     * once. A null list or a null adapter leaves everything unchanged.
     */
    public void freshPayTypeList(List<PayTypeEntity> dataList) {
        if (dataList == null) {
            return;
        }
        if (mPayTypeAdapter ==null){
            return;
        }
        mPayTypeAdapter.removeAll();
        for (int i = 0; i < dataList.size(); i++) {
            mPayTypeAdapter.addObject(dataList.get(i));
        }
        mPayTypeAdapter.notifyDataSetChanged();
    }

    /**
     * Validates the bill first. The progress dialog is shown before the switch, so the default
     * branch must dismiss it. Row code 0 becomes payType 1 (Alipay) and row code 1 becomes payType
     * 2 (WeChat).
     */
    private void payFunc(){
        if (checkBillInfo() == false){
            return;
        }
        CommonFunc.showProgress(mContext, getString(R.string.start_escrow_wait));
        switch (mPayTypeInt){
            case 0:
                payType = 1;//支付宝
                pay(payType);
                break;
            case 1:
                payType = 2;
                pay(payType);
                break;
            default:
                CommonFunc.dismissProgress();
                CommonFunc.showToast(this, getString(R.string.please_select_pay_type));
                break;
        }
    }

    /**
     * @param payType 1:支付宝 2:微信
     */
    private void pay(int payType){
        // The fee is sent in fen as text, for example 1250 becomes "1250". mBillTotalFee is boxed
        // from getIntExtra's int, so it is not null here.
        HttpClientHelper.pay(mWasteNo, mBillTotalFee.toString(), String.valueOf(payType), mConsNoId, mHasProperty, mPropertyMonth, Application.mAuthorData.userId, new PayCallBack());
    }

    /**
     * Needs a non-empty order number and a fee above zero. The first check that fails shows its
     * toast and stops the payment.
     */
    private boolean checkBillInfo(){
        if (CommonFunc.isEmpty(mWasteNo)){
            String str = getString(R.string.charge_money_wasteno_error);
            CommonFunc.showToast(this, str, Toast.LENGTH_SHORT);
            return false;
        }
        if (mBillTotalFee <= 0){
            String str = getString(R.string.charge_money_money_error);
            CommonFunc.showToast(this, str, Toast.LENGTH_SHORT);
            return false;
        }

        return true;
    }

    /**
     * Each entry's itemType picks a row, whose text becomes the entry's "yuan" value. For example,
     * itemType 6 gives index 5, the gas row. If an entry is not a JSONObject or its itemType is
     * outside 1–9, an exception is thrown inside the try and logged, so only that entry is skipped
     * and the loop goes on.
     */
    private void parseJsonArray() {

        for (int i = 0; i < mPayJsonArray.length(); i++) {
            try {
                JSONObject obj = (JSONObject)mPayJsonArray.get(i);
                int itemType = CommonFunc.toInt(CommonFunc.getJsonStringByKey(obj, "itemType"));
                mListLinearLayout.get(itemType-1).setVisibility(View.VISIBLE);
                mListTextView.get(itemType-1).setText(CommonFunc.getJsonStringByKey(obj, "yuan"));

                //设置物业费信息
                if (itemType == CommonFunc.consItem.propertyManageFee.toNumber()){
                    mPropertyMonth = CommonFunc.getJsonStringByKey(obj, "propertyMonth");
                    mHasProperty = "1";
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * 延时查询交易状态
     * @param seconds 延时倍数，每单位3秒
     */
    private void delayQuery(int seconds) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                queryChargeMoneyResult();
            }
        }, 3000 * seconds);
    }

    /**
     * 微信和支付宝支付完后，查询是否真正把钱成功打到账户
     */
    private void queryChargeMoneyResult() {
        // The order is identified by mWasteNo, the same number that was sent to pay().
        HttpClientHelper.queryPayState(Application.mAuthorData.userId, Application.getToken(), mWasteNo, new QueryPayStateCallBack());
    }

    /**
     * Status 0 closes this screen and BatchPaymentActivity after a success toast. Any other status
     * only shows a toast, and no further query is scheduled.
     */
    private void parsePayResult(JSONObject json){
        int status = CommonFunc.getJsonIntByKey(json, "status");
        if (status == 0) {
            //充值成功
            CommonFunc.dismissLoading();
            String chargeMsg = getString(R.string.charge_money_success);
            CommonFunc.showToast(this, chargeMsg, Toast.LENGTH_SHORT);
            APPActivityManager.getAppManager().finishActivity();
            APPActivityManager.getAppManager().finishActivity(BatchPaymentActivity.class);
        } else {
            CommonFunc.dismissLoading();
            CommonFunc.showToast(this,"未查到该支付订单, 请联系客服人员");
        }
    }

    //查询是否真的充值到金额
    private class QueryPayStateCallBack extends StringCallback{

        @Override
        public void onError(Call call, Exception e, int id) {
            // Dismisses the loading view that keCallBack showed before the delayed query.
            CommonFunc.dismissLoading();
            CommonFunc.httpError(mContext, e.getMessage());
        }

        @Override
        public void onResponse(String response, int id) {
            JSONObject json = CommonFunc.httpResponse(mContext, response, Toast.LENGTH_LONG);
            if (json != null){
                parsePayResult(json);
            }
        }
    }

    /**
     * The reply's "data" holds "response", which is passed on as the Alipay order string or parsed
     * as the WeChat order JSON.
     */
    private class PayCallBack extends StringCallback {

        @Override
        public void onError(Call call, Exception e, int id) {
            CommonFunc.httpError(mContext, e.getMessage());
            CommonFunc.dismissProgress();
        }

        @Override
        public void onResponse(String response, int id) {
            JSONObject json = CommonFunc.httpResponse(mContext, response, Toast.LENGTH_LONG);
            if (json != null){
                    JSONObject data = CommonFunc.getJsonObjectByKey(json, "data");
                    try {
                        String serialnumber = CommonFunc.getJsonStringByKey(data, "paySerialnumber");
                        String result = CommonFunc.getJsonStringByKey(data, "response");
                        //支付宝支付
                        if (payType == 1) {
                            KEPay.getInstance(PayActivity.this).reqAliPay(result, true, keCallBack);
                        } else {
                            //微信支付
                            // step1：获取订单信息
                            Log.i("WXPAY", "step 1：获取订单信息\n$result");
                            JSONObject wxPayResultJson = new JSONObject(result);
                            PayReq wxReq = JSON.parseObject(result, PayReq.class);
                            // PayReq names this field packageValue, so parseObject does not bind
                            // the "package" key, and it is copied here by hand.
                            wxReq.packageValue = CommonFunc.getJsonStringByKey(wxPayResultJson, "package");
                            KEPay.getInstance(PayActivity.this).reqWXPay(wxReq, keCallBack);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
            }
            // Runs after every reply, including a null json or a JSONException, so the progress
            // dialog is always dismissed.
            CommonFunc.dismissProgress();
        }
    }

    /**
     * The body runs through runOnUiThread, so the toasts, the loading view and the Handler in
     * delayQuery are all used on the main thread.
     */
    private KECallBack keCallBack = new KECallBack() {
        @Override
        public void done(final KEResult result) {
            Log.i("WXPAY", "支付完成 回调callback in payActivity");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // KEResult is first mapped to 0–3 and then acted on. Success and unknown both
                    // start a server query, because parsePayResult decides the final outcome from
                    // the server's state. Cancel and fail only show a toast.
                    int ret = -1;
                    switch(result.getResult()){
                        case KEResult.SUCCESS:
                            ret = 0;
                            break;
                        case KEResult.CANCEL:
                            ret = 1;
                            break;
                        case KEResult.FAIL:
                            ret = 2;
                            break;
                        case KEResult.UNKNOWN:
                            ret = 3;
                            break;
                        default:
                            ret = -1;
                    }
                    switch (ret) {
                        case 0:
                            retry = 0;
                            CommonFunc.showLoading(PayActivity.this, "");
                            delayQuery(1);
                            Log.i("WXPAY", "返回成功 " + "查询订单");
                            break;
                        case 1:
                            Log.i("WXPAY", "支付取消");
                            CommonFunc.showToast(PayActivity.this, "支付取消");
                            break;
                        case 2:
                            Log.i("WXPAY", "支付失败原因未知");
                            CommonFunc.showToast(PayActivity.this, "支付失败原因未知");
                            break;
                        case 3:
                            retry = 0;
                            CommonFunc.showLoading(PayActivity.this, "");
                            delayQuery(1);
                            Log.i("WXPAY", "返回未知 "+" 查询订单");
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    };

    /**
     * Receives the allowed payment methods. On an error it only reports it, so the method list
     * stays empty and the pay button stays disabled.
     */
    private class LoadConsListCallBack extends StringCallback {

        @Override
        public void onError(Call call, Exception e, int id) {
            CommonFunc.httpError(mContext, e.getMessage());
        }

        @Override
        public void onResponse(String response, int id) {
            JSONObject json = CommonFunc.httpResponse(mContext, response, Toast.LENGTH_LONG);
            if (json != null){
                parseResult(json);
            }
        }
    }

    //listview item 监听事件
    private class PayTypeItemListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Enforces a single choice: it clears every checked flag, checks the tapped entry,
            // stores its code, redraws the list and enables the pay button.
            for (int i=0; i<mPayTypeList.size();i++){
                mPayTypeList.get(i).payTypeChecked = false;
            }
            mPayTypeList.get(position).payTypeChecked = true;
            mPayTypeInt = mPayTypeList.get(position).payType;
            freshPayTypeList(mPayTypeList);
            mPayButton.setEnabled(true);
        }

    }
}
