// Stands in for the shop's web API (www.shop.example and its sibling hosts), which can't be had: the HTTP and HTTPS
// plumbing of a small in-memory shop server; the endpoints themselves are in ShopApi.
package com.velritor.shopstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves /api/*.php (the JSON envelope of ShopApi), /images/* (data/img), the about-us pages and a plain goods page,
 * on 127.0.0.1. Data files come from the folder in system property shop.data (default stubs/shop/data), SMS codes are
 * also written to shop.smslog (default target/shop/sms.log).
 */
public final class ShopServer {

    private static final Map<String, String> SMS_CODES = new ConcurrentHashMap<>();

    private final ShopApi api;
    private final File imageDir;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "shop-stub");
        t.setDaemon(true);
        return t;
    });
    private HttpServer http;
    private HttpsServer https;

    private ShopServer(File dataDir, File smsLog) throws IOException {
        api = new ShopApi(dataDir, smsLog);
        imageDir = new File(dataDir, "img");
    }

    /** Starts the server; a port of 0 or less (or no key store) leaves that side off. */
    public static ShopServer start(int httpPort, int httpsPort, File keystoreP12, char[] password) throws IOException {
        File dataDir = new File(System.getProperty("shop.data", "stubs/shop/data"));
        File smsLog = new File(System.getProperty("shop.smslog", "target/shop/sms.log"));
        ShopServer s = new ShopServer(dataDir, smsLog);
        InetAddress local = InetAddress.getLoopbackAddress();
        try {
            if (httpPort > 0) {
                s.http = HttpServer.create(new InetSocketAddress(local, httpPort), 50);
                s.http.createContext("/", s::handle);
                s.http.setExecutor(s.pool);
                s.http.start();
            }
            if (httpsPort > 0 && keystoreP12 != null) {
                KeyStore ks = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(keystoreP12)) {
                    ks.load(in, password);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, password);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                s.https = HttpsServer.create(new InetSocketAddress(local, httpsPort), 50);
                s.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                s.https.createContext("/", s::handle);
                s.https.setExecutor(s.pool);
                s.https.start();
            }
        } catch (IOException e) {
            s.stop();
            throw e;
        } catch (Exception e) {
            s.stop();
            throw new IOException("cannot start the shop server: " + e, e);
        }
        return s;
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        pool.shutdownNow();
    }

    /** The last code send_sms.php made for this phone, or null. */
    public static String lastSmsCode(String phone) {
        return SMS_CODES.get(phone);
    }

    static void recordSms(String phone, String code) {
        SMS_CODES.put(phone, code);
    }

    /** Arguments: [httpPort] [httpsPort] [keystore.p12] [password]; defaults 80 443 target/shop/keystore.p12 changeit. */
    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        int httpsPort = args.length > 1 ? Integer.parseInt(args[1]) : 443;
        File ks = new File(args.length > 2 ? args[2] : "target/shop/keystore.p12");
        char[] pw = (args.length > 3 ? args[3] : "changeit").toCharArray();
        ShopServer s = start(httpPort, httpsPort, ks.isFile() ? ks : null, pw);
        System.out.println("shop stub: http " + httpPort + (s.https != null ? ", https " + httpsPort : "") + " on 127.0.0.1");
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, List<String>> params = params(ex);
            if (path.startsWith("/api/")) {
                String body = api.call(path.substring(5), new ShopApi.Params(params));
                send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("/images/") && path.indexOf("..") < 0) {
                File f = new File(imageDir, path.substring(8));
                if (f.isFile()) {
                    send(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
                    return;
                }
            }
            String page = api.page(path, new ShopApi.Params(params));
            if (page != null) {
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    /** Query string and body fields (url-encoded or multipart text parts), UTF-8; repeated names keep every value. */
    private static Map<String, List<String>> params(HttpExchange ex) throws IOException {
        Map<String, List<String>> m = new LinkedHashMap<>();
        urlEncoded(ex.getRequestURI().getRawQuery(), m);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data") && b >= 0) {
            String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
            for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                int n = part.indexOf("name=\"");
                if (head < 0 || n < 0 || n > head) continue;
                String name = part.substring(n + 6, part.indexOf('"', n + 6));
                String value = part.substring(head + 4);
                if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
                m.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            }
        } else {
            urlEncoded(body, m);
        }
        return m;
    }

    private static void urlEncoded(String s, Map<String, List<String>> m) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            m.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }
}
