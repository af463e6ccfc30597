// Stand-in for the Google Drive server: a small HTTP server on 127.0.0.1 (free port, JDK only) that
// answers exactly the Drive v3 requests the app's client sends - resumable upload, list by name,
// space, order and page size, media download with ranges, and delete - keeping files in memory.
// Requests without a bearer token are refused with 401.
package drive;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Serves Drive v3 file requests from memory on a loopback port: a resumable upload is held under
 * its upload id until the bytes named by Content-Range have arrived, and only then becomes a file
 * that can be listed, downloaded and deleted. handle is synchronized, so requests run one at a
 * time.
 */
public class DriveStandInServer implements AutoCloseable {

    /** One stored file; bytes stays null until its upload is complete. */
    public static final class StoredFile {
        final String id;
        final String name;
        final List<String> parents;
        final long createdSequence;
        final Instant createdTime = Instant.now();
        final ByteArrayOutputStream pending = new ByteArrayOutputStream();
        byte[] bytes;

        StoredFile(String id, String name, List<String> parents, long createdSequence) {
            this.id = id;
            this.name = name;
            this.parents = parents;
            this.createdSequence = createdSequence;
        }
    }

    private static final Pattern CONTENT_RANGE = Pattern.compile("bytes (?:(\\d+)-(\\d+)|\\*)/(\\d+|\\*)");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final Pattern NAME_QUERY = Pattern.compile("name\\s*=\\s*'([^']*)'");

    private final Gson gson = new Gson();
    private final AtomicLong sequence = new AtomicLong();
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private final Map<String, StoredFile> uploads = new HashMap<>();
    private final HttpServer server;

    public DriveStandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The root URL to hand to Drive.Builder.setRootUrl. */
    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Completed files, oldest first. */
    public synchronized List<byte[]> storedContents() {
        List<byte[]> contents = new ArrayList<>();
        for (StoredFile file : files.values()) {
            if (file.bytes != null) contents.add(file.bytes);
        }
        return contents;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            // Any non-empty bearer token is accepted; the token is never checked, unlike Drive,
            // which rejects tokens it cannot verify with 401.
            if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= "Bearer ".length()) {
                send(exchange, 401, "{\"error\":{\"code\":401,\"message\":\"Login Required\"}}");
                return;
            }
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (method.equals("POST") && path.equals("/upload/drive/v3/files") && "resumable".equals(query.get("uploadType"))) {
                startUpload(exchange);
            } else if (method.equals("PUT") && path.equals("/upload/drive/v3/files") && query.containsKey("upload_id")) {
                continueUpload(exchange, query.get("upload_id"));
            } else if (method.equals("GET") && path.equals("/drive/v3/files")) {
                list(exchange, query);
            } else if (method.equals("GET") && path.startsWith("/drive/v3/files/") && "media".equals(query.get("alt"))) {
                download(exchange, files.get(path.substring("/drive/v3/files/".length())));
            } else if (method.equals("DELETE") && path.startsWith("/drive/v3/files/")) {
                boolean removed = files.remove(path.substring("/drive/v3/files/".length())) != null;
                send(exchange, removed ? 204 : 404, null);
            } else {
                send(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"Not Found\"}}");
            }
        } finally {
            exchange.close();
        }
    }

    private void startUpload(HttpExchange exchange) throws IOException {
        JsonObject metadata = gson.fromJson(new String(body(exchange), StandardCharsets.UTF_8), JsonObject.class);
        List<String> parents = new ArrayList<>();
        if (metadata.has("parents")) {
            metadata.getAsJsonArray("parents").forEach(parent -> parents.add(parent.getAsString()));
        }
        long number = sequence.incrementAndGet();
        StoredFile file = new StoredFile("file" + number, metadata.get("name").getAsString(), parents, number);
        String uploadId = "upload" + number;
        uploads.put(uploadId, file);
        exchange.getResponseHeaders().add("Location", rootUrl() + "upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
        send(exchange, 200, null);
    }

    private void continueUpload(HttpExchange exchange, String uploadId) throws IOException {
        StoredFile file = uploads.get(uploadId);
        if (file == null) {
            send(exchange, 404, null);
            return;
        }
        file.pending.write(body(exchange));
        Matcher range = CONTENT_RANGE.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Range")));
        long total = range.matches() && !range.group(3).equals("*") ? Long.parseLong(range.group(3)) : -1;
        if (total >= 0 && file.pending.size() >= total) {
            file.bytes = file.pending.toByteArray();
            uploads.remove(uploadId);
            files.put(file.id, file);
            send(exchange, 200, gson.toJson(describe(file)));
        } else {
            if (file.pending.size() > 0) {
                exchange.getResponseHeaders().add("Range", "bytes=0-" + (file.pending.size() - 1));
            }
            send(exchange, 308, null);
        }
    }

    private void list(HttpExchange exchange, Map<String, String> query) throws IOException {
        // Only a name = '...' term is read from q, and every other query term is ignored, whereas
        // Drive applies the whole query expression.
        Matcher name = NAME_QUERY.matcher(query.getOrDefault("q", ""));
        String wantedName = name.find() ? name.group(1) : null;
        String space = query.get("spaces");
        List<StoredFile> matches = new ArrayList<>();
        for (StoredFile file : files.values()) {
            boolean nameMatches = wantedName == null || wantedName.equals(file.name);
            // The spaces value is compared whole against the file's parents, unlike Drive, which
            // takes a comma-separated list of spaces.
            boolean spaceMatches = space == null || file.parents.contains(space);
            if (nameMatches && spaceMatches) matches.add(file);
        }
        Comparator<StoredFile> byCreation = Comparator.comparingLong(file -> file.createdSequence);
        String orderBy = query.getOrDefault("orderBy", "");
        // Any orderBy other than createdTime desc sorts by ascending creation order, unlike Drive,
        // which honours other sort keys.
        matches.sort(orderBy.startsWith("createdTime") && orderBy.endsWith("desc") ? byCreation.reversed() : byCreation);
        if (query.containsKey("pageSize")) {
            int pageSize = Integer.parseInt(query.get("pageSize"));
            // Results past pageSize are dropped and no nextPageToken is sent, so, unlike Drive,
            // later pages cannot be fetched.
            if (matches.size() > pageSize) matches = matches.subList(0, pageSize);
        }
        List<Map<String, Object>> described = new ArrayList<>();
        for (StoredFile file : matches) described.add(describe(file));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("files", described);
        send(exchange, 200, gson.toJson(reply));
    }

    private void download(HttpExchange exchange, StoredFile file) throws IOException {
        if (file == null) {
            send(exchange, 404, null);
            return;
        }
        byte[] bytes = file.bytes;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = RANGE.matcher(range == null ? "" : range);
        if (!m.matches() || bytes.length == 0) {
            sendBytes(exchange, 200, bytes);
            return;
        }
        int first = Integer.parseInt(m.group(1));
        int last = m.group(2).isEmpty() ? bytes.length - 1 : (int) Math.min(Long.parseLong(m.group(2)), bytes.length - 1);
        if (first >= bytes.length) {
            exchange.getResponseHeaders().add("Content-Range", "bytes */" + bytes.length);
            send(exchange, 416, null);
            return;
        }
        byte[] part = new byte[last - first + 1];
        System.arraycopy(bytes, first, part, 0, part.length);
        exchange.getResponseHeaders().add("Content-Range", "bytes " + first + "-" + last + "/" + bytes.length);
        sendBytes(exchange, 206, part);
    }

    /**
     * The same four fields are always returned, whatever fields parameter was sent, unlike Drive,
     * which returns only the fields asked for.
     */
    private static Map<String, Object> describe(StoredFile file) {
        Map<String, Object> described = new LinkedHashMap<>();
        described.put("kind", "drive#file");
        described.put("id", file.id);
        described.put("name", file.name);
        described.put("createdTime", file.createdTime.toString());
        return described;
    }

    private static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        return in.readAllBytes();
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
            query.put(key, equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        if (json != null) exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        sendBytes(exchange, status, json == null ? null : json.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        if (bytes == null || bytes.length == 0) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
