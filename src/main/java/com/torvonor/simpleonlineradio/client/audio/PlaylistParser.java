package com.torvonor.simpleonlineradio.client.audio;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Extracts an actual stream URL out of .pls/.m3u playlist files.
 */
public class PlaylistParser {

    /** Returns the first stream URL inside the playlist file, or the input unchanged if not a playlist (or parsing failed). */
    public static String getStreamUrl(String urlString) {
        // Only URLs ending in .pls or .m3u are fetched. Any other URL is returned without a
        // network call.
        String lower = urlString.toLowerCase();
        if (!lower.endsWith(".pls") && !lower.endsWith(".m3u")) {
            return urlString;
        }

        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Both the connect and the read time out after 5 s, and on failure the original URL is
            // returned.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) continue; // blank lines and comments

                    // The type comes from the URL's extension, not from the file's content.
                    if (lower.endsWith(".pls")) {
                        // File1=http://...
                        if (line.toLowerCase().startsWith("file")) {
                            int eqIndex = line.indexOf('=');
                            if (eqIndex != -1) {
                                String val = line.substring(eqIndex + 1).trim();
                                // The first FileN entry with an http or https value wins, whatever
                                // its number.
                                if (val.startsWith("http")) return val;
                            }
                        }
                    } else {
                        // .m3u: bare URL lines
                        if (line.startsWith("http")) return line;
                    }
                }
            }
        } catch (Exception ignored) {}

        // No usable entry was found, or the fetch failed, so the caller gets the playlist URL
        // back.
        return urlString;
    }
}
