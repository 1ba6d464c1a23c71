// Replacement for the lights' SDK (not served by any registry): the app side of the lights' UDP
// protocol, one JSON object per datagram (see standin/LightStandIn.java for the messages).
// Settings (Java system properties): light.discovery.host (default the LAN broadcast address
// 255.255.255.255) and light.discovery.port (default 1025).
package com.espressif.iot.base.net;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class EspUdp {

    public static final int REPLY_TIMEOUT = 500;

    /** A datagram that came back, with where it came from. */
    public static class Reply {
        public final InetAddress address;
        public final JSONObject json;

        Reply(InetAddress address, JSONObject json) {
            this.address = address;
            this.json = json;
        }
    }

    public static InetAddress discoveryHost() throws IOException {
        return InetAddress.getByName(System.getProperty("light.discovery.host", "255.255.255.255"));
    }

    public static int discoveryPort() {
        return Integer.parseInt(System.getProperty("light.discovery.port", "1025"));
    }

    /** A message: {"cmd": name, key: value, ...}. */
    public static JSONObject message(String name, Object... keysAndValues) {
        try {
            JSONObject cmd = new JSONObject().put("cmd", name);
            for (int i = 0; i < keysAndValues.length; i += 2) {
                cmd.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return cmd;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends one message and collects the replies that come within REPLY_TIMEOUT ms. */
    public static List<Reply> request(InetAddress host, int port, JSONObject message, int maxReplies) {
        List<Reply> replies = new ArrayList<Reply>();
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            byte[] data = message.toString().getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(data, data.length, host, port));
            long end = System.currentTimeMillis() + REPLY_TIMEOUT;
            byte[] buf = new byte[4096];
            while (replies.size() < maxReplies && System.currentTimeMillis() < end) {
                socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                socket.receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                replies.add(new Reply(packet.getAddress(), new JSONObject(text)));
            }
        } catch (SocketTimeoutException e) {
            // no more replies
        } catch (IOException | JSONException e) {
            android.util.Log.w("EspUdp", "request failed", e);
        }
        return replies;
    }

    /** Sends one message and expects no reply. */
    public static void send(InetAddress host, int port, JSONObject message) {
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] data = message.toString().getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(data, data.length, host, port));
        } catch (IOException e) {
            android.util.Log.w("EspUdp", "send failed", e);
        }
    }
}
