/*
 * Stand-in for the Wi-Fi RGB lights themselves (a device, not rebuilt here). Tests and the start
 * run it in-process on 127.0.0.1; start() points the app's discovery settings at it.
 *
 * The protocol: UDP, one JSON object per datagram.
 * To the discovery port (settings light.discovery.host and light.discovery.port):
 *   {"cmd":"discover"}                         each configured light answers
 *                                              {"type":"LIGHT","bssid":"...","port":N}
 *   {"cmd":"config","ssid":..,"password":..}   the first light not yet configured joins that
 *                                              network and answers as to "discover"
 * To a light's own port N:
 *   {"cmd":"time","time":"yyyy-MM-dd HH:mm:ss"}
 *   {"cmd":"color","red","green","blue","warm","cool"}      0..255 each
 *   {"cmd":"onoff","on":0|1}
 *   {"cmd":"morecolor","max","number","red","green","blue"} colour number of max, for an action
 *   {"cmd":"action","action":"smooth|flash|breathe|none","onoff","time"}
 *   {"cmd":"clock","hour","minute","week","action"}        set in the first free clock of ten
 *   {"cmd":"get","what":"light"}   answers the light's state
 *   {"cmd":"get","what":"clock"}   answers {"clock0":{"delete","action","enable","minute","hour","week"},..}
 * Each light prints each command that it receives.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class LightStandIn implements Closeable {

    public final List<Light> lights = new ArrayList<Light>();
    private final Endpoint discovery;

    private LightStandIn() throws IOException {
        discovery = new Endpoint() {
            @Override
            void handle(JSONObject msg, SocketAddress from) throws JSONException, IOException {
                if ("discover".equals(msg.optString("cmd"))) {
                    for (Light light : lightsCopy()) {
                        if (light.configured) {
                            reply(light.announce(), from);
                        }
                    }
                } else if ("config".equals(msg.optString("cmd"))) {
                    for (Light light : lightsCopy()) {
                        if (!light.configured) {
                            light.configured = true;
                            light.log(msg);
                            reply(light.announce(), from);
                            return;
                        }
                    }
                }
            }
        };
    }

    /** Starts the stand-in on 127.0.0.1 and points the app's discovery settings at it. */
    public static LightStandIn start() throws IOException {
        LightStandIn standIn = new LightStandIn();
        System.setProperty("light.discovery.host", "127.0.0.1");
        System.setProperty("light.discovery.port", String.valueOf(standIn.discovery.socket.getLocalPort()));
        return standIn;
    }

    /** Adds a light of that type ("LIGHT", "PLUG", ...); one not configured answers no discovery. */
    public Light add(String type, String bssid, boolean configured) throws IOException {
        Light light = new Light(type, bssid, configured);
        synchronized (lights) {
            lights.add(light);
        }
        return light;
    }

    private List<Light> lightsCopy() {
        synchronized (lights) {
            return new ArrayList<Light>(lights);
        }
    }

    @Override
    public void close() {
        discovery.socket.close();
        for (Light light : lightsCopy()) {
            light.socket.close();
        }
    }

    /** A UDP socket on 127.0.0.1 with a thread that hands each JSON datagram to handle(). */
    abstract static class Endpoint {
        final DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));

        Endpoint() throws IOException {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] buf = new byte[4096];
                    while (!socket.isClosed()) {
                        try {
                            DatagramPacket packet = new DatagramPacket(buf, buf.length);
                            socket.receive(packet);
                            handle(new JSONObject(new String(packet.getData(), 0, packet.getLength(),
                                    StandardCharsets.UTF_8)), packet.getSocketAddress());
                        } catch (IOException | JSONException e) {
                            if (!socket.isClosed()) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }, "light-stand-in");
            thread.setDaemon(true);
            thread.start();
        }

        abstract void handle(JSONObject msg, SocketAddress from) throws JSONException, IOException;

        void reply(JSONObject msg, SocketAddress to) throws IOException {
            byte[] data = msg.toString().getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(data, data.length, to));
        }
    }

    /** One light: what it received and the state that this leaves it in. */
    public static class Light extends Endpoint {
        public final String type;
        public final String bssid;
        public volatile boolean configured;
        public final List<JSONObject> received = new ArrayList<JSONObject>();
        /** on, red, green, blue, warm, cool, action, onoff, speed, colors, time. */
        public final JSONObject state = new JSONObject();
        public final JSONObject[] clocks = new JSONObject[10];

        Light(String type, String bssid, boolean configured) throws IOException {
            this.type = type;
            this.bssid = bssid;
            this.configured = configured;
            try {
                state.put("on", 0).put("colors", new JSONArray()).put("action", "none");
                for (int i = 0; i < clocks.length; i++) {
                    clocks[i] = new JSONObject().put("delete", 1).put("action", 0).put("enable", 0)
                            .put("minute", 0).put("hour", 0).put("week", 0);
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        JSONObject announce() throws JSONException {
            return new JSONObject().put("type", type).put("bssid", bssid).put("port", socket.getLocalPort());
        }

        void log(JSONObject msg) {
            System.out.println("light " + bssid + " received " + msg);
            synchronized (received) {
                received.add(msg);
                received.notifyAll();
            }
        }

        @Override
        synchronized void handle(JSONObject msg, SocketAddress from) throws JSONException, IOException {
            log(msg);
            switch (msg.optString("cmd")) {
                case "time":
                    state.put("time", msg.getString("time"));
                    break;
                case "color":
                    for (String key : new String[] {"red", "green", "blue", "warm", "cool"}) {
                        state.put(key, msg.getInt(key));
                    }
                    state.put("on", 1).put("action", "none");
                    break;
                case "onoff":
                    state.put("on", msg.getInt("on"));
                    break;
                case "morecolor":
                    JSONArray colors = state.getJSONArray("colors");
                    if (msg.getInt("number") == 0) {
                        colors = new JSONArray();
                        state.put("colors", colors);
                    }
                    colors.put(msg.getInt("number"), new JSONArray().put(msg.getInt("red"))
                            .put(msg.getInt("green")).put(msg.getInt("blue")));
                    break;
                case "action":
                    state.put("action", msg.getString("action")).put("onoff", msg.getInt("onoff"))
                            .put("speed", msg.getInt("time"));
                    break;
                case "clock":
                    JSONObject clock = freeClock().put("delete", 0).put("enable", 1);
                    for (String key : new String[] {"hour", "minute", "week", "action"}) {
                        clock.put(key, msg.getInt(key));
                    }
                    break;
                case "get":
                    reply("clock".equals(msg.optString("what")) ? clockAnswer() : state, from);
                    break;
                default:
                    break;
            }
        }

        private JSONObject freeClock() {
            for (JSONObject clock : clocks) {
                if (clock.optInt("delete") == 1) {
                    return clock;
                }
            }
            return clocks[clocks.length - 1];
        }

        JSONObject clockAnswer() throws JSONException {
            JSONObject answer = new JSONObject();
            for (int i = 0; i < clocks.length; i++) {
                answer.put("clock" + i, clocks[i]);
            }
            return answer;
        }

        /** Waits up to waitMs for a command of that name; returns the last one, or null. */
        public JSONObject last(String cmd, long waitMs) throws InterruptedException {
            long end = System.currentTimeMillis() + waitMs;
            synchronized (received) {
                while (true) {
                    for (int i = received.size() - 1; i >= 0; i--) {
                        if (cmd.equals(received.get(i).optString("cmd"))) {
                            return received.get(i);
                        }
                    }
                    long left = end - System.currentTimeMillis();
                    if (left <= 0) {
                        return null;
                    }
                    received.wait(left);
                }
            }
        }
    }
}
