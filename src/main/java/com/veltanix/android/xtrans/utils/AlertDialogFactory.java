package com.veltanix.android.xtrans.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.veltanix.android.xtrans.models.AlertDialogAction;

import de.greenrobot.event.EventBus;

/**
 * An alert built by chained setters. Its buttons answer through EventBus: a tap posts an
 * AlertDialogAction with "POSITIVE" or "NEGATIVE", the dialog type and the dialog key as text, so
 * whoever is registered for it decides what the button does.
 */
public class AlertDialogFactory extends DialogFragment {

    private int mTitle, mPositiveButton, mNegativeButton;
    private String mMessage;
    private View mView;
    private String mKey = "";
    private String mType = "";

    public AlertDialogFactory() { /*Empty*/ }

    public static AlertDialogFactory newInstance() {
        return new AlertDialogFactory();
    }

    /**
     * kind names the shape the caller builds (1 title, message and two buttons; 4 a custom view;
     * 5 a message with one button). The dialog shows whatever the setters give it, so kind adds
     * nothing to it.
     */
    public AlertDialogFactory init(Context context, int kind) {
        return this;
    }

    public AlertDialogFactory setTitle(int title) {
        mTitle = title;
        return this;
    }

    public AlertDialogFactory setMessage(String message) {
        mMessage = message;
        return this;
    }

    public AlertDialogFactory setView(View view) {
        mView = view;
        return this;
    }

    public AlertDialogFactory setPositiveButton(int text) {
        mPositiveButton = text;
        return this;
    }

    public AlertDialogFactory setNegativeButton(int text) {
        mNegativeButton = text;
        return this;
    }

    public AlertDialogFactory dialogKey(int key) {
        mKey = String.valueOf(key);
        return this;
    }

    public AlertDialogFactory dialogKey(String key) {
        mKey = key;
        return this;
    }

    public AlertDialogFactory dialogType(String type) {
        mType = type;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (mTitle != 0) {
            builder.setTitle(mTitle);
        }
        if (mMessage != null) {
            builder.setMessage(mMessage);
        }
        if (mView != null) {
            builder.setView(mView);
        }
        if (mPositiveButton != 0) {
            builder.setPositiveButton(mPositiveButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EventBus.getDefault().post(new AlertDialogAction("POSITIVE", mType, mKey));
                }
            });
        }
        if (mNegativeButton != 0) {
            builder.setNegativeButton(mNegativeButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EventBus.getDefault().post(new AlertDialogAction("NEGATIVE", mType, mKey));
                }
            });
        }
        return builder.create();
    }
}
