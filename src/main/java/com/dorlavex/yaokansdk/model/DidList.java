package com.dorlavex.yaokansdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A status query for hubs, published on "phone/cmd"; the answer comes back there as
 * "query_status" with a result array of {did, online}.
 */
public class DidList {
    /**
     * Fixed to "query_status", which the answer on the same topic carries too.
     */
    private String type = "query_status";
    private List<String> dids = new ArrayList<>();

    /**
     * A null did is added as is.
     */
    public DidList(String did) {
        dids.add(did);
    }

    public DidList(YkDevice device) {
        this(device.getDid());
    }

    /**
     * An empty list yields a query with no dids.
     */
    public DidList(List<YkDevice> devices) {
        for (YkDevice device : devices) {
            dids.add(device.getDid());
        }
    }
}
