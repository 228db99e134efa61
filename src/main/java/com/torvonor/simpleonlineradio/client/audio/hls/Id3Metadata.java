/*
 * Builds an "artist - title" string from an ID3 tag stored in a byte array. It walks the frames
 * that follow the 10-byte header, reading each frame's 4-character id and its size, and passes the
 * bodies of TIT2 and TPE1 to text() for decoding. The result is empty when the header does not
 * fit, the version is below 3, or no title frame is found.
 */
package com.torvonor.simpleonlineradio.client.audio.hls;

import java.nio.charset.StandardCharsets;

public class Id3Metadata {

    public static String title(byte[] tag, int start, int length) {
        // The 10-byte header must lie inside the array. end is clamped to the array, so a declared
        // length larger than the array cannot cause reads past it.
        if (start < 0 || length < 10 || start + 10 > tag.length) return "";
        int end = Math.min(start + length, tag.length);
        int version = tag[start + 3] & 0xFF;
        if (version < 3) return "";

        boolean v24 = version == 4;
        String song = "";
        String artist = "";

        int p = start + 10;
        while (p + 10 <= end) {
            String id = new String(tag, p, 4, StandardCharsets.ISO_8859_1);
            // Version 4 frame sizes are syncsafe, while version 3 sizes use plain 32-bit
            // big-endian; a version 3 size with its top bit set comes out negative.
            int size = v24
                    ? syncsafe(tag, p + 4)
                    : ((tag[p + 4] & 0xFF) << 24) | ((tag[p + 5] & 0xFF) << 16)
                    | ((tag[p + 6] & 0xFF) << 8) | (tag[p + 7] & 0xFF);
            // A zero or negative size, or a frame running past end, stops the walk, but any title
            // or artist already read is kept.
            if (size <= 0 || p + 10 + size > end) break;

            if (id.equals("TIT2")) song = text(tag, p + 10, size);
            else if (id.equals("TPE1")) artist = text(tag, p + 10, size);

            p += 10 + size;
        }

        if (song.isEmpty()) return "";
        // For example, title "Blue" with no artist gives "Blue", and artist "X" gives "X - Blue".
        return artist.isEmpty() ? song : artist + " - " + song;
    }

    private static int syncsafe(byte[] d, int at) {
        // Each byte adds 7 bits, so bytes 00 00 02 01 give (2 << 7) | 1 = 257.
        return ((d[at] & 0x7F) << 21) | ((d[at + 1] & 0x7F) << 14)
                | ((d[at + 2] & 0x7F) << 7) | (d[at + 3] & 0x7F);
    }

    private static String text(byte[] d, int at, int size) {
        if (size < 1) return "";
        // The first body byte selects the charset and the remaining size - 1 bytes are decoded; a
        // decoding failure yields "".
        int enc = d[at] & 0xFF;
        try {
            String s;
            switch (enc) {
                case 1:
                    s = new String(d, at + 1, size - 1, StandardCharsets.UTF_16);
                    break;
                case 2:
                    s = new String(d, at + 1, size - 1, StandardCharsets.UTF_16BE);
                    break;
                case 3:
                    s = new String(d, at + 1, size - 1, StandardCharsets.UTF_8);
                    break;
                default:
                    s = new String(d, at + 1, size - 1, StandardCharsets.ISO_8859_1);
                    break;
            }
            int n = s.length();
            while (n > 0 && (s.charAt(n - 1) == '\0' || s.charAt(n - 1) == ' ')) n--;
            return s.substring(0, n);
        } catch (Exception e) {
            return "";
        }
    }
}
