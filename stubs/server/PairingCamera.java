// Stands for a camera being paired in hotspot (AP) mode, a device that can't be had here. The phone
// joins the camera's hotspot and reaches the camera at its configuration port; the app sends the
// bind key, the Wi-Fi name (Base64) and the Wi-Fi password (masked, then Base64) in an "ap_bind"
// message. The camera answers, joins that Wi-Fi and binds itself on the server replacement with the
// key, as a real camera asks the server once it is online. On a LAN (the older Wi-Fi pairing, the
// Wi-Fi sent by the router step's broadcast) the camera is on line, bound to no one: it answers the
// phone's LAN search (TutkLanSearcher) with its uid and web port, and its start_bind_xm.cgi hands
// out a bind code and lets the server bind it to the account that asks by its did.
package server;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;
import java.util.Base64;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PairingCamera implements Closeable {
    /** The configuration port of the camera's hotspot, where the app connects. */
    public static final int AP_PORT = 6000;
    /** The UDP port where a camera on a LAN answers the phone's LAN search. */
    public static final int LAN_SEARCH_PORT = 32108;

    private static final Pattern OPERATOR = Pattern.compile("\"operator\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern DATA = Pattern.compile("\"data\"\\s*:\\s*\"([^\"]*)\"");

    private final ApiServer server;
    private final ApiServer.Json device;
    private final ServerSocket socket;
    private volatile String joinedWifi;
    private volatile boolean bound;
    private DatagramSocket lanSearch;
    private HttpServer web;

    private PairingCamera(ApiServer server, ApiServer.Json device, ServerSocket socket) {
        this.server = server;
        this.device = device;
        this.socket = socket;
    }

    /**
     * Powers the camera on in hotspot mode: it listens on its configuration port, at the address the
     * phone reaches it at on its hotspot (this machine's loopback here).
     */
    public static PairingCamera inApMode(ApiServer server, ApiServer.Json device) throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), AP_PORT));
        PairingCamera camera = new PairingCamera(server, device, socket);
        Thread thread = new Thread(camera::serve, "pairing-camera");
        thread.setDaemon(true);
        thread.start();
        return camera;
    }

    /**
     * Powers the camera on after it joined the phone's Wi-Fi (this machine's loopback here), on line
     * on the server and bound to no one.
     */
    public static PairingCamera onLan(ApiServer server, ApiServer.Json device) throws IOException {
        PairingCamera camera = new PairingCamera(server, device, null);
        camera.web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        camera.web.createContext("/cgi-bin/start_bind_xm.cgi", exchange -> {
            server.accountDevicesApi.bindStartedOn(device);
            byte[] body = ("{\"code\":\"" + Long.toHexString(new Random().nextLong()) + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        camera.web.start();
        camera.lanSearch = new DatagramSocket(null);
        camera.lanSearch.setReuseAddress(true);
        camera.lanSearch.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), LAN_SEARCH_PORT));
        Thread thread = new Thread(camera::answerSearches, "lan-camera");
        thread.setDaemon(true);
        thread.start();
        server.accountDevicesApi.cameraOnline(device);
        return camera;
    }

    /** Answers each LAN search probe with "uid webPort". */
    private void answerSearches() {
        byte[] buffer = new byte[64];
        while (!lanSearch.isClosed()) {
            try {
                DatagramPacket probe = new DatagramPacket(buffer, buffer.length);
                lanSearch.receive(probe);
                if (!"LAN_SEARCH".equals(new String(probe.getData(), 0, probe.getLength(), StandardCharsets.UTF_8))) {
                    continue;
                }
                byte[] reply = (device.get("uid") + " " + web.getAddress().getPort()).getBytes(StandardCharsets.UTF_8);
                lanSearch.send(new DatagramPacket(reply, reply.length, probe.getSocketAddress()));
            } catch (IOException e) {
                if (lanSearch.isClosed()) {
                    return;
                }
            }
        }
    }

    /** The Wi-Fi the camera was told to join, or null. */
    public String joinedWifi() {
        return joinedWifi;
    }

    /** Whether the camera has bound itself on the server. */
    public boolean bound() {
        return bound;
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                String message = readMessage(client.getInputStream());
                Matcher operator = OPERATOR.matcher(message);
                if (!operator.find() || !"ap_bind".equals(operator.group(1))) {
                    continue;
                }
                // The data is a JSON string: key&Base64(ssid)&Base64(password).
                Matcher data = DATA.matcher(message);
                String[] parts = data.find() ? data.group(1).replace("\\/", "/").split("&", -1) : new String[0];
                if (parts.length < 3) {
                    answer(client.getOutputStream(), 0);
                    continue;
                }
                answer(client.getOutputStream(), 1);
                joinedWifi = new String(Base64.getDecoder().decode(parts[1]), StandardCharsets.UTF_8);
                bound = server.bindWithKey(parts[0], device);
                // The camera leaves its hotspot for the Wi-Fi: the phone's session ends.
                Thread.sleep(200);
            } catch (IOException | IllegalArgumentException e) {
                if (socket.isClosed()) {
                    return;
                }
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Reads until the message's braces close. */
    private static String readMessage(InputStream in) throws IOException {
        StringBuilder text = new StringBuilder();
        int depth = 0;
        boolean started = false;
        int c;
        while ((c = in.read()) != -1) {
            text.append((char) c);
            if (c == '{') {
                depth++;
                started = true;
            } else if (c == '}' && --depth == 0 && started) {
                break;
            }
        }
        return text.toString();
    }

    /** A 4-byte result code: 1 taken, 0 not. */
    private static void answer(OutputStream out, int code) throws IOException {
        out.write(new byte[]{(byte) code, (byte) (code >> 8), (byte) (code >> 16), (byte) (code >> 24)});
        out.flush();
    }

    /** Powers the camera off. */
    @Override
    public void close() throws IOException {
        if (socket != null) {
            socket.close();
        }
        if (lanSearch != null) {
            lanSearch.close();
            web.stop(0);
        }
    }
}
