/*
 * Adds S3's delete-marker and latest flags to a listed object version, and includes both in
 * equality, hashing and the string form.
 */
package kafka.tier.store;

/**
 * A version listed by S3, which may be a delete marker.
 */
public class S3VersionInformation extends VersionInformation {
    private final boolean isDeleteMarker;
    private final boolean isLatest;

    public S3VersionInformation(String versionId, boolean isDeleteMarker, boolean isLatest) {
        super(versionId);
        this.isDeleteMarker = isDeleteMarker;
        this.isLatest = isLatest;
    }

    public boolean isDeleteMarker() {
        return isDeleteMarker;
    }

    public boolean isLatest() {
        return isLatest;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && isDeleteMarker == ((S3VersionInformation) o).isDeleteMarker
            && isLatest == ((S3VersionInformation) o).isLatest;
    }

    @Override
    public int hashCode() {
        // Folds the two flags into the low bits. A latest delete marker adds 3 and a latest plain
        // version adds 1, so versions with the same id but different flags hash differently.
        return 31 * super.hashCode() + (isDeleteMarker ? 2 : 0) + (isLatest ? 1 : 0);
    }

    @Override
    public String toString() {
        return "S3VersionInformation(versionId=" + getVersionId() + ", isDeleteMarker=" + isDeleteMarker
            + ", isLatest=" + isLatest + ")";
    }
}
