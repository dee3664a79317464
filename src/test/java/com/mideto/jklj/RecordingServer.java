package com.mideto.jklj;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.mmkv.MMKV;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/** Local HTTP server for the tests: answers each request from its body and keeps "request line\nbody". */
class RecordingServer implements AutoCloseable {
    final List<String> requests = new CopyOnWriteArrayList<>();
    private final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());

    RecordingServer(Function<String, String> answer) throws IOException {
        Thread thread = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket s = socket.accept()) {
                    InputStream in = s.getInputStream();
                    String line = readLine(in);
                    int length = 0;
                    for (String h; !(h = readLine(in)).isEmpty(); )
                        if (h.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
                    String body = new String(in.readNBytes(length), UTF_8);
                    requests.add(line + "\n" + body);
                    if (line.startsWith("CONNECT")) continue;
                    byte[] out = answer.apply(body).getBytes(UTF_8);
                    s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nConnection: close\r\nContent-Length: "
                            + out.length + "\r\n\r\n").getBytes(UTF_8));
                    s.getOutputStream().write(out);
                } catch (IOException ignored) {
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c; (c = in.read()) != '\n' && c >= 0; ) if (c != '\r') sb.append((char) c);
        return sb.toString();
    }

    int port() {
        return socket.getLocalPort();
    }

    /** Points the app server config httpBaseUrl at this server, as the config server would. */
    RecordingServer asAppServer() {
        MMKV.mmkvWithID("AppServerConfigs").encode("httpBaseUrl", "http://127.0.0.1:" + port() + "/BB_ClientServices/");
        return this;
    }

    /** The requests whose request line holds the given text. */
    List<String> to(String part) {
        List<String> found = new ArrayList<>();
        for (String r : requests) if (r.substring(0, r.indexOf('\n')).contains(part)) found.add(r);
        return found;
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
