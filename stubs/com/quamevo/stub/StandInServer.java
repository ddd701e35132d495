/*
 * Stand-in for the game's servers, which this project does not hold: the update server
 * (https://update.example/index.php, reached through the JVM's https.proxyHost/https.proxyPort set to
 * this stand-in's CONNECT port, with the certificate of stubs/update.example.p12, password "stand-in")
 * and the game server whose URL the engine hands to ZCJniHelper (plain HTTP). Both on 127.0.0.1 answer:
 *   ?c=android&m=check_version&version=V   offers VERSION (status 1, or 2 when forced) while V < VERSION
 *   ?c=android&m=check_resource&version=V  offers RESOURCE_VERSION likewise, a zip of stubs/resource
 *   ?c=pay&m=get_product_list              the products of stubs/products.tsv
 *   ?c=pay&m=get_pay_info&id=N             that product's order string and its signature, or -1
 *   ?c=pay&m=google_pay&id=N&token=T       1 when it holds product N, else -1
 *   /files/NAME                            the offered files, with Range requests answered by 206
 * Run: java stubs/com/quamevo/stub/StandInServer.java <port> [forced]
 */
package com.quamevo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class StandInServer {

    public static final String APK_NAME = "hjsg.apk";
    public static final String RESOURCE_NAME = "resource.zip";
    private static final String SIGN_KEY = "stand-in-key";

    /** Each request's path and query, in the order they came. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;
    private final HttpsServer https;
    private final ServerSocket proxy;
    private final Set<Socket> tunnels = ConcurrentHashMap.newKeySet();
    private final SSLContext ssl;
    private final File products;
    private final int version;
    private final int resourceVersion;
    private final boolean forced;
    private final Map<String, byte[]> files = new HashMap<>();

    public StandInServer(int port, File products, int version, int resourceVersion, boolean forced)
            throws IOException, GeneralSecurityException {
        this.products = products;
        this.version = version;
        this.resourceVersion = resourceVersion;
        this.forced = forced;
        byte[] apk = new byte[300 * 1024];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31 + version + i / 4096);
        }
        files.put(APK_NAME, apk);
        files.put(RESOURCE_NAME, zip(new File("stubs/resource").toPath()));
        server = serve(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        ssl = sslContext(new File("stubs/update.example.p12"), "stand-in".toCharArray());
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        serve(https);
        proxy = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        daemon(this::acceptTunnels);
    }

    private HttpServer serve(HttpServer httpServer) {
        httpServer.createContext("/", this::handle);
        httpServer.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        httpServer.start();
        return httpServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The port that takes CONNECT update.example:443 and tunnels it to the HTTPS server. */
    public int getProxyPort() {
        return proxy.getLocalPort();
    }

    /** Sockets for clients that trust this stand-in's certificate. */
    public SSLSocketFactory trustingSocketFactory() {
        return ssl.getSocketFactory();
    }

    public byte[] file(String name) {
        return files.get(name);
    }

    public void stop() {
        server.stop(0);
        https.stop(0);
        try {
            proxy.close();
            // a stopping server may leave a connection unanswered and open: end each tunnel, so that no client waits for its read timeout
            for (Socket tunnel : tunnels) {
                tunnel.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static SSLContext sslContext(File keyStore, char[] password) throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return context;
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    private void acceptTunnels() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                daemon(() -> tunnel(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads the CONNECT request up to its blank line, answers 200, then copies bytes both ways. */
    private void tunnel(Socket client) {
        tunnels.add(client);
        try (client; Socket target = new Socket("127.0.0.1", https.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            for (int c, last = 0; (c = in.read()) != -1 && !(c == '\n' && last == '\n');) {
                last = c == '\r' ? last : c;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            daemon(() -> copy(target, client));
            copy(client, target);
        } catch (IOException e) {
            // the client or the HTTPS server closed the tunnel
        } finally {
            tunnels.remove(client);
        }
    }

    private static void copy(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // the other side closed the tunnel
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(path + (query == null ? "" : "?" + query));
        try {
            if (path.startsWith("/files/")) {
                sendFile(exchange, files.get(path.substring("/files/".length())));
                return;
            }
            Map<String, String> q = parse(query);
            String base = (exchange instanceof HttpsExchange ? "https://" : "http://") + exchange.getRequestHeaders().getFirst("Host") + "/files/";
            switch (q.get("c") + "/" + q.get("m")) {
                case "android/check_version":
                    send(exchange, 200, offer(q.get("version"), version, "新版本 " + version, base + APK_NAME));
                    break;
                case "android/check_resource":
                    send(exchange, 200, offer(q.get("version"), resourceVersion, "资源包 " + resourceVersion, base + RESOURCE_NAME));
                    break;
                case "pay/get_product_list":
                    send(exchange, 200, productList());
                    break;
                case "pay/get_pay_info":
                    send(exchange, 200, payInfo(q.get("id")));
                    break;
                case "pay/google_pay":
                    send(exchange, 200, product(q.get("id")) == null || q.get("token") == null ? "-1" : "1");
                    break;
                default:
                    send(exchange, 404, "unknown request");
            }
        } catch (RuntimeException e) {
            send(exchange, 500, String.valueOf(e));
        }
    }

    private String offer(String asked, int offered, String message, String addr) {
        if (asked == null || Integer.parseInt(asked) >= offered) {
            return "{\"status\":0}";
        }
        return "{\"status\":" + (forced ? 2 : 1) + ",\"version\":\"" + offered + "\",\"message\":"
                + quote("<p>" + message + "</p>") + ",\"addr\":" + quote(addr) + "}";
    }

    private List<String[]> readProducts() {
        try {
            List<String[]> rows = new ArrayList<>();
            for (String line : Files.readAllLines(products.toPath(), StandardCharsets.UTF_8)) {
                if (!line.isBlank()) {
                    rows.add(line.split("\t"));
                }
            }
            return rows;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private String[] product(String id) {
        for (String[] row : readProducts()) {
            if (row[0].equals(id)) {
                return row;
            }
        }
        return null;
    }

    private String productList() {
        StringBuilder json = new StringBuilder("{\"list\":[");
        for (String[] p : readProducts()) {
            json.append(json.length() > 9 ? "," : "").append("{\"id\":").append(p[0]).append(",\"subject\":").append(quote(p[1]))
                    .append(",\"subject_ext\":").append(quote(p[2])).append(",\"description\":").append(quote(p[3]))
                    .append(",\"amount\":").append(p[4]).append(",\"type\":").append(p[5]).append('}');
        }
        return json.append("]}").toString();
    }

    private String payInfo(String id) {
        String[] p = product(id);
        if (p == null) {
            return "-1";
        }
        String order = "partner=\"stand-in\"&out_trade_no=\"" + p[0] + "-" + System.currentTimeMillis() + "\"&subject=\"" + p[1]
                + "\"&body=\"" + p[3] + "\"&total_fee=\"" + p[4] + "\"";
        return "{\"orderinfo\":" + quote(order) + ",\"sign\":" + quote(sign(order)) + "}";
    }

    private static String sign(String order) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest((order + SIGN_KEY).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static byte[] zip(Path dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> paths = Files.walk(dir)) {
            for (Path file : (Iterable<Path>) paths.filter(Files::isRegularFile).sorted()::iterator) {
                zip.putNextEntry(new ZipEntry(dir.relativize(file).toString().replace(File.separatorChar, '/')));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void sendFile(HttpExchange exchange, byte[] data) throws IOException {
        if (data == null) {
            send(exchange, 404, "no such file");
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            sendBytes(exchange, 200, data);
            return;
        }
        // Only bytes=start-end and bytes=start- are served. A suffix range such as bytes=-500, or
        // a list of ranges, both of which HTTP allows, fails in parseInt and gets the 500 answer
        // from handle. A start beyond the file's length also gets 500, where HTTP answers 416.
        String[] bounds = range.substring("bytes=".length()).split("-", -1);
        int start = Integer.parseInt(bounds[0]);
        int end = bounds[1].isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(bounds[1]), data.length - 1);
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        sendBytes(exchange, 206, java.util.Arrays.copyOfRange(data, start, end + 1));
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        sendBytes(exchange, code, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        boolean forced = args.length > 1 && "forced".equals(args[1]);
        StandInServer server = new StandInServer(Integer.parseInt(args[0]), new File("stubs/products.tsv"), 2, 2, forced);
        System.out.println("stand-in server on http://127.0.0.1:" + server.getPort() + "/ (update.example through https.proxyHost 127.0.0.1, https.proxyPort "
                + server.getProxyPort() + ")");
    }
}
