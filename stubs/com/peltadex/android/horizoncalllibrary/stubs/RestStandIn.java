// Stands in for the REST server (media_server and restful_host:activation_port, both over https)
// and for the billing top-up page (activation_host:activation_port + topup_page), on this machine.
// The https certificate is made here on first use, with keytool, for "localhost".
package com.peltadex.android.horizoncalllibrary.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * REST: every request needs the OHG-Custom header "client;device;ext;pin"; on restful_host the Basic
 * credentials must be that ext and pin. A path under /raw/ is answered with the rest of the path as
 * it is (not JSON). Any other request is answered with its JSON body (an object, or each object of
 * an array; {} for none) to which "ext" and "language" from the headers and the path's name/value
 * segment pairs are added.
 * Top-up: GET /topup?cli=&vc=&tid=&sig= answers {"paid":false} unless acceptVoucher(vc, amount) was
 * called, then {"paid":true,"amount":amount} once.
 */
public class RestStandIn {
    public static final int MEDIA_PORT = 8480, HTTPS_PORT = 8443;
    private static final String PASSWORD = "standin";
    private static final Map<String, Float> vouchers = new HashMap<String, Float>();
    private static HttpsServer media;
    private static HttpsServer https;

    public static synchronized void start(int mediaPort, int httpsPort) throws Exception {
        stop();
        vouchers.clear();
        KeyStore keys = load(keyStore());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        media = HttpsServer.create(new InetSocketAddress("localhost", mediaPort), 0);
        media.setHttpsConfigurator(new HttpsConfigurator(ssl));
        media.createContext("/", exchange -> rest(exchange, false));
        https = HttpsServer.create(new InetSocketAddress("localhost", httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", exchange -> rest(exchange, true));
        https.createContext("/topup", RestStandIn::topUp);
        media.start();
        https.start();
    }

    public static synchronized void stop() {
        if (media != null) {
            media.stop(0);
            https.stop(0);
            media = null;
            https = null;
        }
    }

    /** The next top-up with this voucher code is paid with this amount. */
    public static synchronized void acceptVoucher(String code, float amount) {
        vouchers.put(code, amount);
    }

    /** Makes https clients of this process (HttpsURLConnection, Apache's client) trust the stand-in. */
    public static void trustStandIn() throws Exception {
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("standin", load(keyStore()).getCertificate("standin"));
        File file = new File(keyStore().getPath() + ".trust");
        try (OutputStream out = new FileOutputStream(file)) {
            trust.store(out, PASSWORD.toCharArray());
        }
        file.deleteOnExit();
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(ssl);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }

    /** One key store per process, shared through a system property by every class loader. */
    private static synchronized File keyStore() throws Exception {
        String path = System.getProperty("reststandin.keystore");
        if (path != null) {
            return new File(path);
        }
        File file = File.createTempFile("reststandin", ".p12");
        file.delete();
        file.deleteOnExit();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=localhost", "-ext", "san=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", file.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        System.setProperty("reststandin.keystore", file.getPath());
        return file;
    }

    private static KeyStore load(File file) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, PASSWORD.toCharArray());
        }
        return store;
    }

    private static void rest(HttpExchange exchange, boolean checkCredentials) throws IOException {
        try {
            String[] custom = String.valueOf(exchange.getRequestHeaders().getFirst("OHG-Custom")).split(";");
            if (custom.length != 4) {
                reply(exchange, 400, "missing OHG-Custom");
                return;
            }
            if (checkCredentials && !(custom[2] + ":" + custom[3]).equals(basicCredentials(exchange))) {
                reply(exchange, 401, "bad credentials");
                return;
            }
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.startsWith("/raw/")) {
                reply(exchange, 200, path.substring(5));
                return;
            }
            String text = new String(body, StandardCharsets.UTF_8).trim();
            boolean array = text.startsWith("[");
            JSONArray items = array ? new JSONArray(text)
                    : new JSONArray().put(text.isEmpty() ? new JSONObject() : new JSONObject(text));
            String[] segments = path.substring(1).split("/");
            for (int n = 0; n < items.length(); n++) {
                JSONObject item = items.getJSONObject(n);
                item.put("ext", custom[2]);
                item.put("language", exchange.getRequestHeaders().getFirst("Accept-Language"));
                for (int i = 0; i + 1 < segments.length; i += 2) {
                    item.put(segments[i], segments[i + 1]);
                }
            }
            reply(exchange, 200, array ? items.toString() : items.get(0).toString());
        } catch (Exception e) {
            reply(exchange, 400, String.valueOf(e));
        }
    }

    private static String basicCredentials(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) {
            return null;
        }
        return new String(Base64.getMimeDecoder().decode(auth.substring(6).replace('-', '+').replace('_', '/')),
                StandardCharsets.UTF_8);
    }

    private static void topUp(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq),
                        URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), "UTF-8"));
            }
        }
        if (query.get("cli") == null || query.get("vc") == null || query.get("tid") == null
                || query.get("sig") == null || !query.get("sig").matches("[A-Za-z0-9+/]{43}=")) {
            reply(exchange, 400, "bad request");
            return;
        }
        Float amount;
        synchronized (RestStandIn.class) {
            amount = vouchers.remove(query.get("vc"));
        }
        reply(exchange, 200, amount == null ? "{\"paid\":false}" : "{\"paid\":true,\"amount\":" + amount + "}");
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
