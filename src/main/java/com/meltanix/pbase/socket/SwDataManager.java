/*
 * Singleton that holds the latest websocket message of each kind. Each setter stores its message,
 * then calls that kind's listeners synchronously on the caller's thread. Bed data works
 * differently: its setter turns the hex strings into bytes and feeds them to an internal
 * BleDataManager. Bed-data listeners receive the MPEBedBeen that BleDataManager reports, not the
 * websocket message. Each getter returns the last message set, or null if none has been set.
 */
package com.meltanix.pbase.socket;

import com.meltanix.pbase.bleservice.BleDataManager;
import com.meltanix.pbase.bleservice.been.MPEBedBeen;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * What the session websocket says: MainSocketService sets each message as it arrives, and the
 * screens that listen for its kind hear it. A Wi-Fi bed's state comes as the hex bytes of the same
 * frames its BLE link carries: they are read as BleDataManager reads them, into mpeBeen.
 */
public class SwDataManager {

    /**
     * Created eagerly when the class loads; the public field and getInstance return the same
     * object.
     */
    public static final SwDataManager instance = new SwDataManager();

    public static SwDataManager getInstance() {
        return instance;
    }

    /**
     * Parses bed frames. Bytes reach it only through setBedDataChangedMessage, and the listener
     * added in the constructor relays each parsed state to bedDataChangedListeners.
     */
    private final BleDataManager bedFrames = new BleDataManager();

    /**
     * Each field keeps the last message set, even a null one, so a screen opened later can read it
     * through the getter instead of waiting for the next message.
     */
    private WsVersionInfo versionMessage;
    private WsUpdatnfo updateMessage;
    private WsBedDataInfo bedDataChangedMessage;
    private WsReportTime bandReportTimeChangedMessage;
    private WsRealTimeInfo dataLeftChangedMessage;
    private WsRealTimeInfo dataRightChangedMessage;
    private WsBanOnLine onLineStatueMessage;

    /**
     * Plain ArrayLists with no locking. tell and the bed relay iterate over a copy, so a listener
     * may remove itself during a call without a ConcurrentModificationException.
     */
    private final List<Function1<WsVersionInfo, Unit>> versionListeners = new ArrayList<>();
    private final List<Function1<WsUpdatnfo, Unit>> updateListeners = new ArrayList<>();
    private final List<Function1<MPEBedBeen, Unit>> bedDataChangedListeners = new ArrayList<>();
    private final List<Function1<WsReportTime, Unit>> bandReportTimeChangedListeners = new ArrayList<>();
    private final List<Function1<WsRealTimeInfo, Unit>> dataLeftChangedListeners = new ArrayList<>();
    private final List<Function1<WsRealTimeInfo, Unit>> dataRightChangedListeners = new ArrayList<>();
    private final List<Function1<WsBanOnLine, Unit>> onLineStatueListeners = new ArrayList<>();

    private SwDataManager() {
        bedFrames.initData(null, null, 0);
        // Registered once for the singleton's whole life, so bedDataChangedListeners hear every
        // state BleDataManager reports for websocket frames.
        bedFrames.addMPEDataChangedListener(been -> {
            for (Function1<MPEBedBeen, Unit> l : new ArrayList<>(bedDataChangedListeners)) {
                l.invoke(been);
            }
            // A Function1 implemented from Java must return Unit.INSTANCE.
            return Unit.INSTANCE;
        });
    }

    /**
     * Calls listeners in the order they were added, on the caller's thread. A listener that throws
     * stops the rest, and the exception leaves the setter.
     */
    private static <T> void tell(List<Function1<T, Unit>> listeners, T message) {
        for (Function1<T, Unit> l : new ArrayList<>(listeners)) {
            l.invoke(message);
        }
    }

    /** The last state of the Wi-Fi bed in front. */
    public MPEBedBeen getMpeBeen() {
        // Comes from the parser, so it reflects the last frame parsed, not bedDataChangedMessage.
        return bedFrames.getMpeBeen();
    }

    public WsVersionInfo getVersionMessage() {
        return versionMessage;
    }

    public void setVersionMessage(WsVersionInfo message) {
        versionMessage = message;
        tell(versionListeners, message);
    }

    public WsUpdatnfo getUpdateMessage() {
        return updateMessage;
    }

    public void setUpdateMessage(WsUpdatnfo message) {
        updateMessage = message;
        tell(updateListeners, message);
    }

    public WsBedDataInfo getBedDataChangedMessage() {
        return bedDataChangedMessage;
    }

    public void setBedDataChangedMessage(WsBedDataInfo message) {
        bedDataChangedMessage = message;
        // A null message or data list stops here: the stored message changes, but the bed state
        // and its listeners do not.
        if (message == null || message.getData() == null) {
            return;
        }
        // An empty list gives an empty array, which is still passed to the parser.
        byte[] bytes = new byte[message.getData().size()];
        for (int i = 0; i < bytes.length; i++) {
            // Each entry is one hex byte with surrounding spaces trimmed; e.g. "A5" parses to 165
            // and the cast gives -91. A non-hex entry throws NumberFormatException before any
            // bytes are passed on.
            bytes[i] = (byte) Integer.parseInt(message.getData().get(i).trim(), 16);
        }
        bedFrames.setDataChangedMessage(bytes);
    }

    public WsReportTime getBandReportTimeChangedMessage() {
        return bandReportTimeChangedMessage;
    }

    public void setBandReportTimeChangedMessage(WsReportTime message) {
        bandReportTimeChangedMessage = message;
        tell(bandReportTimeChangedListeners, message);
    }

    public WsRealTimeInfo getDataLeftChangedMessage() {
        return dataLeftChangedMessage;
    }

    public void setDataLeftChangedMessage(WsRealTimeInfo message) {
        dataLeftChangedMessage = message;
        tell(dataLeftChangedListeners, message);
    }

    public WsRealTimeInfo getDataRightChangedMessage() {
        return dataRightChangedMessage;
    }

    public void setDataRightChangedMessage(WsRealTimeInfo message) {
        dataRightChangedMessage = message;
        tell(dataRightChangedListeners, message);
    }

    public WsBanOnLine getOnLineStatueMessage() {
        return onLineStatueMessage;
    }

    public void setOnLineStatueMessage(WsBanOnLine message) {
        onLineStatueMessage = message;
        tell(onLineStatueListeners, message);
    }

    /**
     * Adding the same function twice registers it twice, so it is called twice. Each remove drops
     * only its first occurrence, matched by equals.
     */
    public void addVersionListener(Function1<WsVersionInfo, Unit> l) { versionListeners.add(l); }

    public void removeVersionListener(Function1<WsVersionInfo, Unit> l) { versionListeners.remove(l); }

    public void addUpdateListener(Function1<WsUpdatnfo, Unit> l) { updateListeners.add(l); }

    public void removeUpdateListener(Function1<WsUpdatnfo, Unit> l) { updateListeners.remove(l); }

    public void addBedDataChangedListener(Function1<MPEBedBeen, Unit> l) { bedDataChangedListeners.add(l); }

    public void removeBedDataChangedListener(Function1<MPEBedBeen, Unit> l) { bedDataChangedListeners.remove(l); }

    public void addBandReportTimeChangedListener(Function1<WsReportTime, Unit> l) { bandReportTimeChangedListeners.add(l); }

    public void removeBandReportTimeChangedListener(Function1<WsReportTime, Unit> l) { bandReportTimeChangedListeners.remove(l); }

    public void addDataLeftChangedListener(Function1<WsRealTimeInfo, Unit> l) { dataLeftChangedListeners.add(l); }

    public void removeDataLeftChangedListener(Function1<WsRealTimeInfo, Unit> l) { dataLeftChangedListeners.remove(l); }

    public void addDataRightChangedListener(Function1<WsRealTimeInfo, Unit> l) { dataRightChangedListeners.add(l); }

    public void removeDataRightChangedListener(Function1<WsRealTimeInfo, Unit> l) { dataRightChangedListeners.remove(l); }

    public void addOnLineStatueListener(Function1<WsBanOnLine, Unit> l) { onLineStatueListeners.add(l); }

    public void removeOnLineStatueListener(Function1<WsBanOnLine, Unit> l) { onLineStatueListeners.remove(l); }
}
