/*
 * Checks that FileWatchService calls onUpdate for a watched file, both on first use and again
 * after the service has been closed and a new listener added. A latch-backed listener records the
 * first update, and a helper rewrites the file until the latch opens or its retries run out.
 */
package org.apache.kafka.common.utils;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class FileWatchServiceTest {

    @TempDir
    Path dir;

    private static class LatchListener implements FileWatchService.Listener {
        final File file;
        /**
         * A count of one means the first onUpdate releases any waiter, and later updates change
         * nothing.
         */
        final CountDownLatch updated = new CountDownLatch(1);

        LatchListener(File file) {
            this.file = file;
        }

        @Override
        public File file() {
            return file;
        }

        @Override
        public void onInit() {
        }

        @Override
        public void onUpdate() {
            updated.countDown();
        }
    }

    /** Rewrites the file until the listener reports it, as a polling service may miss one write. */
    private static boolean updateSeen(LatchListener listener, String text) throws Exception {
        // Sixty rounds of a 500 ms wait allow about 30 seconds in all. Appending i makes each
        // write's content differ from the one before it.
        for (int i = 0; i < 60; i++) {
            Files.writeString(listener.file.toPath(), text + i);
            if (listener.updated.await(500, TimeUnit.MILLISECONDS)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void reportsChangesBeforeAndAfterClose() throws Exception {
        File file = dir.resolve("watched.txt").toFile();
        Files.writeString(file.toPath(), "first");
        FileWatchService service = new FileWatchService();

        LatchListener first = new LatchListener(file);
        service.add(first);
        assertTrue(updateSeen(first, "second"), "update before close");

        // The second half only passes if add still delivers updates on a service that has already
        // been closed.
        service.close();

        LatchListener second = new LatchListener(file);
        service.add(second);
        assertTrue(updateSeen(second, "third"), "update after close and a new add");
        service.close();
    }
}
