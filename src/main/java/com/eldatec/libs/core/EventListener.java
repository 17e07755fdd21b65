package com.eldatec.libs.core;

/**
 * Receives the events fired through {@link EventManager}.
 */
public interface EventListener {

    /**
     * @return true when the listener accepted the event
     */
    boolean onEventReceived(Object event);
}
