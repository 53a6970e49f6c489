package com.dorlavex.yaokansdk.model;

import android.app.Activity;
import android.text.TextUtils;

/**
 * State of one soft-AP configuration run: the hotspot (model), the activity it runs from, the did
 * fetched for the hub, the network the hub is to join (ssid, psw) and, once the hub has replied,
 * its pk and device type.
 */
public class SoftApConfig {
    /**
     * Fields start as empty strings rather than null, so isEmpty and callers can read them without
     * null checks.
     */
    private String model = "";
    /**
     * Held only for one run. clear drops it, so the activity is not kept after the run.
     */
    private Activity activity;
    private String did = "";
    private String ssid = "";
    private String psw = "";
    private String uid = "";
    private String pk = "";
    private String d_type = "";

    /**
     * Resets every field, uid and d_type included, to the state of a new instance.
     */
    public void clear() {
        model = "";
        activity = null;
        did = "";
        ssid = "";
        psw = "";
        uid = "";
        pk = "";
        d_type = "";
    }

    /**
     * True when no run has set anything since the last clear.
     */
    public boolean isEmpty() {
        // psw, uid and d_type are not checked, so a run that set only those still counts as empty.
        return TextUtils.isEmpty(model) && activity == null && TextUtils.isEmpty(did)
                && TextUtils.isEmpty(ssid) && TextUtils.isEmpty(pk);
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPsw() {
        return psw;
    }

    public void setPsw(String psw) {
        this.psw = psw;
    }

    public String getUid() {
        return uid;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getD_type() {
        return d_type;
    }

    public void setD_type(String d_type) {
        this.d_type = d_type;
    }
}
