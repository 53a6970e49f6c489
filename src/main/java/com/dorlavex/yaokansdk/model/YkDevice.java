/*
 * A LitePal-stored hub record. Gson reads only the @Expose fields (did, mac, name, model, version,
 * rf); id, lan and online stay out of JSON. Equality and hashing use mac alone, so two instances
 * with the same MAC count as one in sets and maps whatever their did or online state.
 */
package com.dorlavex.yaokansdk.model;

import com.google.gson.annotations.Expose;
import com.dorlavex.litepal.crud.LitePalSupport;

import java.util.Objects;

/**
 * A YK hub: stored by MAC, addressed on MQTT by its 16-character did. online and lan are the live
 * state the SDK reports. Two devices are equal when their MACs are.
 */
public class YkDevice extends LitePalSupport {
    /**
     * Has no setter: it is the row id, which LitePal assigns on save.
     */
    private int id;
    @Expose
    private String did;
    @Expose
    private String mac;
    /**
     * Starts as "" so a device whose JSON has no name still holds a non-null name.
     */
    @Expose
    private String name = "";
    @Expose
    private String model;
    @Expose
    private String version;
    /**
     * Defaults to "0" when the JSON carries no rf, and has no setter.
     */
    @Expose
    private String rf = "0";
    private boolean lan;
    private boolean online;

    public int getId() {
        return id;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getRf() {
        return rf;
    }

    public boolean isLan() {
        return lan;
    }

    public void setLan(boolean lan) {
        this.lan = lan;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass, not instanceof, so a subclass instance never equals a plain YkDevice,
        // which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(mac, ((YkDevice) o).mac);
    }

    @Override
    public int hashCode() {
        // Hashes the same field equals compares, so equal devices share a hash, and a null mac
        // hashes consistently.
        return Objects.hash(mac);
    }
}
