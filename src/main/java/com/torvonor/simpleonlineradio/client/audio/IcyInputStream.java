/*
 * Reads an HTTP audio stream whose icy-metaint header gives the number of audio bytes between
 * metadata blocks, handing callers only audio and parsing each block for a StreamTitle. Both read
 * methods count down bytesRemaining and consume one metadata block when it reaches zero. A single
 * read never crosses a block boundary. Without the header, bytes pass through unchanged; the
 * station name is taken once from the icy-name header.
 */
package com.torvonor.simpleonlineradio.client.audio;

import java.io.FilterInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wraps a stream connection, extracting ICY metadata (station name and current song) from the HTTP headers
 * and stripping interleaved metadata blocks out of the audio data.
 */
public class IcyInputStream extends FilterInputStream {

    /**
     * Captures everything between StreamTitle=' and the next single quote.
     */
    private static final Pattern META_PATTERN = Pattern.compile("StreamTitle='([^']*)';");

    /**
     * -1 marks a stream without metadata; otherwise this is the audio byte count between blocks.
     */
    private int metaInt;
    /**
     * Audio bytes left before the next metadata block.
     */
    private int bytesRemaining;

    private String stationName = "";
    private String currentSong = "";

    public IcyInputStream(URLConnection connection) throws Exception {
        super(connection.getInputStream());

        String name = connection.getHeaderField("icy-name");
        if (name != null) stationName = name;

        String metaIntStr = connection.getHeaderField("icy-metaint");
        if (metaIntStr != null) {
            // A non-numeric header makes parseInt throw, so construction fails.
            metaInt = Integer.parseInt(metaIntStr);
            bytesRemaining = metaInt;
        } else {
            metaInt = -1;
        }
    }

    @Override
    public int read() throws IOException {
        if (metaInt != -1) {
            if (bytesRemaining == 0) {
                readMetadata();
                bytesRemaining = metaInt;
            }
            int b = super.read();
            if (b != -1) bytesRemaining--;
            return b;
        }
        return super.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (metaInt == -1) return super.read(b, off, len);

        if (bytesRemaining == 0) {
            readMetadata();
            bytesRemaining = metaInt;
        }

        // Capped at the block boundary; for example, with 100 bytes remaining and len 4096, at
        // most 100 bytes are read.
        int bytesToRead = Math.min(len, bytesRemaining);
        int bytesRead = super.read(b, off, bytesToRead);
        if (bytesRead > 0) {
            bytesRemaining -= bytesRead;
        }
        return bytesRead;
    }

    private void readMetadata() throws IOException {
        int lengthByte = super.read();
        // Zero means an empty block and -1 means end of stream; either way, no metadata is read.
        if (lengthByte <= 0) return;
        // The length byte counts 16-byte units, so 3 means 48 bytes.
        int metaLength = lengthByte * 16;

        byte[] metaBytes = new byte[metaLength];
        int read = 0;
        // Loops because one read may return fewer bytes than asked; at end of stream the unread
        // tail stays zero.
        while (read < metaLength) {
            int count = super.read(metaBytes, read, metaLength - read);
            if (count == -1) break;
            read += count;
        }

        // trim() also strips the zero bytes that pad the block.
        String metaString = new String(metaBytes, StandardCharsets.UTF_8).trim();
        Matcher matcher = META_PATTERN.matcher(metaString);
        if (matcher.find()) {
            currentSong = matcher.group(1);
        }
    }

    public String getStationName() { return stationName; }
    public String getCurrentSong() { return currentSong; }
}
