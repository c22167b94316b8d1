// Stand-in for the world engine: an object DB that keeps what it loads and writes updates on a background thread.
package com.simsilica.mworld.db;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SpoolingObjectDb<K, V> implements ObjectDb<K, V> {

    static Logger log = LoggerFactory.getLogger(SpoolingObjectDb.class);

    private final String name;
    private final Map<K, V> values = new ConcurrentHashMap<>();
    private final Set<K> pending = ConcurrentHashMap.newKeySet();
    private final BlockingQueue<K> queue = new LinkedBlockingQueue<>();
    private volatile boolean running;
    private Thread writer;

    protected SpoolingObjectDb( String name ) {
        this.name = name;
    }

    protected abstract void storeObject( K key, V value );

    protected abstract V loadObject( K key );

    /**
     * Returns the value last loaded or updated for the key, else loads it.
     */
    @Override
    public V get( K key ) {
        return values.computeIfAbsent(key, this::loadObject);
    }

    /**
     * Keeps the value and queues it for writing.
     */
    @Override
    public void update( K key, V value ) {
        values.put(key, value);
        if( pending.add(key) ) {
            queue.add(key);
        }
    }

    public void initialize() {
        running = true;
        writer = new Thread(this::writeLoop, name + "-writer");
        writer.setDaemon(true);
        writer.start();
    }

    /**
     * Stops the writer after everything queued has been written.
     */
    public void terminate() {
        running = false;
        try {
            if( writer != null ) {
                writer.join();
            }
        } catch( InterruptedException e ) {
            Thread.currentThread().interrupt();
        }
        K key;
        while( (key = queue.poll()) != null ) {
            write(key);
        }
    }

    private void writeLoop() {
        try {
            while( running || !queue.isEmpty() ) {
                K key = queue.poll(100, TimeUnit.MILLISECONDS);
                if( key != null ) {
                    write(key);
                }
            }
        } catch( InterruptedException e ) {
            Thread.currentThread().interrupt();
        }
    }

    private void write( K key ) {
        pending.remove(key);
        try {
            storeObject(key, values.get(key));
        } catch( RuntimeException e ) {
            log.error(name + ": error storing:" + key, e);
        }
    }
}
