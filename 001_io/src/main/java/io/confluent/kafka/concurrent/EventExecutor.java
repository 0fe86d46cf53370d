package io.confluent.kafka.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.kafka.common.utils.KafkaThread;

/**
 * Runs events one at a time, in submission order or when their delay has passed, on one daemon
 * thread, so the events' state needs no locking.
 */
public class EventExecutor implements AutoCloseable {
    private final ScheduledExecutorService executor;

    public EventExecutor(String threadName) {
        ScheduledThreadPoolExecutor executor =
            new ScheduledThreadPoolExecutor(1, runnable -> KafkaThread.daemon(threadName, runnable));
        executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        this.executor = executor;
    }

    public Future<Void> submit(Callable<Void> event) {
        return executor.submit(event);
    }

    public ScheduledFuture<Void> schedule(Callable<Void> event, long delay, TimeUnit unit) {
        return executor.schedule(event, delay, unit);
    }

    /** Drops the delayed events and waits for the running one to finish. */
    @Override
    public void close() throws InterruptedException {
        executor.shutdown();
        executor.awaitTermination(30, TimeUnit.SECONDS);
    }
}
