/*
 * Binds MessageListEntity items to message_list_adapter rows: the content in one TextView and the
 * creation date and time together in the other. A view holder kept in the row's tag avoids
 * repeated lookups when rows are recycled.
 */
package com.ke.multimeterke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ke.base.KEBaseAdapter;
import com.ke.multimeterke.R;
import com.ke.multimeterke.entity.MessageListEntity;

public class AdapterMessageList extends KEBaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;

    public AdapterMessageList(Context context) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService((Context.LAYOUT_INFLATER_SERVICE));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold hold;
        if (convertView == null) {
            hold = new ViewHold();
            convertView = layoutInflater.inflate(R.layout.message_list_adapter, null);
            hold.messageContentTextView = (TextView)convertView.findViewById(R.id.message_list_adapter_content);
            hold.messageDateTextView = (TextView)convertView.findViewById(R.id.message_list_adapter_date);
            convertView.setTag(hold);
        } else {
            hold = (ViewHold)convertView.getTag();
        }
        // Items must be MessageListEntity, or the cast fails.
        MessageListEntity data = (MessageListEntity)getItem(position);
        hold.messageContentTextView.setText(data.content);
        // Date and time are joined by two spaces; a null part shows as the text "null", since
        // string concatenation turns null into that word.
        hold.messageDateTextView.setText(data.createYmd + "  " + data.createHms);
        return convertView;
    }

    class ViewHold {
        public TextView messageContentTextView;
        public TextView messageDateTextView;
    }
}
