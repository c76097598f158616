// Stand-in for the publisher's API server and pay centre, which can't be had here: a MockWebServer
// on 127.0.0.1 that the JVM reaches as its HTTPS proxy (https.proxyHost/Port, and a trust store
// holding a certificate for each host), so the code's own https URLs stay. Answers are computed
// from the requests: {"code":0,"message":...,"data":...}, or code 1 with a message when a
// required field is missing or the order's sign is wrong.
package standin;

import android.os.Looper;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import static org.robolectric.Shadows.shadowOf;

public final class StandIn {
    /** The app key that the manifest's MI_APP_KEY names: the server's copy for the sign check. */
    public static final String APP_KEY = "5710000000602";
    /** Every request the app made, in order. */
    public static final LinkedBlockingQueue<RecordedRequest> requests = new LinkedBlockingQueue<>();
    /** Paths that answer 500, for a test's own failure case. */
    public static final Set<String> failing = ConcurrentHashMap.newKeySet();
    private static final Gson GSON = new Gson();
    private static MockWebServer server;

    public static synchronized void start() throws Exception {
        if (server != null) return;
        HeldCertificate.Builder cert = new HeldCertificate.Builder().commonName("stand-in");
        for (String host : new String[] {"api.sdk-host.example", "api.publisher.example",
                "api.publisher-platform.example", "api.game.example", "paycenter.example"}) {
            cert.addSubjectAlternativeName(host);
        }
        HeldCertificate held = cert.build();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setCertificateEntry("stand-in", held.certificate());
        File f = File.createTempFile("stand-in", ".p12");
        f.deleteOnExit();
        try (OutputStream out = new FileOutputStream(f)) {
            ks.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", f.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        // The server's TLS is the JDK's; its one-time set-up can't run while Conscrypt comes first.
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(new KeyManager[] {new HandshakeCertificates.Builder().heldCertificate(held).build().keyManager()}, null, null);
        Provider conscrypt = Security.getProvider("Conscrypt");
        if (conscrypt != null) Security.removeProvider("Conscrypt");
        try {
            tls.getSocketFactory().createSocket().close();
        } finally {
            if (conscrypt != null) Security.insertProviderAt(conscrypt, 1);
        }

        MockWebServer s = new MockWebServer();
        s.useHttps(tls.getSocketFactory(), true);
        s.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        s.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                if ("CONNECT".equals(r.getMethod())) return new MockResponse();
                requests.add(r);
                return answer(r);
            }

            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        s.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(s.getPort()));
        server = s;
    }

    private static MockResponse answer(RecordedRequest r) {
        String path = r.getRequestUrl().encodedPath();
        Map<String, String> in = fields(r);
        if (failing.contains(path)) return new MockResponse().setResponseCode(500).setBody("stand-in failure");
        switch (path) {
            case "/publisher/sdk/v1/channel":
                return ok(map("channel", "xiaomi"));
            case "/publisher/sdk/v1/channel/init":
                Map<String, Object> init = map("protocolBox", true);
                for (String doc : new String[] {"ptl", "pvy", "pgc"}) init.put(doc, "https://api.game.example/agreement/" + doc + ".html");
                return ok(init);
            case "/publisher/sdk/v1/xm/user": {
                if (missing(in, "uid", "m_session")) return refuse("uid and m_session are required");
                String token = md5(in.get("uid") + ":" + in.get("m_session"));
                return ok(map("slug", "u" + in.get("uid"), "token", token, "account_id", in.get("uid")))
                        .addHeader("Authorization", token);
            }
            case "/publisher/sdk/v1/order": {
                if (missing(in, "game_num", "value", "sign")) return refuse("game_num, value and sign are required");
                TreeMap<String, String> signed = new TreeMap<>(in);
                String sign = signed.remove("sign");
                StringBuilder text = new StringBuilder();
                for (Map.Entry<String, String> e : signed.entrySet()) {
                    text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
                }
                if (!md5(text + APP_KEY).equals(sign)) return refuse("sign error");
                return ok(map("number", "NO" + in.get("game_num")));
            }
            case "/publisher/sdk/v1/data/role":
                if (missing(in, "role_id", "type")) return refuse("role_id and type are required");
                return ok(null);
            case "/paycenter":
                return new MockResponse().setBody("<html><body>order " + in.get("orderId") + "</body></html>");
            case "/paycenter/order":
                if (missing(in, "orderId")) return refuse("orderId is required");
                return ok(map("orderId", in.get("orderId"), "state", "unpaid"));
        }
        if (path.startsWith("/publisher/sdk/v1/user/slug/")) {
            if (missing(in, "auth_info")) return refuse("auth_info is required");
            String id = path.substring(path.lastIndexOf('/') + 1);
            return ok(map("slug", "u" + id)).addHeader("Authorization", md5(in.get("auth_info")));
        }
        return new MockResponse().setResponseCode(404);
    }

    /** The request's query and form fields. */
    public static Map<String, String> fields(RecordedRequest r) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String name : r.getRequestUrl().queryParameterNames()) out.put(name, r.getRequestUrl().queryParameter(name));
        String body = r.getBody().clone().readUtf8();
        if (!body.isEmpty()) {
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                try {
                    out.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return out;
    }

    /** The next request the app made to the path, waiting for it. */
    public static RecordedRequest await(String path) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            RecordedRequest r = requests.poll(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (r != null && r.getRequestUrl().encodedPath().equals(path)) return r;
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        throw new AssertionError("no request to " + path);
    }

    /** Runs the main looper, its clock too, until the condition holds (answers arrive on other threads). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    private static boolean missing(Map<String, String> in, String... names) {
        for (String name : names) if (in.get(name) == null || in.get(name).isEmpty()) return true;
        return false;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static MockResponse ok(Object data) {
        Map<String, Object> body = map("code", 0, "message", "ok");
        if (data != null) body.put("data", data);
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(GSON.toJson(body));
    }

    private static MockResponse refuse(String message) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(GSON.toJson(map("code", 1, "message", message)));
    }

    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
