// Stand-in for the event library: a named, typed event key.
package com.simsilica.event;

/**
 * The name is also the name of the listener method that receives the event.
 */
public final class EventType<E> {

    private final String name;
    private final Class<E> type;

    private EventType( String name, Class<E> type ) {
        this.name = name;
        this.type = type;
    }

    public static <E> EventType<E> create( String name, Class<E> type ) {
        return new EventType<>(name, type);
    }

    public String getName() {
        return name;
    }

    public Class<E> getEventClass() {
        return type;
    }

    @Override
    public String toString() {
        return "EventType[" + name + ", " + type.getSimpleName() + "]";
    }
}
