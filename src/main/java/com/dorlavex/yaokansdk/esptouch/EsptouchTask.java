package com.dorlavex.yaokansdk.esptouch;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * SmartConfig: hands the Wi-Fi credentials to hubs that are not on any network yet. A hub in
 * configuration mode listens to the air and sees only the lengths of the frames the phone sends,
 * so the data is sent as UDP datagrams (to the broadcast address, or a multicast group) whose
 * LENGTHS carry it:
 * <ul>
 * <li>guide: lengths 515, 514, 513, 512, repeated for 2 s, announce a round;</li>
 * <li>data: for byte i of the data, a datagram of length 256 + i, then one of 64 + its high
 * nibble and one of 80 + its low nibble, for 4 s;</li>
 * </ul>
 * rounds repeating until the timeout. The data is: ssid length, password length, ssid, password,
 * the access point's BSSID (6 bytes), the phone's IPv4 address (4 bytes) and the XOR of all
 * those bytes. A hub that joined answers on UDP port 18266 with 11 bytes: ssid length + password
 * length, its MAC (6 bytes), its IPv4 address (4 bytes).
 */
public class EsptouchTask implements IEsptouchTask {
    private static final int TARGET_PORT = 7001;
    private static final int LISTEN_PORT = 18266;
    private static final String MULTICAST = "234.1.1.1";
    /**
     * A run ends 58 s after it started at the latest. Each round sends 2 s of guide and then 4 s
     * of data.
     */
    private static final long TIMEOUT_MS = 58000;
    private static final long GUIDE_MS = 2000;
    private static final long DATA_MS = 4000;
    /**
     * The 8 ms gap is paid per datagram. For 25 data bytes, one data pass is 75 × 8 = 600 ms, so
     * about six passes fit in the 4 s.
     */
    private static final long GAP_MS = 8;

    private final byte[] ssid;
    private final byte[] password;
    private final byte[] data;
    private boolean broadcast = true;
    private IEsptouchListener listener;
    private volatile boolean interrupted;
    private volatile DatagramSocket listenSocket;

    public EsptouchTask(byte[] apSsid, byte[] apBssid, byte[] apPassword, Context context) {
        this.ssid = apSsid;
        this.password = apPassword;
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Without a WifiManager the address sent is 0.0.0.0.
        int ip = wifi == null ? 0 : wifi.getConnectionInfo().getIpAddress();
        // Example: a 4-byte ssid, an 8-byte password and a 6-byte BSSID give 2 + 4 + 8 + 6 + 4 + 1
        // = 25 bytes.
        byte[] d = new byte[2 + ssid.length + password.length + apBssid.length + 4 + 1];
        int n = 0;
        // The lengths are cast to byte, so only their low 8 bits are sent.
        d[n++] = (byte) ssid.length;
        d[n++] = (byte) password.length;
        System.arraycopy(ssid, 0, d, n, ssid.length);
        n += ssid.length;
        System.arraycopy(password, 0, d, n, password.length);
        n += password.length;
        System.arraycopy(apBssid, 0, d, n, apBssid.length);
        n += apBssid.length;
        for (int i = 0; i < 4; i++) {
            d[n++] = (byte) (ip >> (8 * i)); // WifiInfo gives the address little-endian
        }
        // The last byte is the XOR of all bytes before it, which lets the hub check what it
        // decoded.
        byte xor = 0;
        for (int i = 0; i < n; i++) {
            xor ^= d[i];
        }
        d[n] = xor;
        this.data = d;
    }

    /**
     * true: send to 255.255.255.255; false: to the multicast group.
     */
    @Override
    public void setPackageBroadcast(boolean broadcast) {
        this.broadcast = broadcast;
    }

    @Override
    public void setEsptouchListener(IEsptouchListener listener) {
        this.listener = listener;
    }

    @Override
    public void interrupt() {
        interrupted = true;
        // The field is copied once before use. Closing the socket wakes the receiver thread, whose
        // receive then fails and returns.
        DatagramSocket s = listenSocket;
        if (s != null) {
            s.close();
        }
    }

    /**
     * Sends until expected hubs answered, the timeout passed or interrupt() was called. Returns
     * the hubs that answered, or one failed result when none did; null when the answer port is
     * taken.
     */
    @Override
    public List<IEsptouchResult> executeForResults(int expected) {
        final List<IEsptouchResult> results = new ArrayList<>();
        try {
            // The answer port is bound before sending so that early answers are not lost. Only one
            // task at a time can hold it.
            listenSocket = new DatagramSocket(LISTEN_PORT);
            // The 500 ms timeout lets the receiver re-check whether the socket was closed.
            listenSocket.setSoTimeout(500);
        } catch (SocketException e) {
            return null;
        }
        Thread receiver = new Thread("esptouch-receive") {
            @Override
            public void run() {
                receive(results);
            }
        };
        receiver.start();
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        try (DatagramSocket sender = new DatagramSocket()) {
            sender.setBroadcast(true);
            InetAddress target = InetAddress.getByName(broadcast ? "255.255.255.255" : MULTICAST);
            // done() is checked here and after every burst inside send, so stopping takes effect
            // within one burst.
            while (!done(results, expected, end)) {
                send(sender, target, guide(), GUIDE_MS, results, expected, end);
                send(sender, target, dataLengths(), DATA_MS, results, expected, end);
            }
        } catch (IOException | InterruptedException e) {
            // An IOException just ends sending. Only an InterruptedException marks the run as
            // interrupted.
            interrupted = interrupted || e instanceof InterruptedException;
        } finally {
            // Closing the listen socket ends the receiver's loop, so the join below returns.
            listenSocket.close();
        }
        try {
            receiver.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // results is shared with the receiver thread, so callers get a copy taken under its lock.
        synchronized (results) {
            if (results.isEmpty()) {
                results.add(new Result(false, null, null, interrupted));
            }
            return new ArrayList<>(results);
        }
    }

    private boolean done(List<IEsptouchResult> results, int expected, long end) {
        synchronized (results) {
            // An expected count of 0 or less ends the run at once, giving one failed result.
            return interrupted || results.size() >= expected || System.currentTimeMillis() >= end;
        }
    }

    private static int[] guide() {
        return new int[]{515, 514, 513, 512};
    }

    private int[] dataLengths() {
        int[] lengths = new int[data.length * 3];
        for (int i = 0; i < data.length; i++) {
            lengths[3 * i] = 256 + i;
            // A byte is sign-extended before the shift, hence the mask. Example: byte 0xA7 at
            // index 3 gives lengths 259, 74 and 87.
            lengths[3 * i + 1] = 64 + ((data[i] >> 4) & 0xF);
            lengths[3 * i + 2] = 80 + (data[i] & 0xF);
        }
        return lengths;
    }

    private void send(DatagramSocket socket, InetAddress target, int[] lengths, long forMs,
                      List<IEsptouchResult> results, int expected, long end) throws IOException, InterruptedException {
        long stop = System.currentTimeMillis() + forMs;
        while (System.currentTimeMillis() < stop && !done(results, expected, end)) {
            for (int length : lengths) {
                // The payload is all zeros; only the length carries information.
                socket.send(new DatagramPacket(new byte[length], length, target, TARGET_PORT));
                Thread.sleep(GAP_MS);
            }
        }
    }

    private void receive(List<IEsptouchResult> results) {
        byte[] buf = new byte[64];
        // Answers whose first byte differs belong to another run's credentials and are skipped.
        int expectedFirst = (ssid.length + password.length) & 0xFF;
        while (!listenSocket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                listenSocket.receive(packet);
            } catch (SocketTimeoutException e) {
                continue;
            } catch (IOException e) {
                return;
            }
            if (packet.getLength() < 11 || (buf[0] & 0xFF) != expectedFirst) {
                continue;
            }
            StringBuilder mac = new StringBuilder();
            for (int i = 1; i <= 6; i++) {
                // The six MAC bytes become twelve lower-case hex digits.
                mac.append(String.format(Locale.US, "%02x", buf[i] & 0xFF));
            }
            InetAddress address;
            try {
                address = InetAddress.getByAddress(new byte[]{buf[7], buf[8], buf[9], buf[10]});
            } catch (IOException e) {
                continue;
            }
            Result result = new Result(true, mac.toString(), address, false);
            synchronized (results) {
                // Equality is by MAC, so a hub that answers repeatedly is counted once.
                if (results.contains(result)) {
                    continue;
                }
                results.add(result);
            }
            // The listener is called on the receiver thread, outside the lock.
            if (listener != null) {
                listener.onEsptouchResultAdded(result);
            }
        }
    }

    private static class Result implements IEsptouchResult {
        private final boolean suc;
        private final String bssid;
        private final InetAddress address;
        private final boolean cancelled;

        Result(boolean suc, String bssid, InetAddress address, boolean cancelled) {
            this.suc = suc;
            this.bssid = bssid;
            this.address = address;
            this.cancelled = cancelled;
        }

        @Override
        public boolean isSuc() {
            return suc;
        }

        @Override
        public String getBssid() {
            return bssid;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public InetAddress getInetAddress() {
            return address;
        }

        /**
         * One result per hub MAC.
         */
        @Override
        public boolean equals(Object o) {
            // A null bssid equals nothing, so the failed result never matches a hub.
            return o instanceof Result && bssid != null && bssid.equals(((Result) o).bssid);
        }

        @Override
        public int hashCode() {
            return bssid == null ? 0 : bssid.hashCode();
        }
    }
}
