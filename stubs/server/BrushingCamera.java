// Stands for a camera being brushed (restored) in hotspot mode, a device that can't be had here. The
// phone joins the camera's restore hotspot and reaches the camera at two ports: on the message port
// the app asks, one JSON line each, the camera's type, whether it takes a firmware image of a size
// and md5, and how its update goes; on the upload port the app sends that image's bytes, ended by
// closing the connection. The camera installs an image that arrives whole and as announced; this
// stand-in's images are the text of the version they hold, which the camera then runs.
package server;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BrushingCamera implements Closeable {
    /** The ports of the camera's restore hotspot: messages, and the image's upload. */
    public static final int MESSAGE_PORT = 3333;
    public static final int UPLOAD_PORT = 4444;

    private static final Pattern METHOD = Pattern.compile("\"method\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern SIZE = Pattern.compile("\"file_size\"\\s*:\\s*(\\d+)");
    private static final Pattern MD5 = Pattern.compile("\"file_md5\"\\s*:\\s*\"([0-9a-f]{32})\"");

    private final int devType;
    private final ServerSocket messages;
    private final ServerSocket upload;
    private long announcedSize = -1;
    private String announcedMd5;
    private String version;
    private volatile boolean rebooted;

    private BrushingCamera(int devType, ServerSocket messages, ServerSocket upload) {
        this.devType = devType;
        this.messages = messages;
        this.upload = upload;
    }

    /**
     * Powers the camera on in restore mode, of a type (0, 1 or 2, which picks its image out of a
     * package), at the address the phone reaches it at on its hotspot (this machine's loopback here).
     */
    public static BrushingCamera inRestoreMode(int devType) throws IOException {
        BrushingCamera camera = new BrushingCamera(devType, listen(MESSAGE_PORT), listen(UPLOAD_PORT));
        start(() -> camera.accept(camera.messages, true));
        start(() -> camera.accept(camera.upload, false));
        return camera;
    }

    /** The version of the firmware the camera installed, or null. */
    public synchronized String version() {
        return version;
    }

    /** Whether the app asked the camera to reboot. */
    public boolean rebooted() {
        return rebooted;
    }

    private static ServerSocket listen(int port) throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        return socket;
    }

    private static void start(Runnable work) {
        Thread thread = new Thread(work, "brushing-camera");
        thread.setDaemon(true);
        thread.start();
    }

    private void accept(ServerSocket socket, boolean message) {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                start(() -> {
                    try (Socket c = client) {
                        if (message) {
                            talk(c);
                        } else {
                            receive(c.getInputStream());
                        }
                    } catch (IOException e) {
                        // The app closed the connection.
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    private void talk(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        OutputStream out = client.getOutputStream();
        String line;
        while ((line = in.readLine()) != null) {
            Matcher method = METHOD.matcher(line);
            String answer;
            switch (method.find() ? method.group(1) : "") {
                case "dev_type_req":
                    answer = "{\"method\": \"dev_type_resp\", \"dev_type\": " + devType + "}";
                    break;
                case "file_size_check_req":
                    answer = "{\"method\": \"file_size_check_resp\", \"check_result\": " + (announce(line) ? 1 : 0) + "}";
                    break;
                case "update_process_req":
                    synchronized (this) {
                        // 0: waiting for an image; 4: the update is over (the app then asks a reboot).
                        answer = "{\"method\": \"update_process_resp\", \"update_process\": " + (version == null ? 0 : 4)
                                + ", \"version\": \"" + (version == null ? "" : version) + "\"}";
                    }
                    break;
                case "reboot_req":
                    rebooted = true;
                    answer = "{\"method\": \"reboot_resp\"}";
                    break;
                default:
                    continue;
            }
            out.write((answer + "\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    /** Takes an image announced with its size and md5. */
    private synchronized boolean announce(String line) {
        Matcher size = SIZE.matcher(line);
        Matcher md5 = MD5.matcher(line);
        if (!size.find() || !md5.find() || Long.parseLong(size.group(1)) == 0) {
            return false;
        }
        announcedSize = Long.parseLong(size.group(1));
        announcedMd5 = md5.group(1);
        return true;
    }

    /** Installs the uploaded image when it is the one announced. */
    private void receive(InputStream in) throws IOException {
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            image.write(buf, 0, n);
        }
        byte[] bytes = image.toByteArray();
        synchronized (this) {
            if (bytes.length == announcedSize && UserCenterApi.md5(bytes).equals(announcedMd5)) {
                version = new String(bytes, StandardCharsets.UTF_8).trim();
            }
        }
    }

    @Override
    public void close() throws IOException {
        messages.close();
        upload.close();
    }
}
