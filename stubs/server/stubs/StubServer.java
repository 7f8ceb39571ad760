/*
 * Stand-in for every server the app calls, run on this machine (see ../../hosts for the names):
 * the app maker's list host (podcast-lists.example), its statistics and comment hosts (*stats*,
 * podcast-service, comment-service), notices.example, emoticon-server.example, the iTunes search
 * and top-chart feeds (https://itunes.apple.com), YouTube's gdata feeds, and the podcast feed,
 * media and image hosts the data names (feeds.example, media.example, img.example).
 * Answers are computed from the files in stubs/data (Data.java) and from what was posted before
 * (Stats.java). Plain JDK: com.sun.net.httpserver on 127.0.0.1 ports 80, 8080 and 443.
 *
 * System properties: stubs.dir (data, default stubs/data), stubs.work (where the HTTPS keystore
 * is made, default target); start() sets stubs.started and javax.net.ssl.trustStore*.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {
    static final String PASS = "stubs-pass";
    static final String XML = "text/xml; charset=UTF-8", JSON = "application/json; charset=UTF-8";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private StubServer() {}

    /** Starts the servers once per JVM; later calls, from any class loader, only set the trust store again. */
    public static synchronized void start() {
        // A string literal is the same interned object in every class loader, so this lock and the
        // stubs.started property guard the whole JVM, not just this copy of the class.
        synchronized ("stubs.StubServer.start") {
            try {
                File ks = keystore();
                System.setProperty("javax.net.ssl.trustStore", ks.getAbsolutePath());
                System.setProperty("javax.net.ssl.trustStorePassword", PASS);
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
                if (System.getProperty("stubs.started") != null) return;
                Data.load(new File(System.getProperty("stubs.dir", "stubs/data")));
                KeyStore store = KeyStore.getInstance("PKCS12");
                try (FileInputStream in = new FileInputStream(ks)) { store.load(in, PASS.toCharArray()); }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(store, PASS.toCharArray());
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                for (int port : new int[] {80, 8080, 443}) {
                    InetSocketAddress at = new InetSocketAddress("127.0.0.1", port);
                    HttpServer s;
                    try {
                        if (port == 443) {
                            HttpsServer h = HttpsServer.create(at, 50);
                            h.setHttpsConfigurator(new HttpsConfigurator(ssl));
                            s = h;
                        } else s = HttpServer.create(at, 50);
                    } catch (BindException e) {
                        System.err.println("stubs: port " + port + " is taken (another stand-in running?): " + e);
                        continue;
                    }
                    s.createContext("/", StubServer::handle);
                    s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stubs-" + port); t.setDaemon(true); return t; }));
                    // The dispatcher thread inherits daemon status from the thread that starts it,
                    // so the servers never keep a finished JVM alive.
                    Thread t = new Thread(s::start);
                    t.setDaemon(true);
                    t.start();
                    t.join();
                }
                System.setProperty("stubs.started", "true");
            } catch (Exception e) {
                throw new IllegalStateException("stubs: cannot start", e);
            }
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stubs: serving on 127.0.0.1:80, :8080, :443; data " + System.getProperty("stubs.dir", "stubs/data"));
        new CountDownLatch(1).await();
    }

    /** The self-signed certificate for itunes.apple.com, made once with the JDK's keytool. */
    private static File keystore() throws Exception {
        File dir = new File(System.getProperty("stubs.work", "target"));
        File ks = new File(dir, "stubs-keystore.p12");
        if (ks.isFile()) return ks;
        dir.mkdirs();
        File tmp = new File(dir, "stubs-keystore." + ProcessHandle.current().pid() + ".tmp");
        tmp.delete();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "itunes", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=itunes.apple.com", "-ext", "san=dns:itunes.apple.com", "-storetype", "PKCS12",
                "-keystore", tmp.getPath(), "-storepass", PASS, "-keypass", PASS)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (p.waitFor() != 0) throw new IOException("keytool failed");
        try {
            Files.move(tmp.toPath(), ks.toPath()); // another JVM may have made it meanwhile: keep theirs
        } catch (FileAlreadyExistsException e) {
            tmp.delete();
        }
        return ks;
    }

    private static void handle(HttpExchange ex) {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
            // The raw target: URI would read "//podcast/..." (the list host's addresses) as an authority.
            String path = URLDecoder.decode(ex.getRequestURI().toString().replaceAll("\\?.*", "").replace("+", "%2B"), UTF_8).replaceAll("/+", "/");
            if (!Data.route(ex, host, path, params(ex)) && !Data.staticFile(ex, host, path))
                send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8)); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    /** Query and form-body parameters (the app posts UTF-8 forms), decoded. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> m = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        String all = (q == null ? "" : q) + "&" + new String(ex.getRequestBody().readAllBytes(), UTF_8);
        for (String kv : all.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return m;
    }

    static boolean send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
        return true;
    }

    static boolean send(HttpExchange ex, String type, String body) throws IOException {
        return send(ex, 200, type, body.getBytes(UTF_8));
    }

    /** A file whole, chunked with no Content-Length, whatever Range asks. */
    static boolean stream(HttpExchange ex, File f, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, 0);
        ex.getResponseBody().write(Files.readAllBytes(f.toPath()));
        return true;
    }

    /** A file with Content-Length; "Range: bytes=N-[M]" gets 206 and that part (416 past the end). */
    static boolean sendFile(HttpExchange ex, File f, String type) throws IOException {
        byte[] all = Files.readAllBytes(f.toPath());
        int from = 0, to = all.length - 1, code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = RANGE.matcher(range == null ? "" : range.trim());
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (m.matches()) {
            from = Integer.parseInt(m.group(1));
            if (!m.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(m.group(2)));
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + all.length);
                return send(ex, 416, "text/plain", new byte[0]);
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
        }
        return send(ex, code, type, Arrays.copyOfRange(all, from, to + 1));
    }
}
