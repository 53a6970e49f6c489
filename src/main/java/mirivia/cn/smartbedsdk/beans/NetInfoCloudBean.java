/*
 * Holds eleven fields describing a bed's network state: nine strings, one long and one int. Each
 * sits behind a getter and setter that store and return values as given.
 */
package mirivia.cn.smartbedsdk.beans;

public class NetInfoCloudBean {


    public String wirelessMac;
    public String apStatus;
    /**
     * There are two time fields: lastOnlineTime as a string and lastUpdateTimeMillis as a long.
     * Nothing here converts between them or keeps them in step.
     */
    public String lastOnlineTime;
    public String routerBSSID;
    public String version;
    public String bedEquipmentId;
    /**
     * Stored without checks; unlike miriviaIp in SmartMattressConnector, no address pattern is
     * applied.
     */
    public String ip;
    public long lastUpdateTimeMillis;
    public String remark;
    /**
     * Unset numbers read 0 and unset strings read null, so key 0 is also what a bean that was
     * never filled reports.
     */
    public int key;
    public String routerSSID;

    public String getWirelessMac() {
        return wirelessMac;
    }

    public void setWirelessMac(String wirelessMac) {
        this.wirelessMac = wirelessMac;
    }

    public String getApStatus() {
        return apStatus;
    }

    public void setApStatus(String apStatus) {
        this.apStatus = apStatus;
    }

    public String getLastOnlineTime() {
        return lastOnlineTime;
    }

    public void setLastOnlineTime(String lastOnlineTime) {
        this.lastOnlineTime = lastOnlineTime;
    }

    public String getRouterBSSID() {
        return routerBSSID;
    }

    public void setRouterBSSID(String routerBSSID) {
        this.routerBSSID = routerBSSID;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getBedEquipmentId() {
        return bedEquipmentId;
    }

    public void setBedEquipmentId(String bedEquipmentId) {
        this.bedEquipmentId = bedEquipmentId;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public long getLastUpdateTimeMillis() {
        return lastUpdateTimeMillis;
    }

    public void setLastUpdateTimeMillis(long lastUpdateTimeMillis) {
        this.lastUpdateTimeMillis = lastUpdateTimeMillis;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public String getRouterSSID() {
        return routerSSID;
    }

    public void setRouterSSID(String routerSSID) {
        this.routerSSID = routerSSID;
    }
}
