// Stand-in for the two servers the app calls, the SDK server (sdk-server.example) and the log
// server (game-log.example): one HTTPS server on 127.0.0.1:443 (stubs/hosts points both names
// here), with the certificate that the build makes into target/. It prints and keeps each request.
package xp.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class XPStubServer {
    /** Each request received: its path, then its parameters decoded. */
    public static final List<Map<String, String>> requests = new ArrayList<>();
    private static HttpsServer server;

    /**
     * Starts the server once. Its settings are read on each start-up request: xp.policy_show
     * (is_policy_show, 1 by default), xp.policy_url and xp.permission_on (0 by default).
     */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("target/xp-stub.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/user/start_up", exchange -> answer(exchange, "{\"code\":0,\"msg\":\"ok\",\"data\":{"
                + "\"is_policy_show\":" + System.getProperty("xp.policy_show", "1")
                + ",\"policy_url\":\"" + System.getProperty("xp.policy_url", "https://sdk-server.example/policy.html")
                + "\",\"is_permission_on\":" + System.getProperty("xp.permission_on", "0") + "}}"));
        server.createContext("/api/sdkclient/log", exchange -> answer(exchange, "{\"code\":0,\"msg\":\"ok\"}"));
        server.start();
    }

    private static void answer(HttpExchange exchange, String body) throws java.io.IOException {
        Map<String, String> request = new LinkedHashMap<>();
        request.put("path", exchange.getRequestURI().getPath());
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            request.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        System.out.println("[stub server] " + request);
        synchronized (requests) {
            requests.add(request);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
