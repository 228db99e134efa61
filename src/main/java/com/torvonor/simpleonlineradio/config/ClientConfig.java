/*
 * Reads and writes the client's settings as pretty-printed JSON with Gson, in
 * simpleonlineradio-client.json under the Forge config directory. load() hands back either the
 * parsed object or a fresh one. save() writes every public field of the instance, and both methods
 * log a warning instead of throwing.
 */
package com.torvonor.simpleonlineradio.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * Client settings kept as JSON in the game's config folder. A missing or unreadable file gives the
 * defaults below.
 */
public class ClientConfig {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "simpleonlineradio-client.json";

    public boolean showHud = true;
    public boolean showWelcomeMessage = true;
    public boolean showClientFavorites = false;
    /**
     * The three favorite arrays are parallel by slot index, five slots by default. Gson builds the
     * object through the no-argument constructor, so a key absent from the file keeps these
     * defaults, while an array in the file replaces the default whole.
     */
    public String[] clientFavoriteNames = {"Client Favorite 1", "Client Favorite 2", "Client Favorite 3", "Client Favorite 4", "Client Favorite 5"};
    public String[] clientFavoriteUrls = {"", "", "", "", ""};
    public int[] clientFavoriteIds = {0, 0, 0, 0, 0};

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve(FILE_NAME);
    }

    public static ClientConfig load() {
        Path file = file();
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                ClientConfig config = GSON.fromJson(reader, ClientConfig.class);
                // Gson returns null for an empty file, which falls through to the defaults.
                if (config != null) return config;
            } catch (Exception e) {
                LOGGER.warn("Could not read {}, using defaults", file, e);
            }
        }
        return new ClientConfig();
    }

    public void save() {
        Path file = file();
        try {
            // Creating the parent first lets the first save succeed even when the config folder
            // does not exist yet.
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file)) {
                GSON.toJson(this, writer);
            }
        } catch (Exception e) {
            LOGGER.warn("Could not save {}", file, e);
        }
    }
}
