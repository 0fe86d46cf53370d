package kafka.tier.store;

import java.io.InputStream;

/**
 * The body of a fetched object; closing it releases the stream.
 */
public interface TierObjectStoreResponse extends AutoCloseable {
    InputStream getInputStream();

    @Override
    void close();
}
