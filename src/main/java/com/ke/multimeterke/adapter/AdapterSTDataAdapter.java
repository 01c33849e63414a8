/*
 * Binds STDetailItemEntity items to item_st_data rows, one TextView each for day, bd and dl. Each
 * value is turned into text with String.valueOf. The view holder saved in the row's tag lets
 * recycled rows skip the view lookups.
 */
package com.ke.multimeterke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ke.base.KEBaseAdapter;
import com.ke.multimeterke.R;
import com.ke.multimeterke.entity.STDetailItemEntity;

public class AdapterSTDataAdapter extends KEBaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;

    public AdapterSTDataAdapter(Context context) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService((Context.LAYOUT_INFLATER_SERVICE));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold hold;
        if (convertView == null) {
            hold = new ViewHold();
            convertView = layoutInflater.inflate(R.layout.item_st_data, null);
            hold.mDateTV = (TextView)convertView.findViewById(R.id.item_st_data_date_tv);
            hold.mBdTV = (TextView)convertView.findViewById(R.id.item_st_data_bd_tv);
            hold.mDlTV = (TextView)convertView.findViewById(R.id.item_st_data_dl_tv);
            convertView.setTag(hold);
        } else {
            hold = (ViewHold)convertView.getTag();
        }
        STDetailItemEntity data = (STDetailItemEntity) getItem(position);
        // String.valueOf gives text whatever type the getters return; an int passed straight to
        // setText would select TextView.setText(int), which treats the number as a string resource
        // id.
        hold.mDateTV.setText(String.valueOf(data.getDay()));
        hold.mBdTV.setText(String.valueOf(data.getBd()));
        hold.mDlTV.setText(String.valueOf(data.getDl()));
        return convertView;
    }

    /**
     * Caches the three TextViews of a row, in the order date, bd, dl.
     */
    class ViewHold {
        public TextView mDateTV;
        public TextView mBdTV;
        public TextView mDlTV;
    }
}
