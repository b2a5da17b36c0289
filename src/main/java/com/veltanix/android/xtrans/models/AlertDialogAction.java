package com.veltanix.android.xtrans.models;

/**
 * Posted on EventBus by AlertDialogFactory when one of its buttons is tapped. action is "POSITIVE"
 * or "NEGATIVE", type is the dialog type and key the dialog key as text; both default to "".
 */
public class AlertDialogAction {

    public String action;
    public String type;
    public String key;

    public AlertDialogAction(String action, String type, String key) {

        this.action = action;
        this.type = type;
        this.key = key;

    }

}
