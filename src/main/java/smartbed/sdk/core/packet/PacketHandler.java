package smartbed.sdk.core.packet;

import org.json.JSONObject;

import app.util.ByteUtil2;
import app.util.LogUtil;
import app.util.RxBus;
import mirivia.cn.smartbedsdk.MattressInfo;

/**
 * The mattress's state frames: AA 55 AA, the payload length (2 bytes, high first), then the
 * payload, a JSON object whose "status_0" and "status_1" hold the left and right sides' state
 * (SmartAdaptStateBeen JSON). Each frame is posted on the RxBus as MattressInfo. The vendor's
 * layout is not in the tree; this is the copy's own.
 */
public class PacketHandler {

    /** buffer may run past the frame (the reader's whole buffer); the length field bounds it. */
    public static void handle(byte[] buffer) {
        // Three header bytes plus the two-byte length make five, so a shorter buffer has no length
        // field to read.
        if (buffer.length < 5) {
            return;
        }
        // The mask reads the length as unsigned, 0 to 65535: high byte 0x80 and low byte 0x00 give
        // 32768, not a negative count.
        int len = ByteUtil2.bytesToShort(new byte[]{buffer[3], buffer[4]}) & 0xffff;
        // The payload must fit in what follows the five header bytes.
        if (len > buffer.length - 5) {
            LogUtil.logError("Err-- handle: len = " + len);
            return;
        }
        try {
            JSONObject json = new JSONObject(new String(buffer, 5, len, "UTF-8"));
            MattressInfo info = new MattressInfo();
            // optString gives an object value as its JSON text
            info.setStatus_0(json.optString("status_0"));
            info.setStatus_1(json.optString("status_1"));
            RxBus.getInstance().post(info);
        } catch (Exception e) {
            LogUtil.logError("Err-- handle: " + e);
        }
    }
}
