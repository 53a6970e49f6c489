/*
 * Stand-in for the YK cloud's MQTT broker and for YK IR hubs (run it with
 * `java -cp "$(cat target/hub.cp)" stubs/server/YkHub.java BROKER_PORT [AP_PORT]`, the classpath
 * from stubs/server/hub-pom.xml; its own JVM, as Moquette's Netty clashes with the app's).
 * The broker (Moquette) takes anyone on 127.0.0.1:BROKER_PORT. A hub waits in AP mode (its
 * hotspot YKK-1013) on 127.0.0.1:AP_PORT (8266, the app's): to the app's registration line,
 * "42" + Base64 of {host, port, ssid, psw, did}, it answers {"mac","pk","d_type"} and leaves AP
 * mode (a line with a did it has taken gets no answer), then joins the broker named in the line:
 * it publishes its state on online/<did> (retained; its will says offline), again on each
 * phone/cmd query naming it, answers the settings' commands on down/<did> on up/<did> and logs
 * each remote key it is asked to send (command/<did>). The next registration takes a new hub.
 */
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YkHub {
    /** The hubs that have joined, by did. */
    static final Map<String, YkHub> hubs = new ConcurrentHashMap<>();
    static int made;

    final String mac, did;
    MqttClient client;
    boolean light;
    int volume = 10;

    YkHub(String mac, String did) {
        this.mac = mac;
        this.did = did;
    }

    public static void main(String[] args) throws Exception {
        int brokerPort = Integer.parseInt(args[0]), apPort = args.length > 1 ? Integer.parseInt(args[1]) : 8266;
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(brokerPort));
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        new Server().startServer(new MemoryConfig(p));
        ServerSocket ap = new ServerSocket(apPort, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("[hub] broker on 127.0.0.1:" + brokerPort + "; a hub waits in AP mode (hotspot YKK-1013) on 127.0.0.1:" + apPort);
        while (true) {
            Socket phone = ap.accept();
            new Thread(() -> register(phone)).start();
        }
    }

    /** The app's registration over the hotspot: each line until the phone goes. */
    static void register(Socket phone) {
        try (phone) {
            BufferedReader in = new BufferedReader(new InputStreamReader(phone.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = phone.getOutputStream();
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.startsWith("42")) continue;
                String json = new String(Base64.getDecoder().decode(line.substring(2).trim()), StandardCharsets.UTF_8);
                String did = field(json, "did");
                YkHub hub;
                synchronized (hubs) {
                    if (did.isEmpty() || hubs.containsKey(did)) return; // that hub has left AP mode: no one answers there
                    hub = new YkHub(String.format("C0FFEE0B%04X", ++made), did);
                    hubs.put(did, hub);
                }
                System.out.println("[hub " + hub.mac + "] registered: Wi-Fi \"" + field(json, "ssid") + "\" (password \"" + field(json, "psw")
                        + "\"), server " + field(json, "host") + ":" + field(json, "port") + ", did " + did);
                out.write(("{\"mac\":\"" + hub.mac + "\",\"pk\":\"pk" + hub.mac + "\",\"d_type\":\"YKK-1013\"}\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                String host = field(json, "host"), port = field(json, "port");
                new Thread(() -> {
                    try {
                        Thread.sleep(2000); // its AP down, it joins the home Wi-Fi
                        hub.join(host, port);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).start();
            }
        } catch (Exception e) {
            System.out.println("[hub] registration: " + e);
        }
    }

    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    void join(String host, String port) throws MqttException {
        client = new MqttClient("tcp://" + host + ":" + port, "hub-" + did, new MemoryPersistence());
        MqttConnectOptions o = new MqttConnectOptions();
        o.setCleanSession(true);
        o.setWill("online/" + did, state(0), 0, true);
        client.setCallback(new org.eclipse.paho.client.mqttv3.MqttCallback() {
            public void connectionLost(Throwable cause) {
            }

            public void messageArrived(String topic, org.eclipse.paho.client.mqttv3.MqttMessage message) {
                new Thread(() -> take(topic, new String(message.getPayload(), StandardCharsets.UTF_8))).start();
            }

            public void deliveryComplete(org.eclipse.paho.client.mqttv3.IMqttDeliveryToken token) {
            }
        });
        client.connect(o);
        client.subscribe(new String[]{"down/" + did, "command/" + did, "phone/cmd"});
        publish("online/" + did, new String(state(1), StandardCharsets.UTF_8), true);
        System.out.println("[hub " + mac + "] joined the broker " + host + ":" + port + ": online");
    }

    byte[] state(int status) {
        return ("{\"did\":\"" + did + "\",\"status\":" + status + "}").getBytes(StandardCharsets.UTF_8);
    }

    void publish(String topic, String payload, boolean retained) {
        try {
            client.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 0, retained);
        } catch (MqttException e) {
            System.out.println("[hub " + mac + "] " + e);
        }
    }

    void take(String topic, String msg) {
        try {
            if (topic.equals("phone/cmd")) {
                if (msg.contains("query_status") && msg.contains(did)) publish("online/" + did, new String(state(1), StandardCharsets.UTF_8), true);
            } else if (topic.startsWith("command/")) {
                System.out.println("[hub " + mac + "] sends key " + field(msg, "cmd") + " of remote " + field(msg, "rid") + " (type " + field(msg, "type") + ")");
            } else if (msg.startsWith("19")) {
                light = msg.equals("1901");
                System.out.println("[hub " + mac + "] indicator light " + (light ? "on" : "off"));
            } else if (msg.equals("2301")) {
                String info = "{\"mac\":\"" + mac + "\",\"ip\":\"127.0.0.1\",\"signal\":\"-40\",\"voice_num\":\"" + volume + "\"}";
                publish("up/" + did, Base64.getEncoder().encodeToString(info.getBytes(StandardCharsets.UTF_8)), false);
                System.out.println("[hub " + mac + "] device info: " + info);
            } else if (msg.startsWith("44")) {
                volume = Integer.parseInt(msg.substring(2));
                System.out.println("[hub " + mac + "] volume " + volume);
                publish("up/" + did, "{\"type\":\"set_volume\",\"result\":\"ok\"}", false);
            } else if (msg.equals("2102") || msg.equals("4302")) {
                String what = msg.equals("2102") ? "firmware" : "voice";
                for (String step : new String[]{"start", "progress:50%", "sucess"}) {
                    System.out.println("[hub " + mac + "] " + what + " update: " + step);
                    publish("up/" + did, "{\"download\":\"" + step + "\"}", false);
                    Thread.sleep(1000);
                }
            } else if (msg.equals("2003")) {
                System.out.println("[hub " + mac + "] reset: offline, forgets its Wi-Fi");
                publish("online/" + did, new String(state(0), StandardCharsets.UTF_8), true);
                client.disconnect();
                hubs.remove(did);
            } else {
                System.out.println("[hub " + mac + "] " + topic + " " + msg);
            }
        } catch (Exception e) {
            System.out.println("[hub " + mac + "] " + e);
        }
    }
}
