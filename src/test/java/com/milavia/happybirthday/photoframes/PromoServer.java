package com.milavia.happybirthday.photoframes;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import java.awt.image.BufferedImage;

/**
 * The cross-promotion host, on 127.0.0.1: the same files over HTTPS (with the test's own
 * certificate, which the app's connections are made to trust) and over HTTP.
 */
public final class PromoServer implements HttpHandler, AutoCloseable {

    /**
     * A plain map, so files should be added before requests arrive.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    /**
     * Handler threads add to this list while the test thread reads it.
     */
    private final List<String> answered = new CopyOnWriteArrayList<>();
    /**
     * The latch starts at zero, so answers are not held until hold() is called.
     */
    private volatile CountDownLatch held = new CountDownLatch(0);
    private final HttpServer http;
    private final HttpsServer https;

    public PromoServer() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        char[] password = "localtest".toCharArray();
        try (InputStream in = PromoServer.class.getResourceAsStream("/localhost.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The store's own certificate is the only trusted one, so the servers' certificate passes.
        trust.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
        // This affects every later HttpsURLConnection in the JVM, including the app's.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

        // Port 0 lets the system pick a free port; the bases below read the port actually bound.
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this);
        https.start();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this);
        http.start();
    }

    public String httpsBase() {
        return "https://127.0.0.1:" + https.getAddress().getPort();
    }

    public String httpBase() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void put(String path, String text) {
        files.put(path, text.getBytes());
    }

    /** Serves a PNG of the given width, 10 px high. */
    public void putImage(String path, int width) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, 10, BufferedImage.TYPE_INT_RGB), "png", png);
        files.put(path, png.toByteArray());
    }

    /** Holds each answer until release(), for five seconds at most, and forgets those given. */
    public void hold() {
        answered.clear();
        // Each hold needs a new latch, because a released latch stays open.
        held = new CountDownLatch(1);
    }

    public void release() {
        // After release, every held and later answer goes out until the next hold().
        held.countDown();
    }

    /** The paths answered since hold(). */
    public List<String> answered() {
        return answered;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            // The result of await is ignored, so after 5 s the answer goes out anyway.
            held.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        // Only the path is recorded and looked up; any query string is dropped.
        answered.add(exchange.getRequestURI().getPath());
        byte[] body = files.get(exchange.getRequestURI().getPath());
        // A length of -1 sends a 404 with no body.
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    @Override
    public void close() {
        // A delay of 0 stops each server at once, without waiting for open exchanges.
        http.stop(0);
        https.stop(0);
    }
}
