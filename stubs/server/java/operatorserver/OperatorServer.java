/*
 * Replacement operator server: a stand-in for the operator's API host, which can't be had.
 */
package operatorserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The operator's API host: HTTPS on 127.0.0.1:6443, the app's fixed port (api.http.ServerConfig),
 * serving {@code api/v3/<path><user_key>/<sign>/} as RestApiMethodBuilder builds it. It checks the
 * user key (403 when unknown) and the md5 signature (401 when made with a stale session key, 400
 * with code 4 when it matches no key), and answers from the state in {@link Accounts}, seeded from
 * accounts.json. The Retrofit clients' paths (NetworkClients: the same paths without the last
 * slash) are served alike. Uploaded and generated files are served under files/, and the help
 * desk ({@link HelpCentre}: helpcentre.json under api/v2/help_center/en-us/, support requests and
 * live chat under api/v2/), both here and on the help centre's own port 443
 * (-Doperatorserver.helpdeskPort) when that can be bound; the speed-test host ({@link SpeedTestHost})
 * listens on 7080. Files are read from the folder named by -Doperatorserver.dir (default
 * stubs/server). Every request line and every PIN it sends goes to its log.
 */
public final class OperatorServer {
    public static final int PORT = 6443;
    private static final String KEY_STORE_PASSWORD = "operatorserver";
    private static final String BASE_PATH = "/api/v3/";
    private static final String FILES_PATH = "/files/";
    private static final Pattern PIN_LINE = Pattern.compile("PIN (\\d+) sent to \\+(\\d+) ");

    private static OperatorServer running;

    private final File dir;
    private final HttpsServer server;
    /** The help centre's own listener on its port (443 unless -Doperatorserver.helpdeskPort), if it could bind. */
    private HttpsServer helpdesk;
    /** The speed-test host's plain-HTTP listener on 7080, if it could bind. */
    private SpeedTestHost speedTest;
    private final ExecutorService executor;
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private Accounts state;
    private Endpoints endpoints;
    private HelpCentre helpCentre;

    private OperatorServer(File dir) throws Exception {
        this.dir = dir;
        reset();
        SSLContext ssl = SSLContext.getInstance("TLS");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(new File(dir, "server.p12"));
        try {
            keyStore.load(in, KEY_STORE_PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEY_STORE_PASSWORD.toCharArray());
        ssl.init(keys.getKeyManagers(), null, null);

        InetSocketAddress address = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT);
        // A reply goes out as two writes, the headers and then the body; with Nagle's algorithm the
        // body waits for the client's delayed ACK (40 ms or more per request, on the one transport
        // thread). The JDK server reads this when its first server is made.
        System.setProperty("sun.net.httpserver.nodelay", "true");
        try {
            server = HttpsServer.create(address, 50);
        } catch (BindException e) {
            throw new IllegalStateException("Operator server: port " + PORT + " on 127.0.0.1 is taken."
                    + " The app's port is fixed, so stop whatever listens there first.", e);
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();

        int helpdeskPort = Integer.getInteger("operatorserver.helpdeskPort", 443);
        try {
            helpdesk = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), helpdeskPort), 50);
            helpdesk.setHttpsConfigurator(new HttpsConfigurator(ssl));
            helpdesk.createContext("/", this::handle);
            helpdesk.setExecutor(executor);
            helpdesk.start();
        } catch (IOException e) {
            helpdesk = null;
            log("help centre not on port " + helpdeskPort + " (" + e.getMessage() + "); it is served on " + PORT + " only");
        }
        try {
            speedTest = new SpeedTestHost(this, executor);
        } catch (IOException e) {
            log("speed-test host not on port " + SpeedTestHost.PORT + " (" + e.getMessage() + ")");
        }
    }

    /**
     * Starts the server on 127.0.0.1:6443, or returns the one already running in this JVM. Its
     * threads keep the JVM alive until {@link #stop()}.
     *
     * @throws IllegalStateException if the port is taken by another process
     */
    public static synchronized OperatorServer start() {
        if (running == null) {
            File dir = new File(System.getProperty("operatorserver.dir", "stubs/server"));
            try {
                running = new OperatorServer(dir);
            } catch (IllegalStateException e) {
                System.err.println(e.getMessage());
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException("Operator server: cannot start from " + dir.getAbsolutePath(), e);
            }
            running.log("listening on https://127.0.0.1:" + PORT + "/ (data " + new File(dir, "accounts.json") + ")");
        }
        return running;
    }

    public void stop() {
        synchronized (OperatorServer.class) {
            server.stop(0);
            if (helpdesk != null) {
                helpdesk.stop(0);
            }
            if (speedTest != null) {
                speedTest.stop();
            }
            executor.shutdownNow();
            if (running == this) {
                running = null;
            }
        }
        log("stopped");
    }

    /** Drops all registrations, PINs and changes: the state is read again from accounts.json. */
    public void reset() throws IOException {
        Accounts fresh = new Accounts(new File(dir, "accounts.json"));
        HelpCentre articles = new HelpCentre(new File(dir, "helpcentre.json"));
        synchronized (this) {
            state = fresh;
            endpoints = new Endpoints(fresh, this);
            helpCentre = articles;
        }
    }

    /** The last PIN the log shows as sent to the number, or null if none was sent. */
    public String lastPin(String countryCode, String phoneNumber) {
        String number = Accounts.fullNumber(countryCode, phoneNumber);
        String pin = null;
        synchronized (log) {
            for (String line : log) {
                Matcher matcher = PIN_LINE.matcher(line);
                if (matcher.find() && matcher.group(2).equals(number)) {
                    pin = matcher.group(1);
                }
            }
        }
        return pin;
    }

    /** Makes the session key of the number's registration stale, as if its lifetime had passed. */
    public void expireSession(String countryCode, String phoneNumber) {
        synchronized (this) {
            for (Accounts.Session session : state.sessions()) {
                if (session.account == state.account(countryCode, phoneNumber)) {
                    state.expireSession(session);
                }
            }
        }
        log("session of +" + Accounts.fullNumber(countryCode, phoneNumber) + " made stale");
    }

    /** The number's account as it stands now, as JSON text (null if none): for checks from outside. */
    public String account(String countryCode, String phoneNumber) {
        synchronized (this) {
            JsonObject account = state.account(countryCode, phoneNumber);
            return account == null ? null : account.toString();
        }
    }

    /** A copy of the log lines so far. */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<String>(log);
        }
    }

    void log(String line) {
        log.add(line);
        System.out.println("[operator-server] " + line);
    }

    public static void main(String[] args) throws Exception {
        final OperatorServer server = start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }

    // ---- Request handling ----

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        JsonElement reply;
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath();
            log(method + " " + exchange.getRequestURI() + " " + exchange.getProtocol());
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if ("GET".equals(method) && path.startsWith(FILES_PATH)) {
                sendFile(exchange, path.substring(FILES_PATH.length()));
                return;
            }
            Map<String, String> query = new LinkedHashMap<String, String>();
            decodeForm(exchange.getRequestURI().getRawQuery(), query);
            synchronized (this) {
                if ("GET".equals(method) && path.startsWith(HelpCentre.BASE_PATH)) {
                    reply = helpCentre.handle(path, query);
                } else if ("POST".equals(method) && path.equals(HelpCentre.REQUESTS_PATH)) {
                    reply = helpCentre.request(state, JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
                    log("support request received: " + reply);
                } else if ("GET".equals(method) && path.equals(HelpCentre.REQUESTS_PATH)) {
                    reply = helpCentre.requests(state, query.getOrDefault("email", ""));
                } else if ("POST".equals(method) && path.equals(HelpCentre.CHATS_PATH)) {
                    reply = helpCentre.chat(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
                    log("chat message received: " + reply);
                } else {
                    reply = dispatch(method, path, exchange.getRequestURI().getRawQuery(), body,
                            contentType == null ? "" : contentType);
                }
            }
            status = 200;
        } catch (ApiError e) {
            status = e.status;
            reply = envelope(e);
            log("  -> " + e.status + " code " + e.code + ": " + e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            reply = envelope(new ApiError(500, -1, String.valueOf(e)));
            log("  -> 500: " + e);
        }
        // A text reply is a page (the card form), any other the JSON the app reads.
        byte[] bytes = (reply.isJsonPrimitive() ? reply.getAsString() : reply.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (reply.isJsonPrimitive() ? "text/html" : "application/json") + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Serves an uploaded or generated file (profile pictures, documents, bill PDFs); 404 when unknown. */
    private void sendFile(HttpExchange exchange, String fileId) throws IOException {
        byte[] bytes;
        synchronized (this) {
            bytes = state.files.get(fileId);
            for (JsonElement article : state.data.getAsJsonObject("feed").getAsJsonArray("articles")) {
                if (bytes == null && Json.array(article.getAsJsonObject(), "image").toString().contains("/files/" + fileId + "\"")) {
                    bytes = placeholderImage();
                }
            }
        }
        if (bytes == null) {
            log("  -> 404 no file " + fileId);
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", fileId.endsWith(".pdf") ? "application/pdf" : "image/jpeg");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The art of a feed event: a plain placeholder, one solid colour (a JPEG). */
    private static byte[] placeholderImage() throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(320, 180, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D graphics = image.createGraphics();
        graphics.setColor(new java.awt.Color(0x5C6BC0));
        graphics.fillRect(0, 0, 320, 180);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private JsonElement dispatch(String method, String rawPath, String rawQuery, byte[] body, String contentType)
            throws ApiError, UnsupportedEncodingException {
        if (!rawPath.startsWith(BASE_PATH)) {
            throw new ApiError(404, 1001, "not an api/v3/ path");
        }
        List<String> segments = new ArrayList<String>();
        for (String segment : rawPath.substring(BASE_PATH.length()).split("/")) {
            if (!segment.isEmpty()) {
                segments.add(URLDecoder.decode(segment, "UTF-8"));
            }
        }

        for (Endpoints.Route route : endpoints.routes) {
            List<String> pathArgs = route.match(method, segments, route.auth.ordinal());
            if (pathArgs == null) {
                continue;
            }

            Map<String, String> params = new LinkedHashMap<String, String>();
            decodeForm(rawQuery, params);
            JsonElement json = null;
            String text = new String(body, StandardCharsets.UTF_8);
            if (contentType.startsWith("application/json")) {
                try {
                    json = JsonParser.parseString(text);
                } catch (JsonSyntaxException e) {
                    throw new ApiError(400, 1001, "body is not JSON");
                }
            } else if (contentType.startsWith("application/x-www-form-urlencoded")) {
                decodeForm(text, params);
            }

            byte[] file = contentType.startsWith("multipart/") ? filePart(contentType, body) : null;
            Accounts.Session session = null;
            if (route.auth != Endpoints.Auth.NONE) {
                String userKey = segments.get(route.segments.length);
                session = state.session(userKey);
                if (session == null) {
                    throw new ApiError(403, 5, "unknown user key " + userKey);
                }
                if (route.auth == Endpoints.Auth.KEY_SIGN) {
                    String sign = segments.get(route.segments.length + 1);
                    checkSign(session, sign, paramsMd5(params, text, json, contentType, body));
                }
            }
            return route.handler.handle(new Call(pathArgs, params, json, session, file));
        }
        throw new ApiError(404, 1001, "no endpoint " + method + " " + rawPath);
    }

    /**
     * The first half of RestApiMethodBuilder's signature: the md5 of the parameters sorted by name
     * and joined as name=value with ';' (GET and form posts, uuid included), of the JSON body
     * without backslashes, or of the uploaded file's length.
     */
    private static String paramsMd5(Map<String, String> params, String text, JsonElement json, String contentType,
                                    byte[] body) throws ApiError {
        if (json != null) {
            return md5(text.replace("\\", ""));
        }
        if (contentType.startsWith("multipart/")) {
            return md5(String.valueOf(filePart(contentType, body).length));
        }
        List<String> names = new ArrayList<String>(params.keySet());
        Collections.sort(names);
        StringBuilder joined = new StringBuilder();
        for (String name : names) {
            if (joined.length() > 0) {
                joined.append(';');
            }
            joined.append(name).append('=').append(params.get(name));
        }
        return md5(joined.toString());
    }

    /**
     * sign = md5(paramsMd5;user_key;session_key). A key the refresh replaced still signs (a request
     * on its way, the card page's link) until the session goes stale, which means 401.
     */
    private void checkSign(Accounts.Session session, String sign, String paramsMd5) throws ApiError {
        if (sign.equals(md5(paramsMd5 + ";" + session.userKey + ";" + session.sessionKey))) {
            if (state.sessionExpired(session)) {
                throw new ApiError(401, 4, "session key expired");
            }
            return;
        }
        for (String old : session.oldSessionKeys) {
            if (sign.equals(md5(paramsMd5 + ";" + session.userKey + ";" + old))) {
                if (state.sessionExpired(session)) {
                    throw new ApiError(401, 4, "session key expired");
                }
                return;
            }
        }
        throw new ApiError(400, 4, "signature does not match");
    }

    /** The bytes of the multipart body's "content" part (ProfileImageSetApi and the like). */
    private static byte[] filePart(String contentType, byte[] body) throws ApiError {
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            throw new ApiError(400, 1001, "multipart without boundary");
        }
        String boundary = "--" + contentType.substring(at + "boundary=".length()).replace("\"", "").trim();
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        int part = raw.indexOf("name=\"content\"");
        int start = part < 0 ? -1 : raw.indexOf("\r\n\r\n", part);
        int end = start < 0 ? -1 : raw.indexOf("\r\n" + boundary, start + 4);
        if (end < 0) {
            throw new ApiError(400, 1001, "multipart without a content part");
        }
        byte[] file = new byte[end - (start + 4)];
        System.arraycopy(body, start + 4, file, 0, file.length);
        return file;
    }

    /** The error body the app reads in HttpResult.ErrorBody. */
    JsonObject envelope(ApiError error) {
        JsonObject body = new JsonObject();
        body.addProperty("code", error.code);
        JsonObject text = state.errorText(error.code);
        body.addProperty("title", text != null ? text.get("title").getAsString() : "Request failed");
        body.addProperty("description", text != null ? text.get("description").getAsString() : error.getMessage());
        body.addProperty("details", error.getMessage());
        if (error.data != null) {
            body.add("data", error.data);
        }
        return body;
    }

    private static void decodeForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
