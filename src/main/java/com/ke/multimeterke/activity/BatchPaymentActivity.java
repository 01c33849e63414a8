/*
 * Builds one payment order for an account across nine billable items, each shown as a row with a
 * toggle, its remaining balance and an amount field (a spinner for the property fee). initView
 * reads the account number, per-item detail list and permission flags from the intent, then
 * showItem and fillRemain choose the visible rows and preload heating, cooling and property-fee
 * amounts. Text watchers, OnToggleCheckListener and the spinner keep each toggle in step with its
 * amount and call totalFunc. On submit, obtainJSONObject stores the fen total and item array in
 * fields, HttpClientHelper sends them, and a successful response passes both to PayActivity.
 */
package com.ke.multimeterke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ke.customspinner.CustomSpinner;
import com.ke.multimeterke.R;
import com.ke.multimeterke.adapter.AdapterCommonSpinner;
import com.ke.multimeterke.base.KEBaseActivity;
import com.ke.multimeterke.entity.CommonEntity;
import com.ke.multimeterke.entity.ConsDetailEntity;
import com.ke.multimeterke.http.HttpClientHelper;
import com.ke.multimeterke.util.APPActivityManager;
import com.ke.multimeterke.util.Application;
import com.ke.multimeterke.util.CommonFunc;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class BatchPaymentActivity extends KEBaseActivity implements View.OnClickListener {
    /**
     * One row container per item; fillRemainByItem hides a row when the detail list has no entry
     * for that item, so an item without an entry cannot be checked.
     */
    private LinearLayout mTapWaterLL, mHeatingLL, mElectricityLL, mWarmWaterLL, mGasLL, mRecycledWaterLL, mPropertyManagementFeeLL, mDrinkingWaterLL, mCoolingLL;
    private ToggleButton mTapWaterTB, mHeatingTB, mElectricityTB, mWarmWaterTB, mGasTB, mRecycledWaterTB, mPropertyManagementFeeTB, mDrinkingWaterTB, mCoolingTB;
    /**
     * The *TV fields show the remaining balance; the two mark views label the heating and cooling
     * amount as a balance or a fee, depending on meterType.
     */
    private TextView mTapWaterTV, mHeatingTV, mElectricityTV, mWarmWaterTV, mGasTV, mRecycledWaterTV, mPropertyManagementFeeTV, mDrinkingWaterTV, mCoolingTV, mHeatingMarkTV, mCoolingMarkTV;
    /**
     * No EditText exists for the property fee; its amount always comes from the selected
     * CommonEntity in mPropertyManagementFeeSP.
     */
    private EditText mTapWaterET, mHeatingET, mElectricityET, mWarmWaterET, mGasET, mRecycledWaterET, mDrinkingWaterET, mCoolingET;
    private TextView mTotalAmountTV;
    private Button mSubmitB;

    /**
     * mOrgNo and mConsDesc are not read from the intent; fillRemainByItem copies them from detail
     * entries, and obtainJSONObject sends an empty string when they stay unset.
     */
    private String mConsNo, mConsNoId, mConsDesc, mOrgNo;
    private CommonFunc.consItem mConsItem;
    /**
     * These flags come from intent extras and default to 0 when missing; the code only treats the
     * value 1 as permission for heating, cooling and electricity input.
     */
    private int mHeatPayFlag, mCoolPayFlag, mHeatDebtFlag, mCoolDebtFlag, mOweFlag, mElecFeeOwnerFlag;
    /**
     * Kept so anonymous listeners and inner classes can pass the activity to CommonFunc helpers.
     */
    private BatchPaymentActivity mContext;
    private AdapterCommonSpinner mPropertyManagementA;
    private CustomSpinner mPropertyManagementFeeSP;
    /**
     * Replaced in initView by the list from the intent, so the empty list made in the constructor
     * only matters until then.
     */
    private List<ConsDetailEntity> mConsDetailList;
    private boolean mInitLoadCooling;
    private boolean mInitLoadPropertyManagementFee;
    /**
     * The heating, cooling and property-fee flags let the change made while loading pass without
     * selecting the item; after that, every change counts as user input.
     */
    private boolean mInitLoadHeating;
    /**
     * Both are written by obtainJSONObject when an order is built; submitOrder checks mTotalFen
     * and parseResult sends both values on to PayActivity, so they reflect the order that was
     * submitted.
     */
    private JSONArray mPayJsonArray;
    private int mTotalFen;

    public BatchPaymentActivity() {
        mContext = this;
        mConsDetailList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_payment);
        // All view binding, intent reading and initial filling happen here, once per creation of
        // the activity.
        initView();
    }

    /**
     * Binds the views and listeners first, then reads the intent. The binding must come first
     * because the fill methods call setText and setChecked, which fire the listeners set up here.
     * Only the back button, the submit button and the tap-water, heating and electricity rows get
     * click listeners. The other rows can only be changed through their toggle or amount field.
     */
    private void initView() {
        RelativeLayout backRL = (RelativeLayout) findViewById(R.id.activity_batch_payment_back);
        backRL.setOnClickListener(this);

        mSubmitB = (Button) findViewById(R.id.activity_batch_payment_submit_b);
        mSubmitB.setOnClickListener(this);

        mTapWaterLL = (LinearLayout) findViewById(R.id.activity_batch_payment_tap_water_ll);
        mTapWaterLL.setOnClickListener(this);

        mTapWaterTB = (ToggleButton) findViewById(R.id.activity_batch_payment_tap_water_tb);
        mTapWaterTB.setOnCheckedChangeListener(new OnToggleCheckListener());

        mTapWaterTV = (TextView) findViewById(R.id.activity_batch_payment_tap_water_remain_tv);

        mTapWaterET = (EditText) findViewById(R.id.activity_batch_payment_tap_water_money_amount_et);
        mTapWaterET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field unchecks the toggle. The toggle listener then calls
                // toggleCheckChangeFunc, which clears the already empty field again and recomputes
                // the total. A second setChecked(false) changes nothing and does not notify, so
                // the chain stops there.
                if (mTapWaterET.getText().toString().length() == 0) {
                    mTapWaterTB.setChecked(false);
                } else {
                    // If the toggle was off, setChecked(true) already recomputes the total through
                    // the toggle listener. The extra totalFunc call is needed when the toggle was
                    // already on and only the amount changed.
                    mTapWaterTB.setChecked(true);
                    totalFunc();
                }
            }
        });

        mHeatingLL = (LinearLayout) findViewById(R.id.activity_batch_payment_heating_ll);
        mHeatingLL.setOnClickListener(this);

        mHeatingTB = (ToggleButton) findViewById(R.id.activity_batch_payment_heating_tb);
        mHeatingTB.setOnCheckedChangeListener(new OnToggleCheckListener());

        mHeatingMarkTV = (TextView) findViewById(R.id.activity_batch_payment_heating_mark_tv);
        mHeatingTV = (TextView) findViewById(R.id.activity_batch_payment_heating_remain_tv);

        mHeatingET = (EditText) findViewById(R.id.activity_batch_payment_heating_money_amount_et);
        mHeatingET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Changes are skipped until fillHeating has run, because it fills a preset amount
                // (meterType 0x40), and loading that amount must not select heating. Later
                // non-empty edits select it.
                if (mHeatingET.getText().toString().length() != 0 && mInitLoadHeating) {
                    mHeatingTB.setChecked(true);
                    totalFunc();
                } else {
                    // When the field is emptied and heating is payable with an enabled field, the
                    // toggle listener clears it again. A disabled preset amount is never cleared
                    // here.
                    mHeatingTB.setChecked(false);
                }
                // Set after the check, so only the first change after the activity starts is
                // treated as loading. fillHeating also sets the flag, so when it runs without
                // calling setText (meterType 0x20), the user's first edit already counts.
                mInitLoadHeating = true;
            }
        });

        mElectricityLL = (LinearLayout) findViewById(R.id.activity_batch_payment_electricity_ll);
        mElectricityLL.setOnClickListener(this);

        mElectricityTB = (ToggleButton) findViewById(R.id.activity_batch_payment_electricity_tb);
        mElectricityTB.setOnCheckedChangeListener(new OnToggleCheckListener());

        mElectricityTV = (TextView) findViewById(R.id.activity_batch_payment_electricity_remain_tv);

        mElectricityET = (EditText) findViewById(R.id.activity_batch_payment_electricity_money_amount_et);
        mElectricityET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mElectricityET.getText().toString().length() == 0) {
                    mElectricityTB.setChecked(false);
                } else {
                    mElectricityTB.setChecked(true);
                    totalFunc();
                }
            }
        });

        // Warm water, gas, recycled water, property fee, drinking water and cooling rows get no
        // click listener, so tapping the row itself does nothing for them.
        mWarmWaterLL = (LinearLayout) findViewById(R.id.activity_batch_payment_warm_water_ll);

        mWarmWaterTB = (ToggleButton) findViewById(R.id.activity_batch_payment_warm_water_tb);
        mWarmWaterTB.setOnCheckedChangeListener(new OnToggleCheckListener());

        mWarmWaterTV = (TextView) findViewById(R.id.activity_batch_payment_warm_water_remain_tv);

        mWarmWaterET = (EditText) findViewById(R.id.activity_batch_payment_warm_water_money_amount_et);
        mWarmWaterET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mWarmWaterET.getText().toString().length() == 0) {
                    mWarmWaterTB.setChecked(false);
                } else {
                    mWarmWaterTB.setChecked(true);
                    totalFunc();
                }
            }
        });

        mGasLL = (LinearLayout) findViewById(R.id.activity_batch_payment_gas_ll);

        mGasTB = (ToggleButton) findViewById(R.id.activity_batch_payment_gas_tb);
        mGasTB.setOnCheckedChangeListener(new OnToggleCheckListener());

        mGasTV = (TextView) findViewById(R.id.activity_batch_payment_gas_remain_tv);

        mGasET = (EditText) findViewById(R.id.activity_batch_payment_gas_money_amount_et);
        mGasET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mGasET.getText().toString().length() == 0) {
                    mGasTB.setChecked(false);
                } else {
                    mGasTB.setChecked(true);
                    totalFunc();
                }
            }
        });

        mRecycledWaterLL = (LinearLayout) findViewById(R.id.activity_batch_payment_recycled_water_ll);

        mRecycledWaterTB = (ToggleButton) findViewById(R.id.activity_batch_payment_recycled_water_tb);
        mRecycledWaterTB.setOnCheckedChangeListener(new OnToggleCheckListener());

        mRecycledWaterTV = (TextView) findViewById(R.id.activity_batch_payment_recycled_water_remain_tv);

        mRecycledWaterET = (EditText) findViewById(R.id.activity_batch_payment_recycled_water_money_amount_et);
        mRecycledWaterET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mRecycledWaterET.getText().toString().length() == 0) {
                    mRecycledWaterTB.setChecked(false);
                } else {
                    mRecycledWaterTB.setChecked(true);
                    totalFunc();
                }
            }
        });

        mPropertyManagementFeeLL = (LinearLayout) findViewById(R.id.activity_batch_payment_property_management_fee_ll);

        mPropertyManagementFeeTB = (ToggleButton) findViewById(R.id.activity_batch_payment_property_management_fee_tb);
        mPropertyManagementFeeTB.setOnCheckedChangeListener(new OnToggleCheckListener());

        mPropertyManagementFeeTV = (TextView) findViewById(R.id.activity_batch_payment_property_management_fee_remain_tv);

        mPropertyManagementFeeSP = (CustomSpinner) findViewById(R.id.activity_batch_payment_property_management_fee_money_amount_sp);
        mPropertyManagementA = new AdapterCommonSpinner(this);
        mPropertyManagementFeeSP.setAdapter(mPropertyManagementA);
        // The adapter starts empty. Selection callbacks only arrive after
        // fillPropertyManagementFeeSP fills it through freshPropertyManagementFee.
        mPropertyManagementFeeSP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView parent, View v,
                                       int position, long id) {
                // The first selection, made when the options are loaded, is skipped so the fee is
                // not pre-selected. Any later selection turns the toggle on.
                if (mInitLoadPropertyManagementFee) {
                    mPropertyManagementFeeTB.setChecked(true);
                }
                // Runs on every selection. totalFunc only reads the spinner value while the
                // property toggle is on, so an unchecked fee adds nothing.
                totalFunc();
                mInitLoadPropertyManagementFee = true;
            }

            public void onNothingSelected(AdapterView parent) {
                // Unchecking fires the toggle listener, whose property case only recomputes the
                // total.
                mPropertyManagementFeeTB.setChecked(false);
            }
        });

        mDrinkingWaterLL = (LinearLayout) findViewById(R.id.activity_batch_payment_drinking_water_ll);

        mDrinkingWaterTB = (ToggleButton) findViewById(R.id.activity_batch_payment_drinking_water_tb);
        mDrinkingWaterTB.setOnCheckedChangeListener(new OnToggleCheckListener());

        mDrinkingWaterTV = (TextView) findViewById(R.id.activity_batch_payment_drinking_water_remain_tv);

        mDrinkingWaterET = (EditText) findViewById(R.id.activity_batch_payment_drinking_water_money_amount_et);
        mDrinkingWaterET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mDrinkingWaterET.getText().toString().length() == 0) {
                    mDrinkingWaterTB.setChecked(false);
                } else {
                    mDrinkingWaterTB.setChecked(true);
                    totalFunc();
                }
            }
        });

        mCoolingLL = (LinearLayout) findViewById(R.id.activity_batch_payment_cooling_ll);

        mCoolingTB = (ToggleButton) findViewById(R.id.activity_batch_payment_cooling_tb);
        mCoolingTB.setOnCheckedChangeListener(new OnToggleCheckListener());

        mCoolingMarkTV = (TextView) findViewById(R.id.activity_batch_payment_cooling_mark_tv);
        mCoolingTV = (TextView) findViewById(R.id.activity_batch_payment_cooling_remain_tv);

        mCoolingET = (EditText) findViewById(R.id.activity_batch_payment_cooling_money_amount_et);
        mCoolingET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as heating: the preset amount from fillCooling (meterType
                // 0x41) must not select cooling.
                if (mCoolingET.getText().toString().length() != 0 && mInitLoadCooling) {
                    mCoolingTB.setChecked(true);
                    totalFunc();
                } else {
                    mCoolingTB.setChecked(false);
                }
                mInitLoadCooling = true;
            }
        });

        mTotalAmountTV = (TextView) findViewById(R.id.activity_batch_payment_total_amount);

        // Missing int extras fall back to 0, which disables the heating and cooling fields below
        // and also the electricity field.
        Intent intent = getIntent();
        mConsItem = (CommonFunc.consItem) intent.getSerializableExtra("consItem");
        mConsNo = intent.getStringExtra("gloResno");
        mConsDetailList = (List<ConsDetailEntity>) intent.getSerializableExtra("consDetailList");
        mConsNoId = intent.getStringExtra("gloResnoID");
        mHeatPayFlag = intent.getIntExtra("mHeatPayFlag", 0);
        mCoolPayFlag = intent.getIntExtra("mCoolPayFlag", 0);
        mHeatDebtFlag = intent.getIntExtra("mHeatDeptFlag", 0);
        mCoolDebtFlag = intent.getIntExtra("mCoolDeptFlag", 0);
        mElecFeeOwnerFlag = intent.getIntExtra("mElecFeeOwnerFlag", 0);
        mOweFlag = intent.getIntExtra("mOweFlag", 0);

        // This is set before showItem because fillHeating and fillCooling may override it from
        // meterType. For example, meterType 0x40 disables the heating field even when mHeatPayFlag
        // is 1.
        mHeatingET.setEnabled(mHeatPayFlag == 1);
        mCoolingET.setEnabled(mCoolPayFlag == 1);

        // showItem runs before fillRemain. A row that showItem makes visible is still hidden if
        // the detail list has no entry for it.
        showItem(mConsItem);

        fillRemain();

        // Values other than 0 and 1 leave the electricity field in its layout state. The toggle
        // listener then ignores electricity changes entirely.
        if (mElecFeeOwnerFlag == 0) {
            mElectricityET.setEnabled(false);
        } else if (mElecFeeOwnerFlag == 1) {
            mElectricityET.setEnabled(true);
        }
    }

    /**
     * Runs for all nine items whether or not their rows are visible. Because each found entry may
     * overwrite mOrgNo and mConsDesc, the last item in this order with non-empty values wins;
     * cooling comes last.
     */
    private void fillRemain() {
        fillRemainByItem(CommonFunc.consItem.tapWater, mTapWaterTV, mTapWaterLL);
        fillRemainByItem(CommonFunc.consItem.heating, mHeatingTV, mHeatingLL);
        fillRemainByItem(CommonFunc.consItem.electricity, mElectricityTV, mElectricityLL);
        fillRemainByItem(CommonFunc.consItem.warmWater, mWarmWaterTV, mWarmWaterLL);
        fillRemainByItem(CommonFunc.consItem.gas, mGasTV, mGasLL);
        fillRemainByItem(CommonFunc.consItem.recycledWater, mRecycledWaterTV, mRecycledWaterLL);
        fillRemainByItem(CommonFunc.consItem.propertyManageFee, mPropertyManagementFeeTV, mPropertyManagementFeeLL);
        fillRemainByItem(CommonFunc.consItem.drinkingWater, mDrinkingWaterTV, mDrinkingWaterLL);
        fillRemainByItem(CommonFunc.consItem.cooling, mCoolingTV, mCoolingLL);
    }

    private void fillRemainByItem(CommonFunc.consItem item, TextView tv, LinearLayout ll) {
        // The detail list is searched by the item's toNumber() value written as a decimal string.
        ConsDetailEntity consDetailEntity = CommonFunc.obtainConsDetailEntity(Integer.toString(item.toNumber()), mConsDetailList);
        if (consDetailEntity != null) {
            // The remain string is shown as received, with only the currency unit string appended.
            tv.setText(consDetailEntity.remain + getString(R.string.yuan));
            if (!CommonFunc.isEmpty(consDetailEntity.orgNo)) {
                mOrgNo = consDetailEntity.orgNo;
            }
            if (!CommonFunc.isEmpty(consDetailEntity.consDesc)) {
                mConsDesc = consDetailEntity.consDesc;
            }
        } else {
            ll.setVisibility(View.GONE);
        }
    }

    /**
     * A non-null item means the page shows that single item: every row is hidden, then only its
     * row is shown, with its preset filled if it is heating, cooling or the property fee.
     */
    private void showItem(CommonFunc.consItem item) {
        if (item != null) {
            hideAllItem();
            switch (item) {
                case tapWater:
                    mTapWaterLL.setVisibility(View.VISIBLE);
                    break;
                case heating:
                    fillHeating();
                    mHeatingLL.setVisibility(View.VISIBLE);
                    break;
                case electricity:
                    mElectricityLL.setVisibility(View.VISIBLE);
                    break;
                case warmWater:
                    mWarmWaterLL.setVisibility(View.VISIBLE);
                    break;
                case gas:
                    mGasLL.setVisibility(View.VISIBLE);
                    break;
                case recycledWater:
                    mRecycledWaterLL.setVisibility(View.VISIBLE);
                    break;
                case propertyManageFee:
                    fillPropertyManagementFeeSP();
                    mPropertyManagementFeeLL.setVisibility(View.VISIBLE);
                    break;
                case drinkingWater:
                    mDrinkingWaterLL.setVisibility(View.VISIBLE);
                    break;
                case cooling:
                    fillCooling();
                    mCoolingLL.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        } else {
            // With no specific item, row visibility is left to fillRemain, and the three items
            // that need preset data are filled ahead of time.
            fillPropertyManagementFeeSP();
            fillCooling();
            fillHeating();
        }
    }

    /**
     * Needs a property-fee entry in the detail list; without one the spinner stays empty and the
     * method returns.
     */
    private void fillPropertyManagementFeeSP() {
        ConsDetailEntity consDetailEntity = CommonFunc.obtainConsDetailEntity(Integer.toString(CommonFunc.consItem.propertyManageFee.toNumber()), mConsDetailList);
        if (consDetailEntity == null) return;
        String monthAmount = consDetailEntity.remain;
        double monthYuan = CommonFunc.toDF2Double(monthAmount);
        // The entry's remain value is taken as a monthly amount and multiplied by 12 for the
        // single option. For example, a remain of "100" gives an option worth 1200 with id "12",
        // and obtainJSONArray later sends that id as propertyMonth.
        CommonEntity yearEntity = new CommonEntity("12", "一年", CommonFunc.toDF2Double(monthYuan * 12));
        List<CommonEntity> propertyList = new ArrayList<>();
        propertyList.add(yearEntity);
        // The list goes through freshPropertyManagementFee, which replaces any earlier options
        // rather than adding to them.
        freshPropertyManagementFee(propertyList);
    }

    private void fillHeating() {
        ConsDetailEntity consDetailEntity = CommonFunc.obtainConsDetailEntity(Integer.toString(CommonFunc.consItem.heating.toNumber()), mConsDetailList);
        if (consDetailEntity == null) return;

        // CommonFunc.toInt is given 0x40 as its fallback. With 0x20 the user types a balance
        // top-up. With 0x40 the fee is fixed to the entry's remain and the field is locked. Any
        // other value leaves the field's enabled state as set from mHeatPayFlag.
        switch (CommonFunc.toInt(consDetailEntity.meterType, 0x40)) {
            case 0x20:
                mHeatingET.setEnabled(true);
                mHeatingMarkTV.setText(getString(R.string.remain));
                break;
            case 0x40:
                // This setText fires the heating watcher while mInitLoadHeating is still false, so
                // the preset amount appears without checking the heating toggle.
                mHeatingET.setText(consDetailEntity.remain);
                mHeatingET.setEnabled(false);
                mHeatingMarkTV.setText(getString(R.string.fee_amount));
                break;
        }
        // Set after the switch, so every edit after this method runs counts as user input.
        mInitLoadHeating = true;
    }

    /**
     * Mirrors fillHeating for cooling: 0x21 allows free entry, and 0x41, also the fallback, fixes
     * the amount to remain and locks the field.
     */
    private void fillCooling() {
        ConsDetailEntity consDetailEntity = CommonFunc.obtainConsDetailEntity(Integer.toString(CommonFunc.consItem.cooling.toNumber()), mConsDetailList);
        if (consDetailEntity == null) return;
        switch (CommonFunc.toInt(consDetailEntity.meterType, 0x41)) {
            case 0x21:
                mCoolingET.setEnabled(true);
                mCoolingMarkTV.setText(getString(R.string.remain));
                break;
            case 0x41:
                mCoolingET.setText(consDetailEntity.remain);
                mCoolingET.setEnabled(false);
                mCoolingMarkTV.setText(getString(R.string.fee_amount));
                break;
        }
        mInitLoadCooling = true;
    }

    /**
     * Used only by showItem before it reveals the single chosen row.
     */
    private void hideAllItem() {
        mTapWaterLL.setVisibility(View.GONE);
        mHeatingLL.setVisibility(View.GONE);
        mElectricityLL.setVisibility(View.GONE);
        mWarmWaterLL.setVisibility(View.GONE);
        mGasLL.setVisibility(View.GONE);
        mRecycledWaterLL.setVisibility(View.GONE);
        mPropertyManagementFeeLL.setVisibility(View.GONE);
        mDrinkingWaterLL.setVisibility(View.GONE);
        mCoolingLL.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only the back button, submit button and three rows reach this method. A row click flips
        // its toggle, which then goes through OnToggleCheckListener like a direct toggle tap.
        switch (v.getId()) {
            case R.id.activity_batch_payment_back:
                APPActivityManager.getAppManager().finishActivity();
                break;
            case R.id.activity_batch_payment_electricity_ll:
                mElectricityTB.setChecked(!mElectricityTB.isChecked());
                break;
            case R.id.activity_batch_payment_heating_ll:
                mHeatingTB.setChecked(!mHeatingTB.isChecked());
                break;
            case R.id.activity_batch_payment_submit_b:
                submitOrder();
                break;
            case R.id.activity_batch_payment_tap_water_ll:
                mTapWaterTB.setChecked(!mTapWaterTB.isChecked());
                break;
            default:
                break;
        }
    }

    /**
     * Clears the amount on uncheck only when the field is editable, so a locked preset (heating
     * 0x40, cooling 0x41) keeps its value and can be selected again. The total is recomputed in
     * both cases.
     */
    private void toggleCheckChangeFunc(boolean isChecked, EditText et) {
        if (!isChecked) {
            if (et.isEnabled()) {
                et.setText("");
            }
        }
        totalFunc();
    }

    /**
     * Recomputes the displayed total from scratch. Each checked row contributes its field text,
     * the property fee its spinner value, and unchecked rows contribute an empty string before the
     * values are parsed with CommonFunc.toDF2Double.
     */
    private void totalFunc() {
        String tapWaterAmount, heatingAmount, electricityAmount, warmWaterAmount, gasAmount, recycledWaterAmount, propertyManagementFeeAmount, drinkingWaterAmount, coolingAmount;
        tapWaterAmount = mTapWaterTB.isChecked() ? mTapWaterET.getText().toString() : "";
        // Heating and cooling count only when their pay flag is 1. Otherwise the toggle is forced
        // off here, which also undoes a check the user just made on a denied item.
        if (mHeatingTB.isChecked() && mHeatPayFlag == 1) {
            heatingAmount = mHeatingET.getText().toString();
        } else {
            mHeatingTB.setChecked(false);
            heatingAmount = "";
        }
        electricityAmount = mElectricityTB.isChecked() ? mElectricityET.getText().toString() : "";
        warmWaterAmount = mWarmWaterTB.isChecked() ? mWarmWaterET.getText().toString() : "";
        gasAmount = mGasTB.isChecked() ? mGasET.getText().toString() : "";
        recycledWaterAmount = mRecycledWaterTB.isChecked() ? mRecycledWaterET.getText().toString() : "";
        // Double.toString turns the option value into text such as "1200.0", so it goes through
        // the same parsing as the typed amounts.
        propertyManagementFeeAmount = mPropertyManagementFeeTB.isChecked() ? Double.toString(((CommonEntity) mPropertyManagementFeeSP.getSelectedItem()).value) : "";
        drinkingWaterAmount = mDrinkingWaterTB.isChecked() ? mDrinkingWaterET.getText().toString() : "";
        if (mCoolingTB.isChecked() && mCoolPayFlag == 1) {
            coolingAmount = mCoolingET.getText().toString();
        } else {
            mCoolingTB.setChecked(false);
            coolingAmount = "";
        }

        double tapWaterYuan = CommonFunc.toDF2Double(tapWaterAmount);
        double heatingYuan = CommonFunc.toDF2Double(heatingAmount);
        double electricityYuan = CommonFunc.toDF2Double(electricityAmount);
        double warmWaterYuan = CommonFunc.toDF2Double(warmWaterAmount);
        double gasYuan = CommonFunc.toDF2Double(gasAmount);
        double recycledWaterYuan = CommonFunc.toDF2Double(recycledWaterAmount);
        double propertyManagementFeeYuan = CommonFunc.toDF2Double(propertyManagementFeeAmount);
        double drinkingWaterYuan = CommonFunc.toDF2Double(drinkingWaterAmount);
        double coolingYuan = CommonFunc.toDF2Double(coolingAmount);

        // Example: tap water "10.5" and gas "20" checked, heating checked with mHeatPayFlag 0.
        // Heating is reset to unchecked and adds 0, so the total shown is 30.5 formatted by
        // CommonFunc.doubletoDF2String.
        double totalFee = tapWaterYuan + heatingYuan + electricityYuan + warmWaterYuan + gasYuan + recycledWaterYuan + propertyManagementFeeYuan + drinkingWaterYuan + coolingYuan;

        // obtainJSONObject later reads this text back as the order total, so the view is the only
        // stored copy of the sum.
        mTotalAmountTV.setText(CommonFunc.doubletoDF2String(totalFee));
    }

    /**
     * Replaces the spinner's options with the given list. A null list or an adapter not yet
     * created leaves the spinner as it was.
     */
    public void freshPropertyManagementFee(List<CommonEntity> list) {
        if (list == null) return;
        if (mPropertyManagementA == null) return;
        mPropertyManagementA.removeAll();
        for (int i = 0; i < list.size(); i++) {
            mPropertyManagementA.addObject(list.get(i));
        }
        mPropertyManagementA.notifyDataSetChanged();
    }


    /**
     * One instance is created per toggle, but all share this switch on the button id, so a new
     * toggle needs both a case here and a listener in initView.
     */
    private class OnToggleCheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.activity_batch_payment_tap_water_tb:
                    toggleCheckChangeFunc(isChecked, mTapWaterET);
                    break;
                case R.id.activity_batch_payment_heating_tb:
                    // A denied heating check shows a message and calls totalFunc, which turns the
                    // toggle back off. That unchecking call lands in this same case with isChecked
                    // false and does nothing more.
                    if (mHeatPayFlag == 1) {
                        toggleCheckChangeFunc(isChecked, mHeatingET);
                    } else if (isChecked) {
                        CommonFunc.showToast(mContext, getString(R.string.heating_pay_deny));
                        totalFunc();
                    }
                    break;
                case R.id.activity_batch_payment_electricity_tb:
                    // With electricity not payable here (flag 0), checking the toggle opens the
                    // external payment path and the toggle is reset. With flag 1 it behaves like
                    // the other editable rows.
                    if (isChecked && mElecFeeOwnerFlag == 0) {
                        startSGCC();
                    } else if (mElecFeeOwnerFlag == 1) {
                        toggleCheckChangeFunc(isChecked, mElectricityET);
                    }
                    break;
                case R.id.activity_batch_payment_warm_water_tb:
                    toggleCheckChangeFunc(isChecked, mWarmWaterET);
                    break;
                case R.id.activity_batch_payment_gas_tb:
                    toggleCheckChangeFunc(isChecked, mGasET);
                    break;
                case R.id.activity_batch_payment_recycled_water_tb:
                    toggleCheckChangeFunc(isChecked, mRecycledWaterET);
                    break;
                // The property fee has no text field to clear, so only the total is refreshed.
                case R.id.activity_batch_payment_property_management_fee_tb:
                    totalFunc();
                    break;
                case R.id.activity_batch_payment_drinking_water_tb:
                    toggleCheckChangeFunc(isChecked, mDrinkingWaterET);
                    break;
                case R.id.activity_batch_payment_cooling_tb:
                    if (mCoolPayFlag == 1) {
                        toggleCheckChangeFunc(isChecked, mCoolingET);
                    } else if (isChecked) {
                        CommonFunc.showToast(mContext, getString(R.string.cooling_pay_deny));
                        totalFunc();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds one item entry from the item's detail record plus the amount. It expects
     * mConsDetailList to hold an entry for the item, which holds for rows that fillRemainByItem
     * left visible.
     */
    private JSONObject obtainItemJSONObject(CommonFunc.consItem item, String amount) {
        JSONObject itemObj = new JSONObject();
        ConsDetailEntity entity = CommonFunc.obtainConsDetailEntity(Integer.toString(item.toNumber()), mConsDetailList);
        CommonFunc.putJson(itemObj, "rtuId", entity.rtuId);
        CommonFunc.putJson(itemObj, "mpId", entity.mpId);
        CommonFunc.putJson(itemObj, "meterType", entity.meterType);
        // The amount is sent twice: payMoney as the fen value from CommonFunc.yuanToFen (a fen is
        // a hundredth of a yuan), and yuan as the parsed yuan value.
        CommonFunc.putJson(itemObj, "payMoney", CommonFunc.yuanToFen(amount));
        CommonFunc.putJson(itemObj, "itemType", entity.itemType);
        CommonFunc.putJson(itemObj, "yuan", CommonFunc.toDF2Double(amount));
        return itemObj;
    }

    /**
     * Adds one entry per checked item with a non-empty amount, in the fixed row order from tap
     * water to cooling. A checked toggle with an empty field is left out, unlike the total, where
     * such a field adds 0.
     */
    private JSONArray obtainJSONArray() {
        JSONArray itemJSONArray = new JSONArray();
        String tapWaterAmount = mTapWaterET.getText().toString();
        if (mTapWaterTB.isChecked() && !CommonFunc.isEmpty(tapWaterAmount)) {
            JSONObject itemTapWater = obtainItemJSONObject(CommonFunc.consItem.tapWater, tapWaterAmount);
            itemJSONArray.put(itemTapWater);
        }
        String heatingAmount = mHeatingET.getText().toString();
        if (mHeatingTB.isChecked() && !CommonFunc.isEmpty(heatingAmount)) {
            JSONObject itemHeating = obtainItemJSONObject(CommonFunc.consItem.heating, heatingAmount);
            itemJSONArray.put(itemHeating);
        }
        String electricityAmount = mElectricityET.getText().toString();
        if (mElectricityTB.isChecked() && !CommonFunc.isEmpty(electricityAmount)) {
            JSONObject itemElectricity = obtainItemJSONObject(CommonFunc.consItem.electricity, electricityAmount);
            itemJSONArray.put(itemElectricity);
        }
        String warmWaterAmount = mWarmWaterET.getText().toString();
        if (mWarmWaterTB.isChecked() && !CommonFunc.isEmpty(warmWaterAmount)) {
            JSONObject itemWarmWater = obtainItemJSONObject(CommonFunc.consItem.warmWater, warmWaterAmount);
            itemJSONArray.put(itemWarmWater);
        }
        String gasAmount = mGasET.getText().toString();
        if (mGasTB.isChecked() && !CommonFunc.isEmpty(gasAmount)) {
            JSONObject itemGas = obtainItemJSONObject(CommonFunc.consItem.gas, gasAmount);
            itemJSONArray.put(itemGas);
        }
        String recycledWaterAmount = mRecycledWaterET.getText().toString();
        if (mRecycledWaterTB.isChecked() && !CommonFunc.isEmpty(recycledWaterAmount)) {
            JSONObject itemRecycledWater = obtainItemJSONObject(CommonFunc.consItem.recycledWater, recycledWaterAmount);
            itemJSONArray.put(itemRecycledWater);
        }
        // The spinner may have no selection when no property-fee entry exists, so the cast result
        // is checked before use.
        CommonEntity propertyManagementFeeEntity = (CommonEntity) mPropertyManagementFeeSP.getSelectedItem();
        if (propertyManagementFeeEntity != null) {
            String propertyManagementFeeAmount = Double.toString(propertyManagementFeeEntity.value);
            if (mPropertyManagementFeeTB.isChecked() && !CommonFunc.isEmpty(propertyManagementFeeAmount)) {
                JSONObject itemPropertyManagementFee = obtainItemJSONObject(CommonFunc.consItem.propertyManageFee, propertyManagementFeeAmount);
                // propertyMonth carries the option id, "12" for the one-year option built in
                // fillPropertyManagementFeeSP.
                CommonFunc.putJson(itemPropertyManagementFee, "propertyMonth", propertyManagementFeeEntity.id);
                itemJSONArray.put(itemPropertyManagementFee);
            }
        }
        String drinkingWaterAmount = mDrinkingWaterET.getText().toString();
        if (mDrinkingWaterTB.isChecked() && !CommonFunc.isEmpty(drinkingWaterAmount)) {
            JSONObject itemDrinkingWater = obtainItemJSONObject(CommonFunc.consItem.drinkingWater, drinkingWaterAmount);
            itemJSONArray.put(itemDrinkingWater);
        }
        String coolingAmount = mCoolingET.getText().toString();
        if (mCoolingTB.isChecked() && !CommonFunc.isEmpty(coolingAmount)) {
            JSONObject itemCooling = obtainItemJSONObject(CommonFunc.consItem.cooling, coolingAmount);
            itemJSONArray.put(itemCooling);
        }
        return itemJSONArray;
    }

    /**
     * Builds the request body and, as side effects, sets mTotalFen and mPayJsonArray, which
     * submitOrder and parseResult depend on. It must be called before either of them reads those
     * fields.
     */
    private JSONObject obtainJSONObject() {
        JSONObject jsonObject = new JSONObject();
        // Reads the user id and token from Application statics, so the signed-in state must be set
        // before submitting.
        CommonFunc.putJson(jsonObject, "userId", Application.mAuthorData.userId);
        CommonFunc.putJson(jsonObject, "token", Application.getToken());
        CommonFunc.putJson(jsonObject, "gloResno", mConsNo);
        if (!CommonFunc.isEmpty(mConsDesc)) {
            CommonFunc.putJson(jsonObject, "consDesc", mConsDesc);
        } else {
            CommonFunc.putJson(jsonObject, "consDesc", "");
        }
        if (!CommonFunc.isEmpty(mOrgNo)) {
            CommonFunc.putJson(jsonObject, "orgNo", mOrgNo);
        } else {
            CommonFunc.putJson(jsonObject, "orgNo", "");
        }
        // The total comes from the text view rather than a fresh sum. It therefore relies on
        // totalFunc having run after the last change to any amount or toggle.
        String totalAmount = mTotalAmountTV.getText().toString();
        mTotalFen = CommonFunc.yuanToFen(totalAmount);
        CommonFunc.putJson(jsonObject, "allMoney", mTotalFen);
        mPayJsonArray = obtainJSONArray();
        CommonFunc.putJson(jsonObject, "itemArray", mPayJsonArray);
        return jsonObject;
    }

    private void submitOrder() {
        JSONObject jsonObject = obtainJSONObject();
        // A zero fen total, such as nothing selected or all amounts zero, stops the submission
        // with a message, and no request is sent.
        if (mTotalFen == 0) {
            CommonFunc.showToast(this, getString(R.string.batch_payment_error));
        } else {
            // The loading indicator is shown here; dismissing it is left to the helpers called
            // from SubmitOrderCallBack.
            CommonFunc.showLoading(mContext, getString(R.string.submiting_order));
            HttpClientHelper.submitOrder(jsonObject, new SubmitOrderCallBack());
        }
    }

    /**
     * Handles the asynchronous submit result and delivers it back to this activity through
     * mContext.
     */
    private class SubmitOrderCallBack extends StringCallback {

        @Override
        public void onError(Call call, Exception e, int id) {
            // Network or request failures are only reported through CommonFunc.httpError; the page
            // stays open so the order can be sent again.
            CommonFunc.httpError(mContext, e.getMessage());
        }

        @Override
        public void onResponse(String response, int id) {
            // Only a non-null result counts as success and moves on to payment.
            JSONObject rspObj = CommonFunc.httpResponse(mContext, response, Toast.LENGTH_LONG);
            if (rspObj != null) {
                parseResult(rspObj);
            }
        }
    }

    /**
     * Passes the order id ("wasteno") from the response, together with the stored item array and
     * fen total from submission time, to PayActivity. The yuan total is read again from the view
     * at response time.
     */
    private void parseResult(JSONObject rspObj) {
        String wasteno = CommonFunc.getJsonStringByKey(rspObj, "wasteno");
        Intent intent = new Intent();
        intent.putExtra("wasteno", wasteno);
        intent.putExtra("gloResnoID", mConsNoId);
        intent.putExtra("PayJsonArray", mPayJsonArray.toString());
        intent.putExtra("AllMoneyFen", mTotalFen);
        intent.putExtra("AllMoneyYuan", mTotalAmountTV.getText().toString());
        CommonFunc.startActivity(mContext, PayActivity.class, intent);
    }

    /**
     * Electricity that is not payable here opens an external app through CommonFunc.startSGCC
     * instead of being added to this order.
     */
    private void startSGCC() {
        CommonFunc.startSGCC(mContext);
        // Resetting the toggle keeps electricity out of the order. The listener call this triggers
        // has isChecked false and flag 0, so it matches neither branch and does not loop.
        mElectricityTB.setChecked(false);
        CommonFunc.showLoading(mContext, getString(R.string.starting_sgcc));
        // A Handler created here posts to the current (UI) thread's looper, so the loading
        // indicator is dismissed one second later on that thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                CommonFunc.dismissLoading();
            }
        }, 1000L);
    }
}
