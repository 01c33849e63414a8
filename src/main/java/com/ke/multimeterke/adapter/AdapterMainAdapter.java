/*
 * Builds rows of listitem_main_account from ConsEntity items. The title joins the org, line and
 * cons descriptions through CommonFunc.formatConsDesc, and the content shows gloResno. A corner
 * image is shown only when isInDebt converts to 1. The view holder in the row's tag lets recycled
 * rows skip the view lookups.
 */
package com.ke.multimeterke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ke.base.KEBaseAdapter;
import com.ke.multimeterke.R;
import com.ke.multimeterke.entity.ConsEntity;
import com.ke.multimeterke.util.CommonFunc;

public class AdapterMainAdapter extends KEBaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;

    public AdapterMainAdapter(Context context) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService((Context.LAYOUT_INFLATER_SERVICE));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold hold;
        if (convertView == null) {
            hold = new ViewHold();
            convertView = layoutInflater.inflate(R.layout.listitem_main_account, null);
            hold.mTitleTV = (TextView)convertView.findViewById(R.id.list_item_main_title);
            hold.mContentTV = (TextView)convertView.findViewById(R.id.list_item_main_content);
            hold.mCornerIV = (ImageView)convertView.findViewById(R.id.list_item_main_arrearage);
            convertView.setTag(hold);
        } else {
            hold = (ViewHold)convertView.getTag();
        }
        ConsEntity data = (ConsEntity) getItem(position);
        // The order passed is org, then line, then cons description.
        String title = CommonFunc.formatConsDesc(new String[]{data.orgDesc, data.lineDesc, data.consDesc});
        hold.mTitleTV.setText(title);
        hold.mContentTV.setText(data.gloResno);
        // Visibility is set in both branches because a recycled row keeps its old state: a row
        // that showed the image for an indebted item would still show it for an item whose
        // isInDebt is 0.
        if (CommonFunc.toInt(data.isInDebt) == 1) {
            hold.mCornerIV.setVisibility(View.VISIBLE);
        } else {
            hold.mCornerIV.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHold {
        public TextView mTitleTV;
        public TextView mContentTV;
        public ImageView mCornerIV;
    }
}
