// Stand-in for the Forge 47 host (stubs/): only the members the mod uses, plain working bodies.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.jodah.typetools.TypeResolver;

/** Builds the plain event bus: listeners are called in the order they were added. */
public class BusBuilder {
    public static IEventBus builder() { return new Bus(); }

    private static final class Bus implements IEventBus {
        private record Listener(Class<?> type, Consumer<Event> action) { }

        private final List<Listener> listeners = new CopyOnWriteArrayList<>();

        @Override
        public void register(Object target) {
            boolean isClass = target instanceof Class<?>;
            Class<?> type = isClass ? (Class<?>) target : target.getClass();
            for (Method m : type.getMethods()) {
                if (!m.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(m.getModifiers()) != isClass) continue;
                if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                    throw new IllegalArgumentException("@SubscribeEvent method needs one Event parameter: " + m);
                Object receiver = isClass ? null : target;
                listeners.add(new Listener(m.getParameterTypes()[0], event -> invoke(m, receiver, event)));
            }
        }

        private static void invoke(Method m, Object receiver, Event event) {
            try {
                m.invoke(receiver, event);
            } catch (java.lang.reflect.InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException r) throw r;
                if (e.getCause() instanceof Error err) throw err;
                throw new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public <T extends Event> void addListener(Consumer<T> listener) {
            Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, listener.getClass());
            if (type == TypeResolver.Unknown.class) throw new IllegalArgumentException("Cannot tell the event type of " + listener);
            addTyped(type, listener);
        }

        @Override
        public <T extends Event> void addListener(Class<T> type, Consumer<T> listener) { addTyped(type, listener); }

        @SuppressWarnings("unchecked")
        private void addTyped(Class<?> type, Consumer<?> listener) {
            listeners.add(new Listener(type, (Consumer<Event>) listener));
        }

        @Override
        public boolean post(Event event) {
            // Every listener whose type matches runs, in the order it was added. Forge orders
            // listeners by priority and stops calling later ones once a cancellable event is
            // cancelled.
            for (Listener l : listeners) if (l.type().isInstance(event)) l.action().accept(event);
            // This is always false, since events here cannot be cancelled. Forge returns true when
            // a listener cancelled the event.
            return false;
        }
    }
}
