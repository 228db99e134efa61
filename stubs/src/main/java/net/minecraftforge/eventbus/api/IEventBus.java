// Stand-in for the Forge 47 host (stubs/): only the members the mod uses, plain working bodies.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** A class registers its static @SubscribeEvent methods, an object its instance ones. */
    void register(Object target);

    /** The event type is read from the listener's generic type. */
    <T extends Event> void addListener(Consumer<T> listener);

    <T extends Event> void addListener(Class<T> type, Consumer<T> listener);

    boolean post(Event event);
}
