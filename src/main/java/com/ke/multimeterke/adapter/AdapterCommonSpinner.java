/*
 * Shows each CommonEntity's name in the single TextView of common_adapter, one row per item. The
 * row's view holder is stored in its tag so recycled rows are reused as they are.
 */
package com.ke.multimeterke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ke.base.KEBaseAdapter;
import com.ke.multimeterke.R;
import com.ke.multimeterke.entity.CommonEntity;

public class AdapterCommonSpinner extends KEBaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;

    public AdapterCommonSpinner(Context context) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService((Context.LAYOUT_INFLATER_SERVICE));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold hold;
        if (convertView == null) {
            hold = new ViewHold();
            // The null parent leaves the root's layout params from the XML unapplied.
            convertView = layoutInflater.inflate(R.layout.common_adapter, null);
            hold.mDescribeTV = (TextView)convertView.findViewById(R.id.adapter_describe);
            convertView.setTag(hold);
        } else {
            hold = (ViewHold)convertView.getTag();
        }
        // Items must be CommonEntity, or the cast fails.
        CommonEntity data = (CommonEntity) getItem(position);
        hold.mDescribeTV.setText(data.name);
        return convertView;
    }

    class ViewHold {
        public TextView mDescribeTV;
    }
}
