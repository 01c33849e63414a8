/*
 * Shows the detail of one billing item for a consumer account and offers repair calls, a
 * switch-state query and payment. What it shows starts from the launching Intent: the item type,
 * account number, description, flags and the list of ConsDetailEntity records. The entry that
 * matches the item type supplies the rtuId, mpId and meterType for the detail and switch-state
 * requests, and their JSON replies fill the text views. Pay first passes checkCanPay, then either
 * starts the SGCC path for electricity or forwards the same extras to BatchPaymentActivity.
 */
package com.ke.multimeterke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ke.multimeterke.R;
import com.ke.multimeterke.base.KEBaseActivity;
import com.ke.multimeterke.entity.ConsDetailEntity;
import com.ke.multimeterke.http.HttpClientHelper;
import com.ke.multimeterke.popupwindow.PopupAlert;
import com.ke.multimeterke.util.APPActivityManager;
import com.ke.multimeterke.util.Application;
import com.ke.multimeterke.util.CommonFunc;
import com.ke.multimeterke.util.CommonFunc.consItem;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

/**
* 用途：item的详情
*/
public class ItemDetailActivity extends KEBaseActivity implements View.OnClickListener{

	/**
	 * Kept so the inner callback classes can pass the activity to CommonFunc.
	 */
	private ItemDetailActivity mContext = this;
	private TextView mBalanceMeterAmountTV, mBalanceDateTV, mCalculationMeterAmountTV, mCalculationDateTV, mCurrentRemainTV, mAlarmState1TV, mAlarmState2TV, mOnOffStateTV, mOnOffSuccessTime;
	private TextView mSwitchStateTV;
	private Button mCallB;
	private TextView mConsNoTV, mConsDescTV, mAreaTV, mBuildingNumber;
	private LinearLayout mRepairLL;
	private Button mPayB;
	private ImageView mLogoIV;
	
	/**
	 * The item type chosen by the previous screen; it selects the matching detail entry and
	 * decides the electricity payment route.
	 */
	private consItem mConsItem;
	private String mConsNo, mConsDesc, mConsNoId;
	/**
	 * Found in hideALLLL from mConsDetailList; its rtuId and mpId identify the meter for
	 * loadItemDetail and callFunc, so those calls rely on hideALLLL having run during onCreate.
	 */
	private ConsDetailEntity mConsDetailEntity;
	private List<ConsDetailEntity>mConsDetailList = new ArrayList<ConsDetailEntity>();
	/**
	 * Set only when a detail reply is parsed; it stays null if the detail sections are hidden and
	 * no request is made, and then the repair tap shows the phone error.
	 */
	private String mTelePhone;
	/**
	 * pay or not
	 */
	private int mPayFlag;
	/**
	 * Flags copied from the Intent, defaulting to 0 when absent. A value of 1 in a debt or owe
	 * flag blocks payment in checkCanPay, and all flags are forwarded unchanged to
	 * BatchPaymentActivity.
	 */
	private int mHeatPayFlag;
	private int mCoolPayFlag;
	private int mHeatDebtFlag;
	private int mCoolDebtFlag;
	private int mElecFeeOwnerFlag;
	private int mOweFlag;


	private String mImageUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_detail);
		initView();
	}

	/**
	 * Both sections are hidden together by hideALLLL when no detail is loaded.
	 */
	private LinearLayout mTopLL;
	private LinearLayout mBottomLL;

	private void initView(){
		RelativeLayout backRL = (RelativeLayout) findViewById(R.id.activity_item_detail_back);
		backRL.setOnClickListener(this);
		
		mTopLL = (LinearLayout) findViewById(R.id.activity_item_detail_top_ll);
		mBottomLL = (LinearLayout) findViewById(R.id.activity_item_detail_bottom_ll);

		//集抄结果（管网）
		mBalanceMeterAmountTV = (TextView) findViewById(R.id.activity_item_detail_balance_meter_amount);
		mBalanceDateTV = (TextView) findViewById(R.id.activity_item_detail_balance_date);
		//结算点数
		mCalculationMeterAmountTV = (TextView) findViewById(R.id.activity_item_detail_calculation_meter_amount);
		mCalculationDateTV = (TextView) findViewById(R.id.activity_item_detail_calculation_date);
		//剩余 
		mCurrentRemainTV = (TextView) findViewById(R.id.activity_item_detail_current_remain);
		//告警状态
		mAlarmState1TV = (TextView) findViewById(R.id.activity_item_detail_alarm_state1);
		mAlarmState2TV = (TextView) findViewById(R.id.activity_item_detail_alarm_state2);
		//控制结果
		mOnOffStateTV = (TextView) findViewById(R.id.activity_item_detail_on_off_state);
		mOnOffSuccessTime = (TextView) findViewById(R.id.activity_item_detail_on_off_success_time);
		//call
		mSwitchStateTV = (TextView) findViewById(R.id.activity_item_detail_call_switch_state);
		mCallB = (Button) findViewById(R.id.activity_item_detail_call_b);
		mCallB.setOnClickListener(this);

		//repair
		mRepairLL = (LinearLayout) findViewById(R.id.activity_item_detail_repair_ll);
		mRepairLL.setOnClickListener(this);

		//consNO
		mConsNoTV = (TextView) findViewById(R.id.activity_item_detail_cons_no);
		mConsDescTV = (TextView) findViewById(R.id.activity_item_detail_describe);
		//area
		mAreaTV = (TextView) findViewById(R.id.activity_item_detail_area);
		//building number
		mBuildingNumber = (TextView) findViewById(R.id.activity_item_detail_building_number);

		mPayB = (Button) findViewById(R.id.activity_item_detail_pay_b);
		mPayB.setOnClickListener(this);

		mLogoIV = (ImageView) findViewById(R.id.activity_item_detail_logo);

		// The extra keys must match those the launching screen writes and those goToBatchPayment
		// writes; the debt flags travel under the "Dept" spelling in both directions.
		Intent intent = getIntent();
		mConsItem = (consItem) intent.getSerializableExtra("consItem");
		mConsNo = intent.getStringExtra("gloResno");
		mConsDesc = intent.getStringExtra("ConsDesc");
		mConsNoId = intent.getStringExtra("gloResnoID");
		mHeatPayFlag = intent.getIntExtra("mHeatPayFlag", 0);
		mCoolPayFlag = intent.getIntExtra("mCoolPayFlag", 0);
		mHeatDebtFlag = intent.getIntExtra("mHeatDeptFlag", 0);
		mCoolDebtFlag = intent.getIntExtra("mCoolDeptFlag", 0);

		mElecFeeOwnerFlag = intent.getIntExtra("mElecFeeOwnerFlag", 0);
		mOweFlag = intent.getIntExtra("mOweFlag", 0);

		mImageUrl = intent.getStringExtra("imageUrl");
		// The image path is appended to HttpClientHelper.Basic_Url, so the extra holds a path
		// relative to that base.
		if(!CommonFunc.isEmpty(mImageUrl))
			Picasso.with(this).load(HttpClientHelper.Basic_Url + mImageUrl).into(mLogoIV);

		mPayFlag = intent.getIntExtra("mPayFlag", 0);
		// 0 hides pay and 1 shows it; any other value leaves the visibility set by the layout.
		if(0 == mPayFlag)
			mPayB.setVisibility(View.GONE);
		else if(1 == mPayFlag)
			mPayB.setVisibility(View.VISIBLE);

		String consAddress = intent.getStringExtra("consAddress");
		String consArea = intent.getStringExtra("consArea");
		// Unchecked cast: the extra must be a serializable List of ConsDetailEntity, which is also
		// how goToBatchPayment sends it.
		mConsDetailList = (List<ConsDetailEntity>) intent.getSerializableExtra("consDetailList");
		
		mConsNoTV.setText(mConsNo);
		mConsDescTV.setText(mConsDesc);
		mBuildingNumber.setText(consAddress);
		mAreaTV.setText(consArea);
		
		// Must run after the extras are read, since it needs mConsItem and mConsDetailList.
		hideALLLL();
	}

	/**
	 * hide the detail sections for the property fee and meter types 64 and 65, otherwise load the detail
	 */
	private void hideALLLL(){
		// The item type's number is turned into a string key, so 3 becomes "3", and that key picks
		// the matching entry from the list.
		mConsDetailEntity = CommonFunc.obtainConsDetailEntity(Integer.toString(mConsItem.toNumber()), mConsDetailList);

		// Property fees and meter types "64" and "65" skip the network request and show no detail
		// sections; every other item loads its detail from the server.
		if(mConsItem == consItem.propertyManageFee || mConsDetailEntity.meterType.equals("64") || mConsDetailEntity.meterType.equals("65")){
			mTopLL.setVisibility(View.GONE);
			mBottomLL.setVisibility(View.GONE);
		}
		else {
			loadItemDetail();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.activity_item_detail_back:
				APPActivityManager.getAppManager().finishActivity();
				break;
			case R.id.activity_item_detail_repair_ll:
				// The repair row dials the phone number taken from the last detail reply.
				if(!CommonFunc.isEmpty(mTelePhone))
					CommonFunc.openDial(this, mTelePhone);
				else
					CommonFunc.showToast(this, getString(R.string.item_detail_phone_error), Toast.LENGTH_LONG);
				break;
			case R.id.activity_item_detail_call_b:
				callFunc();
				break;
			// checkCanPay shows its own messages, so a blocked payment simply stops here.
			case R.id.activity_item_detail_pay_b:
				//check can pay or not.
				if(checkCanPay())
					goToBatchPayment();
				break;
		}
	}

	private boolean checkCanPay(){
		// Every flag is tested, not just the first, so a user with several blocks sees each
		// matching message. For example, heat and cool debt both set to 1 give two toasts and a
		// result of false.
		boolean can = true;
		if(mHeatDebtFlag == 1){
			//Toast here to tell the user can't pay because of owe money.
			CommonFunc.showToast(mContext, getString(R.string.can_not_pay_heat));
			can = false;
		}
		if(mCoolDebtFlag == 1){
			CommonFunc.showToast(mContext, getString(R.string.can_not_pay_cool));
			can = false;
		}

		// Owing money is shown in a popup centred over the whole window rather than in a toast.
		if(mOweFlag == 1){
			PopupAlert pa = new PopupAlert(mContext, getString(R.string.can_not_pay));
			pa.showAtLocation(mContext.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			can = false;
		}

		return can;
	}

	private void goToBatchPayment(){
		// Electricity with an owner flag of 0 goes to the SGCC path; any other item, or
		// electricity with a non-zero flag, goes to BatchPaymentActivity.
		if((mConsItem == consItem.electricity) && (0 == mElecFeeOwnerFlag)){
			CommonFunc.startSGCC(this);
		}
		else{
			// Forwards the extras this screen received under the same keys, so
			// BatchPaymentActivity can read them the same way this screen did.
			Intent intent = new Intent();
			intent.putExtra("consItem", mConsItem);
			intent.putExtra("gloResno", mConsNo);
			intent.putExtra("consDetailList", (Serializable)mConsDetailList);
			intent.putExtra("gloResnoID", mConsNoId);
			intent.putExtra("mHeatPayFlag", mHeatPayFlag);
			intent.putExtra("mCoolPayFlag", mCoolPayFlag);
			intent.putExtra("mHeatDeptFlag", mHeatDebtFlag);
			intent.putExtra("mCoolDeptFlag", mCoolDebtFlag);
			intent.putExtra("mElecFeeOwnerFlag", mElecFeeOwnerFlag);
			intent.putExtra("mOweFlag", mOweFlag);

			CommonFunc.startActivity(mContext, BatchPaymentActivity.class, intent);
		}
	}

	/**
	 * 加载详情
	 */
	private void loadItemDetail() {
		CommonFunc.showLoading(this, getString(R.string.loading));
		// The meter is identified by the rtuId, mpId and meterType of the entry chosen in
		// hideALLLL.
		HttpClientHelper.obtainItemDetail(Application.mAuthorData.userId, Application.getToken(), mConsDetailEntity.rtuId, mConsDetailEntity.mpId, mConsDetailEntity.meterType, new LoadItemDetailCallBack());
	}

	/**
	 * 解析详情
	 */
	private void parseResult(JSONObject responeJson){
		// The phone number comes from the top level of the reply, while the display fields come
		// from its nested "data" object.
		mTelePhone = CommonFunc.getJsonStringByKey(responeJson, "telephone");

		JSONObject dataJson = CommonFunc.getJsonObjectByKey(responeJson, "data");

		// Each value is shown as the server sent it, looked up by key in the "data" object.
		mCalculationMeterAmountTV.setText(CommonFunc.getJsonStringByKey(dataJson, "calcZyzDesc"));
		mCalculationDateTV.setText(CommonFunc.getJsonStringByKey(dataJson, "calcBdYmdDesc"));
		mCurrentRemainTV.setText(CommonFunc.getJsonStringByKey(dataJson, "nowRemainDesc"));
		mOnOffStateTV.setText(CommonFunc.getJsonStringByKey(dataJson, "csFhzStateDesc"));
		mOnOffSuccessTime.setText(CommonFunc.getJsonStringByKey(dataJson, "cgFhzMdhmiDesc"));
		mBalanceMeterAmountTV.setText(CommonFunc.getJsonStringByKey(dataJson, "calcZyz"));
		mBalanceDateTV.setText(CommonFunc.getJsonStringByKey(dataJson, "calcBdYmd"));
		mAlarmState1TV.setText("1、" + CommonFunc.getJsonStringByKey(dataJson, "calcZyz"));
		mAlarmState2TV.setText("2、" + CommonFunc.getJsonStringByKey(dataJson, "calcZyz"));
	}
	
	/**
	 * 呼叫开关
	 */
	private void callFunc(){
		CommonFunc.showLoading(this, getString(R.string.item_detail_calling));
		// Queries the current switch state for the same meter; only rtuId and mpId are sent, not
		// the meter type.
		HttpClientHelper.callSwitchState(Application.mAuthorData.userId, Application.getToken(), mConsDetailEntity.rtuId, mConsDetailEntity.mpId, new CallSwitchStateCallBack());
	}
	
	/**
	 * 解析呼叫开关状态
	 */
	private void parseSwitchStateResult(JSONObject responeJson){
		// The state text is read from the top level of the reply, not from a "data" object.
		mSwitchStateTV.setText(CommonFunc.getJsonStringByKey(responeJson, "ctrlState"));
	}

	/**
	 * Only a non-null result from CommonFunc.httpResponse is parsed; errors are reported through
	 * CommonFunc.httpError and leave the fields unchanged.
	 */
	private class LoadItemDetailCallBack extends StringCallback{

		@Override
		public void onError(Call call, Exception e, int id) {
			CommonFunc.httpError(mContext, e.getMessage());
		}

		@Override
		public void onResponse(String response, int id) {
			JSONObject dataJson = CommonFunc.httpResponse(mContext, response, Toast.LENGTH_LONG);
			if(null != dataJson){
				parseResult(dataJson);
			}
		}
	}
	
	/**
	 * Follows the same pattern as LoadItemDetailCallBack, but the result updates only the
	 * switch-state label.
	 */
	private class CallSwitchStateCallBack extends StringCallback{
		
		@Override
		public void onError(Call call, Exception e, int id) {
			CommonFunc.httpError(mContext, e.getMessage());
		}

		@Override
		public void onResponse(String response, int id) {
			JSONObject dataJson = CommonFunc.httpResponse(mContext, response, Toast.LENGTH_LONG);
			if(null != dataJson){
				parseSwitchStateResult(dataJson);
			}
		}
	}
}
