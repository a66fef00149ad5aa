/*
 * Stand-in for the SDK's own servers (account API, gateway, billing,
 * notice, activation, QR login, MBI upload, voice upload): one small HTTP server on 127.0.0.1, on the
 * port of pd_account_domain in src/main/assets/common.properties. It keeps what it receives in memory
 * and answers from it. Each endpoint is a handler class of its own, added with register(path, handler).
 */
package com.obvanix.stubserver;

import com.obvanix.utils.config.PDHttpContants;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class StubServer {

    static final String CONFIG = "src/main/assets/common.properties";

    private final HttpServer server;
    /** Whatever the endpoints keep (accounts, orders, ...), by the endpoint's own keys. */
    public final Map<String, Object> store = new ConcurrentHashMap<String, Object>();
    /** The last request each path received, as the endpoint read it. */
    public final Map<String, JSONObject> lastRequest = new ConcurrentHashMap<String, JSONObject>();

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts on the port that common.properties gives the account host. */
    public static StubServer start() throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(CONFIG)) {
            properties.load(in);
        }
        String host = properties.getProperty("pd_account_domain", "").trim();
        if (host.isEmpty()) {
            throw new IllegalStateException("pd_account_domain is not set in " + CONFIG);
        }
        return start(URI.create(host).getPort());
    }

    public static StubServer start(int port) throws IOException {
        StubServer stub = new StubServer(port);
        stub.server.start();
        System.out.println("StubServer listening on 127.0.0.1:" + port);
        return stub;
    }

    /** The whole stand-in, every endpoint the SDK calls: what the start command and the job tests run against. */
    public static StubServer startAll() throws Exception {
        StubServer stub = start();
        GatewayEndpoints.register(stub);
        ServiceEndpoints.register(stub);
        stub.register(MBIUploadEndpoint.PATH, new MBIUploadEndpoint(stub));
        PassportAccounts.register(stub);
        PassportForms.register(stub);
        stub.register(PDHttpContants.PD_ACTIVITY_ACTIVATION_URL, new ActivationEndpoint(stub));
        BindGuestEndpoints.register(stub);
        QrcodeEndpoint.register(stub);
        UserCenterPopEndpoint.register(stub);
        stub.register(OpenLoginEndpoint.PATH, new OpenLoginEndpoint(stub));
        stub.register(BillingVerifyEndpoint.PATH, new BillingVerifyEndpoint(stub));
        stub.register(ActCodeEndpoint.PATH, new ActCodeEndpoint(stub));
        stub.register(TokenVerifyEndpoint.PATH, new TokenVerifyEndpoint(stub));
        stub.register(FileDownloadEndpoint.PATH, new FileDownloadEndpoint(stub));
        stub.register(CaptchaPage.PATH, CaptchaPage.of(stub));
        return stub;
    }

    /** Serves path (and everything under it) with handler; later registrations of a path replace earlier ones. */
    public synchronized StubServer register(String path, HttpHandler handler) {
        try {
            server.removeContext(path);
        } catch (IllegalArgumentException notRegistered) {
            // first registration of this path
        }
        server.createContext(path, handler);
        return this;
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }
}
