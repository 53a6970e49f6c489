package com.dorlavex.yaokansdk.model;

/**
 * A command for a remote, published as JSON on "command/<did>": the remote (rid), the command,
 * the remote type and, where given, the master key or the key and control name.
 */
public class Order {
    private String rid;
    private String cmd;
    private int type;
    private String masterKey;
    private String key;
    private String controlName;

    /**
     * The constructors are exclusive. An order carries masterKey, or key with controlName, or
     * neither, and the unset fields stay null.
     */
    public Order(String rid, String cmd, int type) {
        this.rid = rid;
        this.cmd = cmd;
        this.type = type;
    }

    public Order(String rid, String cmd, int type, String masterKey) {
        this(rid, cmd, type);
        this.masterKey = masterKey;
    }

    public Order(String rid, String cmd, int type, String key, String controlName) {
        this(rid, cmd, type);
        this.key = key;
        this.controlName = controlName;
    }
}
