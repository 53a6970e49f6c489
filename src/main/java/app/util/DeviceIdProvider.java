package app.util;

import android.os.Build;

import java.util.UUID;

/**
 * The phone's id for the mattress (sent as {"UUID":...}): a name-based UUID of the build's
 * hardware fields, the same on every start.
 */
public class DeviceIdProvider {

    public static String getDeviceId() {
        String hardware = Build.BRAND + Build.MANUFACTURER + Build.MODEL + Build.DEVICE
                + Build.PRODUCT + Build.BOARD + Build.HARDWARE;
        // This is a name-based (MD5) UUID, so two phones with identical build fields get the same
        // id.
        return UUID.nameUUIDFromBytes(hardware.getBytes()).toString();
    }
}
