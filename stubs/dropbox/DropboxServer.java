/*
 * Answers Dropbox API v2 calls over HTTPS from the files of one local folder: handle checks the
 * bearer token and routes by path, list pages through the sorted files, and download returns one
 * matched file with its metadata in a header.
 */
package dropbox;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the Dropbox API server, which cannot be reached here. It is not Dropbox: a small
 * HTTPS server on 127.0.0.1:443 that serves the files of one local folder through the calls the
 * app's DropBoxHandler makes with the Dropbox SDK: /2/users/get_current_account,
 * /2/files/list_folder and /2/files/list_folder/continue (PAGE entries a page) and
 * /2/files/download. The SDK's default hosts reach it through the JVM's hosts file and trust its
 * certificate through com/dropbox/core/trusted-certs.raw on the test class path, both made at build
 * time (pom.xml). A request without a bearer token gets 401.
 */
public final class DropboxServer {

    /** Entries in one page of a folder listing. */
    public static final int PAGE = 2;

    private static final Pattern STRING_FIELD = Pattern.compile("\"(path|cursor)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final HttpsServer mServer;
    private final File mFolder;
    private volatile boolean mFailListing;

    private DropboxServer(File folder) throws Exception {
        mFolder = folder;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("target/dropbox-stub.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(managers.getKeyManagers(), null, null);
        mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** Starts serving the files of the folder. */
    public static DropboxServer start(File folder) throws Exception {
        return new DropboxServer(folder);
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Makes folder listings fail (the account call still answers). */
    public void setFailListing(boolean fail) {
        mFailListing = fail;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            // Any non-empty bearer token passes here, whereas Dropbox rejects tokens it did not
            // issue.
            if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= "Bearer ".length()) {
                send(exchange, 401, error("invalid_access_token"), null);
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            switch (exchange.getRequestURI().getPath()) {
                case "/2/users/get_current_account":
                    send(exchange, 200, account(), null);
                    break;
                case "/2/files/list_folder":
                    list(exchange, 0);
                    break;
                case "/2/files/list_folder/continue":
                    // The cursor is only the index of the next file as a decimal string, unlike
                    // Dropbox's opaque cursors; a non-numeric cursor gives 500 here.
                    list(exchange, Integer.parseInt(field(body, "cursor")));
                    break;
                case "/2/files/download":
                    download(exchange, field(exchange.getRequestHeaders().getFirst("Dropbox-API-Arg"), "path"));
                    break;
                default:
                    send(exchange, 404, "", null);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "", null);
        }
    }

    /**
     * The requested path is ignored: each call lists the regular files directly in the one folder,
     * never subfolders, unlike Dropbox, which lists the given path.
     */
    private void list(HttpExchange exchange, int from) throws IOException {
        if (mFailListing) {
            send(exchange, 409, "{\"error_summary\": \"path/not_found/\", \"error\": {\".tag\": \"path\", "
                    + "\"path\": {\".tag\": \"not_found\"}}}", null);
            return;
        }
        List<File> files = files();
        int to = Math.min(files.size(), from + PAGE);
        StringBuilder entries = new StringBuilder();
        for (int i = from; i < to; i++) {
            entries.append(i > from ? ", " : "").append(metadata(files.get(i), true));
        }
        send(exchange, 200, "{\"entries\": [" + entries + "], \"cursor\": \"" + to + "\", \"has_more\": "
                + (to < files.size()) + "}", null);
    }

    private void download(HttpExchange exchange, String path) throws IOException {
        for (File file : files()) {
            if (("/" + file.getName()).equalsIgnoreCase(path)) {
                exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
                send(exchange, 200, null, file);
                return;
            }
        }
        send(exchange, 409, "{\"error_summary\": \"path/not_found/\", \"error\": {\".tag\": \"path\", "
                + "\"path\": {\".tag\": \"not_found\"}}}", null);
    }

    private List<File> files() {
        File[] listed = mFolder.listFiles(File::isFile);
        List<File> files = new ArrayList<>(Arrays.asList(listed == null ? new File[0] : listed));
        files.sort(null);
        return files;
    }

    private static String metadata(File file, boolean tagged) {
        // Every file gets the same fixed timestamps and rev, whereas Dropbox reports each file's
        // own.
        String name = json(file.getName());
        return "{" + (tagged ? "\".tag\": \"file\", " : "") + "\"name\": " + name
                + ", \"id\": \"id:" + Integer.toHexString(file.getName().hashCode()) + "\""
                + ", \"client_modified\": \"2026-01-01T00:00:00Z\", \"server_modified\": \"2026-01-01T00:00:00Z\""
                + ", \"rev\": \"0123456789abcdef\", \"size\": " + file.length()
                + ", \"path_lower\": " + json("/" + file.getName().toLowerCase(Locale.ROOT))
                + ", \"path_display\": " + json("/" + file.getName()) + "}";
    }

    private static String account() {
        return "{\"account_id\": \"dbid:" + "0".repeat(35) + "\", \"name\": {\"given_name\": \"Service\", \"surname\": \"Stand-in\", "
                + "\"familiar_name\": \"Service\", \"display_name\": \"Service Stand-in\", \"abbreviated_name\": \"SS\"}, "
                + "\"email\": \"service@localhost\", \"email_verified\": true, \"disabled\": false, \"locale\": \"en\", "
                + "\"referral_link\": \"https://localhost/\", \"is_paired\": false, \"account_type\": {\".tag\": \"basic\"}, "
                + "\"root_info\": {\".tag\": \"user\", \"root_namespace_id\": \"1\", \"home_namespace_id\": \"1\"}}";
    }

    private static String error(String tag) {
        return "{\"error_summary\": \"" + tag + "/\", \"error\": {\".tag\": \"" + tag + "\"}}";
    }

    private static String field(String json, String name) {
        Matcher matcher = STRING_FIELD.matcher(json == null ? "" : json);
        while (matcher.find()) {
            if (matcher.group(1).equals(name)) {
                return matcher.group(2).replace("\\\"", "\"").replace("\\\\", "\\");
            }
        }
        throw new IllegalArgumentException("no " + name);
    }

    private static String json(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** Sends a JSON body, or the file with its metadata in the Dropbox-API-Result header. */
    private static void send(HttpExchange exchange, int status, String json, File file) throws IOException {
        byte[] body;
        if (file != null) {
            exchange.getResponseHeaders().add("Dropbox-API-Result", metadata(file, false));
            body = Files.readAllBytes(file.toPath());
        } else {
            if (!json.isEmpty()) {
                exchange.getResponseHeaders().add("Content-Type", "application/json");
            }
            body = json.getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
