/*
 * Plain holder for the outcome of a network call: status, url and time, plus a payload that is
 * either a JSON response or a text message, and optionally a type. Each constructor fills only one
 * payload field and leaves the other null, so readers must check which one is set.
 */
package com.veltanix.android.xtrans.models;

import org.json.JSONObject;

public class ConnectionEvent {
    public String status;
    public String url;
    public JSONObject response;
    public String time;
    public String type;
    public String message;

    /**
     * Leaves message null.
     */
    public ConnectionEvent(String status, String url, String time,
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
    public ConnectionEvent(String status, String url, String time,
                           JSONObject response) {
        this.status = status;
        this.url = url;
        this.time = time;
        this.response = response;
    }

    /**
     * Leaves response null.
     */
    public ConnectionEvent(String status, String url, String time, String type, String message) {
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
    public ConnectionEvent(String status, String url, String time, String message) {
        this.status = status;
        this.url = url;
        this.time = time;
        this.message = message;
    }
}
