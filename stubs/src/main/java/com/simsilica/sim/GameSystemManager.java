// Stand-in for the simulation library: holds the game systems and shared objects and steps them.
package com.simsilica.sim;

import com.simsilica.event.EventBus;

import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

/**
 * Systems are initialized and started in the order they were added, stopped and terminated in
 * reverse. update() is meant to be called from the one game loop thread: it runs the enqueued
 * tasks and then updates every system.
 */
public class GameSystemManager {

    private final Map<Class<?>, Object> registered = new ConcurrentHashMap<>();
    private final List<AbstractGameSystem> systems = new CopyOnWriteArrayList<>();
    private final Queue<FutureTask<?>> tasks = new ConcurrentLinkedQueue<>();
    private final SimTime stepTime = new SimTime();

    public <T> T register( Class<T> type, T object ) {
        registered.put(type, object);
        return object;
    }

    public <T extends AbstractGameSystem> T addSystem( T system ) {
        system.setManager(this);
        systems.add(system);
        return system;
    }

    /**
     * Returns the object registered for the type or the system of that class, else one of them
     * that is an instance of the type, else null.
     */
    public <T> T get( Class<T> type ) {
        return get(type, false);
    }

    public <T> T get( Class<T> type, boolean failOnMissing ) {
        Object result = registered.get(type);
        for( AbstractGameSystem s : systems ) {
            if( result == null && s.getClass() == type ) {
                result = s;
            }
        }
        for( Object o : registered.values() ) {
            if( result == null && type.isInstance(o) ) {
                result = o;
            }
        }
        for( AbstractGameSystem s : systems ) {
            if( result == null && type.isInstance(s) ) {
                result = s;
            }
        }
        if( result == null && failOnMissing ) {
            throw new IllegalArgumentException("No system or object registered for:" + type);
        }
        return type.cast(result);
    }

    /**
     * Runs the task on the thread that calls the next update().
     */
    public <T> Future<T> enqueue( Callable<T> task ) {
        FutureTask<T> result = new FutureTask<>(task);
        tasks.add(result);
        return result;
    }

    public void initialize() {
        run(AbstractGameSystem::initialize);
    }

    public void start() {
        run(AbstractGameSystem::start);
    }

    public void update() {
        stepTime.update(System.nanoTime());
        for( FutureTask<?> task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        for( AbstractGameSystem s : systems ) {
            s.update(stepTime);
        }
    }

    public void stop() {
        for( int i = systems.size() - 1; i >= 0; i-- ) {
            systems.get(i).stop();
        }
    }

    public void terminate() {
        for( int i = systems.size() - 1; i >= 0; i-- ) {
            systems.get(i).terminate();
        }
    }

    public SimTime getStepTime() {
        return stepTime;
    }

    /**
     * Publishes simFailed when a system throws, then rethrows.
     */
    private void run( Consumer<AbstractGameSystem> step ) {
        try {
            systems.forEach(step);
        } catch( RuntimeException | Error e ) {
            EventBus.publish(SimEvent.simFailed, new SimEvent(e));
            throw e;
        }
    }
}
