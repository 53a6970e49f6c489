package smartbed.sdk.core.config;

/**
 * Shared settings and state of the mattress link.
 */
public class NetConfig2 {
    /**
     * The mattress's TCP command port. The vendor's value is not in the tree: 8899 (the usual
     * serial-to-Wi-Fi module port) is this copy's choice, to be checked against a device.
     */
    public static int port = 8899;
    /** How often (ms) MyBedCmdService retries connecting while it is not connected. */
    public static long monitorInterval = 5000;
    /** The mattress's MAC without colons, as its reply to command 114 gives it. */
    public static String mac = "";
    /** The SSID last sent to the mattress, compared with the cloud's record. */
    public static String ssid = "";
}
