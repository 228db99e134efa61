/*
 * Keeps one error message per block position in a concurrent map, written from radio threads and
 * read back as an empty string when no error is set.
 */
package com.torvonor.simpleonlineradio.client.audio;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;

public class RadioErrorManager {

    public static final Map<BlockPos, String> ERRORS = new ConcurrentHashMap<>();

    public static final String TIMEOUT_ERROR = "Connection Timeout: Stream unreachable.";
    public static final String LOAD_ERROR = "Failed to load audio stream.";
    public static final String UNSUPPORTED_ERROR = "Unsupported stream format.";

    public static void setError(BlockPos pos, String errorMessage) {
        ERRORS.put(pos, errorMessage);
    }

    public static String getError(BlockPos pos) {
        return ERRORS.getOrDefault(pos, "");
    }

    /**
     * Called by syncState before each restart, so a stale error does not outlive a new attempt.
     */
    public static void clearError(BlockPos pos) {
        ERRORS.remove(pos);
    }

    public static void clearAllErrors() {
        ERRORS.clear();
    }
}
