package com.meltanix.pbase.bleservice;

import com.meltanix.pbase.bleservice.been.MPEBedBeen;
import com.meltanix.pbase.bleservice.been.SmartBedBeen;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * The connected device's state: the link (address, BleType code) and what its notifications say.
 * <p>
 * Beds and chairs of the smart-bed and MPE families answer with frames built like the app's own
 * (BleRequest): AA, total length, command, payload, XOR of the bytes before it. A frame may arrive
 * split over several notifications, so the bytes are gathered until the length is reached. A
 * device answers a command with the command + 1:
 * <ul>
 * <li>0x01 / 0x03: the SSID / password packet of the Wi-Fi setting: packet number, 1 if accepted;</li>
 * <li>0x23: the MPE status report (MPEBedBeen, in the order of its fields, wifi fields aside);</li>
 * <li>0x37: the device id as ASCII text (the mac listeners);</li>
 * <li>0xB0: the smart bed's status report (SmartBedBeen from heatLevel to awake_weeks, in field order).</li>
 * </ul>
 * Other frames (acknowledgements, the chair family's 6E frames) change nothing.
 */
public class BleDataManager extends BaseDataManager {

    /**
     * One shared instance for the process; getInstance returns this same object.
     */
    public static final BleDataManager instance = new BleDataManager();

    public static BleDataManager getInstance() {
        return instance;
    }

    private String address;
    private Integer type;
    private int mpeType;
    private SmartBedBeen smartBeen;
    private MPEBedBeen mpeBeen;
    /**
     * Bytes of a frame not yet complete, kept between notifications.
     */
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    /**
     * Fresh state objects and an empty buffer, so nothing of an earlier link, not even half a
     * frame, carries into the new one.
     */
    public void initData(String address, Integer type, int mpeType) {
        this.address = address;
        this.type = type;
        this.mpeType = mpeType;
        smartBeen = new SmartBedBeen();
        mpeBeen = new MPEBedBeen();
        pending.reset();
    }

    /** Forgets the link, so no reconnect is tried and no old state is shown. */
    public void clearData() {
        address = null;
        type = null;
        mpeType = 0;
        // With the state objects null, onFrame drops status and Wi-Fi frames until initData runs
        // again.
        smartBeen = null;
        mpeBeen = null;
        pending.reset();
    }

    public String getAddress() {
        return address;
    }

    public Integer getType() {
        return type;
    }

    public SmartBedBeen getSmartBeen() {
        return smartBeen;
    }

    public MPEBedBeen getMpeBeen() {
        return mpeBeen;
    }

    @Override
    public void setDataChangedMessage(byte[] rawBytes) {
        // A null notification leaves the buffered bytes as they are.
        if (rawBytes == null) {
            return;
        }
        pending.write(rawBytes, 0, rawBytes.length);
        byte[] buf = pending.toByteArray();
        int start = 0;
        while (true) {
            // Bytes before a header AA cannot start a frame and are dropped.
            while (start < buf.length && buf[start] != (byte) 0xAA) {
                start++;
            }
            // A header without its length byte waits for the next notification.
            if (buf.length - start < 2) {
                break;
            }
            int length = buf[start + 1] & 0xFF;
            // The length counts AA, length, command and XOR byte, so under 4 cannot be a frame;
            // this AA is taken as noise.
            if (length < 4) {
                start++;
                continue;
            }
            // An incomplete frame is kept from its AA until more bytes arrive.
            if (buf.length - start < length) {
                break;
            }
            // The XOR covers every byte before the check byte, header included. E.g. AA 06 01 01
            // 01: AA^06=AC, ^01=AD, ^01=AC, ^01=AD, so the frame ends in AD and carries the
            // payload 01 01.
            byte xor = 0;
            for (int i = start; i < start + length - 1; i++) {
                xor ^= buf[i];
            }
            if (xor == buf[start + length - 1]) {
                byte[] payload = new byte[length - 4];
                System.arraycopy(buf, start + 3, payload, 0, payload.length);
                onFrame(buf[start + 2] & 0xFF, payload);
                start += length;
            } else {
                // On a bad check byte the search goes on from the next byte, so a stray AA inside
                // data does not hold up the frames behind it.
                start++;
            }
        }
        // Only the unconsumed tail stays: a partial frame or a trailing AA. With no AA at all the
        // buffer ends up empty.
        pending.reset();
        pending.write(buf, start, buf.length - start);
    }

    private void onFrame(int command, byte[] p) {
        switch (command) {
            case 0x01:
            case 0x03:
                // Frames shorter than the fields they must carry are ignored.
                if (mpeBeen != null && p.length >= 2) {
                    // Records which packet, SSID or password, this answer belongs to.
                    mpeBeen.setWifiorderID((byte) command);
                    mpeBeen.setWifipack(p[0]);
                    mpeBeen.setWifistatue(p[1]);
                    dispatchMpe();
                }
                break;
            case 0x23:
                // The first 32 bytes are required; a 33rd, when sent, is the strong-adapt switch.
                if (mpeBeen != null && p.length >= 32) {
                    MPEBedBeen b = mpeBeen;
                    b.setType(p[0]);
                    b.setHigh1(p[1]);
                    b.setHigh2(p[2]);
                    b.setHigh3(p[3]);
                    b.setHigh4(p[4]);
                    b.setLPresureCurVal(p[5]);
                    b.setRPresureCurVal(p[6]);
                    b.setHeatLevel(p[7]);
                    b.setShockSwitch(p[8]);
                    b.setShockMode(p[9]);
                    b.setShockTime(p[10]);
                    b.setLamSwitch(p[11]);
                    b.setAir_hour(p[12]);
                    b.setAir_minute(p[13]);
                    b.setAir_weeks(p[14]);
                    b.setAwake_hour(p[15]);
                    b.setAwake_minute(p[16]);
                    b.setAwake_weeks(p[17]);
                    b.setWiFiConnSign(p[18]);
                    b.setMusic_is_local(p[19]);
                    b.setMusic_play_state(p[20]);
                    b.setYoga_sleep(p[21]);
                    b.setSmart_adapter(p[22]);
                    b.setLeft_smart_way(p[23]);
                    b.setRight_smart_way(p[24]);
                    b.setLeftBackLevel(p[25]);
                    b.setLeftWaistLevel(p[26]);
                    b.setLeftHipLevel(p[27]);
                    b.setRightBackLevel(p[28]);
                    b.setRightWaistLevel(p[29]);
                    b.setRightHipLevel(p[30]);
                    b.setBed_control_sound(p[31]);
                    if (p.length > 32) b.setSmart_strong_switch(p[32]);
                    // the Wi-Fi answer fields describe only the frame that carried them
                    b.setWifiorderID((byte) 0);
                    b.setWifipack((byte) 0);
                    b.setWifistatue((byte) 0);
                    dispatchMpe();
                }
                break;
            case 0x37:
                // trim also strips NUL and other control bytes at the ends. This case does not
                // depend on initData.
                String id = new String(p, StandardCharsets.US_ASCII).trim();
                // A copy is walked so a listener may add or remove listeners while being called.
                for (Function1<String, Unit> l : new ArrayList<>(getMMacChangedListeners())) {
                    l.invoke(id);
                }
                break;
            case 0xB0:
                if (smartBeen != null && p.length >= 27) {
                    SmartBedBeen b = smartBeen;
                    b.setHeatLevel(p[0]);
                    b.setLPresureSetVal(p[1]);
                    b.setRPresureSetVal(p[2]);
                    b.setLPresureMemVal(p[3]);
                    b.setRPresureMemVal(p[4]);
                    b.setLPresureCurVal(p[5]);
                    b.setRPresureCurVal(p[6]);
                    b.setWiFiConnSign(p[7]);
                    b.setLHeartBeat(p[8]);
                    b.setLBreathFreq(p[9]);
                    b.setLSnoreSign(p[10]);
                    b.setLBodyMoveByMinuteSign(p[11]);
                    b.setLBodyMoveBySecondSign(p[12]);
                    // Body-move bytes are masked to 0..255; the other fields keep the signed byte.
                    b.setLBodyMoveValH(p[13] & 0xFF);
                    b.setLBodyMoveValL(p[14] & 0xFF);
                    b.setRHeartBeat(p[15]);
                    b.setRBreathFreq(p[16]);
                    b.setRSnoreSign(p[17]);
                    b.setRBodyMoveByMinuteSign(p[18]);
                    b.setRBodyMoveBySecondSign(p[19]);
                    b.setRBodyMoveValH(p[20] & 0xFF);
                    b.setRBodyMoveValL(p[21] & 0xFF);
                    b.setHigh1(p[22]);
                    b.setHigh2(p[23]);
                    b.setHigh3(p[24]);
                    b.setHigh4(p[25]);
                    b.setMode(p[26]);
                    // The timer fields come only in reports of 34 bytes or more; a shorter one
                    // leaves their earlier values.
                    if (p.length >= 34) {
                        b.setTire_hour(p[27]);
                        b.setTire_minute(p[28]);
                        b.setWeeks(p[29]);
                        b.setLiftTime(p[30]);
                        b.setAwake_hour(p[31]);
                        b.setAwake_minute(p[32]);
                        b.setAwake_weeks(p[33]);
                    }
                    for (Function1<SmartBedBeen, Unit> l : new ArrayList<>(getMDataChangedListeners())) {
                        l.invoke(b);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Every listener gets the same object, which later frames update in place.
     */
    private void dispatchMpe() {
        for (Function1<MPEBedBeen, Unit> l : new ArrayList<>(getMMPEDataChangedListeners())) {
            l.invoke(mpeBeen);
        }
    }

    @Override
    public void setStatueChangedMessage(int info, int bleType) {
        for (Function2<Integer, Integer, Unit> l : new ArrayList<>(getMStatueChangedListeners())) {
            l.invoke(info, bleType);
        }
    }
}
