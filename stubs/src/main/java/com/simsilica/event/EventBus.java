// Stand-in for the event library: a global bus that calls listener methods named after the event type.
package com.simsilica.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * publish() calls, on the publishing thread, each listener's method named after the event type
 * that takes the event (any visibility, also declared in a superclass). A listener that throws
 * is logged and the others still get the event.
 */
public class EventBus {

    static Logger log = LoggerFactory.getLogger(EventBus.class);

    private static final Map<EventType<?>, List<Object>> listeners = new ConcurrentHashMap<>();

    public static void addListener( Object listener, EventType... types ) {
        for( EventType<?> type : types ) {
            listeners.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>()).add(listener);
        }
    }

    public static void removeListener( Object listener, EventType... types ) {
        for( EventType<?> type : types ) {
            listeners.getOrDefault(type, List.of()).remove(listener);
        }
    }

    public static <E> void publish( EventType<E> type, E event ) {
        for( Object listener : listeners.getOrDefault(type, List.of()) ) {
            try {
                findMethod(listener.getClass(), type).invoke(listener, event);
            } catch( InvocationTargetException e ) {
                log.error("Error delivering " + type + " to:" + listener, e.getCause());
            } catch( ReflectiveOperationException | RuntimeException e ) {
                log.error("Error delivering " + type + " to:" + listener, e);
            }
        }
    }

    private static Method findMethod( Class<?> c, EventType<?> type ) throws NoSuchMethodException {
        for( Class<?> k = c; k != null; k = k.getSuperclass() ) {
            for( Method m : k.getDeclaredMethods() ) {
                if( m.getName().equals(type.getName()) && m.getParameterCount() == 1
                    && m.getParameterTypes()[0].isAssignableFrom(type.getEventClass()) ) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        throw new NoSuchMethodException(c.getName() + "." + type.getName() + "(" + type.getEventClass().getName() + ")");
    }
}
