/*
 * Carries a device's rid, type, room and name, where the room and name setters turn Chinese
 * display labels into two-digit codes. Room labels map to fixed codes, and any unknown room
 * becomes "00". Names are coded by device type: sockets ("22"), curtains ("23") and lights ("8",
 * "08", "25"). The getters return the codes, not the labels.
 */
package com.dorlavex.yaokansdk.model;

import android.text.TextUtils;

public class WhereBean {
    String rid;
    String name;
    String room;
    String device_type;

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        // Maps living room to 01, bedroom 02, second bedroom 03, guest room 04, study 05, balcony
        // 06, dining room 07, kitchen 08 and bathroom 09. Any other label gives "00". A null room
        // throws, as a string switch does.
        switch (room){
            case "客厅":
                this.room = "01";break;
            case "卧室":
                this.room = "02";break;
            case "次卧":
                this.room = "03";break;
            case "客房":
                this.room = "04";break;
            case "书房":
                this.room = "05";break;
            case "阳台":
                this.room = "06";break;
            case "餐厅":
                this.room = "07";break;
            case "厨房":
                this.room = "08";break;
            case "卫生间":
                this.room = "09";break;
            default:
                this.room = "00";break;
        }
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getName() {
        return name;
    }

    /**
     * An empty name or type returns without change. Unknown socket names become "00" and unknown
     * light names "01", while unknown curtain names and other device types leave name unchanged.
     * For example, ("25", "吊灯") sets "02". The deviceType passed here is independent of the
     * device_type field.
     */
    public void setName(String deviceType,String name) {
        if (TextUtils.isEmpty(name)||TextUtils.isEmpty(deviceType))return;
        switch (deviceType){
            case "22"://插座
                switch (name){
                    case "灭蚊器插座":
                        this.name = "03";break;
                    case "喷水插座":
                        this.name = "06";break;
                    case "加湿器插座":
                        this.name = "01";break;
                    case "洗衣机插座":
                        this.name = "04";break;
                    case "电暖插座":
                        this.name = "05";break;
                    case "饮水机插座":
                        this.name = "02";break;
                    default:
                        this.name = "00";break;
                }
            break;
            case "23"://窗帘
                switch (name){
                    case "纱帘":
                        this.name = "02";break;
                    case "窗帘":
                        this.name = "01";break;
                }
                break;
            case "8":
            case "08":
            case "25"://灯
                switch (name){
                    case "壁灯":
                        this.name = "05";break;
                    case "槽灯":
                        this.name = "04";break;
                    case "射灯":
                        this.name = "08";break;
                    case "台灯":
                        this.name = "03";break;
                    case "吊灯":
                        this.name = "02";break;
                    case "灯带":
                        this.name = "06";break;
                    case "筒灯":
                        this.name = "07";break;
                    default:
                        this.name = "01";break;
                }
            break;
            default:break;
        }
    }

    public String getDevice_type() {
        return device_type;
    }

    /**
     * Stores the type only. setName does not read this field and takes its type as a parameter.
     */
    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }
}
