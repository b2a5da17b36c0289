/*
 * Holds social-media, website, version and popup settings, all as strings, through getters and
 * setters that do no checking. The active flags are strings, not booleans.
 */
package com.veltanix.android.xtrans.models;

public class Link {
    
    /**
     * Facebook group: an id, an active flag and a URL. The Twitter and Instagram groups below
     * follow the same pattern.
     */
    private String id_facebook;
    private String fb_active;
    private String url_facebook;

    private String id_twitter;
    private String twit_active;
    private String url_twitter;

    private String id_instagram;
    private String insta_active;
    private String url_instagram;

    /**
     * The website has only an active flag and a URL, with no id.
     */
    private String web_active;
    private String url_web;

    /**
     * Kept as a string, so comparing versions needs numeric parsing; as text, "10" sorts before
     * "9".
     */
    private String version_code;

    /**
     * These three popup fields are the only ones with initial values, so their getters return
     * non-null until a setter stores null. Every other getter returns null until its setter is
     * called.
     */
    private String image_popup ="";
    private String is_popup_active = "0";
    private String event_url = "";

    public String getImage_popup() {
        return image_popup;
    }

    public void setImage_popup(String image_popup) {
        this.image_popup = image_popup;
    }

    public String getIs_popup_active() {
        return is_popup_active;
    }

    /**
     * Stores any string as given, including null; nothing limits it to particular values.
     */
    public void setIs_popup_active(String is_popup_active) {
        this.is_popup_active = is_popup_active;
    }

    public String getEvent_url() {
        return event_url;
    }

    public void setEvent_url(String event_url) {
        this.event_url = event_url;
    }

    public String getVersion_code() {
        return version_code;
    }

    public void setVersion_code(String version_code) {
        this.version_code = version_code;
    }

    public String getFb_active() {
        return fb_active;
    }

    public void setFb_active(String fb_active) {
        this.fb_active = fb_active;
    }

    public String getId_facebook() {
        return id_facebook;
    }

    public void setId_facebook(String id_facebook) {
        this.id_facebook = id_facebook;
    }

    public String getId_instagram() {
        return id_instagram;
    }

    public void setId_instagram(String id_instagram) {
        this.id_instagram = id_instagram;
    }

    public String getId_twitter() {
        return id_twitter;
    }

    public void setId_twitter(String id_twitter) {
        this.id_twitter = id_twitter;
    }

    public String getInsta_active() {
        return insta_active;
    }

    public void setInsta_active(String insta_active) {
        this.insta_active = insta_active;
    }

    public String getTwit_active() {
        return twit_active;
    }

    public void setTwit_active(String twit_active) {
        this.twit_active = twit_active;
    }

    public String getUrl_facebook() {
        return url_facebook;
    }

    public void setUrl_facebook(String url_facebook) {
        this.url_facebook = url_facebook;
    }

    public String getUrl_instagram() {
        return url_instagram;
    }

    public void setUrl_instagram(String url_instagram) {
        this.url_instagram = url_instagram;
    }

    public String getUrl_twitter() {
        return url_twitter;
    }

    public void setUrl_twitter(String url_twitter) {
        this.url_twitter = url_twitter;
    }

    public String getUrl_web() {
        return url_web;
    }

    public void setUrl_web(String url_web) {
        this.url_web = url_web;
    }

    public String getWeb_active() {
        return web_active;
    }

    public void setWeb_active(String web_active) {
        this.web_active = web_active;
    }
}
