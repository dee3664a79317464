/*
 * Test-only HTTP/1.1 server on a loopback port the system picks. A daemon thread accepts one
 * connection at a time and reads the request line, headers and a Content-Length body. Apart from
 * proxy CONNECT requests, it answers 200 with the function's JSON and closes the connection.
 * Static helpers start the external stub server, query it, and make tests wait on the Robolectric
 * main looper.
 */
package com.mideto.jklj;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.mmkv.MMKV;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/** Local HTTP server for the tests: answers each request from its body and keeps "request line\nbody". */
class RecordingServer implements AutoCloseable {
    /**
     * Written by the server thread while tests read it, hence a copy-on-write list.
     */
    final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Port 0 lets the system pick a free port, and only loopback clients can connect.
     */
    private final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());

    RecordingServer(Function<String, String> answer) throws IOException {
        Thread thread = new Thread(() -> {
            // close() closes the socket, so accept throws, the exception is swallowed, and this
            // check ends the loop.
            while (!socket.isClosed()) {
                try (Socket s = socket.accept()) {
                    InputStream in = s.getInputStream();
                    String line = readLine(in);
                    int length = 0;
                    for (String h; !(h = readLine(in)).isEmpty(); )
                        if (h.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
                    String body = new String(in.readNBytes(length), UTF_8);
                    requests.add(line + "\n" + body);
                    // A CONNECT gets no answer: leaving the try closes the socket, so the client's
                    // tunnel fails while the request stays recorded.
                    if (line.startsWith("CONNECT")) continue;
                    byte[] out = answer.apply(body).getBytes(UTF_8);
                    // Content-Length counts encoded bytes, not characters, so JSON holding
                    // non-ASCII text is framed correctly.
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
        // Stops at a newline or the end of the stream and drops carriage returns, so a connection
        // closed early yields an empty line that ends the header loop.
        for (int c; (c = in.read()) != '\n' && c >= 0; ) if (c != '\r') sb.append((char) c);
        return sb.toString();
    }

    int port() {
        return socket.getLocalPort();
    }

    /** Points the app server config httpBaseUrl at this server, as the config server would. */
    RecordingServer asAppServer() {
        // getAppServerConfigs reads the store on every call, so requests made after this go to
        // this server.
        MMKV.mmkvWithID("AppServerConfigs").encode("httpBaseUrl", "http://127.0.0.1:" + port() + "/BB_ClientServices/");
        return this;
    }

    /** The requests whose request line holds the given text. */
    List<String> to(String part) {
        List<String> found = new ArrayList<>();
        // Only the request line, up to the first newline, is searched, so body text never matches.
        for (String r : requests) if (r.substring(0, r.indexOf('\n')).contains(part)) found.add(r);
        return found;
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    /** Starts the server stand-in of stubs/server with access key K, secret key S and bucket B. */
    static Process startStubServer() throws Exception {
        File log = new File("target/stub-server.log");
        Process server = new ProcessBuilder("java", "stubs/server/StubServer.java", "K", "S", "B")
                .redirectErrorStream(true).redirectOutput(log).start();
        // Polls the log every 200 ms for up to 30 seconds and fails early if the process has died.
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(200)) {
            if (new String(Files.readAllBytes(log.toPath()), UTF_8).contains("stub server ready")) return server;
            assertTrue("the stub server did not start", server.isAlive() && System.currentTimeMillis() < end);
        }
    }

    /** Points the app at the stand-in's plain HTTP port and returns the stand-in's data for one video. */
    static String standInVideo(int id) throws IOException {
        MMKV.mmkvWithID("AppServerConfigs").encode("httpBaseUrl", "http://127.0.0.1:8085/BB_ClientServices/");
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8085/BB_ClientServices/ShortViedo").openConnection();
        c.setDoOutput(true);
        // For id 2 the body asks for one record from CURRENTID 1, the form the feed uses to page
        // on from the last id it has.
        c.getOutputStream().write(("{\"CURRENTID\":" + (id - 1) + ",\"PAGESIZE\":1,\"TYPELOGO\":\"UP\"}").getBytes(UTF_8));
        return new String(c.getInputStream().readAllBytes(), UTF_8);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling the main looper runs callbacks posted to it, such as network results handed
            // to the UI; the 20 ms sleep gives background threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
