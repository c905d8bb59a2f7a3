/*
 * Stand-in for the app's back-end servers, which cannot be reached from here: the review, plan,
 * feedback and device-info API (retrofit/ApiClient, retrofit/ApiInterface), the analytics API
 * (awsanalytics/tasks/AWSURLConnectiontask and the jsonbuildfactory posts), the forgotKiosk
 * mail service (apirequests/APIHandler from the lock screens) and the recommended-apps list
 * (ui/RecommendUsTask). The app reaches it when the system property "secureme.backend" is set to
 * this server's base, e.g. "http://127.0.0.1:8089" (retrofit/BackendUrl keeps each URL's path).
 *
 * Plain JDK only (com.sun.net.httpserver and a minimal JSON reader/writer), so it runs as
 *     java stubs/server/BackendServer.java [port] [dataDir] [outDir]
 * port defaults to 8089 (0 picks a free one); dataDir (default stubs/server/data) holds the files
 * that ship with it: feedback-questions.json, recommend-apps.json and logos/; outDir (default
 * target/backend-stub) receives what the server is sent: outbox/ (one .eml file per forgotKiosk
 * mail) and store/ (one JSON-lines file per endpoint). Reviews recorded in store/userReview.jsonl
 * are read back on start. Tests use it as new BackendServer(dataDir, outDir).start(0), then
 * getBaseUrl(), getStore(), getOutbox() and stop().
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class BackendServer {

    public static final int DEFAULT_PORT = 8089;
    /** Days a recorded review stays valid; the system property "backend.reviewDays" changes it. */
    public static final long REVIEW_DAYS = Long.getLong("backend.reviewDays", 30L);

    // Paths as the app builds them: base URL path + relative endpoint.
    static final String API = "/secureme_api_v3/";
    static final String COMMON = "/secureme_api_v3/api/common/";
    static final String ANALYTICS = "/app_api_v3/api/common/";
    static final String LOGOS = API + "logos/";
    static final String RECOMMEND_APPS = COMMON + "getRecommendApps";

    private final Path dataDir;
    private final Path outDir;
    private final Store store;
    private final AtomicInteger mailCount = new AtomicInteger();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    public BackendServer() {
        this(Paths.get("stubs/server/data"), Paths.get("target/backend-stub"));
    }

    public BackendServer(Path dataDir, Path outDir) {
        this.dataDir = dataDir;
        this.outDir = outDir;
        this.store = new Store(outDir.resolve("store"));

        post(API + "userReview", this::userReview);
        post(API + "isUserReviewed", this::isUserReviewed);
        post(API + "savePlanDetails", this::savePlanDetails);
        post(COMMON + "userDeviceInfo", ex -> saveObject(ex, "userDeviceInfo", "Device info saved"));
        get(COMMON + "getquations", this::questions);
        post(COMMON + "saveQuotationsANSForFeedBack", this::saveAnswers);
        get(RECOMMEND_APPS, this::recommendApps);
        post(ANALYTICS + "devicedetails", ex -> saveObject(ex, "devicedetails", "Device details saved"));
        post(ANALYTICS + "saveVesionDetails", ex -> saveObject(ex, "saveVesionDetails", "Version details saved"));
        post(ANALYTICS + "notification", ex -> saveObject(ex, "notification", "Registration saved"));
        post(ANALYTICS + "token", this::token);
        // Each lock screen names its own forgotKiosk URL; once the host is swapped two paths remain.
        post(API + "forgotKiosk", this::forgotKiosk);
        post("/api_v3/forgotKiosk", this::forgotKiosk);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        Path out = Paths.get(args.length > 2 ? args[2] : "target/backend-stub");
        BackendServer backendServer = new BackendServer(data, out);
        backendServer.start(port);
        System.out.println("Back-end stand-in on " + backendServer.getBaseUrl()
                + " (run the app with -Dsecureme.backend=" + backendServer.getBaseUrl() + ")");
        System.out.println("data: " + data.toAbsolutePath() + "  outbox: " + backendServer.getOutboxDir().toAbsolutePath()
                + "  store: " + out.resolve("store").toAbsolutePath());
    }

    /** Starts on 127.0.0.1; port 0 picks a free port. Returns the port in use. */
    public synchronized int start(int port) throws IOException {
        if (server != null) {
            return getPort();
        }
        Files.createDirectories(getOutboxDir());
        store.load();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new Dispatcher());
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();
        return getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    public synchronized int getPort() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** The value for the app's "secureme.backend" property. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public Store getStore() {
        return store;
    }

    public Path getOutboxDir() {
        return outDir.resolve("outbox");
    }

    /** The mails written so far, oldest first. */
    public List<Mail> getOutbox() throws IOException {
        List<Path> files = new ArrayList<>();
        if (Files.isDirectory(getOutboxDir())) {
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(getOutboxDir(), "*.eml")) {
                for (Path file : stream) {
                    files.add(file);
                }
            }
        }
        Collections.sort(files);
        List<Mail> mails = new ArrayList<>();
        for (Path file : files) {
            mails.add(Mail.read(file));
        }
        return mails;
    }

    // ---- endpoints -------------------------------------------------------------------------

    /** {email} -> records the review and when it was posted; statusCode 200, or 400 without an e-mail. */
    private Reply userReview(HttpExchange exchange) throws IOException {
        Map<String, Object> request = bodyObject(exchange);
        String email = text(request.get("email"));
        if (email.isEmpty()) {
            return Reply.status(400, "email is required");
        }
        long posted = System.currentTimeMillis();
        Map<String, Object> review = new LinkedHashMap<>();
        review.put("email", email);
        review.put("reviewPostedDate", String.valueOf(posted));
        review.put("reviewExpiryDate", String.valueOf(posted + TimeUnit.DAYS.toMillis(REVIEW_DAYS)));
        store.add("userReview", review);
        Map<String, Object> body = Reply.statusBody(200, "Review saved");
        body.put("response", "Review recorded for " + email);
        return new Reply(200, body);
    }

    /**
     * {email} -> statusCode 200 with response{email, reviewPostedDate, reviewExpiryDate (epoch
     * milliseconds as text), reviewed, reviewUniqueId} when a review is recorded for the e-mail,
     * else statusCode 201.
     */
    private Reply isUserReviewed(HttpExchange exchange) throws IOException {
        Map<String, Object> request = bodyObject(exchange);
        String email = text(request.get("email"));
        Map<String, Object> review = email.isEmpty() ? null : store.review(email);
        if (review == null) {
            return new Reply(200, Reply.statusBody(201, "No review recorded"));
        }
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("email", review.get("email"));
        response.put("reviewPostedDate", review.get("reviewPostedDate"));
        response.put("reviewExpiryDate", review.get("reviewExpiryDate"));
        response.put("reviewed", Boolean.TRUE);
        response.put("reviewUniqueId", review.get("reviewUniqueId"));
        Map<String, Object> body = Reply.statusBody(200, "Review found");
        body.put("response", response);
        return new Reply(200, body);
    }

    /** SavePaymentDetails_Request -> stored; an order needs an orderId or a purchaseToken. */
    private Reply savePlanDetails(HttpExchange exchange) throws IOException {
        Map<String, Object> request = bodyObject(exchange);
        if (text(request.get("orderId")).isEmpty() && text(request.get("purchaseToken")).isEmpty()) {
            return Reply.status(400, "orderId or purchaseToken is required");
        }
        store.add("savePlanDetails", request);
        return new Reply(200, Reply.statusBody(200, "Plan details saved"));
    }

    /** Any JSON object -> stored under name. */
    private Reply saveObject(HttpExchange exchange, String name, String message) throws IOException {
        Map<String, Object> request = bodyObject(exchange);
        String imei = exchange.getRequestHeaders().getFirst("imei");
        if (imei != null && !request.containsKey("imei")) {
            request.put("imei", imei);
        }
        store.add(name, request);
        return new Reply(200, Reply.statusBody(200, message));
    }

    /** {imei, token} -> issues a fresh token for the device and stores it. */
    private Reply token(HttpExchange exchange) throws IOException {
        Map<String, Object> request = bodyObject(exchange);
        String token = UUID.randomUUID().toString();
        Map<String, Object> record = new LinkedHashMap<>(request);
        record.put("token", token);
        store.add("token", record);
        Map<String, Object> body = Reply.statusBody(200, "Token issued");
        body.put("token", token);
        return new Reply(200, body);
    }

    /** Headers auth, imei -> the questions in feedback-questions.json, [{id, quation, option}]. */
    private Reply questions(HttpExchange exchange) throws IOException {
        Object questions = readData("feedback-questions.json");
        if (!(questions instanceof List)) {
            return Reply.status(500, "feedback-questions.json must hold a JSON array");
        }
        return new Reply(200, questions);
    }

    /** {listIdAns:[{quationid, imei, ans}]} -> each answer stored with its question's text. */
    private Reply saveAnswers(HttpExchange exchange) throws IOException {
        Map<String, Object> request = bodyObject(exchange);
        Object answers = request.get("listIdAns");
        if (!(answers instanceof List)) {
            return Reply.status(400, "listIdAns is required");
        }
        Map<String, String> questionTexts = new TreeMap<>();
        Object questions = readData("feedback-questions.json");
        if (questions instanceof List) {
            for (Object question : (List<?>) questions) {
                if (question instanceof Map) {
                    Map<?, ?> map = (Map<?, ?>) question;
                    questionTexts.put(text(map.get("id")), text(map.get("quation")));
                }
            }
        }
        int saved = 0;
        for (Object answer : (List<?>) answers) {
            if (!(answer instanceof Map)) {
                continue;
            }
            Map<String, Object> record = stringKeys((Map<?, ?>) answer);
            String questionText = questionTexts.get(text(record.get("quationid")));
            if (questionText != null) {
                record.put("quation", questionText);
            }
            store.add("saveQuotationsANSForFeedBack", record);
            saved++;
        }
        return new Reply(200, Reply.statusBody(200, saved + " answers saved"));
    }

    /**
     * -> recommend-apps.json, [{apptitle, appDesc, encodedLogo, packageName}]; a relative
     * encodedLogo such as "logos/notes.png" becomes an absolute URL on this server.
     */
    private Reply recommendApps(HttpExchange exchange) throws IOException {
        Object apps = readData("recommend-apps.json");
        if (!(apps instanceof List)) {
            return Reply.status(500, "recommend-apps.json must hold a JSON array");
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host == null ? "127.0.0.1:" + getPort() : host) + API;
        List<Object> result = new ArrayList<>();
        for (Object app : (List<?>) apps) {
            if (app instanceof Map) {
                Map<String, Object> copy = stringKeys((Map<?, ?>) app);
                String logo = text(copy.get("encodedLogo"));
                if (!logo.isEmpty() && !logo.contains("://")) {
                    copy.put("encodedLogo", base + logo);
                }
                result.add(copy);
            }
        }
        return new Reply(200, result);
    }

    /**
     * {email, pin | password} -> writes the mail the service would send: to the admin e-mail,
     * carrying the PIN or password from the request. statusCode 400 without either.
     */
    private Reply forgotKiosk(HttpExchange exchange) throws IOException {
        Map<String, Object> request = bodyObject(exchange);
        String email = first(request, "email", "adminEmail");
        if (email.isEmpty()) {
            return Reply.status(400, "email is required");
        }
        String pin = first(request, "pin", "sixdigitpin");
        String password = first(request, "password");
        if (pin.isEmpty() && password.isEmpty()) {
            return Reply.status(400, "pin or password is required");
        }
        String subject;
        StringBuilder text = new StringBuilder("Hello,\n\n");
        if (!pin.isEmpty()) {
            subject = "Your one-time unlock PIN";
            text.append("Enter this PIN on the lock screen to unlock the app: ").append(pin).append("\n");
        } else {
            subject = "Your lock password";
            text.append("The password set for your app lock is: ").append(password).append("\n");
        }
        text.append("\nYou asked for this from the forgot-password option of the lock screen.\n");
        Path file = writeMail(email, subject, text.toString());
        Map<String, Object> body = Reply.statusBody(200, "Mail sent to " + email);
        body.put("response", file.getFileName().toString());
        return new Reply(200, body);
    }

    private synchronized Path writeMail(String to, String subject, String text) throws IOException {
        Date now = new Date();
        String name = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(now)
                + String.format(Locale.US, "-%03d.eml", mailCount.incrementAndGet());
        Path file = getOutboxDir().resolve(name);
        Files.createDirectories(getOutboxDir());
        String mail = "To: " + to + "\n"
                + "Subject: " + subject + "\n"
                + "Date: " + new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).format(now) + "\n"
                + "\n" + text;
        Files.write(file, mail.getBytes(StandardCharsets.UTF_8));
        System.out.println("  mail to " + to + " -> " + file);
        return file;
    }

    private void logos(HttpExchange exchange) throws IOException {
        Path logos = dataDir.resolve("logos").toAbsolutePath().normalize();
        String name = exchange.getRequestURI().getPath().substring(LOGOS.length());
        Path file = logos.resolve(name).normalize();
        if (!"GET".equals(exchange.getRequestMethod())) {
            send(exchange, Reply.status(405, "GET only"));
        } else if (!file.startsWith(logos) || !Files.isRegularFile(file)) {
            send(exchange, Reply.status(404, "No such logo"));
        } else {
            byte[] bytes = Files.readAllBytes(file);
            String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    // ---- plumbing --------------------------------------------------------------------------

    interface Handler {
        Reply handle(HttpExchange exchange) throws IOException;
    }

    static final class Route {
        final String method;
        final Handler handler;

        Route(String method, Handler handler) {
            this.method = method;
            this.handler = handler;
        }
    }

    private void post(String path, Handler handler) {
        routes.put(path, new Route("POST", handler));
    }

    private void get(String path, Handler handler) {
        routes.put(path, new Route("GET", handler));
    }

    private final class Dispatcher implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            System.out.println(exchange.getRequestMethod() + " " + path);
            try {
                if (path.startsWith(LOGOS)) {
                    logos(exchange);
                    return;
                }
                Route route = routes.get(path);
                if (route == null) {
                    send(exchange, Reply.status(404, "No endpoint " + path));
                } else if (!route.method.equals(exchange.getRequestMethod())) {
                    exchange.getResponseHeaders().set("Allow", route.method);
                    send(exchange, Reply.status(405, route.method + " only"));
                } else {
                    send(exchange, route.handler.handle(exchange));
                }
            } catch (BadRequest e) {
                send(exchange, Reply.status(400, e.getMessage()));
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
                send(exchange, Reply.status(500, String.valueOf(e)));
            } finally {
                exchange.close();
            }
        }
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        byte[] bytes = Json.write(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.httpStatus, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static final class BadRequest extends RuntimeException {
        BadRequest(String message) {
            super(message);
        }
    }

    /** The request body as a JSON object; anything else is a 400. */
    private static Map<String, Object> bodyObject(HttpExchange exchange) throws IOException {
        String body = readAll(exchange.getRequestBody());
        Object parsed;
        try {
            parsed = Json.parse(body);
        } catch (IllegalArgumentException e) {
            throw new BadRequest("Body is not JSON: " + e.getMessage());
        }
        if (!(parsed instanceof Map)) {
            throw new BadRequest("Body must be a JSON object");
        }
        return stringKeys((Map<?, ?>) parsed);
    }

    /** A copy of a parsed JSON object, in its order, typed with String keys. */
    private static Map<String, Object> stringKeys(Map<?, ?> object) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : object.entrySet()) {
            map.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        return map;
    }

    private Object readData(String name) throws IOException {
        Path file = dataDir.resolve(name);
        if (!Files.isRegularFile(file)) {
            throw new IOException("Missing data file " + file.toAbsolutePath());
        }
        return Json.parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value).trim();
    }

    private static String first(Map<String, Object> map, String... keys) {
        for (String key : keys) {
            String value = text(map.get(key));
            if (!value.isEmpty()) {
                return value;
            }
        }
        return "";
    }

    static final class Reply {
        final int httpStatus;
        final Object body;

        Reply(int httpStatus, Object body) {
            this.httpStatus = httpStatus;
            this.body = body;
        }

        /** The status fields the app's reply models share: status, statusCode, message. */
        static Map<String, Object> statusBody(int statusCode, String message) {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("status", statusCode < 300 ? "success" : "failure");
            body.put("statusCode", statusCode);
            body.put("message", message);
            return body;
        }

        static Reply status(int statusCode, String message) {
            return new Reply(statusCode, statusBody(statusCode, message));
        }
    }

    /** A mail from the outbox. */
    public static final class Mail {
        public final Path file;
        public final String to;
        public final String subject;
        public final String body;

        Mail(Path file, String to, String subject, String body) {
            this.file = file;
            this.to = to;
            this.subject = subject;
            this.body = body;
        }

        static Mail read(Path file) throws IOException {
            String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
            int split = text.indexOf("\n\n");
            String head = split < 0 ? text : text.substring(0, split);
            String to = "";
            String subject = "";
            for (String line : head.split("\n")) {
                if (line.startsWith("To: ")) {
                    to = line.substring(4);
                } else if (line.startsWith("Subject: ")) {
                    subject = line.substring(9);
                }
            }
            return new Mail(file, to, subject, split < 0 ? "" : text.substring(split + 2));
        }

        @Override
        public String toString() {
            return "To: " + to + " / " + subject;
        }
    }

    /**
     * What the server was sent, one list of records per endpoint name (userReview,
     * savePlanDetails, userDeviceInfo, saveQuotationsANSForFeedBack, devicedetails,
     * saveVesionDetails, notification, token), each record the request's fields plus
     * "receivedAt" (epoch ms). Records are also appended to dir/name.jsonl.
     */
    public static final class Store {
        private final Path dir;
        private final Map<String, List<Map<String, Object>>> records = new TreeMap<>();
        private final Map<String, Map<String, Object>> reviews = new TreeMap<>();

        Store(Path dir) {
            this.dir = dir;
        }

        public synchronized List<Map<String, Object>> get(String name) {
            List<Map<String, Object>> list = records.get(name);
            return list == null ? Collections.<Map<String, Object>>emptyList() : new ArrayList<>(list);
        }

        /** The latest review recorded for the e-mail (ignoring case), or null. */
        public synchronized Map<String, Object> review(String email) {
            return reviews.get(email.toLowerCase(Locale.ROOT));
        }

        synchronized void add(String name, Map<String, Object> record) throws IOException {
            Map<String, Object> copy = new LinkedHashMap<>(record);
            if (!copy.containsKey("receivedAt")) {
                copy.put("receivedAt", System.currentTimeMillis());
            }
            remember(name, copy);
            Files.createDirectories(dir);
            Files.write(dir.resolve(name + ".jsonl"), (Json.write(copy) + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }

        private void remember(String name, Map<String, Object> record) {
            List<Map<String, Object>> list = records.get(name);
            if (list == null) {
                list = new ArrayList<>();
                records.put(name, list);
            }
            list.add(record);
            if ("userReview".equals(name)) {
                Map<String, Object> review = new LinkedHashMap<>(record);
                review.put("reviewUniqueId", list.size());
                reviews.put(text(record.get("email")).toLowerCase(Locale.ROOT), review);
            }
        }

        /** Reads back the records of earlier runs. */
        synchronized void load() throws IOException {
            records.clear();
            reviews.clear();
            if (!Files.isDirectory(dir)) {
                return;
            }
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir, "*.jsonl")) {
                for (Path file : stream) {
                    String name = file.getFileName().toString();
                    name = name.substring(0, name.length() - ".jsonl".length());
                    for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                        if (line.trim().isEmpty()) {
                            continue;
                        }
                        Object parsed = Json.parse(line);
                        if (parsed instanceof Map) {
                            remember(name, stringKeys((Map<?, ?>) parsed));
                        }
                    }
                }
            }
        }
    }

    /**
     * Minimal JSON: objects become LinkedHashMap, arrays ArrayList, numbers Long or Double,
     * plus String, Boolean and null.
     */
    public static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        public static Object parse(String text) {
            Json json = new Json(text == null ? "" : text);
            Object value = json.value();
            json.space();
            if (json.i != json.s.length()) {
                throw json.error("trailing text");
            }
            return value;
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException(what + " at " + i);
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private Object value() {
            space();
            if (i >= s.length()) {
                throw error("unexpected end");
            }
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                space();
                if (peek('}')) {
                    return map;
                }
                do {
                    space();
                    if (i >= s.length() || s.charAt(i) != '"') {
                        throw error("expected a key");
                    }
                    String key = string();
                    space();
                    expect(':');
                    map.put(key, value());
                    space();
                } while (peek(','));
                expect('}');
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                space();
                if (peek(']')) {
                    return list;
                }
                do {
                    list.add(value());
                    space();
                } while (peek(','));
                expect(']');
                return list;
            }
            if (c == '"') {
                return string();
            }
            if (s.startsWith("true", i)) {
                i += 4;
                return Boolean.TRUE;
            }
            if (s.startsWith("false", i)) {
                i += 5;
                return Boolean.FALSE;
            }
            if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String number = s.substring(start, i);
            if (number.isEmpty()) {
                throw error("unexpected '" + c + "'");
            }
            try {
                if (number.contains(".") || number.contains("e") || number.contains("E")) {
                    return Double.valueOf(number);
                }
                return Long.valueOf(number);
            } catch (NumberFormatException e) {
                throw error("bad number " + number);
            }
        }

        private boolean peek(char c) {
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!peek(c)) {
                throw error("expected '" + c + "'");
            }
        }

        private String string() {
            StringBuilder sb = new StringBuilder();
            i++;
            while (i < s.length()) {
                char c = s.charAt(i++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                if (i >= s.length()) {
                    break;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u':
                        if (i + 4 > s.length()) {
                            throw error("bad \\u escape");
                        }
                        try {
                            sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        } catch (NumberFormatException ex) {
                            throw error("bad \\u escape");
                        }
                        i += 4;
                        break;
                    default: sb.append(e);
                }
            }
            throw error("unterminated string");
        }

        public static String write(Object value) {
            StringBuilder sb = new StringBuilder();
            write(value, sb);
            return sb.toString();
        }

        private static void write(Object value, StringBuilder sb) {
            if (value == null) {
                sb.append("null");
            } else if (value instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    quote(String.valueOf(entry.getKey()), sb);
                    sb.append(':');
                    write(entry.getValue(), sb);
                }
                sb.append('}');
            } else if (value instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object item : (List<?>) value) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    write(item, sb);
                }
                sb.append(']');
            } else if (value instanceof Number || value instanceof Boolean) {
                sb.append(value);
            } else {
                quote(value.toString(), sb);
            }
        }

        private static void quote(String text, StringBuilder sb) {
            sb.append('"');
            for (int k = 0; k < text.length(); k++) {
                char c = text.charAt(k);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            sb.append(String.format(Locale.US, "\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            sb.append('"');
        }
    }
}
