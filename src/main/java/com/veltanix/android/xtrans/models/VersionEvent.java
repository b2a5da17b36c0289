/*
 * Carries the result of one request as plain public fields. status, url and time are always set;
 * each constructor fills either response or message, type is optional, and the rest stay null.
 */
package com.veltanix.android.xtrans.models;

import org.json.JSONObject;

public class VersionEvent {

    public String status;
    public String url;
    public String time;
    public String type;
    public String message;
    public JSONObject response;

    public VersionEvent(String status, String url, String time, JSONObject response){

        this.status = status;
        this.url = url;
        this.time = time;
        this.response = response;

    }

    public VersionEvent(String status, String url, String time, String type, JSONObject response){

        this.status = status;
        this.url = url;
        this.time = time;
        this.type = type;
        this.response = response;

    }

    /**
     * A null literal as the last argument matches both this and the JSONObject form, so it needs a
     * cast to choose one.
     */
    public VersionEvent(String status, String url, String time, String message){

        this.status = status;
        this.url = url;
        this.time = time;
        this.message = message;

    }

    public VersionEvent(String status, String url, String time, String type, String message){

        this.status = status;
        this.url = url;
        this.time = time;
        this.type = type;
        this.message = message;

    }

}
