// Stand-in for the app's backend (sign-in token, network parameters, hash query, APK upload, message of the day): a small HTTP server on the JDK's com.sun.net.httpserver that keeps its verdicts, parameters and message in stubs/backend/backend.json.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class BackendStandIn {

    public static final int DEFAULT_PORT = 18080;

    private final JSONObject data;
    private final JSONObject verdicts;
    private final Set<String> tokens = new HashSet<>();
    private final Set<String> refusedIdTokens = new HashSet<>();
    private long retryAfterSeconds;
    private HttpServer server;

    public BackendStandIn() throws IOException, JSONException {
        this(new File("stubs/backend/backend.json"));
    }

    public BackendStandIn(File dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        verdicts = data.getJSONObject("verdicts");
    }

    public BackendStandIn start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * While seconds is above 0 every request gets 429 with that Retry-After.
     */
    public synchronized void setRateLimited(long seconds) {
        retryAfterSeconds = seconds;
    }

    public synchronized void refuse(String idToken) {
        refusedIdTokens.add(idToken);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            if (retryAfterSeconds > 0) {
                exchange.getResponseHeaders().set("Retry-After", String.valueOf(retryAfterSeconds));
                reply(exchange, 429, "Too many requests");
            } else if (path.equals("/auth")) {
                authenticate(exchange, new JSONObject(new String(body, StandardCharsets.UTF_8)));
            } else if (!tokens.contains(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replace("Bearer ", ""))) {
                reply(exchange, 401, "No valid session token");
            } else if (path.equals("/params")) {
                reply(exchange, 200, data.getJSONObject("parameters").toString());
            } else if (path.equals("/motd")) {
                reply(exchange, 200, data.getString("motd"));
            } else if (path.equals("/query")) {
                reply(exchange, 200, query(new JSONObject(new String(body, StandardCharsets.UTF_8))).toString());
            } else if (path.startsWith("/upload/")) {
                reply(exchange, 200, upload(path.substring("/upload/".length()), body).toString());
            } else {
                reply(exchange, 404, "Not found");
            }
        } catch (JSONException e) {
            reply(exchange, 400, e.getMessage());
        }
    }

    private void authenticate(HttpExchange exchange, JSONObject credentials) throws IOException, JSONException {
        String idToken = credentials.optString("id_token").trim();
        if (idToken.isEmpty() || credentials.optString("session_id").trim().isEmpty() || refusedIdTokens.contains(idToken)) {
            reply(exchange, 409, "This account can't sign in");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        reply(exchange, 200, new JSONObject().put("token", token).toString());
    }

    /**
     * A known hash gets its verdict and action 0; an unknown one action 2, which asks for the APK.
     */
    private JSONObject query(JSONObject hashes) throws JSONException {
        JSONObject answers = new JSONObject();
        for (Iterator<String> keys = hashes.keys(); keys.hasNext(); ) {
            String sha256 = keys.next();
            JSONObject verdict = verdicts.optJSONObject(sha256);
            if (verdict != null) {
                answers.put(sha256, new JSONObject().put("score", verdict.getInt("score")).put("reputation", verdict.getInt("reputation")).put("action", 0));
            } else {
                answers.put(sha256, new JSONObject().put("score", 0).put("action", 2));
            }
        }
        return new JSONObject().put("code", 0).put("hashs", answers);
    }

    /**
     * An APK that matches its hash is analysed and its verdict kept (score 1 for a readable APK,
     * 2 otherwise, reputation 1 as it is new here): action 0. A mismatch gives action -1.
     */
    private JSONObject upload(String sha256, byte[] apk) throws IOException, JSONException {
        try {
            if (!new BigInteger(sha256, 16).equals(new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(apk)))) {
                return new JSONObject().put("action", -1);
            }
        } catch (NumberFormatException | java.security.NoSuchAlgorithmException e) {
            return new JSONObject().put("action", -1);
        }
        int score = 2;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(apk))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (entry.getName().equals("AndroidManifest.xml")) {
                    score = 1;
                }
            }
        } catch (IOException e) {
            // Not a readable APK
        }
        verdicts.put(sha256, new JSONObject().put("score", score).put("reputation", 1));
        return new JSONObject().put("action", 0);
    }

    private static void reply(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new BackendStandIn().start(port);
        System.out.println("Backend stand-in on http://127.0.0.1:" + port + "/");
    }
}
