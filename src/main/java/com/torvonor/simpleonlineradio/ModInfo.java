/*
 * Loads mod metadata from a bundled properties resource once, when the class initializes, and
 * serves the version, id and name from it, each falling back to a default.
 */
package com.torvonor.simpleonlineradio;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ModInfo {
    private static final Properties PROPERTIES = new Properties();

    static {
        try (InputStream stream = ModInfo.class.getClassLoader()
                .getResourceAsStream("simpleonlineradio/mod.properties")) {
            // A missing resource becomes the caught exception, so initialization still completes
            // and every getter returns its default.
            if (stream == null) {
                throw new IOException("mod.properties not found on classpath");
            }
            PROPERTIES.load(stream);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getVersion() {
        return PROPERTIES.getProperty("mod_version", "unknown");
    }

    public static String getModId() {
        return PROPERTIES.getProperty("mod_id", "simpleonlineradio");
    }

    public static String getName() {
        return PROPERTIES.getProperty("mod_name", "Simple Online Radio");
    }
}
