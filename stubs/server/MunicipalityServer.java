/*
 * Stand-in for the municipality server the app talks to (it cannot be had here): a small HTTP
 * server on the JDK's com.sun.net.httpserver, bound to 127.0.0.1, serving the calls the app makes
 * (see the README) from the municipalities and reports in a JSON data file, kept in memory.
 *
 * Run: java -cp <classes and gson> server.MunicipalityServer PORT [DATA_FILE]
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MunicipalityServer {

    /** A location as the app sends and reads it. */
    public static class Location {
        public double lat;
        public double lon;
        public double radius;
    }

    /** An image attached to a report. */
    public static class Image {
        String thumbnail;
        String optimized;
        String name;
        String url;
    }

    /** A report: the app's Issue, and the draft fields it was sent with. */
    public static class Report {
        public String id;
        public String status;
        public String description;
        public String caption;
        public String created;
        public String userId;
        public String address;
        public String url;
        public String localizedStatus;
        public Location location;
        public boolean privateIssue;
        public List<Image> images = new ArrayList<Image>();
        boolean userVoted;
        public int votes;
        public int comments;
        public int municipalityId;
        public boolean resolved;
        public String email;
        public String name;
        public Integer typeId;
        public Integer subTypeId;
        public Integer categoryId;
        public Integer subCategoryId;
        transient Set<String> voters = new HashSet<String>();
    }

    /** What the data file holds. */
    static class Data {
        JsonArray brands;
        List<Report> issues;
        Map<String, JsonArray> messages;
        /** Files the reports and messages link to, by name, in base64; their URLs are relative to the server. */
        Map<String, String> files;
    }

    private static final Pattern ISSUES = Pattern.compile("(?:/municipalities/(\\d+))?/issues(?:/([^/]+))?(?:/(messages|vote|attach/image))?");
    private static final Pattern FILES = Pattern.compile("/files/.+");

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final String root;
    private final Data data;
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** Push tokens sent by subscribe, with the language each asked for. */
    public final Map<String, String> subscriptions = new HashMap<String, String>();
    private int lastId;

    private MunicipalityServer(int port, File dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            data = gson.fromJson(reader, Data.class);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        for (Report report : data.issues) {
            lastId = Math.max(lastId, Integer.parseInt(report.id));
            for (Image image : report.images) {
                image.url = root + image.url;
                image.thumbnail = root + image.thumbnail;
                image.optimized = root + image.optimized;
            }
        }
        for (Map.Entry<String, String> file : data.files.entrySet()) {
            files.put("/files/" + file.getKey(), Base64.getDecoder().decode(file.getValue()));
        }
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (JsonParseException | IllegalStateException | NumberFormatException | NullPointerException e) {
                send(exchange, 400, "{\"error\":\"bad request\"}");
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    /** Starts a server on the port (0 for a free one) with the municipalities and reports of the data file. */
    public static MunicipalityServer start(int port, File dataFile) throws IOException {
        return new MunicipalityServer(port, dataFile);
    }

    public static void main(String[] args) throws IOException {
        MunicipalityServer server = start(Integer.parseInt(args[0]),
                new File(args.length > 1 ? args[1] : "stubs/server/municipalities.json"));
        System.out.println("Serving on " + server.url());
    }

    /** The server's root URL, which is the app's default base URL. */
    public String url() {
        return root;
    }

    public void stop() {
        server.stop(0);
    }

    /** The report as stored, with the draft fields it was sent with. */
    public synchronized Report report(String id) {
        for (Report report : data.issues) {
            if (report.id.equals(id)) {
                return report;
            }
        }
        return null;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String userId = exchange.getRequestHeaders().getFirst("userId");
        boolean post = exchange.getRequestMethod().equals("POST");
        Matcher issues = ISSUES.matcher(path);

        if (path.equals("/brands") && !post) {
            send(exchange, 200, gson.toJson(brands(query)));
        } else if (FILES.matcher(path).matches() && files.containsKey(path)) {
            exchange.sendResponseHeaders(200, files.get(path).length);
            exchange.getResponseBody().write(files.get(path));
        } else if (issues.matches()) {
            // Before a municipality is chosen the app calls the default base URL, which is the root.
            int municipality = Integer.parseInt(issues.group(1) != null ? issues.group(1)
                    : exchange.getRequestHeaders().getOrDefault("municipalityId", List.of("0")).get(0));
            String id = issues.group(2);
            String action = issues.group(3);
            if (id == null && action == null && !post) {
                send(exchange, 200, json(list(municipality, query, userId), userId));
            } else if (id == null && post) {
                send(exchange, 200, json(create(exchange, municipality, userId), userId));
            } else if ("subscribe".equals(id) && action == null && post) {
                JsonObject body = gson.fromJson(body(exchange), JsonObject.class);
                subscriptions.put(body.get("token").getAsString(), body.get("localeId").getAsString());
                send(exchange, 200, "{\"success\":true}");
            } else if (report(id) == null) {
                send(exchange, 404, "{\"error\":\"no such report\"}");
            } else if (action == null && !post) {
                send(exchange, 200, json(report(id), userId));
            } else if ("messages".equals(action) && !post) {
                send(exchange, 200, gson.toJson(messages(id)));
            } else if ("vote".equals(action) && post) {
                send(exchange, 200, json(vote(report(id), userId, gson.fromJson(body(exchange), JsonObject.class)), userId));
            } else if ("attach/image".equals(action) && post) {
                send(exchange, 200, json(attach(exchange, report(id)), userId));
            } else {
                send(exchange, 404, "{\"error\":\"not found\"}");
            }
        } else {
            send(exchange, 404, "{\"error\":\"not found\"}");
        }
    }

    /** The municipalities, with their base URIs on this server; the nearest first when a position is given. */
    private JsonArray brands(Map<String, String> query) {
        List<JsonObject> brands = new ArrayList<JsonObject>();
        for (JsonElement element : data.brands) {
            JsonObject brand = element.getAsJsonObject().deepCopy();
            brand.addProperty("baseUri", root + brand.get("baseUri").getAsString());
            brands.add(brand);
        }
        if (query.containsKey("latitude") && query.containsKey("longitude")) {
            final double lat = Double.parseDouble(query.get("latitude"));
            final double lon = Double.parseDouble(query.get("longitude"));
            brands.sort(Comparator.comparingDouble(brand -> distance(lat, lon,
                    gson.fromJson(brand.get("location"), Location.class))));
        }
        JsonArray result = new JsonArray();
        brands.forEach(result::add);
        return result;
    }

    /** The report's messages, with their attachments' URLs on this server. */
    private JsonArray messages(String id) {
        JsonArray messages = data.messages.containsKey(id) ? data.messages.get(id).deepCopy() : new JsonArray();
        for (JsonElement message : messages) {
            for (JsonElement attachment : message.getAsJsonObject().getAsJsonArray("attachments")) {
                JsonObject object = attachment.getAsJsonObject();
                object.addProperty("url", root + object.get("url").getAsString());
            }
        }
        return messages;
    }

    private List<Report> list(int municipality, Map<String, String> query, String userId) {
        String filter = query.getOrDefault("filter", "recent");
        List<Report> result = new ArrayList<Report>();
        for (Report report : data.issues) {
            if (filter.equals("user") ? report.userId != null && report.userId.equals(userId)
                    : report.municipalityId == municipality) {
                result.add(report);
            }
        }
        if (filter.equals("popular")) {
            result.sort(Comparator.comparingInt((Report report) -> report.votes).reversed());
        } else if (filter.equals("radius") && query.containsKey("latitude") && query.containsKey("longitude")) {
            final double lat = Double.parseDouble(query.get("latitude"));
            final double lon = Double.parseDouble(query.get("longitude"));
            if (query.containsKey("radius")) {
                result.removeIf(report -> distance(lat, lon, report.location) > Double.parseDouble(query.get("radius")));
            }
            result.sort(Comparator.comparingDouble(report -> distance(lat, lon, report.location)));
        } else {
            result.sort(Comparator.comparing((Report report) -> report.created).reversed());
        }
        if (filter.equals("user")) {
            return result;
        }
        // maxCount is the end of the page: offset 20 and maxCount 40 give the second twenty.
        int from = Math.min(Integer.parseInt(query.getOrDefault("offset", "0")), result.size());
        int to = Math.min(Integer.parseInt(query.getOrDefault("maxCount", String.valueOf(result.size()))), result.size());
        return result.subList(from, Math.max(from, to));
    }

    private Report create(HttpExchange exchange, int municipality, String userId) throws IOException {
        Report report = gson.fromJson(body(exchange), Report.class);
        if (report == null) {
            throw new IllegalStateException("no report");
        }
        report.id = String.valueOf(++lastId);
        report.status = "received";
        report.userId = userId;
        String header = exchange.getRequestHeaders().getFirst("municipalityId");
        report.municipalityId = header != null ? Integer.parseInt(header) : municipality;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        report.created = format.format(new Date());
        report.url = root + "reports/" + report.id;
        report.images = new ArrayList<Image>();
        report.voters = new HashSet<String>();
        data.issues.add(report);
        return report;
    }

    private Report vote(Report report, String userId, JsonObject body) {
        boolean changed = body.get("vote").getAsBoolean() ? report.voters.add(userId) : report.voters.remove(userId);
        if (changed) {
            report.votes += body.get("vote").getAsBoolean() ? 1 : -1;
        }
        return report;
    }

    /** Keeps the first part of the multipart body as an image of the report, served from /files/. */
    private Report attach(HttpExchange exchange, Report report) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        Matcher boundaryParameter = Pattern.compile("boundary=([^;]+)").matcher(contentType);
        if (!boundaryParameter.find()) {
            throw new IllegalStateException("no boundary");
        }
        byte[] boundary = ("--" + boundaryParameter.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int partStart = indexOf(body, boundary, 0) + boundary.length;
        int contentStart = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart) + 4;
        int contentEnd = indexOf(body, boundary, contentStart) - 2;
        if (partStart < boundary.length || contentStart < 4 || contentEnd < contentStart) {
            throw new IllegalStateException("no part");
        }
        Image image = new Image();
        image.name = report.images.size() + ".jpg";
        String path = "/files/" + report.id + "/" + image.name;
        files.put(path, Arrays.copyOfRange(body, contentStart, contentEnd));
        image.url = image.thumbnail = image.optimized = root + path.substring(1);
        report.images.add(image);
        return report;
    }

    /** The reports as the user sees them: userVoted tells whether this user voted. */
    private String json(Object reports, String userId) {
        for (Report report : reports instanceof Report ? List.of((Report) reports) : (List<Report>) reports) {
            report.userVoted = report.voters.contains(userId);
        }
        return gson.toJson(reports);
    }

    /** Metres between a position and a location, on a sphere. */
    private static double distance(double lat, double lon, Location location) {
        if (location == null) {
            return Double.MAX_VALUE;
        }
        double dLat = Math.toRadians(location.lat - lat);
        double dLon = Math.toRadians(location.lon - lon);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(location.lat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> result = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    result.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return result;
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
