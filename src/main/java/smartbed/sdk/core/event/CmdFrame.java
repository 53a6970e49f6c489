package smartbed.sdk.core.event;

/**
 * A framed command (PacketBuilder.buildPacket) posted on the RxBus; MyBedCmdService queues its
 * bytes for the mattress.
 */
public class CmdFrame {
    public final byte[] data;

    /**
     * The constructor keeps the caller's array, not a copy.
     */
    public CmdFrame(byte[] data) {
        this.data = data;
    }
}
