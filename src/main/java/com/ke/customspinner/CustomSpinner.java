/*
 * Subclasses Spinner with only the three standard constructors, each passing straight to the
 * parent, so it behaves as a plain Spinner.
 */
package com.ke.customspinner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * 自定义Spinner
 */
public class CustomSpinner extends Spinner {

    public CustomSpinner(Context context) {
        super(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
