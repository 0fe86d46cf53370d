/*
 * Wraps an object version id as a value type whose equality, hash and string form all follow the
 * id alone.
 */
package kafka.tier.store;

import java.util.Objects;

/**
 * One version of an object in a versioned object store.
 */
public class VersionInformation {
    private final String versionId;

    public VersionInformation(String versionId) {
        this.versionId = versionId;
    }

    public String getVersionId() {
        return versionId;
    }

    @Override
    public boolean equals(Object o) {
        // Requires an exact class match, so a subclass instance never equals a base instance; two
        // null ids compare equal.
        return o != null && o.getClass() == getClass() && Objects.equals(versionId, ((VersionInformation) o).versionId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(versionId);
    }

    @Override
    public String toString() {
        return "VersionInformation(versionId=" + versionId + ")";
    }
}
