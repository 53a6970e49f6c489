package com.dorlavex.yaokansdk.utils;

import android.content.ContentValues;
import android.database.Cursor;

import com.dorlavex.litepal.LitePal;
import com.dorlavex.litepal.tablemanager.Connector;
import com.dorlavex.yaokansdk.model.AirPower;
import com.dorlavex.yaokansdk.model.CrashLog;

/**
 * The SDK's database writes that go beyond LitePal's model calls.
 */
public class DBUtils {
    /**
     * A key name ending in this is the hidden reverse of the key (RemoteCtrl.getRcCmd leaves such
     * commands out).
     */
    private static final String REVERSE = "_r";

    /**
     * Appends to the error log read by Yaokan.getErrorLog. Never throws: with no database yet
     * the entry only goes to the log.
     */
    public static void saveCrashLog(String type, String msg) {
        Logger.e(type, msg);
        try {
            new CrashLog(type, msg, System.currentTimeMillis()).save();
        } catch (RuntimeException e) {
            Logger.e("saveCrashLog", e.toString());
        }
    }

    /**
     * Keeps one power report per hub: the new one replaces the last.
     */
    public static void saveAirPower(AirPower airPower) {
        // Delete before save: with the order reversed, the new row would match "mac = ?" and be
        // deleted too.
        LitePal.deleteAll(AirPower.class, "mac = ?", airPower.getMac());
        airPower.save();
    }

    /**
     * After a learned remote was uploaded: the remote with this uuid gets the cloud's id as its
     * studyId, and its commands get it as their rid.
     */
    public static void updateRcRid(String uuid, String rid) {
        ContentValues remote = new ContentValues();
        remote.put("studyId", rid);
        // Raw SQL table and column names; they must match the LitePal models' names.
        Connector.getDatabase().update("RemoteCtrl", remote, "uuid = ?", new String[]{uuid});
        ContentValues cmd = new ContentValues();
        cmd.put("rid", rid);
        Connector.getDatabase().update("RcCmd", cmd, "uuid = ?", new String[]{uuid});
    }

    /**
     * Whether the remote with this uuid has the reverse of key (a command valued key + "_r").
     */
    public static boolean isContainR(String uuid, String key) {
        // try-with-resources closes the cursor on every path. For key "power" the query looks for
        // value "power_r".
        try (Cursor c = Connector.getDatabase().rawQuery("select count(*) from RcCmd where uuid = ? and value = ?",
                new String[]{uuid, key + REVERSE})) {
            // count(*) always yields one row; moveToFirst guards against it anyway.
            return c.moveToFirst() && c.getInt(0) > 0;
        }
    }

    public static void deleteReverseKey(String uuid, String key) {
        // Deletes every reverse row of this key for the remote; when there is none, nothing
        // happens.
        Connector.getDatabase().delete("RcCmd", "uuid = ? and value = ?", new String[]{uuid, key + REVERSE});
    }
}
