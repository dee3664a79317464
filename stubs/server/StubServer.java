/*
 * Stand-in for the app's server (BB_ClientServices) and for Qiniu's zone-2 upload host, which can't
 * be had here. JDK only: java stubs/server/StubServer.java ACCESS_KEY SECRET_KEY BUCKET
 * It answers from its input and from data.jsonl beside it (videos and door codes), serves HTTPS on
 * 127.0.0.1:443 with a self-signed certificate made by keytool at start (trust store:
 * target/stub/truststore.p12, password changeit) and plain HTTP, proxy-form requests included, on
 * 127.0.0.1:8085. Uploaded files are kept in target/stub/store.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Reads door codes and videos from data.jsonl, keeps videos ordered by msvlid, then has keytool
 * build a fresh self-signed key store and trust store before starting both listeners. Every
 * request on either port goes through the one synchronized handler, which reads the body as flat
 * JSON, or as a multipart upload when the path ends in a slash. Paging, door and toggle answers
 * are all built from the shared static maps. Toggles change those maps in place, so later pages
 * show their counts and flags until restart.
 */
public class StubServer {
    static final Path DIR = Path.of("target/stub");
    static final String NAMES = "app.example,upload-z2.qiniup.com,upload-dg.qiniup.com,upload-fs.qiniup.com,"
            + "up-z2.qiniup.com,up-dg.qiniup.com,up-fs.qiniup.com,upload-z2.qbox.me,up-z2.qbox.me";
    static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\s]+)");
    static final Set<String> UNQUOTED = Set.of("dznum", "shoucangcount", "siid", "isdz", "isshoucang", "isguanzhu");
    static final List<Map<String, String>> videos = new ArrayList<>();
    static final Map<String, String> doors = new LinkedHashMap<>();
    static String accessKey, secretKey, bucket;

    public static void main(String[] args) throws Exception {
        accessKey = args[0];
        secretKey = args[1];
        bucket = args[2];
        for (String line : Files.readAllLines(Path.of("stubs/server/data.jsonl"))) {
            Map<String, String> item = parse(line);
            if (item.containsKey("door")) doors.put(item.get("door"), item.get("name"));
            else if (item.containsKey("msvlid")) videos.add(item);
        }
        videos.sort(Comparator.comparingInt(v -> Integer.parseInt(v.get("msvlid"))));
        Files.createDirectories(DIR.resolve("store"));
        for (String f : new String[]{"server.p12", "stub.crt", "truststore.p12"}) Files.deleteIfExists(DIR.resolve(f));
        keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=app.example", "-ext", "SAN=dns:" + NAMES.replace(",", ",dns:"), "-keystore", "server.p12");
        keytool("-exportcert", "-rfc", "-alias", "stub", "-keystore", "server.p12", "-file", "stub.crt");
        keytool("-importcert", "-noprompt", "-alias", "stub", "-file", "stub.crt", "-keystore", "truststore.p12");

        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(DIR.resolve("server.p12").toFile()), "changeit".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 8085), 0);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", StubServer::handle);
            server.start();
        }
        System.out.println("stub server ready: https 127.0.0.1:443, http 127.0.0.1:8085");
    }

    static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("keytool", "-storetype", "PKCS12", "-storepass", "changeit"));
        command.addAll(List.of(args));
        Process p = new ProcessBuilder(command).directory(DIR.toFile()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) throw new IllegalStateException("keytool failed: " + out);
    }

    static Map<String, String> parse(String json) {
        Map<String, String> map = new LinkedHashMap<>();
        Matcher m = FIELD.matcher(json);
        while (m.find()) map.put(m.group(1), m.group(3) != null ? m.group(3).replaceAll("\\\\(.)", "$1") : m.group(2));
        return map;
    }

    static String json(Map<String, String> map) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            String v = e.getValue();
            boolean raw = UNQUOTED.contains(e.getKey()) || v.startsWith("[");
            sb.append('"').append(e.getKey()).append("\":")
                    .append(raw ? v : '"' + v.replace("\\", "\\\\").replace("\"", "\\\"") + '"');
        }
        return sb.append('}').toString();
    }

    static Map<String, String> answer(String code, String msg) {
        return new LinkedHashMap<>(Map.of("code", code, "msg", msg));
    }

    static synchronized void handle(HttpExchange ex) {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> in = parse(new String(body, StandardCharsets.UTF_8));
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + (name.isEmpty() ? body.length + " bytes" : in));
            int status = 200;
            Map<String, String> out;
            if (name.isEmpty()) {
                out = upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
                if (out.containsKey("error")) {
                    status = out.get("error").startsWith("bad token") ? 401 : 406;
                    System.out.println("refused: " + out.get("error"));
                }
            } else if (name.equals("ShortViedo")) {
                out = shortVideos(in);
            } else if (name.equals("OrCodeOpenDoor")) {
                String door = doors.get(in.getOrDefault("URL", ""));
                if (door == null) {
                    out = answer("404", "unknown door code");
                } else {
                    System.out.println("door " + door + " opened for device " + in.get("MemberDeviceId"));
                    out = answer("200", door + " opened");
                }
            } else {
                out = toggle(name, in);
            }
            byte[] bytes = json(out).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    static Map<String, String> shortVideos(Map<String, String> in) {
        int current = Integer.parseInt(in.getOrDefault("CURRENTID", "0"));
        int size = Integer.parseInt(in.getOrDefault("PAGESIZE", "5"));
        boolean up = "UP".equals(in.get("TYPELOGO"));
        String siid = in.getOrDefault("SIID", ""), spuid = in.getOrDefault("SPUID", "");
        List<String> page = new ArrayList<>();
        for (int i = 0; i < videos.size() && page.size() < size; i++) {
            Map<String, String> v = videos.get(up ? i : videos.size() - 1 - i);
            int id = Integer.parseInt(v.get("msvlid"));
            if ((up ? id > current : id < current) && (siid.isEmpty() || siid.equals(v.get("siid")))
                    && (spuid.isEmpty() || spuid.equals(v.get("spuid")))) page.add(json(v));
        }
        Map<String, String> out = answer("200", page.size() + " videos");
        out.put("data", "[" + String.join(",", page) + "]");
        return out;
    }

    static Map<String, String> toggle(String name, Map<String, String> in) {
        String id = in.getOrDefault(name.equals("MemberIsNoShouCang") ? "BMEID" : "MSVLID", "");
        Map<String, String> video = null;
        for (Map<String, String> v : videos) if (v.get("msvlid").equals(id)) video = v;
        if (video == null) return answer("404", "no video " + id);
        switch (name) {
            case "ShortViedoLike":
                boolean like = "2".equals(in.get("LOGO"));
                if (like != Boolean.parseBoolean(video.get("isdz"))) count(video, "dznum", like ? 1 : -1);
                video.put("isdz", String.valueOf(like));
                return answer("200", like ? "liked" : "unliked");
            case "MemberIsNoShouCang":
                boolean kept = !Boolean.parseBoolean(video.get("isshoucang"));
                count(video, "shoucangcount", kept ? 1 : -1);
                video.put("isshoucang", String.valueOf(kept));
                return answer("200", kept ? "kept" : "no longer kept");
            case "MemberIsOrNoAttention":
                String author = in.getOrDefault("SPUID", "");
                for (Map<String, String> v : videos)
                    if (author.equals(v.get("siid")) || author.equals(v.get("spuid"))) v.put("isguanzhu", "true");
                return answer("200", "following " + author);
            default:
                return answer("404", "no such service " + name);
        }
    }

    static void count(Map<String, String> video, String field, int delta) {
        video.put(field, String.valueOf(Integer.parseInt(video.get(field)) + delta));
    }

    /** Qiniu form upload: multipart token, key, file and crc32 where sent. */
    static Map<String, String> upload(String contentType, byte[] body) throws Exception {
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        Map<String, String> parts = new LinkedHashMap<>();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head < 0 || !m.find()) continue;
            parts.put(m.group(1), part.substring(head + 4, part.length() - 2));
        }
        String token = parts.getOrDefault("token", ""), key = parts.get("key");
        byte[] file = parts.getOrDefault("file", "").getBytes(StandardCharsets.ISO_8859_1);
        String refused = checkToken(token);
        if (refused != null) return new LinkedHashMap<>(Map.of("error", "bad token: " + refused));
        CRC32 crc = new CRC32();
        crc.update(file);
        if (parts.containsKey("crc32") && Long.parseLong(parts.get("crc32")) != crc.getValue())
            return new LinkedHashMap<>(Map.of("error", "crc32 not match"));
        // When the form has no key, this line throws and the request gets no reply, unlike Qiniu,
        // which names the file by its hash.
        Files.write(DIR.resolve("store").resolve(key), file);
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(file);
        // The prefix 0x16 and a plain SHA-1 are used at every size, unlike Qiniu, which does this
        // only up to 4 MB. Above that, Qiniu hashes the SHA-1 of each 4 MB block under prefix
        // 0x96.
        byte[] etag = new byte[21];
        etag[0] = 0x16;
        System.arraycopy(sha1, 0, etag, 1, 20);
        String hash = Base64.getUrlEncoder().encodeToString(etag);
        System.out.println("stored " + key + " (" + file.length + " bytes) in bucket " + bucket);
        return new LinkedHashMap<>(Map.of("key", key, "hash", hash));
    }

    /** Returns why the upload token is refused, or null when it is good. */
    static String checkToken(String token) throws Exception {
        String[] t = token.split(":");
        if (t.length != 3 || !t[0].equals(accessKey)) return "unknown access key";
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String sign = Base64.getUrlEncoder().encodeToString(mac.doFinal(t[2].getBytes(StandardCharsets.UTF_8)));
        if (!sign.equals(t[1])) return "signature does not match";
        Map<String, String> policy = parse(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8));
        // Only the bucket part of the scope is checked, unlike Qiniu, where "bucket:key" limits
        // the upload to that key.
        if (!policy.getOrDefault("scope", "").split(":")[0].equals(bucket)) return "not this bucket";
        if (Long.parseLong(policy.getOrDefault("deadline", "0")) < System.currentTimeMillis() / 1000) return "expired";
        return null;
    }
}
