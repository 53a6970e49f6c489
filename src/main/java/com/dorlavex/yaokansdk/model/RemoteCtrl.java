/*
 * A persisted remote-control record whose exposed fields map to JSON keys through Gson, and which
 * also stores the remote's command set. parseJs fills it from a response's "data.rc_command",
 * which holds either an air-conditioner command object (when be_rc_type is 7) or a map from key
 * name to RcCmd. Callers must set be_rc_type before parseJs, because that value picks the branch.
 * getRcCmd builds a filtered command list on its first call and reuses it afterwards, so a later
 * setRcCmd does not change that list. Equality and hashing use rid alone.
 */
package com.dorlavex.yaokansdk.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.dorlavex.litepal.crud.LitePalSupport;
import com.dorlavex.yaokansdk.utils.DBUtils;
import com.dorlavex.yaokansdk.utils.JsonUtil;
import com.dorlavex.yaokansdk.utils.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

//遥控器
public class RemoteCtrl extends LitePalSupport {
    private int id;
    @Expose
    @SerializedName("be_rmodel")
    private String be_rmodel;//码库ID
    @Expose
    @SerializedName("rmodel")
    private String rmodel;
    @Expose
    @SerializedName("rid")
    private String rid;//遥控器ID
    @Expose
    @SerializedName("bid")
    private int bid;
    @Expose
    @SerializedName("be_rc_type")
    private int be_rc_type;//码库类型
    @Expose
    @SerializedName("name")
    private String name="";
    /**
     * Only the exact string "1" marks this remote as RF, both in isRf and in getRc_command_type.
     */
    @Expose
    @SerializedName("rf")
    private String rf="0";
    @Expose
    @SerializedName("mac")
    private String mac;
    /**
     * Any value other than empty or "0" makes getRc_command_type report 2.
     */
    @Expose
    @SerializedName("study_id")
    private String studyId="0";
    private String uuid;
    @Expose
    @SerializedName("rc_command_type")
    private int rc_command_type=1;
    @Expose
    @SerializedName("provider")
    private String provider="";
    @Expose
    @SerializedName("rf_body")
    private String rf_body="";
    @Expose
    @SerializedName("place")
    private String place="";
    @Expose
    @SerializedName("device_id")
    private String device_id="";

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public boolean isRf(){
        return "1".equals(getRf());
    }
    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }
    private String x ="";

    public String getX() {
        return x;
    }

    public void setX(String x) {
        this.x = x;
    }

    public String getRf_body() {
        return rf_body;
    }

    public void setRf_body(String rf_body) {
        this.rf_body = rf_body;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    /**
     * The checks run in order and the last match wins: a studyId beats rf "1", which beats
     * be_rc_type 1. For example, be_rc_type 1, rf "1" and studyId "0" give 4. The result is also
     * written back into the field.
     */
    public int getRc_command_type() {
        if (be_rc_type == 1) rc_command_type = 3;
        if (!TextUtils.isEmpty(rf) && "1".equals(rf)) rc_command_type = 4;
        if (!TextUtils.isEmpty(studyId) && !"0".equals(studyId)) rc_command_type = 2;

        return rc_command_type ;
    }

    public void setRc_command_type(int rc_command_type) {
        this.rc_command_type = rc_command_type;
    }

    public String getStudyId() {
        return studyId;
    }

    public void setStudyId(String studyId) {
        this.studyId = studyId;
    }

    /**
     * Rebuilds airCmd from the stored JSON string, for example on a record that holds only the
     * string. A null or empty string leaves airCmd as it is.
     */
    public void initAirCmd(){
        if (!TextUtils.isEmpty(airCmdString))
        airCmd=new Gson().fromJson(airCmdString,AirCmd.class);
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Only rid is compared, so two remotes with different names but the same rid are equal, and so
     * are two remotes whose rid is null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RemoteCtrl that = (RemoteCtrl) o;
        return Objects.equals(rid, that.rid);
    }

    public String getName() {
        return name;
    }

    public String getRf() {
        return rf;
    }

    public void setRf(String rf) {
        this.rf = rf;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int hashCode() {
        return Objects.hash(rid);
    }


    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * The raw JSON of the air command, which parseJs keeps alongside the parsed airCmd.
     */
    private String airCmdString;
    private AirCmd airCmd;
    /**
     * The full, unfiltered command list. getRcCmdAll returns it, and it may be null.
     */
    private List<RcCmd> rc_command;


    public String getAirCmdString() {
        return airCmdString;
    }

    public void setAirCmdString(String airCmdString) {
        this.airCmdString = airCmdString;
    }

    public AirCmd getAirCmd() {
        return airCmd;
    }


    public void setAirCmd(AirCmd airCmd) {
        this.airCmd = airCmd;
    }

    /**
     * Mutates r and returns that same object. On a JSONException the error is logged and r comes
     * back with whatever had already been set.
     */
    public static RemoteCtrl parseJs(RemoteCtrl r, JSONObject js){
        try {
            JSONObject data=js.getJSONObject("data");
            if (7 == r.getBe_rc_type()) {
                JSONObject air=data.getJSONObject("rc_command");
                String cmd= air.toString();
                AirCmd airCmd=new Gson().fromJson(cmd,AirCmd.class);
                r.setAirCmd(airCmd);
                r.setAirCmdString(cmd);

            }else {
                // rc_command may have any JSON shape here. If the parse result is not a HashMap,
                // the stored commands stay unchanged.
                Object ob=data.get("rc_command");
                Type listType = new TypeToken<HashMap<String, RcCmd>>() {}.getType();
                Object cmd=JsonUtil.parseObjecta(ob.toString(),listType);
                if (cmd != null&&cmd instanceof HashMap) {
                    HashMap<String,RcCmd> rcMap= (HashMap<String, RcCmd>) cmd;
                    Iterator<HashMap.Entry<String, RcCmd>> it = rcMap.entrySet().iterator();
                    List<RcCmd> curList = new ArrayList<>();
                    while (it.hasNext()){
                        Map.Entry<String, RcCmd> entry = it.next();
                        RcCmd c=entry.getValue();
                        String n= entry.getKey();
                        // Entries with a null command or an empty key are skipped. Each kept
                        // command takes its map key as its value and the remote's rid.
                        if (null==c||TextUtils.isEmpty(n))continue;
                        c.setRid(r.getRid());
                        c.setValue(n);
                        curList.add(c);
                    }
                    // standard keys first, then by order number
                    Collections.sort(curList, new Comparator<RcCmd>() {
                        @Override
                        public int compare(RcCmd o1, RcCmd o2) {
                            // Sorts ascending by order_no minus 300 for standard keys. A standard
                            // key with order 5 scores -295 and a plain key with order 1 scores 1,
                            // so the standard key comes first. A null operand compares as equal.
                            int i=0;
                            if (o1==null||o2==null)return i;
                            int a=0;
                            int b=0;
                            if (o1.getStand_key()==1) a=300;
                            if (o2.getStand_key()==1) b=300;
                            i=b-o2.getOrder_no()-(a-o1.getOrder_no());
                            return i;
                        }
                    });
                    r.setRcCmd(curList);
                }
            }
        } catch (JSONException e) {
            DBUtils.saveCrashLog("parseRc",e.getMessage());
            Logger.e("error:"+e.getMessage());
        }
        return r;
    }

    public String getBe_rmodel() {
        return be_rmodel;
    }

    public void setBe_rmodel(String be_rmodel) {
        this.be_rmodel = be_rmodel;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRmodel() {
        return rmodel;
    }

    public void setRmodel(String rmodel) {
        this.rmodel = rmodel;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public int getBe_rc_type() {
        return be_rc_type;
    }

    public void setBe_rc_type(int be_rc_type) {
        this.be_rc_type = be_rc_type;
    }

    public int getBid() {
        return bid;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }
    /**
     * A cache filled by getRcCmd. It stays null until the first call.
     */
    public List<RcCmd> curList;
    /**
     * Leaves out every command whose name contains "_r". The list is built once from rc_command,
     * and an empty list results when rc_command is null.
     */
    public List<RcCmd> getRcCmd(){
        if (curList==null){
            curList = new ArrayList<>();
            if (rc_command != null) {
                for (RcCmd c:rc_command) {
                    if (c.getName().contains("_r"))continue;
                    curList.add(c);
                }
            }
        }
        return curList;
    }
    public List<RcCmd> getRcCmdAll(){
        return rc_command;
    }

    public void setRcCmd(List<RcCmd> rc_command) {
        this.rc_command = rc_command;
    }
}
