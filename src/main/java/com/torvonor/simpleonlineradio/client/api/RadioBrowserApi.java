/*
 * Asynchronous client for a station-directory HTTP API. Each public method builds a query string
 * or a JSON body and sends it through the shared CLIENT, with a 5-second request timeout and a
 * User-Agent built from the mod version. Gson then parses the reply. Station lists and suggestions
 * are read from stations.php, and votes are posted to favorite.php. Failures come back as ordinary
 * values, not as failed futures: null for station lists, an empty list for suggestions, and a
 * VoteResult with error "network" for votes.
 */
package com.torvonor.simpleonlineradio.client.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torvonor.simpleonlineradio.ModInfo;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Stream discovery and favorite voting.
 */
public class RadioBrowserApi {

    /**
     * Root of the station-directory API. The system property simpleonlineradio.apiRoot replaces it,
     * for example with the address of a local stand-in; it is read once, when the class loads.
     */
    static final String API_ROOT = System.getProperty("simpleonlineradio.apiRoot", "https://radio-api.example/api/sor/");

    /**
     * Built once from API_ROOT; every station and suggestion query appends a string that begins
     * with "?".
     */
    private static final String BASE_URL = API_ROOT + "stations.php";

    private static final Gson GSON = new Gson();

    /**
     * The connect timeout here is separate from the 5-second per-request timeout each builder
     * sets.
     */
    static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(5))
            .build();

    /**
     * url is always the trimmed, non-empty stream_url of the entry.
     */
    public record Station(int id, String name, String url) {}

    public static CompletableFuture<List<Station>> getTopStations(int offset) {
        // The page size is fixed at 6, so an offset of 12 asks for the third page.
        return fetchStations("?limit=6&offset=" + offset);
    }

    public static CompletableFuture<List<Station>> searchStations(String query, int offset) {
        // URLEncoder uses form encoding, so "jazz fm" is sent as "jazz+fm".
        String q = URLEncoder.encode(query, StandardCharsets.UTF_8);
        return fetchStations("?name=" + q + "&limit=6&offset=" + offset);
    }

    /**
     * Returns "" if the request fails, success is false, or the station's stream URL is blank,
     * because fetchStations drops such entries.
     */
    public static CompletableFuture<String> stationName(int id) {
        return fetchStations("?id=" + id + "&limit=1")
                .thenApply(list -> (list != null && !list.isEmpty()) ? list.get(0).name() : "");
    }

    public static CompletableFuture<List<Station>> advancedSearchStations(String country, String language, String tag, int offset) {
        // Each filter is trimmed and added only when it is not blank, and tag is sent as genre.
        // With all three blank, the query is the same as getTopStations.
        StringBuilder q = new StringBuilder("?limit=6&offset=" + offset);
        if (country != null && !country.isBlank())
            q.append("&country=").append(URLEncoder.encode(country.trim(), StandardCharsets.UTF_8));
        if (language != null && !language.isBlank())
            q.append("&language=").append(URLEncoder.encode(language.trim(), StandardCharsets.UTF_8));
        if (tag != null && !tag.isBlank())
            q.append("&genre=").append(URLEncoder.encode(tag.trim(), StandardCharsets.UTF_8));
        return fetchStations(q.toString());
    }

    // Autocomplete helpers - return up to 3 matching values for each kind.
    public static CompletableFuture<List<String>> suggestCountries(String s) { return fetchSuggestions("country", s); }
    public static CompletableFuture<List<String>> suggestLanguages(String s) { return fetchSuggestions("language", s); }
    public static CompletableFuture<List<String>> suggestTags(String s)      { return fetchSuggestions("genre", s); }

    /** User-Agent for API calls (from mod version). */
    static String getUserAgent() {
        return "SimpleOnlineRadioMod/" + ModInfo.getVersion();
    }

    /**
     * search must not be null, because URLEncoder.encode throws before any request is sent.
     */
    private static CompletableFuture<List<String>> fetchSuggestions(String type, String search) {
        String q = URLEncoder.encode(search, StandardCharsets.UTF_8);
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(BASE_URL + "?suggest=" + type + "&search=" + q))
                .timeout(Duration.ofSeconds(5))
                .header("User-Agent", getUserAgent())
                .GET()
                .build();

        return CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(HttpResponse::body)
                .thenApply(body -> {
                    List<String> list = new ArrayList<>();
                    try {
                        JsonObject root = GSON.fromJson(body, JsonObject.class);
                        JsonArray values = root.getAsJsonArray("values");
                        // Keeps at most the first three values. If "values" is missing, the
                        // resulting exception is printed and an empty list is returned; a bad
                        // element later in the array keeps the values read before it.
                        for (int i = 0; i < Math.min(3, values.size()); i++) {
                            list.add(values.get(i).getAsString().trim());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return list;
                })
                .exceptionally(ex -> new ArrayList<>());
    }

    private static CompletableFuture<List<Station>> fetchStations(String query) {
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(BASE_URL + query))
                .timeout(Duration.ofSeconds(5))
                .header("User-Agent", getUserAgent())
                .GET()
                .build();

        return CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(HttpResponse::body)
                .thenApply(body -> {
                    try {
                        JsonObject root = GSON.fromJson(body, JsonObject.class);
                        // null here differs from an empty list, which means the query succeeded
                        // but found no stations.
                        if (root == null || !root.has("success") || !root.get("success").getAsBoolean()) {
                            return null;
                        }
                        JsonArray arr = root.getAsJsonArray("stations");
                        List<Station> out = new ArrayList<>();
                        for (JsonElement e : arr) {
                            JsonObject o = e.getAsJsonObject();
                            String url = o.get("stream_url").getAsString().trim();
                            // Skipping blank URLs means a page can hold fewer than 6 stations even
                            // when more exist.
                            if (url.isEmpty()) continue;
                            out.add(new Station(o.get("id").getAsInt(), o.get("name").getAsString().trim(), url));
                        }
                        return out;
                    } catch (Exception e) {
                        // One malformed entry, for example one without id or name, turns the whole
                        // page into null, not just that entry.
                        return null;
                    }
                })
                .exceptionally(ex -> null);
    }

    /**
     * remaining is -1 and resetUtcOffset is "" when the reply leaves them out; error is "network"
     * when the body cannot be read or the request fails.
     */
    public record VoteResult(boolean success, String error, int remaining, String resetUtcOffset) {}

    public static CompletableFuture<VoteResult> voteStatus(String uuid) {
        // A station id of 0 leaves station_id out of the body, so this only asks for the current
        // vote status.
        return sendVote(uuid, 0);
    }

    public static CompletableFuture<VoteResult> vote(String uuid, int stationId) {
        return sendVote(uuid, stationId);
    }

    private static CompletableFuture<VoteResult> sendVote(String uuid, int stationId) {
        JsonObject payload = new JsonObject();
        payload.addProperty("uuid", uuid);
        // Any id of 0 or below is treated as a status query, not a vote.
        if (stationId > 0) payload.addProperty("station_id", stationId);

        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(API_ROOT + "favorite.php"))
                .timeout(Duration.ofSeconds(5))
                .header("User-Agent", getUserAgent())
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(payload)))
                .build();

        return CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(HttpResponse::body)
                .thenApply(body -> {
                    try {
                        JsonObject root = GSON.fromJson(body, JsonObject.class);
                        // Gson returns null for an empty body, which is reported as a network
                        // failure.
                        if (root == null) return new VoteResult(false, "network", -1, "");
                        boolean success = root.has("success") && root.get("success").getAsBoolean();
                        String error = root.has("error") ? root.get("error").getAsString() : "";
                        int remaining = root.has("remaining") ? root.get("remaining").getAsInt() : -1;
                        // The offset is read as an int and stored as text, so 2 becomes "2"; a
                        // non-numeric value throws and yields the network result.
                        String resetOffset = root.has("reset_utc_offset") ? String.valueOf(root.get("reset_utc_offset").getAsInt()) : "";
                        return new VoteResult(success, error, remaining, resetOffset);
                    } catch (Exception e) {
                        return new VoteResult(false, "network", -1, "");
                    }
                })
                .exceptionally(ex -> new VoteResult(false, "network", -1, ""));
    }
}
