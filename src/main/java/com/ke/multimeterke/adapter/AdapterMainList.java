package com.ke.multimeterke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ke.base.KEBaseAdapter;
import com.ke.multimeterke.R;
import com.ke.multimeterke.entity.MainDrawerListEntity;

/**
 * Drawer list adapter: each MainDrawerListEntity gives an icon resource and a text for a
 * listitem_main_list row. The view holder stored in the row's tag spares recycled rows the
 * findViewById calls.
 */
public class AdapterMainList extends KEBaseAdapter {

    /**
     * Only the inflater is kept; the context is used just to obtain it.
     */
    private LayoutInflater layoutInflater;

    public AdapterMainList(Context context) {
        layoutInflater = (LayoutInflater) context.getSystemService((Context.LAYOUT_INFLATER_SERVICE));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold hold;
        if (convertView == null) {
            hold = new ViewHold();
            convertView = layoutInflater.inflate(R.layout.listitem_main_list, null);
            hold.listIV = (ImageView)convertView.findViewById(R.id.main_list_iv);
            hold.listTV = (TextView)convertView.findViewById(R.id.main_list_tv);
            convertView.setTag(hold);
        } else {
            hold = (ViewHold)convertView.getTag();
        }
        MainDrawerListEntity d = (MainDrawerListEntity)getItem(position);
        // imageId must be a valid drawable resource id, or setImageResource can't load it.
        hold.listIV.setImageResource(d.imageId);
        hold.listTV.setText(d.textContent);
        return convertView;
    }

    class ViewHold {
        public ImageView listIV;
        public TextView listTV;
    }
}
