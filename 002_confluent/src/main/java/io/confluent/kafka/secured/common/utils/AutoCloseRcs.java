/*
 * Holds one lazily built resource and releases it after a period without use. getInstance builds
 * it through getNewInstance on first demand and starts a single-thread timer that runs
 * timeoutHandler every keepAlive seconds. Once the resource has sat unused too long, the timer
 * passes it to releaseInstance, clears it and stops itself, so the next getInstance starts over.
 */
package io.confluent.kafka.secured.common.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AutoCloseRcs<T> {
  private static final Logger LOGGER = LoggerFactory.getLogger(AutoCloseRcs.class);

  private static final long KEEP_ALIVE = 300; //sec.
  private T instance;
  private long lastUsed;
  private ScheduledFuture handler;
  private ScheduledExecutorService executor;

  private final long keepAlive;

  /**
   * Runs under the lock that the idle timer releases under, so the caller never gets a released
   * or cleared instance. The idle timer starts together with the instance.
   */
  public synchronized T getInstance() {
    if (instance == null) {
      instance = getNewInstance();
      executor = Executors.newSingleThreadScheduledExecutor();
      handler = executor.scheduleAtFixedRate(this::timeoutHandler,
          keepAlive, keepAlive, TimeUnit.SECONDS);
    }
    lastUsed = System.currentTimeMillis();
    return instance;
  }

  protected AutoCloseRcs() {
    this(KEEP_ALIVE);
  }

  protected AutoCloseRcs(long keepAlive) {
    this.keepAlive = keepAlive;
  }

  /**
   * Reads lastUsed without the lock as a pre-check, then repeats the test under the lock so that a
   * getInstance call in between keeps the resource. Seconds are truncated: with keepAlive 300, a
   * resource used only at creation is checked at 300 s (300 is not above 300) and released at 600
   * s.
   */
  private void timeoutHandler() {
    long usage = System.currentTimeMillis() - lastUsed;
    if (usage / 1000 > keepAlive) {
      synchronized (this) {
        usage = System.currentTimeMillis() - lastUsed;
        if (usage / 1000 > keepAlive && instance != null) {
          LOGGER.info("Instance not used for more than {} seconds. Closing it now.",
              keepAlive);
          releaseInstance(instance);
          instance = null;
          handler.cancel(false);
          handler = null;
          executor.shutdown();
          executor = null;
        }
      }
    }
  }

  protected abstract T getNewInstance();

  protected abstract void releaseInstance(T resource);
}
