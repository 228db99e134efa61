/*
 * Parses HLS playlist text, master or media, in one pass, resolving each URI against the
 * playlist's own URL. An untagged line becomes a segment unless the preceding EXT-X-STREAM-INF
 * line made it a variant carrying that line's bandwidth and audio flag. EXT-X-MEDIA audio
 * renditions and the target duration are recorded alongside. HlsPlayer calls preferredPlaylistUrl
 * to descend from a master playlist and reads segments and target duration to follow a media
 * playlist.
 */
package com.torvonor.simpleonlineradio.client.audio.hls;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class HlsPlaylist {

    public record Variant(String url, long bandwidth, boolean hasAudio) {}

    private final List<String> segments = new ArrayList<>();
    private final List<Variant> variants = new ArrayList<>();
    private String audioUri = null;
    private String defaultAudioUri = null;
    /**
     * Kept when the tag is absent or its value cannot be parsed.
     */
    private double targetDuration = 6.0;

    public static HlsPlaylist parse(String baseUrl, String text) {
        HlsPlaylist playlist = new HlsPlaylist();
        // -1 means no STREAM-INF line awaits its URI; bandwidthOf returns 0, not -1, when no
        // bandwidth is found, so such a URI still becomes a variant.
        long pendingBandwidth = -1;
        boolean pendingVariantHasAudio = true;

        // \R splits on any line break, including CRLF.
        for (String raw : text.split("\\R")) {
            String line = raw.trim();
            if (line.isEmpty()) continue;

            if (line.startsWith("#EXT-X-MEDIA:")) {
                if (line.contains("TYPE=AUDIO")) {
                    String uri = attribute(line, "URI");
                    if (!uri.isEmpty()) {
                        String absolute = resolve(baseUrl, uri);
                        // The first audio rendition is kept as a fallback, the first one marked
                        // DEFAULT=YES separately.
                        if (playlist.audioUri == null) playlist.audioUri = absolute;
                        if (playlist.defaultAudioUri == null && line.contains("DEFAULT=YES")) {
                            playlist.defaultAudioUri = absolute;
                        }
                    }
                }
            } else if (line.startsWith("#EXT-X-STREAM-INF:")) {
                pendingBandwidth = bandwidthOf(line);
                pendingVariantHasAudio = declaresAudio(line);
            } else if (line.startsWith("#EXT-X-TARGETDURATION:")) {
                // 22 is the length of "#EXT-X-TARGETDURATION:", so a value of 10 parses to 10.0.
                playlist.targetDuration = parseDouble(line, 22, 6.0);
            } else if (!line.startsWith("#")) {
                String absolute = resolve(baseUrl, line);
                if (pendingBandwidth >= 0) {
                    playlist.variants.add(new Variant(absolute, pendingBandwidth, pendingVariantHasAudio));
                    pendingBandwidth = -1;
                    pendingVariantHasAudio = true;
                } else {
                    playlist.segments.add(absolute);
                }
            }
        }
        return playlist;
    }

    /**
     * A variant without CODECS is assumed to carry audio; "avc1.64001f" alone gives false.
     */
    private static boolean declaresAudio(String line) {
        String codecs = attribute(line, "CODECS").toLowerCase();
        if (codecs.isEmpty()) return true;
        return codecs.contains("mp4a") || codecs.contains("ac-3") || codecs.contains("ec-3")
                || codecs.contains("opus") || codecs.contains("mp3");
    }

    /**
     * Handles quoted attributes only, returning the text up to the next quote, or empty when the
     * name is missing or the value is empty.
     */
    private static String attribute(String line, String name) {
        String key = name + "=\"";
        int index = line.indexOf(key);
        if (index < 0) return "";
        int start = index + key.length();
        int end = line.indexOf('"', start);
        return end <= start ? "" : line.substring(start, end);
    }

    /**
     * Reads the digits after BANDWIDTH=, or 0 when none follow; for
     * "AVERAGE-BANDWIDTH=900,BANDWIDTH=1200" it skips the first match and returns 1200.
     */
    private static long bandwidthOf(String line) {
        int index = line.indexOf("BANDWIDTH=");
        // Skips a match inside another attribute's name, such as AVERAGE-BANDWIDTH.
        while (index > 0 && line.charAt(index - 1) == '-') index = line.indexOf("BANDWIDTH=", index + 1);
        if (index < 0) return 0;
        int start = index + 10;
        int end = start;
        while (end < line.length() && Character.isDigit(line.charAt(end))) end++;
        if (end == start) return 0;
        return Long.parseLong(line.substring(start, end));
    }

    private static double parseDouble(String line, int from, double fallback) {
        try {
            return Double.parseDouble(line.substring(from).trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * A URI beginning "://" takes the base's protocol: "://host/a.ts" gets the scheme prepended,
     * while ":///a.ts" also gets the base authority. Others use standard URL resolution; a
     * malformed result leaves the input unchanged.
     */
    private static String resolve(String base, String relative) {
        if (relative.startsWith("://")) {
            try {
                URL baseUrl = new URL(base);
                String authority = baseUrl.getAuthority();
                if (authority == null) return relative;
                String rest = relative.substring(3);
                return rest.startsWith("/")
                        ? baseUrl.getProtocol() + "://" + authority + rest
                        : baseUrl.getProtocol() + relative;
            } catch (MalformedURLException e) {
                return relative;
            }
        }
        try {
            return new URL(new URL(base), relative).toString();
        } catch (MalformedURLException e) {
            return relative;
        }
    }

    /**
     * Order: highest-bandwidth variant with audio, the default audio rendition, the first audio
     * rendition, then the highest-bandwidth variant of any kind; null for a media playlist. On
     * equal bandwidth the earlier variant wins.
     */
    public String preferredPlaylistUrl() {
        Variant best = null;
        for (Variant variant : variants) {
            if (!variant.hasAudio()) continue;
            if (best == null || variant.bandwidth() > best.bandwidth()) best = variant;
        }
        if (best != null) return best.url();
        if (defaultAudioUri != null) return defaultAudioUri;
        if (audioUri != null) return audioUri;
        return highestBandwidthVariant();
    }

    public String highestBandwidthVariant() {
        Variant best = null;
        for (Variant variant : variants) {
            if (best == null || variant.bandwidth() > best.bandwidth()) best = variant;
        }
        return best == null ? null : best.url();
    }

    public List<String> getSegments() {
        // Returns the internal list itself, so the caller sees and could change the parsed
        // segments.
        return segments;
    }

    public double getTargetDuration() {
        return targetDuration;
    }
}
