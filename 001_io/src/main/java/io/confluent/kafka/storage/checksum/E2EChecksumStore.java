/*
 * Keeps the set of object types under end-to-end checksum protection. It also holds one shared,
 * thread-safe map from absolute file path to recorded checksum, reached through store().
 */
package io.confluent.kafka.storage.checksum;

import java.util.EnumSet;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The checksums recorded for files by absolute path, and which object types are protected by them
 * end to end.
 */
public class E2EChecksumStore {
    private final Set<E2EChecksumProtectedObjectType> protectedTypes;
    private final Store store = new Store();

    public E2EChecksumStore(Set<E2EChecksumProtectedObjectType> protectedTypes) {
        // EnumSet.copyOf rejects an empty collection that is not an EnumSet, so the empty case is
        // built separately. Either way, the set is a private copy that later changes to the
        // caller's set do not affect.
        this.protectedTypes = protectedTypes.isEmpty() ? EnumSet.noneOf(E2EChecksumProtectedObjectType.class) : EnumSet.copyOf(protectedTypes);
    }

    public boolean checksumProtectionEnabled(E2EChecksumProtectedObjectType type) {
        return protectedTypes.contains(type);
    }

    public Store store() {
        return store;
    }

    public static class Store {
        /**
         * ConcurrentHashMap rejects null keys and values, so get, put and remove throw on a null
         * path, and put also throws on a null checksum.
         */
        private final ConcurrentHashMap<String, ChecksumInfo> checksums = new ConcurrentHashMap<>();

        public Optional<ChecksumInfo> get(String path) {
            return Optional.ofNullable(checksums.get(path));
        }

        public void put(String path, ChecksumInfo checksumInfo) {
            checksums.put(path, checksumInfo);
        }

        public void remove(String path) {
            checksums.remove(path);
        }
    }
}
