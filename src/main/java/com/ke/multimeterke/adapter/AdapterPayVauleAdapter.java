/*
 * Puts each plain String item into the one TextView of a listitem_money_selector row. The holder
 * kept in the row's tag lets recycled rows be rebound directly.
 */
package com.ke.multimeterke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ke.base.KEBaseAdapter;
import com.ke.multimeterke.R;

public class AdapterPayVauleAdapter extends KEBaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;

    public AdapterPayVauleAdapter(Context context) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService((Context.LAYOUT_INFLATER_SERVICE));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold hold;
        if (convertView == null) {
            hold = new ViewHold();
            convertView = layoutInflater.inflate(R.layout.listitem_money_selector, null);
            hold.src = (TextView)convertView.findViewById(R.id.listitem_charge_money_value);
            convertView.setTag(hold);
        } else {
            hold = (ViewHold)convertView.getTag();
        }
        // The list must hold Strings; any other item type makes this cast throw.
        String data = (String) getItem(position);
        hold.src.setText(data);
        return convertView;
    }

    class ViewHold {
        public TextView src;
    }
}
