// Stands in for the broker fork's positioned Readable (not in Apache Kafka); wrap() gives the ByteBuffer
// form, whose readByteBuffer returns a slice at position 0, as ByteBufferAccessor's does.
package org.apache.kafka.common.protocol;

import java.nio.ByteBuffer;

public interface ReadableBuf extends Readable {

  int position();

  void position(int position);

  static ReadableBuf wrap(ByteBuffer buffer) {
    return new OfByteBuffer(buffer);
  }

  final class OfByteBuffer extends ByteBufferAccessor implements ReadableBuf {

    OfByteBuffer(ByteBuffer buffer) {
      super(buffer);
    }

    @Override
    public int position() {
      return buffer().position();
    }

    @Override
    public void position(int position) {
      buffer().position(position);
    }
  }
}
