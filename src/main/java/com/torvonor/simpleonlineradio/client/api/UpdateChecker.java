package com.torvonor.simpleonlineradio.client.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torvonor.simpleonlineradio.ModInfo;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

/**
 * Asks the station-directory API for the latest version of the mod and compares it with the running
 * one. A failed request or an unreadable answer completes with FAILED, never with an exception.
 */
public class UpdateChecker {

    private static final String VERSION_URL = RadioBrowserApi.API_ROOT + "version.php";

    private static final Gson GSON = new Gson();

    public enum UpdateState { UP_TO_DATE, UPDATE_AVAILABLE, FAILED }

    public record UpdateResult(UpdateState state, String latestVersion) {}

    public static CompletableFuture<UpdateResult> checkForUpdates() {
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(VERSION_URL))
                .timeout(Duration.ofSeconds(5))
                .header("User-Agent", RadioBrowserApi.getUserAgent())
                .GET()
                .build();

        return RadioBrowserApi.CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> {
                    if (response.statusCode() != 200) return new UpdateResult(UpdateState.FAILED, "");
                    String latest = GSON.fromJson(response.body(), JsonObject.class).get("version").getAsString().trim();
                    UpdateState state = compareVersions(latest, ModInfo.getVersion()) > 0
                            ? UpdateState.UPDATE_AVAILABLE : UpdateState.UP_TO_DATE;
                    return new UpdateResult(state, latest);
                })
                .exceptionally(ex -> new UpdateResult(UpdateState.FAILED, ""));
    }

    /**
     * Compares dotted versions part by part as numbers, so 1.10.0 is newer than 1.9.2. A missing
     * part counts as 0, and a part's non-digit tail ("2-beta") is ignored.
     */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int diff = Integer.compare(number(pa, i), number(pb, i));
            if (diff != 0) return diff;
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        if (i >= parts.length) return 0;
        String digits = parts[i].replaceFirst("\\D.*$", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
