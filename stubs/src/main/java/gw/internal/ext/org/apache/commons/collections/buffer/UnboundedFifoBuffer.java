// Stands in for the platform's own copy of commons-collections' UnboundedFifoBuffer: that library's
// buffer (served), under the platform's package.
package gw.internal.ext.org.apache.commons.collections.buffer;

public class UnboundedFifoBuffer extends org.apache.commons.collections.buffer.UnboundedFifoBuffer {
  public UnboundedFifoBuffer(int initialSize) {
    super(initialSize);
  }
}
