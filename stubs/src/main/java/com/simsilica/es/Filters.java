// Stand-in for the entity-system library: field-equality filters read by reflection, and/or.
package com.simsilica.es;

import java.lang.reflect.Field;
import java.util.Objects;
import java.util.function.Predicate;

public class Filters {

    /**
     * Matches components whose field of that name (private ones included, also in superclasses)
     * equals the value.
     */
    public static <T extends EntityComponent> ComponentFilter<T> fieldEquals( Class<T> type, String field, Object value ) {
        return new FieldFilter<>(type, field, value);
    }

    @SafeVarargs
    public static <T extends EntityComponent> ComponentFilter<T> and( Class<T> type, ComponentFilter<? extends T>... filters ) {
        return filter(type, c -> {
            for( ComponentFilter<? extends T> f : filters ) {
                if( !f.evaluate(c) ) {
                    return false;
                }
            }
            return true;
        });
    }

    @SafeVarargs
    public static <T extends EntityComponent> ComponentFilter<T> or( Class<T> type, ComponentFilter<? extends T>... filters ) {
        return filter(type, c -> {
            for( ComponentFilter<? extends T> f : filters ) {
                if( f.evaluate(c) ) {
                    return true;
                }
            }
            return false;
        });
    }

    private static Field findField( Class<?> type, String name ) {
        for( Class<?> c = type; c != null; c = c.getSuperclass() ) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch( NoSuchFieldException e ) {
                // Look in the superclass
            }
        }
        throw new IllegalArgumentException("No field:" + name + " in:" + type);
    }

    private static <T extends EntityComponent> ComponentFilter<T> filter( Class<T> type, Predicate<EntityComponent> test ) {
        return new ComponentFilter<T>() {
            @Override
            public Class<T> getComponentType() {
                return type;
            }

            @Override
            public boolean evaluate( EntityComponent c ) {
                return type.isInstance(c) && test.test(c);
            }
        };
    }

    /**
     * A field-equality filter; its parts let a client send it to the server.
     */
    public static class FieldFilter<T extends EntityComponent> implements ComponentFilter<T> {
        private final Class<T> type;
        private final String field;
        private final Object value;
        private final Field f;

        FieldFilter( Class<T> type, String field, Object value ) {
            this.type = type;
            this.field = field;
            this.value = value;
            this.f = findField(type, field);
        }

        @Override
        public Class<T> getComponentType() {
            return type;
        }

        public String getField() {
            return field;
        }

        public Object getValue() {
            return value;
        }

        @Override
        public boolean evaluate( EntityComponent c ) {
            try {
                return type.isInstance(c) && Objects.equals(f.get(c), value);
            } catch( IllegalAccessException e ) {
                throw new RuntimeException("Error reading field:" + field + " of:" + type, e);
            }
        }
    }
}
