/*
 * Watches the parent directories of listener files and calls a listener's onUpdate when its file
 * is created or modified, or when a "..data" entry is created in its directory. The first add()
 * lazily creates one WatchService and one daemon thread running poll(), and each directory is
 * registered once, with its Watch record stored in watchMap under its WatchKey; later listeners in
 * that directory join the existing Watch. poll() blocks on take(), picks the matching listeners
 * under the instance lock, resets the key, then runs the callbacks outside the lock. remove()
 * cancels a directory's key when its last listener leaves, and once watchMap is empty it calls
 * close(), so a later add() starts a new service and thread.
 */
package org.apache.kafka.common.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.kafka.common.KafkaException;
import org.apache.kafka.common.errors.InvalidConfigurationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Watches the parent directories of listener files with a single {@link java.nio.file.WatchService}
 * and notifies the registered {@link Listener}s when their files are created or modified.
 * Listeners whose files share a directory share one watch on that directory.
 * </p>
 */
public class FileWatchService {

    private static final Logger log = LoggerFactory.getLogger(FileWatchService.class);

    /**
     * The default watch service's runtime class name is compared with this to tell whether it
     * falls back to polling.
     */
    private static final String POLLING_WATCH_SERVICE_CLASS_NAME = "sun.nio.fs.PollingWatchService";

    private static final String SENSITIVITY_MODIFIER_CLASS_NAME =
        "com.sun.nio.file.SensitivityWatchEventModifier";

    /**
     * True only if the probe in the static block succeeded and the class name matched; any failure
     * leaves it false.
     */
    private static final boolean USES_POLLING_WATCH_SERVICE;

    /**
     * One second when the polling fallback is in use, otherwise zero.
     */
    public static final Duration MIN_WATCH_INTERVAL;

    private static final WatchEvent.Kind<?>[] WATCH_EVENT_KINDS = {
        StandardWatchEventKinds.ENTRY_CREATE,
        StandardWatchEventKinds.ENTRY_MODIFY,
        StandardWatchEventKinds.ENTRY_DELETE,
        StandardWatchEventKinds.OVERFLOW
    };

    /**
     * Shared by every instance and read at each register() call, so a change through
     * useHighSensitivity or resetSensitivity affects only directories registered afterwards.
     */
    private static WatchEvent.Modifier watchEventModifier = null;

    static {
        boolean usesPollingService = false;

        try {
            // Determine whether the default watch service falls back to polling, which decides
            // the minimum watch interval.
            WatchService service = FileSystems.getDefault().newWatchService();
            usesPollingService =
                service.getClass().getName().equals(POLLING_WATCH_SERVICE_CLASS_NAME);
            service.close();
        } catch (Throwable t) {
            // On failure usesPollingService stays false, so MIN_WATCH_INTERVAL becomes zero.
            log.error("Could not determine watch service type");
        }

        USES_POLLING_WATCH_SERVICE = usesPollingService;
        MIN_WATCH_INTERVAL = usesPollingService ? Duration.ofSeconds(1) : Duration.ZERO;
    }

    /**
     * Directory entry whose creation notifies every listener of the watched directory.
     */
    private static final String DATA_DIR_NAME = "..data";

    public interface Listener {

        /**
         * Get the file to watch.
         */
        File file();

        void onInit();

        void onUpdate();

    }

    /**
     * One per registered directory, holding the key its events arrive on and the listeners that
     * share it; the HashSet keeps a listener added twice as a single entry.
     */
    private static class Watch {

        final Path dir;
        final Set<Listener> listeners;
        final WatchKey watchKey;


        public Watch(Path dir, WatchKey watchKey) {
            this.dir = dir;
            this.watchKey = watchKey;
            this.listeners = new HashSet<>();
        }

        public void add(Listener listener) {
            listeners.add(listener);
        }

        public void cancel() {
            watchKey.cancel();
        }

    }

    /**
     * Keyed by WatchKey so poll() can map the key returned by take() straight to its Watch;
     * watch() finds entries by directory with a scan. Guarded by the instance lock.
     */
    private final Map<WatchKey, Watch> watchMap = new HashMap<>();

    /**
     * Null whenever no watch is active; poll() loops only while this is non-null.
     */
    private WatchService watchService;

    private ExecutorService executorService;

    public WatchKey add(Listener listener) {
        // Validated before taking the lock, so a file without an existing parent directory throws
        // InvalidConfigurationException and changes nothing.
        Path watchDir = watchDirectory(listener);

        WatchKey watchKey;

        synchronized (this) {
            Watch watch = watch(watchDir);

            if (watch == null) {
                if (watchService == null) {
                    log.info("Starting new file watch service");
                    watchService = newWatchService();
                    // A single daemon thread, so the blocked poll() does not keep the JVM from
                    // exiting.
                    executorService = Executors.newSingleThreadExecutor(runnable -> {
                        Thread thread = new Thread(runnable, "file-watch-service");
                        thread.setDaemon(true);
                        return thread;
                    });
                    // Start the polling thread for the watch service
                    executorService.submit(this::poll);
                }

                // If registration throws KafkaException, no Watch is stored, but a service started
                // just above keeps running.
                watchKey = register(watchDir);
                watch = new Watch(watchDir, watchKey);
                watchMap.put(watchKey, watch);
            } else {
                // Listeners in the same directory get the same key back.
                watchKey = watch.watchKey;
            }

            watch.add(listener);
        }

        // Runs after the listener is registered and outside the lock, so the poll thread can call
        // onUpdate before or while onInit runs.
        listener.onInit();

        log.info("Added file watch listener for directory {} file {}", watchDir, listener.file());

        return watchKey;
    }

    /**
     * Called when a {@link Listener} has finished so we no longer have to poll the
     * reconciled file. If it is the last remaining {@link Listener}, the service
     * will be completely shutdown.
     *
     * @param listener the listener to remove from the {@link FileWatchService}
     */
    public synchronized void remove(Listener listener) {
        // The directory is checked again here, so removing a listener whose directory no longer
        // exists throws.
        Path watchDir = watchDirectory(listener);

        Watch watch = watch(watchDir);

        if (watch != null) {
            watch.listeners.remove(listener);

            if (watch.listeners.isEmpty()) {
                // This will result in polling for this directory being stopped, so the trade-off is that
                // if another Listener is added to this directory then WatchService.register must be
                // invoked before watch events are processed again.
                watchMap.remove(watch.watchKey);

                // A cancelled key that was already queued may still come out of take(); poll()
                // drops it because it is no longer in watchMap.
                watch.watchKey.cancel();

                log.debug(
                    "Removing file watch for directory {} file {} since no listeners remaining",
                    watchDir,
                    listener.file()
                );
            }

            if (watchMap.isEmpty()) {
                // close() sets watchService to null, which ends the poll loop.
                close();

                log.info("Closing file watcher since no watches remaining");
            }

            log.info("Removed file watch listener for directory {} file {}", watchDir, listener.file());
        } else {
            log.debug("File watch not found for directory {}", watchDir);
        }
    }

    public synchronized void close() {
        try {
            if (executorService != null) {
                // Interrupts the poll thread blocked in take(), which ends poll() through its
                // InterruptedException branch.
                executorService.shutdownNow();
                executorService = null;
            }

            if (watchService != null) {
                // Keys are cancelled and the map emptied, so a later add() registers again.
                watchMap.values().forEach(Watch::cancel);
                watchMap.clear();
                watchService.close();
                watchService = null;
            }
        } catch (IOException e) {
            log.error("Failed to close file watch service", e);
        }
    }

    /**
     * Protected so a subclass can supply another WatchService; an IOException becomes a
     * KafkaException.
     */
    protected WatchService newWatchService() {
        try {
            return FileSystems.getDefault().newWatchService();
        } catch (IOException e) {
            log.error("Failed to create file watch service", e);
            throw new KafkaException("Failed to create file watch service", e);
        }
    }

    protected WatchKey register(Path watchDir) {
        try {
            log.debug("Register watch for {}", watchDir);

            // The modifier, when set by useHighSensitivity, is passed as an extra register
            // argument.
            if (watchEventModifier == null) {
                return watchDir.register(watchService, WATCH_EVENT_KINDS);
            }

            return watchDir.register(watchService, WATCH_EVENT_KINDS, watchEventModifier);
        } catch (IOException e) {
            log.error("Failed to add watch for " + watchDir, e);
            throw new KafkaException("Failed to add watch for " + watchDir, e);
        }
    }

    private Path watchDirectory(Listener listener) {
        File file = listener.file();
        File dir = file.getParentFile();

        // getParentFile is null for a bare name such as "app.yaml", and a parent that does not
        // exist or is a regular file is rejected too.
        if (dir == null || !dir.isDirectory()) {
            throw new InvalidConfigurationException(
                    String.format("Invalid watch file %s in dir %s", file, dir));
        }

        // Made absolute so that watch() compares each directory against a path resolved from the
        // working directory.
        return dir.getAbsoluteFile().toPath();
    }

    private Watch watch(Path dir) {
        // At most one Watch exists per directory, because add() creates one only when this finds
        // none.
        return watchMap.values().stream().filter(w -> w.dir.equals(dir)).findFirst().orElse(null);
    }

    private void poll() {
        while (this.watchService != null) {
            try {
                // A local copy, so take() runs on the service read at the top of this iteration
                // even if close() clears the field.
                WatchService watchService = this.watchService;

                WatchKey watchKey = watchService.take();

                log.info("Polling watch key {}", watchKey.toString());

                Set<Listener> listenersToUpdate;

                synchronized (this) {
                    Watch watch = watchMap.get(watchKey);

                    if (watch == null) {
                        log.debug(
                                "Ignoring watcher event since watch doesn't exist any more: {}",
                                watchKey.watchable());
                        listenersToUpdate = Collections.emptySet();
                    } else {
                        listenersToUpdate = findListenersToUpdate(watch);

                        // Reset only for keys still mapped; without it the key would not be queued
                        // again and later events in that directory would never reach take().
                        watchKey.reset();
                    }
                }

                // Callbacks run outside the lock, so a slow onUpdate does not hold up add(),
                // remove() or close().
                listenersToUpdate.forEach(Listener::onUpdate);
            } catch (InterruptedException e) {
                log.info("Watch service was interrupted, stopping watcher.");
                break;
            } catch (Throwable t) {
                // Any other failure is logged and the loop goes on; after close() the take() call
                // fails, and the loop condition then sees the null field and stops.
                log.error("Failed to process events", t);
            }
        }
    }

    /**
     * pollEvents drains the key's pending events; collecting into a set means a listener matched
     * by several events gets one onUpdate.
     */
    private synchronized Set<Listener> findListenersToUpdate(Watch watch) {
        List<WatchEvent<?>> events = watch.watchKey.pollEvents();
        Set<Listener> listenersToUpdate = new HashSet<>();

        // An overflow means events were lost, so every listener of the directory is notified and
        // the individual events are not examined.
        if (events.stream().anyMatch(e -> e.kind() == StandardWatchEventKinds.OVERFLOW)) {
            log.debug("Overflow event received, notify all listeners of {}", watch.dir);

            listenersToUpdate.addAll(watch.listeners);
            return listenersToUpdate;
        }

        for (WatchEvent<?> e : events) {
            @SuppressWarnings("unchecked")
            WatchEvent<Path> event = (WatchEvent<Path>) e;

            log.debug(
                "Processing file event {} for {}, watch dir {}",
                e.kind(),
                e.context(),
                watch.dir
            );

            for (Listener listener : watch.listeners) {
                // The event context is the entry's name relative to the watched directory, and it
                // is matched by name only: an ENTRY_MODIFY for "app.yaml" in /etc/conf notifies
                // the listener of /etc/conf/app.yaml.
                Path eventFileName = event.context().getFileName();
                File listenerFile = listener.file();

                if (eventFileName.equals(listenerFile.toPath().getFileName())) {
                    // The listener file is watched directly.
                    if (event.kind() == StandardWatchEventKinds.ENTRY_DELETE) {
                        // A deleted file is not reported; the listener hears about it again only
                        // on a later create or modify.
                        log.info("Ignoring file delete event for {}", listenerFile);
                    } else if (event.kind() == StandardWatchEventKinds.ENTRY_CREATE
                            || event.kind() == StandardWatchEventKinds.ENTRY_MODIFY) {
                        log.debug("Notifying listener {} of event {}", listenerFile, event.kind());

                        listenersToUpdate.add(listener);
                    } else {
                        log.warn("Ignoring unexpected watcher event {}", event.kind());
                    }
                } else if (eventFileName.toString().equals(DATA_DIR_NAME)) {
                    // Creation of the data directory entry notifies every listener of the directory.
                    if (event.kind() == StandardWatchEventKinds.ENTRY_CREATE) {
                        // Only creation of "..data" counts here; modifying or deleting it notifies
                        // no one.
                        log.debug("Notifying listener {} of event {}", listenerFile, event.kind());

                        listenersToUpdate.add(listener);
                    }
                } else {
                    log.debug(
                        "Not notifying listener {} of watcher event {}",
                        listener.file(),
                        event.kind()
                    );
                }
            }
        }

        return listenersToUpdate;
    }

    /**
     * If possible configure a more sensitive update policy for file modifications in a given directory.
     */
    public static void useHighSensitivity() {
        // Has effect only with the polling service; otherwise watchEventModifier is left
        // unchanged.
        try {
            if (USES_POLLING_WATCH_SERVICE) {
                // The class is loaded reflectively, and the HIGH constant is taken from it with
                // Enum.valueOf. Any failure becomes a KafkaException without the underlying cause.
                Class<?> modifierClass = Class.forName(SENSITIVITY_MODIFIER_CLASS_NAME);

                @SuppressWarnings({ "unchecked", "rawtypes" })
                WatchEvent.Modifier highSensitivity =
                    (WatchEvent.Modifier) Enum.valueOf((Class) modifierClass, "HIGH");

                watchEventModifier = highSensitivity;
            }
        } catch (Exception e) {
            throw new KafkaException("Could not configure high sensitivity");
        }
    }

    /**
     * Reset the watch event modifier to null. This is used to restore the default watch event
     * behavior after {@link #useHighSensitivity()} is called.
     */
    public static void resetSensitivity() {
        // Directories already registered keep the modifier they were registered with.
        watchEventModifier = null;
    }
}
