// Stand-in for the station-directory web API (stubs/): stations.php, favorite.php and version.php over stations.json.
package standin.radio;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * The directory the mod's browser, votes and update check ask. Stations are ordered by votes; a vote
 * counts once per player, station and UTC day, and each player has VOTES_PER_DAY votes a day.
 */
public final class StationDirectory {
    public static final int VOTES_PER_DAY = 3;
    private static final Gson GSON = new Gson();

    private final List<RadioServices.Station> stations;
    private final Function<String, String> streamUrl;
    private final String latestVersion;
    private final Map<String, Set<Integer>> votedToday = new HashMap<>();
    private LocalDate day = today();
    private volatile boolean available = true;
    private int versionRequests;

    StationDirectory(List<RadioServices.Station> stations, Function<String, String> streamUrl, String latestVersion) {
        this.stations = stations;
        this.streamUrl = streamUrl;
        this.latestVersion = latestVersion;
    }

    /** While unavailable, every request gets 503 with an HTML page. */
    public void setAvailable(boolean available) { this.available = available; }

    public synchronized int versionRequests() { return versionRequests; }

    private static LocalDate today() { return LocalDate.now(ZoneOffset.UTC); }

    void stations(HttpExchange exchange) throws IOException {
        if (!checkAvailable(exchange)) return;
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        if (q.containsKey("suggest")) {
            Function<RadioServices.Station, String> field = field(q.get("suggest"));
            String search = q.getOrDefault("search", "").toLowerCase(Locale.ROOT);
            List<String> values = stations.stream().map(field).filter(v -> v.toLowerCase(Locale.ROOT).contains(search))
                    .distinct().sorted().toList();
            send(exchange, 200, Map.of("values", values));
            return;
        }
        Stream<RadioServices.Station> found;
        synchronized (this) {
            found = stations.stream().sorted(Comparator.comparingInt((RadioServices.Station s) -> -s.votes).thenComparingInt(s -> s.id)).toList().stream();
        }
        if (q.containsKey("id")) found = found.filter(s -> String.valueOf(s.id).equals(q.get("id")));
        if (q.containsKey("name")) found = found.filter(s -> s.name.toLowerCase(Locale.ROOT).contains(q.get("name").toLowerCase(Locale.ROOT)));
        for (String filter : List.of("country", "language", "genre")) {
            if (q.containsKey(filter)) found = found.filter(s -> field(filter).apply(s).equalsIgnoreCase(q.get(filter)));
        }
        List<Map<String, Object>> page = found.skip(Long.parseLong(q.getOrDefault("offset", "0"))).limit(Long.parseLong(q.getOrDefault("limit", "6")))
                .map(s -> Map.<String, Object>of("id", s.id, "name", s.name, "stream_url", streamUrl.apply(s.path))).toList();
        send(exchange, 200, Map.of("success", true, "stations", page));
    }

    private static Function<RadioServices.Station, String> field(String name) {
        return switch (name) {
            case "country" -> s -> s.country;
            case "language" -> s -> s.language;
            default -> s -> s.genre;
        };
    }

    /** {"uuid"} asks for the player's status; {"uuid", "station_id"} votes. */
    void favorite(HttpExchange exchange) throws IOException {
        if (!checkAvailable(exchange)) return;
        JsonObject request = GSON.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        String uuid = request.get("uuid").getAsString();
        Map<String, Object> answer = new HashMap<>();
        synchronized (this) {
            if (!day.equals(today())) {
                day = today();
                votedToday.clear();
            }
            Set<Integer> voted = votedToday.computeIfAbsent(uuid, u -> new HashSet<>());
            answer.put("success", false);
            if (!request.has("station_id")) {
                answer.put("success", true);
            } else {
                int id = request.get("station_id").getAsInt();
                RadioServices.Station station = stations.stream().filter(s -> s.id == id).findFirst().orElse(null);
                if (station == null) answer.put("error", "station_not_found");
                else if (voted.size() >= VOTES_PER_DAY) answer.put("error", "daily_vote_limit");
                else if (voted.contains(id)) answer.put("error", "already_voted_station");
                else {
                    voted.add(id);
                    station.votes++;
                    answer.put("success", true);
                }
            }
            answer.put("remaining", VOTES_PER_DAY - voted.size());
            answer.put("reset_utc_offset", 0);
        }
        send(exchange, 200, answer);
    }

    void version(HttpExchange exchange) throws IOException {
        if (!checkAvailable(exchange)) return;
        synchronized (this) {
            versionRequests++;
        }
        send(exchange, 200, Map.of("version", latestVersion));
    }

    private boolean checkAvailable(HttpExchange exchange) throws IOException {
        if (available) return true;
        byte[] page = "<html><body>Service unavailable</body></html>".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html");
        exchange.sendResponseHeaders(503, page.length);
        exchange.getResponseBody().write(page);
        return false;
    }

    private static void send(HttpExchange exchange, int status, Object json) throws IOException {
        byte[] body = GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }
}
