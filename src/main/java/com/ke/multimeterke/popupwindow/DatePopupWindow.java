/*
 * Shows a full-screen date picker popup with cancel and OK buttons, opened at a given date and
 * limited to no later than now. OK reads the picker's year, month and day into a Calendar and
 * passes the resulting Date to the MyOnDateSetListener before dismissing; cancel only dismisses.
 * initView also hides one column of the picker's spinner row and recolors each column's selection
 * divider through reflection.
 */
package com.ke.multimeterke.popupwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.ke.multimeterke.R;
import com.ke.multimeterke.util.Application;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

public class DatePopupWindow extends PopupWindow implements View.OnClickListener,
        DatePicker.OnDateChangedListener {
    @SuppressLint("StaticFieldLeak")
    private Activity mContext;
    private View mView;
    private MyOnDateSetListener onDateSetListener;
    private DatePicker mDatePicker;

    public DatePopupWindow(Activity context, MyOnDateSetListener callBack, Date selected) {
        super(context);
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.popup_date, null);
        int h = mContext.getWindowManager().getDefaultDisplay().getHeight();
        int w = mContext.getWindowManager().getDefaultDisplay().getWidth();
        this.setContentView(mView);
        this.setWidth(w);
        this.setHeight(h);
        initView(selected);
        this.onDateSetListener = callBack;
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void initView(Date selected) {
        mView.findViewById(R.id.view_date_picker_cancel_btn).setOnClickListener(this);
        mView.findViewById(R.id.view_date_picker_ok_btn).setOnClickListener(this);
        mDatePicker = mView.findViewById(R.id.view_date_picker);
        // The maximum is the current time, so days after today cannot be picked.
        mDatePicker.setMaxDate(new Date(System.currentTimeMillis()).getTime());
        // Date.getYear counts from 1900, hence the offset; getMonth is zero-based like the
        // picker's month, so it passes through unchanged.
        mDatePicker.updateDate(selected.getYear() + 1900,
                selected.getMonth(), selected.getDate());
        // Relies on the picker's spinner layout: the row two levels down holds one view per
        // column, and the view at index 2 is hidden so only the first two columns show.
        ViewGroup rootGroup = (ViewGroup) mDatePicker.getChildAt(0);
        ViewGroup group = (ViewGroup) rootGroup.getChildAt(0);
        group.getChildAt(2).setVisibility(View.GONE);
        setDatePickerDividerColor();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_date_picker_cancel_btn:
                dismiss();
                break;
            case R.id.view_date_picker_ok_btn:
                // Calendar.getInstance starts from the current moment, so the returned Date keeps
                // the current time of day with the picked year, month and day.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, mDatePicker.getYear());
                calendar.set(Calendar.MONTH, mDatePicker.getMonth());
                calendar.set(Calendar.DAY_OF_MONTH, mDatePicker.getDayOfMonth());
                onDateSetListener.onDateSet(calendar.getTime());
                dismiss();
                break;
        }
    }

    @Override
    public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {

    }

    /**
     * Receives the chosen date when OK is pressed; the constructor stores it after initView, which
     * is still before any click can happen.
     */
    public interface MyOnDateSetListener {
        void onDateSet(Date date);
    }

    /**
     * Finds NumberPicker's private mSelectionDivider field by name and replaces it on each column
     * with a drawable of the lightblue color resource. Each child of the row must be a
     * NumberPicker, or the cast throws. An exception from set leaves that column's divider as it
     * was.
     */
    private void setDatePickerDividerColor() {
        LinearLayout topLayout = (LinearLayout) ((ViewGroup) mDatePicker.getChildAt(0)).getChildAt(0);
        for (int i = 0; i < topLayout.getChildCount(); i++) {
            NumberPicker picker = (NumberPicker) topLayout.getChildAt(i);
            Field[] fields = NumberPicker.class.getDeclaredFields();
            for (Field f : fields) {
                if (f.getName().equals("mSelectionDivider")) {
                    f.setAccessible(true);
                    try {
                        f.set(picker, new ColorDrawable(
                                Application.getAppContext().getColor(R.color.lightblue)));
                    } catch (Exception e) {
                    }
                    break;
                }
            }
        }
    }
}
