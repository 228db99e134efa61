// Stand-in for the Minecraft 1.20.1 host (stubs/): only the members the mod uses, plain working bodies.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class Util {
    private static final OS PLATFORM = new OS();

    public static OS m_137581_() { return PLATFORM; }

    /** The platform; no browser here, so each link it is asked to open is recorded. */
    public static class OS {
        public final List<String> openedLinks = new ArrayList<>();

        public void m_137646_(String uri) { openedLinks.add(uri); }
    }
}
