package kafka.tier.store;

import com.amazonaws.services.s3.model.S3ObjectInputStream;

import java.io.InputStream;

import software.amazon.awssdk.http.Abortable;

/**
 * An S3 object's body from SDK v1 or v2, aborted through the SDK when closed early.
 */
public class S3AutoAbortingInputStream extends AutoAbortingGenericInputStream {
    public S3AutoAbortingInputStream(InputStream in, long autoAbortSize, long streamSize) {
        super(in, autoAbortSize, streamSize);
    }

    @Override
    protected void abort(InputStream in) {
        if (in instanceof S3ObjectInputStream) {
            ((S3ObjectInputStream) in).abort();
        } else if (in instanceof Abortable) {
            ((Abortable) in).abort();
        }
    }
}
