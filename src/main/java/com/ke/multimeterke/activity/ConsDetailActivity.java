/*
 * Shows one consumer account's utility billing summary and routes the user to per-service detail
 * or batch payment. initView binds the views and fills the header from the launching intent. Every
 * onResume calls obtainConsDetail, which asks the server for the account and hands the reply to
 * LoadConsListCallBack, and from there to parseResult. parseResult stores the account flags, shows
 * or hides the batch-payment button, loads the logo, rebuilds mConsDetailList and shows a row for
 * each meter present. The click handlers read the flags and list that parseResult last wrote, so
 * taps before the first reply see flags of 0 and an empty list.
 */
package com.ke.multimeterke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ke.multimeterke.R;
import com.ke.multimeterke.base.KEBaseActivity;
import com.ke.multimeterke.entity.ConsDetailEntity;
import com.ke.multimeterke.http.HttpClientHelper;
import com.ke.multimeterke.popupwindow.PopupAlert;
import com.ke.multimeterke.util.APPActivityManager;
import com.ke.multimeterke.util.Application;
import com.ke.multimeterke.util.CommonFunc;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsDetailActivity extends KEBaseActivity implements View.OnClickListener {
    /**
     * Kept as a named reference so the inner callback class can use the activity as its Context
     * for toasts, dialogs and navigation, where plain `this` would be the callback.
     */
    private ConsDetailActivity mContext = this;

    // title
    private TextView mConsNoTV;
    /**
     * The four header views are filled once in initView from intent extras and are never changed
     * by server data.
     */
    private TextView mConsDescTV;
    private TextView mBuildingNumber;
    private TextView mAreaTV;

    /**
     * Each service has the same set of views: a state text with an arrears icon, a quantity view,
     * a price view, a remain view, and a clickable row container that parseResult hides when the
     * server sends no data for that meter.
     */
    private ImageView mTapWaterStateIV;
    private TextView mTapWaterStateTV;
    private TextView mTapWaterCurrentMeterTV;
    private TextView mTapWaterPriceTV;
    private TextView mTapWaterRemainTV;
    private RelativeLayout mTapWaterRL;

    private ImageView mHeatingStateIV;
    private TextView mHeatingStateTV;
    /**
     * Despite the name, this view shows the entity's quantity field, just as the current-meter
     * views do for the metered services.
     */
    private TextView mHeatingCycleTV;
    private TextView mHeatingPriceTV;
    private TextView mHeatingRemainTV;
    /**
     * Label next to the heating remain value, chosen in parseResult from the entity's meterType.
     */
    private TextView mHeatingRemainMarkTV;
    private RelativeLayout mHeatingRL;

    private ImageView mElectricityStateIV;
    private TextView mElectricityStateTV;
    private TextView mElectricityCurrentMeterTV;
    private TextView mElectricityPriceTV;
    private TextView mElectricityRemainTV;
    private RelativeLayout mElectricityRL;

    private ImageView mWarmWaterStateIV;
    private TextView mWarmWaterStateTV;
    private TextView mWarmWaterCurrentMeterTV;
    private TextView mWarmWaterPriceTV;
    private TextView mWarmWaterRemainTV;
    private RelativeLayout mWarmWaterRL;

    private ImageView mGasStateIV;
    private TextView mGasStateTV;
    private TextView mGasCurrentMeterTV;
    private TextView mGasPriceTV;
    private TextView mGasRemainTV;
    private RelativeLayout mGasRL;

    private ImageView mRecycledWaterStateIV;
    private TextView mRecycledWaterStateTV;
    private TextView mRecycledWaterCurrentMeterTV;
    private TextView mRecycledWaterPriceTV;
    private TextView mRecycledWaterRemainTV;
    private RelativeLayout mRecycledWaterRL;

    private ImageView mPropertyManagementFeeStateIV;
    private TextView mPropertyManagementFeeStateTV;
    private TextView mPropertyManagementFeeCycleTV;
    private TextView mPropertyManagementFeePriceTV;
    private TextView mPropertyManagementFeeRemainTV;
    private RelativeLayout mPropertyManagementFeeRL;

    private ImageView mDrinkingWaterStateIV;
    private TextView mDrinkingWaterStateTV;
    private TextView mDrinkingWaterCurrentMeterTV;
    private TextView mDrinkingWaterPriceTV;
    private TextView mDrinkingWaterRemainTV;
    private RelativeLayout mDrinkingWaterRL;

    private ImageView mCoolingStateIV;
    private TextView mCoolingStateTV;
    private TextView mCoolingCycleTV;
    private TextView mCoolingPriceTV;
    private TextView mCoolingRemainTV;
    private TextView mCoolingRemainMarkTV;
    private RelativeLayout mCoolingRL;

    private ImageView mLogoIV;
    private LinearLayout mBatchPaymentLL;

    /**
     * Account key sent to the server and forwarded to the next screens; mConsNo is the account
     * number that is shown and forwarded alongside it.
     */
    private String mConsNoId;
    private String mConsNo;
    private String mConsDesc;
    private String mConsAddress;
    private String mConsArea;
    /**
     * Relative path of the first image in the last reply, appended to HttpClientHelper.Basic_Url
     * when loading; stays null until a reply carries a non-empty image url.
     */
    private String mImageUrl;

    /**
     * Ensures the loading indicator is shown only on the first fetch; later refreshes triggered by
     * onResume run without it.
     */
    private boolean mIsInitLoad = false;

    /**
     * Read from the top level of the reply with a default of 0 when the key is missing, and passed
     * unchanged to the batch-payment and item-detail screens.
     */
    private int mHeatPayFlag;
    private int mCoolPayFlag;

    // 供热、制冷结算出来是否有欠费
    private int mHeatDebtFlag;
    /**
     * When 1, checkCanPay blocks batch payment with a cooling toast; mHeatDebtFlag does the same
     * for heating.
     */
    private int mCoolDebtFlag;
    private int mElecFeeOwnerFlag;
    /**
     * 1 shows the batch-payment button and 0 hides it; any other value leaves its visibility as it
     * was before.
     */
    private int mPayFlag;
    /**
     * When 1, checkCanPay blocks batch payment and shows a centred popup instead of a toast.
     */
    private int mOweFlag;


    /**
     * Holds one entity for each meter present in the last reply, in parseResult's fixed block
     * order; it is cast to Serializable for intents, which works because ArrayList implements
     * Serializable.
     */
    private List<ConsDetailEntity> mConsDetailList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView, since every findViewById call there depends
        // on it.
        setContentView(R.layout.activity_cons_detail);

        initView();
    }

    private void initView() {

        findViewById(R.id.activity_cons_detail_back).setOnClickListener(this);

        mBatchPaymentLL = (LinearLayout) findViewById(R.id.activity_cons_detail_batch_payment);
        mBatchPaymentLL.setOnClickListener(this);

        mConsDescTV = (TextView) findViewById(R.id.activity_cons_detail_describe);
        mConsNoTV = (TextView) findViewById(R.id.activity_cons_detail_cons_no);
        mBuildingNumber = (TextView) findViewById(R.id.activity_cons_detail_building_number);
        mAreaTV = (TextView) findViewById(R.id.activity_cons_detail_area);

        mTapWaterStateTV = (TextView) findViewById(R.id.activity_cons_detail_tap_water_state);
        mHeatingStateTV = (TextView) findViewById(R.id.activity_cons_detail_heating_state);
        mElectricityStateTV = (TextView) findViewById(R.id.activity_cons_detail_electricity_state);
        mWarmWaterStateTV = (TextView) findViewById(R.id.activity_cons_detail_warm_water_state);
        mGasStateTV = (TextView) findViewById(R.id.activity_cons_detail_gas_state);
        mRecycledWaterStateTV = (TextView) findViewById(R.id.activity_cons_detail_recycled_water_state);
        mPropertyManagementFeeStateTV = (TextView) findViewById(R.id.activity_cons_detail_property_management_fee_state);
        mDrinkingWaterStateTV = (TextView) findViewById(R.id.activity_cons_detail_drinking_water_state);
        mCoolingStateTV = (TextView) findViewById(R.id.activity_cons_detail_cooling_state);

        mTapWaterStateIV = (ImageView) findViewById(R.id.activity_cons_detail_tap_water_arrearage_iv);
        mHeatingStateIV = (ImageView) findViewById(R.id.activity_cons_detail_heating_arrearage_iv);
        mElectricityStateIV = (ImageView) findViewById(R.id.activity_cons_detail_electricity_arrearage_iv);
        mWarmWaterStateIV = (ImageView) findViewById(R.id.activity_cons_detail_warm_water_arrearage_iv);
        mGasStateIV = (ImageView) findViewById(R.id.activity_cons_detail_gas_arrearage_iv);
        mRecycledWaterStateIV = (ImageView) findViewById(R.id.activity_cons_detail_recycled_water_arrearage_iv);
        mPropertyManagementFeeStateIV = (ImageView) findViewById(R.id.activity_cons_detail_property_management_fee_arrearage_iv);
        mDrinkingWaterStateIV = (ImageView) findViewById(R.id.activity_cons_detail_drinking_water_arrearage_iv);
        mCoolingStateIV = (ImageView) findViewById(R.id.activity_cons_detail_cooling_arrearage_iv);

        mTapWaterRemainTV = (TextView) findViewById(R.id.activity_cons_detail_tap_water_remain_tv);
        mHeatingRemainTV = (TextView) findViewById(R.id.activity_cons_detail_heating_remain);
        mElectricityRemainTV = (TextView) findViewById(R.id.activity_cons_detail_electricity_remain_tv);
        mWarmWaterRemainTV = (TextView) findViewById(R.id.activity_cons_detail_warm_water_remain_tv);
        mGasRemainTV = (TextView) findViewById(R.id.activity_cons_detail_gas_remain_tv);
        mRecycledWaterRemainTV = (TextView) findViewById(R.id.activity_cons_detail_recycled_water_remain_tv);
        mPropertyManagementFeeRemainTV = (TextView) findViewById(R.id.activity_cons_detail_property_management_fee_remain_tv);
        mDrinkingWaterRemainTV = (TextView) findViewById(R.id.activity_cons_detail_drinking_water_remain_tv);
        mCoolingRemainTV = (TextView) findViewById(R.id.activity_cons_detail_cooling_remain_tv);

        mTapWaterPriceTV = (TextView) findViewById(R.id.activity_cons_detail_tap_water_price);
        mHeatingPriceTV = (TextView) findViewById(R.id.activity_cons_detail_heating_price);
        mElectricityPriceTV = (TextView) findViewById(R.id.activity_cons_detail_electricity_price);
        mWarmWaterPriceTV = (TextView) findViewById(R.id.activity_cons_detail_warm_water_price);
        mGasPriceTV = (TextView) findViewById(R.id.activity_cons_detail_gas_price);
        mRecycledWaterPriceTV = (TextView) findViewById(R.id.activity_cons_detail_recycled_water_price);
        mPropertyManagementFeePriceTV = (TextView) findViewById(R.id.activity_cons_detail_property_management_fee_price);
        mDrinkingWaterPriceTV = (TextView) findViewById(R.id.activity_cons_detail_drinking_water_price);
        mCoolingPriceTV = (TextView) findViewById(R.id.activity_cons_detail_cooling_price);

        mTapWaterCurrentMeterTV = (TextView) findViewById(R.id.activity_cons_detail_tap_water_current_meter);
        mHeatingCycleTV = (TextView) findViewById(R.id.activity_cons_detail_heating_cycle);
        mElectricityCurrentMeterTV = (TextView) findViewById(R.id.activity_cons_detail_electricity_current_meter);
        mWarmWaterCurrentMeterTV = (TextView) findViewById(R.id.activity_cons_detail_warm_water_current_meter);
        mGasCurrentMeterTV = (TextView) findViewById(R.id.activity_cons_detail_gas_current_meter);
        mRecycledWaterCurrentMeterTV = (TextView) findViewById(R.id.activity_cons_detail_recycled_water_current_meter);
        mPropertyManagementFeeCycleTV = (TextView) findViewById(R.id.activity_cons_detail_property_management_fee_cycle);
        mDrinkingWaterCurrentMeterTV = (TextView) findViewById(R.id.activity_cons_detail_drinking_water_current_meter);
        mCoolingCycleTV = (TextView) findViewById(R.id.activity_cons_detail_cooling_current_meter);

        mCoolingRemainMarkTV = (TextView) findViewById(R.id.activity_cons_detail_cooling_remain_mark);
        mHeatingRemainMarkTV = (TextView) findViewById(R.id.activity_cons_detail_heating_remain_mark);

        mTapWaterRL = (RelativeLayout) findViewById(R.id.activity_cons_detail_tap_water_rl);
        mTapWaterRL.setOnClickListener(this);

        mHeatingRL = (RelativeLayout) findViewById(R.id.activity_cons_detail_heating_rl);
        mHeatingRL.setOnClickListener(this);

        mElectricityRL = (RelativeLayout) findViewById(R.id.activity_cons_detail_electricity_rl);
        mElectricityRL.setOnClickListener(this);

        mWarmWaterRL = (RelativeLayout) findViewById(R.id.activity_cons_detail_warm_water_rl);
        mWarmWaterRL.setOnClickListener(this);

        mGasRL = (RelativeLayout) findViewById(R.id.activity_cons_detail_gas_rl);
        mGasRL.setOnClickListener(this);

        mRecycledWaterRL = (RelativeLayout) findViewById(R.id.activity_cons_detail_recycled_water_rl);
        mRecycledWaterRL.setOnClickListener(this);

        mPropertyManagementFeeRL = (RelativeLayout) findViewById(R.id.activity_cons_detail_property_management_fee_rl);
        mPropertyManagementFeeRL.setOnClickListener(this);

        mDrinkingWaterRL = (RelativeLayout) findViewById(R.id.activity_cons_detail_drinking_water_rl);
        mDrinkingWaterRL.setOnClickListener(this);

        mCoolingRL = (RelativeLayout) findViewById(R.id.activity_cons_detail_cooling_rl);
        mCoolingRL.setOnClickListener(this);

        mLogoIV = (ImageView) findViewById(R.id.activity_cons_detail_logo);

        Intent intent = getIntent();
        mConsNoId = intent.getStringExtra("gloResnoID");
        mConsNo = intent.getStringExtra("gloResno");
        mConsDesc = intent.getStringExtra("ConsDesc");
        mConsAddress = intent.getStringExtra("consAddress");
        mConsArea = intent.getStringExtra("consArea");

        mConsNoTV.setText(mConsNo);
        mConsDescTV.setText(mConsDesc);
        mBuildingNumber.setText(mConsAddress);
        mAreaTV.setText(mConsArea);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here and not in onCreate refreshes balances and flags each time the user comes
        // back from a payment or detail screen; on first launch it runs right after onCreate.
        obtainConsDetail();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_cons_detail_back:
                APPActivityManager.getAppManager().finishActivity();
                break;

            // 批量缴费
            case R.id.activity_cons_detail_batch_payment:
                // Payment opens only when checkCanPay finds no blocking flag; otherwise its
                // messages are the only feedback.
                if (checkCanPay()) {
                    Intent intent = new Intent();
                    intent.putExtra("gloResno", mConsNo);
                    // This is the list from the most recent reply and is empty if no reply has
                    // arrived yet.
                    intent.putExtra("consDetailList", (Serializable) mConsDetailList);
                    intent.putExtra("gloResnoID", mConsNoId);
                    intent.putExtra("mHeatPayFlag", mHeatPayFlag);
                    intent.putExtra("mCoolPayFlag", mCoolPayFlag);
                    // The extra keys are spelled "Dept" while the fields say "Debt"; the receiving
                    // screens must read these exact key strings.
                    intent.putExtra("mHeatDeptFlag", mHeatDebtFlag);
                    intent.putExtra("mCoolDeptFlag", mCoolDebtFlag);
                    intent.putExtra("mElecFeeOwnerFlag", mElecFeeOwnerFlag);
                    // Unlike goToItem, this intent does not send mPayFlag, the header strings or
                    // the image url.
                    intent.putExtra("mOweFlag", mOweFlag);
                    CommonFunc.startActivity(mContext, BatchPaymentActivity.class, intent);
                }
                break;

            case R.id.activity_cons_detail_cooling_rl:
                // Each service row maps to its own CommonFunc.consItem value, and goToItem
                // forwards the same account data for all of them.
                goToItem(CommonFunc.consItem.cooling);
                break;

            case R.id.activity_cons_detail_drinking_water_rl:
                goToItem(CommonFunc.consItem.drinkingWater);
                break;

            case R.id.activity_cons_detail_electricity_rl:
                goToItem(CommonFunc.consItem.electricity);
                break;

            case R.id.activity_cons_detail_gas_rl:
                goToItem(CommonFunc.consItem.gas);
                break;

            case R.id.activity_cons_detail_heating_rl:
                goToItem(CommonFunc.consItem.heating);
                break;

            case R.id.activity_cons_detail_property_management_fee_rl:
                goToItem(CommonFunc.consItem.propertyManageFee);
                break;

            case R.id.activity_cons_detail_recycled_water_rl:
                goToItem(CommonFunc.consItem.recycledWater);
                break;

            case R.id.activity_cons_detail_tap_water_rl:
                goToItem(CommonFunc.consItem.tapWater);
                break;

            case R.id.activity_cons_detail_warm_water_rl:
                goToItem(CommonFunc.consItem.warmWater);
                break;

            default:
                break;
        }
    }

    /**
     * All three checks always run, so several messages can appear at once. Only a value of exactly
     * 1 blocks payment. Example: heat debt 1, cool debt 0, owe 1 gives the heating toast and the
     * popup, and returns false. With all three at 0 it shows nothing and returns true.
     */
    private boolean checkCanPay() {
        boolean isCanPay = true;

        if (mHeatDebtFlag == 1) {
            CommonFunc.showToast(mContext, getString(R.string.can_not_pay_heat));
            isCanPay = false;
        }

        if (mCoolDebtFlag == 1) {
            CommonFunc.showToast(mContext, getString(R.string.can_not_pay_cool));
            isCanPay = false;
        }

        if (mOweFlag == 1) {
            PopupAlert alert = new PopupAlert(mContext, mContext.getString(R.string.can_not_pay));
            // The popup is anchored to the window's decor view so it appears centred over the
            // whole screen.
            alert.showAtLocation(mContext.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            isCanPay = false;
        }

        return isCanPay;
    }

    private void obtainConsDetail() {
        if (!mIsInitLoad) {
            CommonFunc.showLoading(this, getString(R.string.loading));
            mIsInitLoad = true;
        }

        // The request carries the user id and token held by Application plus this account's key;
        // the reply or failure arrives in LoadConsListCallBack.
        HttpClientHelper.obtainConsDetail(Application.mAuthorData.userId, Application.getToken(),
                mConsNoId, new LoadConsListCallBack());
    }

    /**
     * Bridges the HTTP library to parseResult; it is an inner class so it can reach the activity's
     * fields and views directly.
     */
    private class LoadConsListCallBack extends StringCallback {
        @Override
        public void onError(Call call, Exception e, int id) {
            // Only the exception message is passed on for display; the screen keeps whatever it
            // showed before.
            CommonFunc.httpError(mContext, e.getMessage());
        }

        @Override
        public void onResponse(String response, int id) {
            // A null result from CommonFunc.httpResponse skips parsing, so the previous flags,
            // list and rows stay in place.
            JSONObject jsonObject = CommonFunc.httpResponse(mContext, response, Toast.LENGTH_LONG);
            if (jsonObject != null) {
                parseResult(jsonObject);
            }
        }
    }

    // 0 正常, 1 欠费
    private void parseState(int state, TextView tv, ImageView iv) {
        // Only states 0 and 1 change the view; any other value leaves the text and icon as the
        // layout or the previous load set them.
        switch (state) {
            case 0:
                tv.setText(getString(R.string.normal));
                iv.setVisibility(View.GONE);
                break;

            case 1:
                tv.setText(getString(R.string.arrearage));
                iv.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    private void setTVText(TextView tv, String value) {
        // Empty values are skipped, so the view keeps its layout default or its earlier value
        // instead of being blanked.
        if (!CommonFunc.isEmpty(value)) {
            tv.setText(value);
        }
    }

    private void parseResult(JSONObject jsonObject) {
        // The per-meter entries sit inside the nested "data" object, while the flags and images
        // are read from the top-level object.
        JSONObject dataJO = CommonFunc.getJsonObjectByKey(jsonObject, "data");

        mHeatPayFlag = CommonFunc.getJsonIntByKey(jsonObject, "heatPayFlag", 0);
        mCoolPayFlag = CommonFunc.getJsonIntByKey(jsonObject, "coolPayFlag", 0);
        mHeatDebtFlag = CommonFunc.getJsonIntByKey(jsonObject, "heatDebtFlag", 0);
        mCoolDebtFlag = CommonFunc.getJsonIntByKey(jsonObject, "coolDebtFlag", 0);
        mElecFeeOwnerFlag = CommonFunc.getJsonIntByKey(jsonObject, "elecFeeOwnerFlag", 0);
        mPayFlag = CommonFunc.getJsonIntByKey(jsonObject, "payFlag", 0);
        mOweFlag = CommonFunc.getJsonIntByKey(jsonObject, "oweFlag", 0);

        // The button's visibility is reapplied on every reply, so a change in payFlag between
        // refreshes takes effect on the next onResume.
        if (mPayFlag == 1) {
            mBatchPaymentLL.setVisibility(View.VISIBLE);
        } else if (mPayFlag == 0) {
            mBatchPaymentLL.setVisibility(View.GONE);
        }

        JSONArray imagesJA = CommonFunc.getJsonArrayByKey(jsonObject, "images");
        // Only the first image is used; an absent or empty array leaves the logo and mImageUrl
        // unchanged.
        if (imagesJA != null && imagesJA.length() > 0) {
            JSONObject imgJO;
            try {
                imgJO = imagesJA.getJSONObject(0);
                mImageUrl = CommonFunc.getJsonStringByKey(imgJO, "url");
                if (!CommonFunc.isEmpty(mImageUrl)) {
                    // Picasso loads the server base URL joined with the relative path into the
                    // logo view.
                    Picasso.with(this).load(HttpClientHelper.Basic_Url + mImageUrl).into(mLogoIV);
                }
            } catch (JSONException e) {
                // A malformed image entry is only logged, and parsing of the meters continues.
                e.printStackTrace();
            }
        }

        // the list is rebuilt on every load
        mConsDetailList.clear();

        // 2	自来水
        String tapWaterData = CommonFunc.getJsonStringByKey(dataJO, "meter_2", "");
        // Every meter block follows the same pattern: an absent key yields the default "", which
        // hides the row and adds nothing to the list; otherwise Gson parses the string into a
        // ConsDetailEntity, the row is filled and shown, and the entity is appended. The list
        // order therefore follows the block order: meters 2, 5, 4, 3, 1, 6, 9, 7, 8. Example: data
        // containing only meter_1 and meter_7 gives a list of electricity then heating, with every
        // other row gone.
        if (!CommonFunc.isEmpty(tapWaterData)) {
            ConsDetailEntity detailEntity = new Gson().fromJson(tapWaterData, ConsDetailEntity.class);

            // nowState arrives as a string and is converted before being mapped to the normal or
            // arrears display.
            parseState(CommonFunc.toInt(detailEntity.nowState), mTapWaterStateTV, mTapWaterStateIV);
            setTVText(mTapWaterCurrentMeterTV, detailEntity.quantity);
            setTVText(mTapWaterPriceTV, detailEntity.priceDesc);
            // The remain amount is shown with the currency suffix appended.
            setTVText(mTapWaterRemainTV, detailEntity.remain + getString(R.string.yuan));
            mTapWaterRL.setVisibility(View.VISIBLE);
            mConsDetailList.add(detailEntity);
        } else {
            mTapWaterRL.setVisibility(View.GONE);
        }

        // 5	直饮水
        String drinkingWaterData = CommonFunc.getJsonStringByKey(dataJO, "meter_5", "");
        // Drinking water comes from meter_5 and is added to the list right after tap water.
        if (!CommonFunc.isEmpty(drinkingWaterData)) {
            ConsDetailEntity detailEntity = new Gson().fromJson(drinkingWaterData, ConsDetailEntity.class);

            parseState(CommonFunc.toInt(detailEntity.nowState), mDrinkingWaterStateTV, mDrinkingWaterStateIV);
            setTVText(mDrinkingWaterCurrentMeterTV, detailEntity.quantity);
            setTVText(mDrinkingWaterPriceTV, detailEntity.priceDesc);
            setTVText(mDrinkingWaterRemainTV, detailEntity.remain + getString(R.string.yuan));
            mDrinkingWaterRL.setVisibility(View.VISIBLE);
            mConsDetailList.add(detailEntity);
        } else {
            mDrinkingWaterRL.setVisibility(View.GONE);
        }

        // 4	中水
        String recycledWaterData = CommonFunc.getJsonStringByKey(dataJO, "meter_4", "");
        // Recycled water comes from meter_4 and is filled the same way as the other metered water
        // rows.
        if (!CommonFunc.isEmpty(recycledWaterData)) {
            ConsDetailEntity detailEntity = new Gson().fromJson(recycledWaterData, ConsDetailEntity.class);

            parseState(CommonFunc.toInt(detailEntity.nowState), mRecycledWaterStateTV, mRecycledWaterStateIV);
            setTVText(mRecycledWaterCurrentMeterTV, detailEntity.quantity);
            setTVText(mRecycledWaterPriceTV, detailEntity.priceDesc);
            setTVText(mRecycledWaterRemainTV, detailEntity.remain + getString(R.string.yuan));
            mRecycledWaterRL.setVisibility(View.VISIBLE);
            mConsDetailList.add(detailEntity);
        } else {
            mRecycledWaterRL.setVisibility(View.GONE);
        }

        // 3	热水
        String warmWaterData = CommonFunc.getJsonStringByKey(dataJO, "meter_3", "");
        // Warm water comes from meter_3.
        if (!CommonFunc.isEmpty(warmWaterData)) {
            ConsDetailEntity detailEntity = new Gson().fromJson(warmWaterData, ConsDetailEntity.class);

            parseState(CommonFunc.toInt(detailEntity.nowState), mWarmWaterStateTV, mWarmWaterStateIV);
            setTVText(mWarmWaterCurrentMeterTV, detailEntity.quantity);
            setTVText(mWarmWaterPriceTV, detailEntity.priceDesc);
            setTVText(mWarmWaterRemainTV, detailEntity.remain + getString(R.string.yuan));
            mWarmWaterRL.setVisibility(View.VISIBLE);
            mConsDetailList.add(detailEntity);
        } else {
            mWarmWaterRL.setVisibility(View.GONE);
        }

        // 1	电
        String electricityData = CommonFunc.getJsonStringByKey(dataJO, "meter_1", "");
        // Electricity comes from meter_1, even though its block runs fifth, so it sits fifth in
        // the list.
        if (!CommonFunc.isEmpty(electricityData)) {
            ConsDetailEntity detailEntity = new Gson().fromJson(electricityData, ConsDetailEntity.class);

            parseState(CommonFunc.toInt(detailEntity.nowState), mElectricityStateTV, mElectricityStateIV);
            setTVText(mElectricityCurrentMeterTV, detailEntity.quantity);
            setTVText(mElectricityPriceTV, detailEntity.priceDesc);
            setTVText(mElectricityRemainTV, detailEntity.remain + getString(R.string.yuan));
            mElectricityRL.setVisibility(View.VISIBLE);
            mConsDetailList.add(detailEntity);
        } else {
            mElectricityRL.setVisibility(View.GONE);
        }

        // 6	燃气
        String gasData = CommonFunc.getJsonStringByKey(dataJO, "meter_6", "");
        // Gas comes from meter_6.
        if (!CommonFunc.isEmpty(gasData)) {
            ConsDetailEntity detailEntity = new Gson().fromJson(gasData, ConsDetailEntity.class);

            parseState(CommonFunc.toInt(detailEntity.nowState), mGasStateTV, mGasStateIV);
            setTVText(mGasCurrentMeterTV, detailEntity.quantity);
            setTVText(mGasPriceTV, detailEntity.priceDesc);
            setTVText(mGasRemainTV, detailEntity.remain + getString(R.string.yuan));
            mGasRL.setVisibility(View.VISIBLE);
            mConsDetailList.add(detailEntity);
        } else {
            mGasRL.setVisibility(View.GONE);
        }

        // 9	物业费
        String propertyManagementFeeData = CommonFunc.getJsonStringByKey(dataJO, "meter_9", "");
        // The property fee comes from meter_9, and its quantity goes into the cycle view instead
        // of a meter-reading view.
        if (!CommonFunc.isEmpty(propertyManagementFeeData)) {
            ConsDetailEntity detailEntity = new Gson().fromJson(propertyManagementFeeData, ConsDetailEntity.class);

            parseState(CommonFunc.toInt(detailEntity.nowState), mPropertyManagementFeeStateTV, mPropertyManagementFeeStateIV);
            setTVText(mPropertyManagementFeeCycleTV, detailEntity.quantity);
            setTVText(mPropertyManagementFeePriceTV, detailEntity.priceDesc);
            setTVText(mPropertyManagementFeeRemainTV, detailEntity.remain + getString(R.string.yuan));
            mPropertyManagementFeeRL.setVisibility(View.VISIBLE);
            mConsDetailList.add(detailEntity);
        } else {
            mPropertyManagementFeeRL.setVisibility(View.GONE);
        }

        // 7	供热费
        String heatingData = CommonFunc.getJsonStringByKey(dataJO, "meter_7", "");
        if (!CommonFunc.isEmpty(heatingData)) {
            ConsDetailEntity detailEntity = new Gson().fromJson(heatingData, ConsDetailEntity.class);

            parseState(CommonFunc.toInt(detailEntity.nowState), mHeatingStateTV, mHeatingStateIV);
            // As with the property fee, heating's quantity is shown in its cycle view.
            setTVText(mHeatingCycleTV, detailEntity.quantity);
            setTVText(mHeatingPriceTV, detailEntity.priceDesc);
            setTVText(mHeatingRemainTV, detailEntity.remain + getString(R.string.yuan));

            // meterType: 32 剩余量, 64 剩余费用, 默认为64
            int heatingType = CommonFunc.toInt(detailEntity.meterType, 64);
            // Example: a meterType of "32" sets the label to remain. A value that toInt cannot
            // convert falls back to 64, which sets the fee-amount label. Any other number, such as
            // 40, leaves the label as it was.
            switch (heatingType) {
                case 32:
                    mHeatingRemainMarkTV.setText(getString(R.string.remain));
                    break;

                case 64:
                    mHeatingRemainMarkTV.setText(getString(R.string.fee_amount));
                    break;
            }

            mHeatingRL.setVisibility(View.VISIBLE);
            mConsDetailList.add(detailEntity);
        } else {
            mHeatingRL.setVisibility(View.GONE);
        }

        // 8	制冷费
        String coolingData = CommonFunc.getJsonStringByKey(dataJO, "meter_8", "");
        if (!CommonFunc.isEmpty(coolingData)) {
            ConsDetailEntity detailEntity = new Gson().fromJson(coolingData, ConsDetailEntity.class);

            parseState(CommonFunc.toInt(detailEntity.nowState), mCoolingStateTV, mCoolingStateIV);
            setTVText(mCoolingCycleTV, detailEntity.quantity);
            setTVText(mCoolingPriceTV, detailEntity.priceDesc);
            // Cooling's remain is set without the currency suffix that every other row appends.
            setTVText(mCoolingRemainTV, detailEntity.remain);

            // meterType: 33 剩余量, 65 剩余费用, 默认为65
            int coolingType = CommonFunc.toInt(detailEntity.meterType, 65);
            // Example: "33" gives the remain label, while a missing or unparseable type falls back
            // to 65, which gives the fee-amount label; any other number leaves the label
            // unchanged.
            switch (coolingType) {
                case 33:
                    mCoolingRemainMarkTV.setText(getString(R.string.remain));
                    break;

                case 65:
                    mCoolingRemainMarkTV.setText(getString(R.string.fee_amount));
                    break;
            }

            mCoolingRL.setVisibility(View.VISIBLE);
            // Cooling is always appended last when it is present.
            mConsDetailList.add(detailEntity);
        } else {
            mCoolingRL.setVisibility(View.GONE);
        }
    }

    /**
     * Passes ItemDetailActivity the chosen service, the full header and account identity, the
     * current list, all seven flags and the logo path. The list and flags come from the last
     * reply, so a tap before any reply sends an empty list and zero flags, and imageUrl may be
     * null.
     */
    private void goToItem(CommonFunc.consItem item) {
        Intent intent = new Intent();
        intent.putExtra("consItem", item);
        intent.putExtra("gloResnoID", mConsNoId);
        intent.putExtra("gloResno", mConsNo);
        intent.putExtra("ConsDesc", mConsDesc);
        intent.putExtra("consAddress", mConsAddress);
        intent.putExtra("consArea", mConsArea);
        intent.putExtra("consDetailList", (Serializable) mConsDetailList);
        intent.putExtra("mHeatPayFlag", mHeatPayFlag);
        intent.putExtra("mCoolPayFlag", mCoolPayFlag);
        intent.putExtra("mHeatDeptFlag", mHeatDebtFlag);
        intent.putExtra("mCoolDeptFlag", mCoolDebtFlag);
        intent.putExtra("mElecFeeOwnerFlag", mElecFeeOwnerFlag);
        intent.putExtra("mPayFlag", mPayFlag);
        intent.putExtra("mOweFlag", mOweFlag);

        intent.putExtra("imageUrl", mImageUrl);
        CommonFunc.startActivity(mContext, ItemDetailActivity.class, intent);
    }
}
