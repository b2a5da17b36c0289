package com.veltanix.android.xtrans.utils;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;

public class DialogFactory {

    /**
     * An error message with a single OK button that closes it; the caller shows it.
     */
    public static Dialog createSimpleOkErrorDialog(Context context, String message) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public static Dialog createSimpleOkErrorDialog(Context context, int message) {
        return createSimpleOkErrorDialog(context, context.getString(message));
    }
}
