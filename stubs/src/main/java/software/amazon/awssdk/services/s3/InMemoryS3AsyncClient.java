// Stands in for Amazon S3 behind an SDK v2 async client, for the calls of the tiered object store
// that s3proxy does not serve: object attributes and version listing. It serves them from the
// objects of an in-memory S3 (com.amazonaws.services.s3.InMemoryAmazonS3).
package software.amazon.awssdk.services.s3;

import com.amazonaws.services.s3.InMemoryAmazonS3;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.GetObjectMetadataRequest;
import com.amazonaws.services.s3.model.ListVersionsRequest;
import com.amazonaws.services.s3.model.S3VersionSummary;
import com.amazonaws.services.s3.model.SSECustomerKey;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import software.amazon.awssdk.services.s3.model.DeleteMarkerEntry;
import software.amazon.awssdk.services.s3.model.GetObjectAttributesRequest;
import software.amazon.awssdk.services.s3.model.GetObjectAttributesResponse;
import software.amazon.awssdk.services.s3.model.ListObjectVersionsRequest;
import software.amazon.awssdk.services.s3.model.ListObjectVersionsResponse;
import software.amazon.awssdk.services.s3.model.NoSuchKeyException;
import software.amazon.awssdk.services.s3.model.ObjectVersion;
import software.amazon.awssdk.services.s3.model.S3Exception;

public class InMemoryS3AsyncClient implements S3AsyncClient {
    private final InMemoryAmazonS3 s3;

    public InMemoryS3AsyncClient(InMemoryAmazonS3 s3) {
        this.s3 = s3;
    }

    @Override
    public CompletableFuture<GetObjectAttributesResponse> getObjectAttributes(GetObjectAttributesRequest request) {
        GetObjectMetadataRequest head = new GetObjectMetadataRequest(request.bucket(), request.key(), request.versionId());
        if (request.sseCustomerKey() != null) {
            head.setSSECustomerKey(new SSECustomerKey(request.sseCustomerKey()));
        }
        try {
            // Only the object size is set, whatever attributes the request names; S3 also returns
            // requested ETag, checksum, parts and storage class.
            return CompletableFuture.completedFuture(GetObjectAttributesResponse.builder()
                .objectSize(s3.getObjectMetadata(head).getContentLength()).build());
        } catch (AmazonS3Exception e) {
            // Every 404 becomes NoSuchKeyException; S3 reports a missing bucket as
            // NoSuchBucketException.
            S3Exception.Builder error = e.getStatusCode() == 404 ? NoSuchKeyException.builder() : S3Exception.builder();
            return CompletableFuture.failedFuture(error.statusCode(e.getStatusCode()).message(e.getMessage()).build());
        }
    }

    @Override
    public CompletableFuture<ListObjectVersionsResponse> listObjectVersions(ListObjectVersionsRequest request) {
        List<ObjectVersion> versions = new ArrayList<>();
        List<DeleteMarkerEntry> deleteMarkers = new ArrayList<>();
        for (S3VersionSummary summary : s3.listVersions(new ListVersionsRequest().withBucketName(request.bucket())
                .withPrefix(request.prefix())).getVersionSummaries()) {
            if (summary.isDeleteMarker()) {
                deleteMarkers.add(DeleteMarkerEntry.builder().key(summary.getKey()).versionId(summary.getVersionId())
                    .isLatest(summary.isLatest()).build());
            } else {
                versions.add(ObjectVersion.builder().key(summary.getKey()).versionId(summary.getVersionId())
                    .isLatest(summary.isLatest()).build());
            }
        }
        // Only bucket and prefix are used and isTruncated is always false; S3 pages results at
        // 1000 entries and honours markers.
        return CompletableFuture.completedFuture(ListObjectVersionsResponse.builder().versions(versions)
            .deleteMarkers(deleteMarkers).isTruncated(false).build());
    }

    @Override
    public String serviceName() {
        return SERVICE_NAME;
    }

    @Override
    public void close() {
    }
}
