/*
 * Stand-in for the partner servers that the program sends reports to, which cannot be reached
 * from here: Bench Lab CNV (sign-in, and the report upload at upload/agilent.html under its
 * address), Alissa Interpret (the sign-in token service, and the data archive upload) and a custom
 * partner (the connection test and the report archive upload that config/Vendor_Config.properties
 * describes, signed in with an API token or a user name and password). One HTTP server on
 * 127.0.0.1 answers their requests as the program expects, accepts only the accounts below, and
 * keeps each uploaded file in a folder.
 */
package partnerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every request reaches handle through the one context "/", which reads the whole body, picks a
 * branch by exact path, and answers 404 "Not found" for any other path. The BENCH_PATH sign-in
 * reads a URL-encoded form and BENCH_UPLOAD_PATH reads multipart fields; INTERPRET_TOKEN_PATH
 * hands out random UUID tokens, kept in a concurrent set for the server's life, and
 * INTERPRET_UPLOAD_PATH accepts only those as Bearer. The CUSTOM_UPLOAD_PATH branch checks
 * credentials before the method, so an unsigned GET gets 401 and a signed one 405. keep numbers
 * files from one shared counter, so equal file names do not overwrite each other within a run.
 */
public class PartnerServer {

    /** The Bench Lab CNV account. */
    public static final String BENCH_USER = "benchuser";
    public static final String BENCH_PASSWORD = "benchpass";
    /** The Alissa Interpret client and account. */
    public static final String INTERPRET_CLIENT_KEY = "interpret-client";
    public static final String INTERPRET_CLIENT_SECRET = "interpret-secret";
    public static final String INTERPRET_USER = "interpretuser";
    public static final String INTERPRET_PASSWORD = "interpretpass";

    /** The custom partner's API token, and its user account. */
    public static final String CUSTOM_TOKEN = "custom-token";
    public static final String CUSTOM_USER = "customuser";
    public static final String CUSTOM_PASSWORD = "custompass";

    /** Bench Lab CNV's address (sign-in), and its upload under it. */
    public static final String BENCH_PATH = "/customer/authenticate/";
    public static final String BENCH_UPLOAD_PATH = BENCH_PATH + "upload/agilent.html";
    /** Alissa Interpret's token service and data archive upload. */
    public static final String INTERPRET_TOKEN_PATH = "/auth/oauth/token";
    public static final String INTERPRET_UPLOAD_PATH = "/interpret/api/1/integration/dataarchive";

    /** The custom partner's connection test (GET) and report archive upload (POST). */
    public static final String CUSTOM_TEST_PATH = "/custom/api/status";
    public static final String CUSTOM_UPLOAD_PATH = "/custom/api/reports";

    private static PartnerServer programServer;

    private final HttpServer server;
    private final File uploadDir;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final AtomicInteger uploads = new AtomicInteger();

    /** Starts the server on the port (0: any free one); uploads go to uploadDir. */
    public PartnerServer(int port, File uploadDir) throws IOException {
        this.uploadDir = uploadDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the server on the port PARTNER_SERVER_PORT of config/CGHAnalytics.properties, keeping
     * uploads in temp/partner-uploads; it runs until the JVM ends.
     */
    public static void main(String[] args) throws IOException {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream("config/CGHAnalytics.properties")) {
            settings.load(in);
        }
        PartnerServer server = new PartnerServer(Integer.parseInt(settings.getProperty("PARTNER_SERVER_PORT").trim()),
                new File("temp/partner-uploads"));
        System.out.println("Partner server stand-in on 127.0.0.1:" + server.getPort());
    }

    /**
     * Starts the server for the program, on the port PARTNER_SERVER_PORT of its settings, keeping
     * uploads in temp/partner-uploads; nothing when it runs already or the port is taken (by a
     * stand-in started otherwise).
     */
    public static synchronized void startWithProgram(String port) {
        if (programServer != null || port == null || port.trim().isEmpty()) {
            return;
        }
        try {
            programServer = new PartnerServer(Integer.parseInt(port.trim()), new File("temp/partner-uploads"));
        } catch (IOException | NumberFormatException e) {
            System.err.println("Partner server stand-in not started on port " + port + ": " + e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        int code = 404;
        String answer = "Not found";
        if (path.equals(BENCH_PATH)) {
            Map<String, String> form = form(new String(body, StandardCharsets.UTF_8));
            code = benchAccount(form.get("username"), form.get("password")) ? 200 : 401;
            answer = code == 200 ? "Signed in" : "Wrong user name or password";
        } else if (path.equals(BENCH_UPLOAD_PATH)) {
            Map<String, Part> parts = multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            if (!benchAccount(text(parts.get("username")), text(parts.get("password")))) {
                code = 401;
                answer = "<html><body>Wrong user name or password</body></html>";
            } else if (keep("BenchLabCNV", parts.get("file"))) {
                code = 202;
                answer = "<html><body>Upload accepted</body></html>";
            } else {
                code = 400;
                answer = "<html><body>No file</body></html>";
            }
        } else if (path.equals(INTERPRET_TOKEN_PATH)) {
            Map<String, String> form = form(new String(body, StandardCharsets.UTF_8));
            String client = "Basic " + Base64.getEncoder().encodeToString(
                    (INTERPRET_CLIENT_KEY + ":" + INTERPRET_CLIENT_SECRET).getBytes(StandardCharsets.UTF_8));
            if (client.equals(exchange.getRequestHeaders().getFirst("Authorization"))
                    && "password".equals(form.get("grant_type")) && INTERPRET_USER.equals(form.get("username"))
                    && INTERPRET_PASSWORD.equals(form.get("password"))) {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                code = 200;
                answer = "{\"access_token\":\"" + token + "\",\"token_type\":\"Bearer\"}";
            } else {
                code = 401;
                answer = "{\"error\":\"invalid_grant\"}";
            }
        } else if (path.equals(INTERPRET_UPLOAD_PATH)) {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization == null || !authorization.startsWith("Bearer ")
                    || !tokens.contains(authorization.substring(7))) {
                code = 401;
                answer = "{\"error\":\"unauthorized\"}";
            } else if (keep("AlissaInterpret",
                    multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body).get("file"))) {
                code = 201;
                answer = "{}";
            } else {
                code = 400;
                answer = "{\"error\":\"no file\"}";
            }
        } else if (path.equals(CUSTOM_TEST_PATH)) {
            code = customAccount(exchange) ? 200 : 401;
            answer = code == 200 ? "{\"status\":\"ready\"}" : "{\"error\":\"unauthorized\"}";
        } else if (path.equals(CUSTOM_UPLOAD_PATH)) {
            String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            Part file = contentType.startsWith("multipart/form-data") ? multipart(contentType, body).get("file")
                    : new Part("Reports.zip", body);
            if (!customAccount(exchange)) {
                code = 401;
                answer = "{\"error\":\"unauthorized\"}";
            } else if (!"POST".equals(exchange.getRequestMethod())) {
                code = 405;
                answer = "{\"error\":\"POST only\"}";
            } else if (file != null && file.content.length > 0 && keep("CustomPartner", file)) {
                code = 201;
                answer = "{\"status\":\"received\"}";
            } else {
                code = 400;
                answer = "{\"error\":\"no file\"}";
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static boolean benchAccount(String user, String password) {
        return BENCH_USER.equals(user) && BENCH_PASSWORD.equals(password);
    }

    /**
     * Whether the request signs in to the custom partner: the API token as "Authorization: Bearer"
     * or in the header X-API-Key, or the user and password as HTTP Basic.
     */
    private static boolean customAccount(HttpExchange exchange) {
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        String basic = "Basic " + Base64.getEncoder().encodeToString(
                (CUSTOM_USER + ":" + CUSTOM_PASSWORD).getBytes(StandardCharsets.UTF_8));
        return authorization.equals("Bearer " + CUSTOM_TOKEN) || authorization.equals(basic)
                || CUSTOM_TOKEN.equals(exchange.getRequestHeaders().getFirst("X-API-Key"));
    }

    /** Keeps the uploaded file as uploadDir/<n>-<partner>-<file name>; false when there is none. */
    private boolean keep(String partner, Part file) throws IOException {
        if (file == null || file.fileName == null) {
            return false;
        }
        uploadDir.mkdirs();
        Files.write(new File(uploadDir, uploads.incrementAndGet() + "-" + partner + "-" + file.fileName).toPath(),
                file.content);
        return true;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<String, String>();
        for (String field : body.split("&")) {
            int equals = field.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(field.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(field.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** A part of a multipart/form-data body. */
    private static class Part {
        final String fileName;
        final byte[] content;

        Part(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }
    }

    private static String text(Part part) {
        return part == null ? null : new String(part.content, StandardCharsets.UTF_8);
    }

    /** The parts of a multipart/form-data body, by field name. */
    private static Map<String, Part> multipart(String contentType, byte[] body) {
        Map<String, Part> parts = new HashMap<String, Part>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(contentType));
        if (!boundary.find()) {
            return parts;
        }
        // ISO-8859-1 maps each byte to one char and back, so file contents survive the split
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String section : all.split(Pattern.quote("--" + boundary.group(1)))) {
            int end = section.indexOf("\r\n\r\n");
            if (end < 0 || !section.endsWith("\r\n")) {
                continue;
            }
            String head = section.substring(0, end);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                parts.put(name.group(1), new Part(fileName.find() ? fileName.group(1) : null,
                        section.substring(end + 4, section.length() - 2).getBytes(StandardCharsets.ISO_8859_1)));
            }
        }
        return parts;
    }
}
