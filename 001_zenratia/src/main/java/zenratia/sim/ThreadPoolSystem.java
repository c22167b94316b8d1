package zenratia.sim;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.simsilica.sim.AbstractGameSystem;
import com.simsilica.sim.SimTime;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThreadPoolSystem extends AbstractGameSystem implements Executor {

    static Logger log = LoggerFactory.getLogger(ThreadPoolSystem.class);

    private ThreadPoolExecutor pool;
    private volatile boolean stopped = false;

    public ThreadPoolSystem( String name, int poolSize, int maxQueueSize ) {
        log.info("Initializing thread pool");
        // FixedThreadPool only does unbounded queues... and that
        // sucks a little if we are getting free-running queuing while
        // we still want to have a fixed thread count.  So we create our
        // own thread pool with the same properties but a...err... fixed size
        // queue.
        pool = new ThreadPoolExecutor(poolSize, poolSize,
                                      0L, TimeUnit.MILLISECONDS,
                                      new LinkedBlockingQueue<Runnable>(maxQueueSize));
        pool.setThreadFactory(new ThreadFactoryBuilder().setNameFormat(name + "-%d").build());
    }

    @Override
    public void execute( Runnable command ) {
        // After stop(), tasks run synchronously on the caller's thread instead of being queued.
        if( stopped ) {
            shutdownPool();
            log.info("Stopped, running background runnable directly:" + command);
            command.run();
        } else {
            pool.execute(command);
        }
    }

    @Override
    protected void initialize() {
    }

    @Override
    protected void terminate() {
    }

    protected void shutdownPool() {
        if( pool.isShutdown() )
            return;

        long pending = pool.getTaskCount() - pool.getCompletedTaskCount();
        log.info("Shutting down thread pool, approx. pending count:" + pending);
        pool.shutdown();

        try {
            log.info("Awaiting termination...");

            // Waits at most 60 seconds for queued and running tasks. On timeout it only logs and
            // continues.
            if(!pool.awaitTermination(60, TimeUnit.SECONDS)) {
                log.info("Failed to execute all pending tasks before continuing.");
            }

            log.info("All tasks finished.");
        } catch(InterruptedException e) {
            log.error("Interrupted while waiting for pool tasks", e);
        }
    }

    @Override
    public void start() {
    }

    @Override
    public void update( SimTime time ) {
    }

    @Override
    public void stop() {
        // Set before the pool is shut down, so execute() calls made while stop waits for the pool
        // take the direct-run path.
        stopped = true;
        shutdownPool();
    }
}
