// Stands in for Amazon S3 itself, in memory, for the calls of the tiered object store that s3proxy
// does not serve: a versioned bucket (each put is a new version; a delete without a version id puts
// a delete marker), version listing, and SSE-C (an object put with a customer key is stored
// encrypted with it, and reads must give the same key).
package com.amazonaws.services.s3;

import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.CopyObjectRequest;
import com.amazonaws.services.s3.model.CopyObjectResult;
import com.amazonaws.services.s3.model.DeleteObjectsRequest;
import com.amazonaws.services.s3.model.DeleteObjectsResult;
import com.amazonaws.services.s3.model.GetObjectMetadataRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ListObjectsV2Request;
import com.amazonaws.services.s3.model.ListObjectsV2Result;
import com.amazonaws.services.s3.model.ListVersionsRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.amazonaws.services.s3.model.S3VersionSummary;
import com.amazonaws.services.s3.model.SSECustomerKey;
import com.amazonaws.services.s3.model.VersionListing;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.client.methods.HttpGet;

public class InMemoryAmazonS3 extends AbstractAmazonS3 {
    private static final class Version {
        final String versionId = UUID.randomUUID().toString();
        final byte[] stored;
        final int length;
        final Map<String, String> userMetadata;
        final String customerKey;

        Version(byte[] stored, int length, Map<String, String> userMetadata, String customerKey) {
            this.stored = stored;
            this.length = length;
            this.userMetadata = userMetadata;
            this.customerKey = customerKey;
        }

        boolean isDeleteMarker() {
            return stored == null;
        }
    }

    private final String region;
    private final Map<String, Deque<Version>> objects = new TreeMap<>();

    public InMemoryAmazonS3(String region) {
        this.region = region;
    }

    /** The bytes as stored: encrypted for an SSE-C object. */
    public synchronized byte[] storedBytes(String key) {
        return latest(key, null).stored.clone();
    }

    @Override
    public String getBucketLocation(String bucketName) {
        // The bucket name is ignored here and in every other call, so all buckets share one key
        // space and report the region given to the constructor.
        return region;
    }

    @Override
    public synchronized PutObjectResult putObject(PutObjectRequest request) {
        byte[] data;
        try (InputStream in = request.getFile() != null ? new FileInputStream(request.getFile()) : request.getInputStream()) {
            data = in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ObjectMetadata metadata = request.getMetadata();
        Version version = put(request.getKey(), data, metadata == null ? Map.of() : metadata.getUserMetadata(), request.getSSECustomerKey());
        PutObjectResult result = new PutObjectResult();
        // Only the version id is set on the result, while S3 also returns an ETag for each put.
        result.setVersionId(version.versionId);
        return result;
    }

    @Override
    public PutObjectResult putObject(String bucketName, String key, InputStream input, ObjectMetadata metadata) {
        return putObject(new PutObjectRequest(bucketName, key, input, metadata));
    }

    @Override
    public synchronized S3Object getObject(GetObjectRequest request) {
        Version version = latest(request.getKey(), request.getVersionId());
        byte[] data = read(version, request.getSSECustomerKey());
        long[] range = request.getRange();
        if (range != null) {
            // A range that starts past the end makes copyOfRange throw, while S3 answers 416
            // InvalidRange.
            data = Arrays.copyOfRange(data, (int) range[0], (int) Math.min(data.length, range.length > 1 ? range[1] + 1 : data.length));
        }
        S3Object object = new S3Object();
        object.setKey(request.getKey());
        object.setObjectMetadata(metadata(version, data.length));
        object.setObjectContent(new S3ObjectInputStream(new ByteArrayInputStream(data), new HttpGet()));
        return object;
    }

    @Override
    public synchronized ObjectMetadata getObjectMetadata(GetObjectMetadataRequest request) {
        Version version = latest(request.getKey(), request.getVersionId());
        return metadata(version, read(version, request.getSSECustomerKey()).length);
    }

    @Override
    public ObjectMetadata getObjectMetadata(String bucketName, String key) {
        return getObjectMetadata(new GetObjectMetadataRequest(bucketName, key));
    }

    @Override
    public synchronized ListObjectsV2Result listObjectsV2(ListObjectsV2Request request) {
        ListObjectsV2Result result = new ListObjectsV2Result();
        objects.forEach((key, versions) -> {
            // A null prefix fails here, while S3 lists every key when no prefix is given. All
            // matches come back in one page with no truncation, whereas S3 returns at most 1000
            // keys per page.
            if (key.startsWith(request.getPrefix()) && !versions.getFirst().isDeleteMarker()) {
                S3ObjectSummary summary = new S3ObjectSummary();
                summary.setKey(key);
                summary.setSize(versions.getFirst().length);
                result.getObjectSummaries().add(summary);
            }
        });
        return result;
    }

    @Override
    public synchronized VersionListing listVersions(ListVersionsRequest request) {
        VersionListing listing = new VersionListing();
        objects.forEach((key, versions) -> {
            if (key.startsWith(request.getPrefix())) {
                boolean latest = true;
                for (Version version : versions) {
                    S3VersionSummary summary = new S3VersionSummary();
                    summary.setKey(key);
                    summary.setVersionId(version.versionId);
                    summary.setIsDeleteMarker(version.isDeleteMarker());
                    summary.setIsLatest(latest);
                    listing.getVersionSummaries().add(summary);
                    latest = false;
                }
            }
        });
        return listing;
    }

    @Override
    public synchronized DeleteObjectsResult deleteObjects(DeleteObjectsRequest request) {
        List<DeleteObjectsResult.DeletedObject> deleted = new ArrayList<>();
        for (DeleteObjectsRequest.KeyVersion keyVersion : request.getKeys()) {
            if (keyVersion.getVersion() == null) {
                objects.computeIfAbsent(keyVersion.getKey(), k -> new LinkedList<>()).addFirst(new Version(null, 0, Map.of(), null));
            } else if (objects.containsKey(keyVersion.getKey())) {
                objects.get(keyVersion.getKey()).removeIf(version -> version.versionId.equals(keyVersion.getVersion()));
                if (objects.get(keyVersion.getKey()).isEmpty()) {
                    objects.remove(keyVersion.getKey());
                }
            }
            DeleteObjectsResult.DeletedObject object = new DeleteObjectsResult.DeletedObject();
            object.setKey(keyVersion.getKey());
            // Only the key and the requested version id are echoed. S3 also reports whether a
            // delete marker was made and gives the marker's version id.
            object.setVersionId(keyVersion.getVersion());
            deleted.add(object);
        }
        return new DeleteObjectsResult(deleted);
    }

    @Override
    public void deleteObject(String bucketName, String key) {
        deleteObjects(new DeleteObjectsRequest(bucketName).withKeys(key));
    }

    @Override
    public synchronized CopyObjectResult copyObject(CopyObjectRequest request) {
        Version source = latest(request.getSourceKey(), request.getSourceVersionId());
        byte[] data = read(source, request.getSourceSSECustomerKey());
        ObjectMetadata metadata = request.getNewObjectMetadata();
        Version copy = put(request.getDestinationKey(), data, metadata == null ? source.userMetadata : metadata.getUserMetadata(),
            request.getDestinationSSECustomerKey());
        CopyObjectResult result = new CopyObjectResult();
        result.setVersionId(copy.versionId);
        return result;
    }

    @Override
    public void shutdown() {
    }

    private Version put(String key, byte[] data, Map<String, String> userMetadata, SSECustomerKey customerKey) {
        // S3 hands user metadata names back in lower case
        Map<String, String> metadata = new HashMap<>();
        userMetadata.forEach((name, value) -> metadata.put(name.toLowerCase(), value));
        String keyMaterial = customerKey == null ? null : customerKey.getKey();
        Version version = new Version(keyMaterial == null ? data : crypt(Cipher.ENCRYPT_MODE, keyMaterial, data), data.length,
            metadata, keyMaterial);
        objects.computeIfAbsent(key, k -> new LinkedList<>()).addFirst(version);
        return version;
    }

    private Version latest(String key, String versionId) {
        Deque<Version> versions = objects.get(key);
        Version version = versions == null ? null : versionId == null ? versions.getFirst()
            : versions.stream().filter(v -> v.versionId.equals(versionId)).findFirst().orElse(null);
        // Naming an unknown version id gives NoSuchKey here, where S3 gives NoSuchVersion. A
        // version id that names a delete marker gives 404 here, where S3 answers 405
        // MethodNotAllowed.
        if (version == null || version.isDeleteMarker()) {
            throw error(404, "NoSuchKey", "The specified key does not exist: " + key);
        }
        return version;
    }

    private static byte[] read(Version version, SSECustomerKey customerKey) {
        String given = customerKey == null ? null : customerKey.getKey();
        if (version.customerKey == null && given == null) {
            return version.stored.clone();
        } else if (version.customerKey == null || given == null) {
            throw error(400, "InvalidRequest", "The object was stored " + (given == null ? "with" : "without")
                + " a customer key, the request gives " + (given == null ? "none" : "one"));
        } else if (!version.customerKey.equals(given)) {
            throw error(403, "AccessDenied", "The customer key does not match the object's");
        }
        return crypt(Cipher.DECRYPT_MODE, given, version.stored);
    }

    /** AES-CTR with the customer key; the 16-byte IV leads the stored bytes. */
    private static byte[] crypt(int mode, String base64Key, byte[] data) {
        try {
            byte[] iv = new byte[16];
            if (mode == Cipher.ENCRYPT_MODE) {
                new SecureRandom().nextBytes(iv);
            } else {
                System.arraycopy(data, 0, iv, 0, 16);
            }
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(mode, new SecretKeySpec(Base64.getDecoder().decode(base64Key), "AES"), new IvParameterSpec(iv));
            if (mode == Cipher.DECRYPT_MODE) {
                return cipher.doFinal(data, 16, data.length - 16);
            }
            byte[] encrypted = cipher.doFinal(data);
            byte[] stored = new byte[16 + encrypted.length];
            System.arraycopy(iv, 0, stored, 0, 16);
            System.arraycopy(encrypted, 0, stored, 16, encrypted.length);
            return stored;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ObjectMetadata metadata(Version version, long length) {
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentLength(length);
        metadata.setUserMetadata(new HashMap<>(version.userMetadata));
        return metadata;
    }

    private static AmazonS3Exception error(int status, String code, String message) {
        AmazonS3Exception e = new AmazonS3Exception(message);
        e.setStatusCode(status);
        e.setErrorCode(code);
        return e;
    }
}
