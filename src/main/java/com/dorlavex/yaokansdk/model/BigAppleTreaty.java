package com.dorlavex.yaokansdk.model;

import com.dorlavex.yk.YKTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Code-library commands for the hub: download a remote's codes ("51") and delete one or all
 * remotes ("54", code "01" for rid, "aa" for all), each a YKTools mode-5 JSON body after the
 * head, as Driver's commands under the same heads. codelib_type is "01" (IR) unless set ("03" RF).
 */
public class BigAppleTreaty {
    /**
     * Empty strings, not nulls, so every name appears in the body even when it was never set.
     */
    private String rid = "";
    private String type = "";
    private String codelib_type = "01";
    private String code = "";

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCodelib_type(String codelib_type) {
        this.codelib_type = codelib_type;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDownloadCode() {
        return "51" + encode(new String[]{"rid", rid, "type", type, "codelib_type", codelib_type});
    }

    public String getDelCode() {
        return "54" + encode(new String[]{"rid", rid, "code", code});
    }

    static String encode(String[] pairs) {
        JSONObject body = new JSONObject();
        try {
            // pairs alternates name and value. An odd length throws
            // ArrayIndexOutOfBoundsException, and a null value leaves its name out of the JSON.
            for (int i = 0; i < pairs.length; i += 2) {
                body.put(pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            // put throws only for a null name, and the fixed names here are never null.
            throw new IllegalStateException(e);
        }
        return new YKTools().encode(YKTools.TEXT, body.toString());
    }
}
