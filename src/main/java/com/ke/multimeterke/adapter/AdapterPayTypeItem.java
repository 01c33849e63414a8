/*
 * Shows each PayTypeEntity as a row with a radio button, an icon and a title. The checked state
 * comes from the entity, so the selection lives in the data list, not in the row views. A view
 * holder in the row's tag lets recycled rows be rebound without new lookups.
 */
package com.ke.multimeterke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ke.base.KEBaseAdapter;
import com.ke.multimeterke.R;
import com.ke.multimeterke.entity.PayTypeEntity;

public class AdapterPayTypeItem extends KEBaseAdapter {

    private LayoutInflater layoutInflater;

    public AdapterPayTypeItem(Context context) {
        layoutInflater = (LayoutInflater) context.getSystemService((Context.LAYOUT_INFLATER_SERVICE));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold hold;
        if (convertView == null) {
            hold = new ViewHold();
            convertView = layoutInflater.inflate(R.layout.listitem_pay_type, null);
            hold.payTypeRadioButton = (RadioButton)convertView.findViewById(R.id.charge_money_type_radiobutton);
            hold.payTypeImage = (ImageView)convertView.findViewById(R.id.pay_type_image);
            hold.payTypeTextView = (TextView)convertView.findViewById(R.id.pay_type_text);
            convertView.setTag(hold);
        } else {
            hold = (ViewHold)convertView.getTag();
        }
        PayTypeEntity d = (PayTypeEntity)getItem(position);
        hold.payTypeImage.setImageResource(d.payTypeImageId);
        hold.payTypeTextView.setText(d.payTypeTitle);
        // Set on every bind so a recycled row doesn't keep the checked state of the item it showed
        // before.
        hold.payTypeRadioButton.setChecked(d.payTypeChecked);
        return convertView;
    }

    class ViewHold {
        public RadioButton payTypeRadioButton;
        public ImageView payTypeImage;
        public TextView payTypeTextView;
    }
}
