package com.veltanix.android.xtrans.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinning busy indicator shown while a request is in flight; screens only show and hide it.
 */
public class LoadingIndicator extends ProgressBar {

    public LoadingIndicator(Context context) {
        this(context, null);
    }

    public LoadingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
