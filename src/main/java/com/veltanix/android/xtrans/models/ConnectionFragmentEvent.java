/*
 * Holder for a network call's outcome, with the same fields and constructors as ConnectionEvent.
 * Status, url and time are always set, and each constructor fills either the JSON response or the
 * message, never both. Fields a constructor skips stay null.
 */
package com.veltanix.android.xtrans.models;

import org.json.JSONObject;

public class ConnectionFragmentEvent {
    public String status;
    public String url;
    public JSONObject response;
    public String time;
    public String type;
    public String message;

    /**
     * Leaves message null.
     */
    public ConnectionFragmentEvent(String status, String url, String time,
                           String type, JSONObject response) {
        this.status = status;
        this.url = url;
        this.time = time;
        this.type = type;
        this.response = response;
    }

    /**
     * Leaves type and message null.
     */
    public ConnectionFragmentEvent(String status, String url, String time,
                           JSONObject response) {
        this.status = status;
        this.url = url;
        this.time = time;
        this.response = response;
    }

    /**
     * Leaves response null.
     */
    public ConnectionFragmentEvent(String status, String url, String time, String type, String message) {
        this.status = status;
        this.url = url;
        this.time = time;
        this.type = type;
        this.message = message;
    }

    /**
     * Leaves type and response null. A bare null as the fourth argument matches both this
     * constructor and the JSONObject one, so Java reports an ambiguous call unless the argument is
     * cast.
     */
    public ConnectionFragmentEvent(String status, String url, String time, String message) {
        this.status = status;
        this.url = url;
        this.time = time;
        this.message = message;
    }
}
