/*
 * Fills each row of listitem_pay_record from the PayRecordEntity at that position, showing its pay
 * money, meter type, wasteno and date. A ViewHold is built on first inflate and kept in the row's
 * tag, so recycled rows skip the findViewById lookups.
 */
package com.ke.multimeterke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ke.base.KEBaseAdapter;
import com.ke.multimeterke.R;
import com.ke.multimeterke.entity.PayRecordEntity;

public class AdapterChargeMoneyRecord extends KEBaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;

    public AdapterChargeMoneyRecord(Context context) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService((Context.LAYOUT_INFLATER_SERVICE));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold hold;
        if (convertView == null) {
            hold = new ViewHold();
            // Inflating with a null parent means the XML root's layout params are not applied to
            // the row.
            convertView = layoutInflater.inflate(R.layout.listitem_pay_record, null);
            hold.amountMoneyTextView = (TextView)convertView.findViewById(R.id.listitem_charge_money_record_amount_money);
            hold.chargeMoneyTypeTextView = (TextView)convertView.findViewById(R.id.listitem_charge_money_record_charge_type);
            hold.wasteNoTextView = (TextView)convertView.findViewById(R.id.listitem_charge_money_record_waste_no);
            hold.chargeMoneyTimeTextView = (TextView)convertView.findViewById(R.id.listitem_charge_money_record_time);

            convertView.setTag(hold);
        } else {
            hold = (ViewHold)convertView.getTag();
        }
        // The item at each position must be a PayRecordEntity, or this cast throws
        // ClassCastException.
        PayRecordEntity data = (PayRecordEntity) getItem(position);
        hold.amountMoneyTextView.setText(data.payMoney);
        hold.chargeMoneyTypeTextView.setText(data.meterType);
        hold.wasteNoTextView.setText(data.wasteno);
        hold.chargeMoneyTimeTextView.setText(data.date);
        return convertView;
    }

    /**
     * Caches one row's four TextViews so rebinding only sets text.
     */
    class ViewHold {
        public TextView amountMoneyTextView;
        public TextView chargeMoneyTypeTextView;
        public TextView wasteNoTextView;
        public TextView chargeMoneyTimeTextView;
    }
}
