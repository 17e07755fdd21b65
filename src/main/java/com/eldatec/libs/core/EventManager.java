package com.eldatec.libs.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide event bus. Events are delivered synchronously, on the caller's thread, to every
 * registered listener.
 */
public final class EventManager {

    private static final EventManager INSTANCE = new EventManager();

    /**
     * Iteration works on a snapshot, so listeners may register or unregister during fire without a
     * ConcurrentModificationException.
     */
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

    private EventManager() {
    }

    public static EventManager get() {
        return INSTANCE;
    }

    public void register(EventListener listener) {
        // Duplicates are kept: a listener registered twice receives each event twice.
        listeners.add(listener);
    }

    /**
     * Removes every listener of the given class.
     */
    public void unregister(Class<?> listenerClass) {
        for (EventListener listener : listeners) {
            // Only an exact class match is removed; listeners of a subclass stay registered.
            if (listener.getClass() == listenerClass) {
                listeners.remove(listener);
            }
        }
    }

    public void fire(Object event) {
        for (EventListener listener : listeners) {
            // The result is ignored. An exception from a listener stops delivery to the listeners
            // after it.
            listener.onEventReceived(event);
        }
    }
}
