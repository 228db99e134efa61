// Stand-in for the Forge 47 mod loader (stubs/): finds, builds and sets up the mods on the class path.
package standin;

import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.locale.Language;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Reads each META-INF/mods.toml on the class path, scans the classes beside it for @Mod and
 * @Mod.EventBusSubscriber, builds the @Mod class with its mod bus current, registers the subscribers
 * on their bus, then fires registration, common setup, client setup and overlay registration.
 */
final class ModLoader {
    /**
     * Only the first modId in a mods.toml is read, so any further [[mods]] entry in the same file
     * is never built, whereas Forge loads every entry.
     */
    private static final Pattern MOD_ID = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"");
    private static final byte[] MOD_ANNOTATION = "Lnet/minecraftforge/fml/common/Mod".getBytes(StandardCharsets.US_ASCII);

    private record LoadedMod(String id, IEventBus bus) { }

    private ModLoader() { }

    static List<String> loadMods(Game game) throws Exception {
        ClassLoader loader = ModLoader.class.getClassLoader();
        List<LoadedMod> mods = new ArrayList<>();
        for (URL toml : Collections.list(loader.getResources("META-INF/mods.toml"))) {
            String text;
            try (InputStream in = toml.openStream()) { text = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
            Matcher m = MOD_ID.matcher(text);
            if (!m.find()) throw new IllegalStateException("No modId in " + toml);
            String modId = m.group(1);
            Language.getInstance().load(modId);
            IEventBus modBus = BusBuilder.builder();
            for (String className : annotatedClasses(toml)) {
                Class<?> type = Class.forName(className, false, loader);
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId)) {
                    FMLJavaModLoadingContext.setCurrent(new FMLJavaModLoadingContext(modBus));
                    try {
                        type.getDeclaredConstructor().newInstance();
                    } finally {
                        FMLJavaModLoadingContext.setCurrent(null);
                    }
                }
                Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                // Subscribers are registered whatever sides their annotation names, unlike Forge,
                // which skips a subscriber whose value() leaves out the running side.
                if (subscriber != null && (subscriber.modid().isEmpty() || subscriber.modid().equals(modId))) {
                    (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
                }
            }
            mods.add(new LoadedMod(modId, modBus));
        }
        for (IForgeRegistry<?> registry : ForgeRegistries.ALL) {
            for (LoadedMod mod : mods) mod.bus().post(new RegisterEvent(registry));
        }
        for (LoadedMod mod : mods) mod.bus().post(new FMLCommonSetupEvent());
        // Client setup is posted on every run here, whereas Forge posts it only on the physical
        // client.
        for (LoadedMod mod : mods) mod.bus().post(new FMLClientSetupEvent());
        for (LoadedMod mod : mods) mod.bus().post(new RegisterGuiOverlaysEvent(mod.id(), game.overlays));
        return mods.stream().map(LoadedMod::id).toList();
    }

    /** The classes beside the mods.toml (same folder or jar) whose bytes mention the @Mod annotations. */
    private static List<String> annotatedClasses(URL toml) throws Exception {
        List<String> found = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            try (JarFile jar = new JarFile(Path.of(((JarURLConnection) toml.openConnection()).getJarFileURL().toURI()).toFile())) {
                for (var entry : Collections.list(jar.entries())) {
                    if (!entry.getName().endsWith(".class")) continue;
                    try (InputStream in = jar.getInputStream(entry)) {
                        if (mentionsMod(in.readAllBytes())) found.add(className(entry.getName()));
                    }
                }
            }
        } else {
            Path root = Path.of(toml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                    if (mentionsMod(Files.readAllBytes(file))) found.add(className(root.relativize(file).toString().replace('\\', '/')));
                }
            }
        }
        return found;
    }

    private static boolean mentionsMod(byte[] bytes) {
        outer:
        for (int i = 0; i + MOD_ANNOTATION.length <= bytes.length; i++) {
            for (int j = 0; j < MOD_ANNOTATION.length; j++) if (bytes[i + j] != MOD_ANNOTATION[j]) continue outer;
            return true;
        }
        return false;
    }

    private static String className(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }

}
