/*
 * Answers the app's HTTP traffic on a loopback port that the JVM uses as its proxy. The accept
 * loop hands each socket to serve, which either wraps a CONNECT tunnel in TLS, using the
 * keytool-made PKCS12 certificate, or reads a plain request. In both cases answer parses the
 * target, headers, query and body into a Req, passes it to Routes, and writes one JSON or Blob
 * reply marked Connection: close. Only one request is answered per connection, and the body is
 * read by Content-Length alone. A RuntimeException from body parsing or routing becomes a 500, and
 * a null route result becomes a 404.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * The replacement for every backend the app calls. It is an HTTP proxy on 127.0.0.1: the JVM's
 * http.proxyHost/http.proxyPort (and https.proxyHost/https.proxyPort) point at it, so the app's
 * URLs stay as written and nothing connects to the hosts or addresses they name. Plain requests
 * carry the original host in their absolute URI; https requests come as CONNECT, answered over
 * TLS with a certificate made by keytool (see {@link #KEYSTORE}). {@link Routes} answers them
 * from one {@link Store}.
 * Standalone: {@code java -cp ... server.Server 8080}.
 */
public class Server {
    /** The TLS key store, made on first use; tests and runs also trust it. */
    public static final String KEYSTORE = System.getProperty("server.keystore", "target/server-tls.p12");
    public static final String PASSWORD = "changeit";
    /** The hosts the app reaches over https. */
    static final String[] HTTPS_HOSTS = {"query.yahooapis.com", "qd.myapp.com", "service-a.example", "service-b.example"};
    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

    public final Store store = new Store();
    private final Routes routes = new Routes(store);
    private final ServerSocket socket;
    private final SSLContext tls;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "server");
        t.setDaemon(true);
        return t;
    });

    public Server(int port) throws Exception {
        tls = tls();
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        pool.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    pool.execute(() -> serve(s));
                } catch (IOException e) {
                    // closed
                }
            }
        });
    }

    public int port() {
        return socket.getLocalPort();
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Replacement server on 127.0.0.1:" + server.port() + ". Point a JVM at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="
                + server.port() + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + server.port()
                + " -Djavax.net.ssl.trustStore=" + new File(KEYSTORE).getAbsolutePath() + " -Djavax.net.ssl.trustStorePassword=" + PASSWORD);
        Thread.currentThread().join();
    }

    /** Points this JVM's http and https traffic at the server on a port, trusting its certificate. */
    public static void useFromThisJvm(int port) throws Exception {
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(port));
        }
        System.setProperty("javax.net.ssl.trustStore", new File(KEYSTORE).getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // the default SSL context may already exist, so set the trusting one for https connections too
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    /** Request as the routes see it: the original host and path, the parameters from the query and the body. */
    public static class Req {
        public String method, host, path;
        public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        /** Query, form, multipart and JSON fields, by case-insensitive name. */
        public final JSONObject p = new JSONObject(new TreeMap<>(String.CASE_INSENSITIVE_ORDER));
        public final Map<String, byte[]> files = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        public String s(String name) {
            String v = p.getString(name);
            return v == null ? "" : v;
        }

        /** The API_KEY, from the header or a field. */
        public String key() {
            return headers.containsKey("API_KEY") ? headers.get("API_KEY") : s("API_KEY");
        }
    }

    /** A served file. */
    static class Blob {
        final String type;
        final byte[] data;

        Blob(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    private void serve(Socket s) {
        try (Socket closing = s) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] line = readLine(in).split(" ");
            if (line[0].equals("CONNECT")) {
                readHeaders(in, new TreeMap<>());
                s.getOutputStream().write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                // the client sends nothing more before this reply, so no bytes are left in "in"
                SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, line[1].replaceAll(":\\d+$", ""), s.getPort(), true);
                ssl.setUseClientMode(false);
                InputStream sin = new BufferedInputStream(ssl.getInputStream());
                answer(sin, ssl.getOutputStream(), readLine(sin).split(" "), "https", line[1]);
                ssl.close();
            } else {
                answer(in, s.getOutputStream(), line, "http", null);
            }
        } catch (Exception e) {
            System.out.println("[server] " + e);
        }
    }

    private void answer(InputStream in, OutputStream out, String[] line, String scheme, String tunnel) throws IOException {
        Req r = new Req();
        r.method = line[0];
        String target = line[1];
        readHeaders(in, r.headers);
        if (target.matches("(?i)https?://.*")) {
            scheme = target.substring(0, target.indexOf(':')).toLowerCase();
            target = target.substring(scheme.length() + 3);
            int slash = target.indexOf('/');
            r.host = slash < 0 ? target : target.substring(0, slash);
            target = slash < 0 ? "/" : target.substring(slash);
        } else {
            r.host = r.headers.getOrDefault("Host", tunnel);
        }
        r.host = r.host.toLowerCase().replaceAll(scheme.equals("https") ? ":443$" : ":80$", "");
        int q = target.indexOf('?');
        r.path = (q < 0 ? target : target.substring(0, q)).replaceAll("/{2,}", "/");
        if (q >= 0) form(r, target.substring(q + 1));
        int length = Integer.parseInt(r.headers.getOrDefault("Content-Length", "0").trim());
        byte[] body = in.readNBytes(length);
        Object result;
        String status = "200 OK", type = "application/json; charset=utf-8";
        try {
            body(r, body);
            result = routes.handle(r);
        } catch (RuntimeException e) {
            e.printStackTrace();
            result = new Blob("text/plain", ("Server Error: " + e).getBytes(StandardCharsets.UTF_8));
            status = "500 Internal Server Error";
        }
        if (result == null) {
            result = new Blob("text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            status = "404 Not Found";
        }
        System.out.println("[server] " + r.method + " " + scheme + "://" + r.host + r.path + " -> " + status);
        byte[] data;
        if (result instanceof Blob) {
            data = ((Blob) result).data;
            type = ((Blob) result).type;
        } else {
            data = JSON.toJSONString(result, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
        }
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: "
                + data.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(data);
        out.flush();
    }

    private static void body(Req r, byte[] body) {
        String type = r.headers.getOrDefault("Content-Type", "");
        if (type.startsWith("multipart/form-data")) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            for (String part : text.split(Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = PART_NAME.matcher(split < 0 ? "" : part.substring(0, split));
                if (!name.find()) continue;
                String value = part.substring(split + 4).replaceAll("\r\n$", "");
                if (part.substring(0, split).contains("filename=")) r.files.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
                else r.p.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            form(r, new String(body, StandardCharsets.UTF_8));
        } else if (new String(body, StandardCharsets.UTF_8).trim().startsWith("{")) {
            // JSON, also the unquoted-key kind some callers send: fastjson reads both
            r.p.putAll(JSON.parseObject(new String(body, StandardCharsets.UTF_8)));
        }
    }

    private static void form(Req r, String form) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            r.p.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void readHeaders(InputStream in, Map<String, String> headers) throws IOException {
        for (String h; !(h = readLine(in)).isEmpty(); ) {
            int colon = h.indexOf(':');
            if (colon > 0) headers.put(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) break;
            if (c != '\r') line.write(c);
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static KeyStore keyStore() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        return keys;
    }

    /** The host names that the stored certificate is made for. */
    private static List<String> certifiedHosts() throws Exception {
        List<String> hosts = new ArrayList<>();
        for (List<?> name : ((X509Certificate) keyStore().getCertificate("server")).getSubjectAlternativeNames()) {
            hosts.add(String.valueOf(name.get(1)));
        }
        return hosts;
    }

    /**
     * The TLS context for CONNECT, its key and certificate made with keytool when missing or when
     * the certificate doesn't name every host in {@link #HTTPS_HOSTS}.
     */
    private static SSLContext tls() throws Exception {
        File store = new File(KEYSTORE);
        synchronized (Server.class) {
            if (!store.exists() || !certifiedHosts().containsAll(Arrays.asList(HTTPS_HOSTS))) {
                store.delete();
                store.getAbsoluteFile().getParentFile().mkdirs();
                StringBuilder san = new StringBuilder();
                for (String host : HTTPS_HOSTS) san.append(san.length() == 0 ? "SAN=" : ",").append("dns:").append(host);
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "server",
                        "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=replacement server", "-ext", san.toString(),
                        "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
                if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            }
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore(), PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }
}
