// Stands in for the platform's 64-bit fingerprint: a CRC over the bytes read so far (polynomial
// x^64 + x^4 + x^3 + x + 1, reflected), so equal content gives equal fingerprints and any
// change of content almost surely another.
package gw.util.fingerprint;

import java.io.IOException;
import java.io.InputStream;

public final class FP64 {
  private static final long POLYNOMIAL = 0xD800000000000000L;
  private static final long[] TABLE = new long[256];

  static {
    for (int i = 0; i < 256; i++) {
      long crc = i;
      for (int bit = 0; bit < 8; bit++) {
        crc = (crc & 1) != 0 ? (crc >>> 1) ^ POLYNOMIAL : crc >>> 1;
      }
      TABLE[i] = crc;
    }
  }

  private long _value = -1L;

  public FP64() {
  }

  /** The fingerprint of the stream's bytes, read to its end. */
  public FP64(InputStream in) throws IOException {
    extend(in);
  }

  /** Extends the fingerprint by the stream's bytes, read to its end. */
  public FP64 extend(InputStream in) throws IOException {
    byte[] buffer = new byte[8192];
    for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
      for (int i = 0; i < n; i++) {
        _value = TABLE[(int) (_value ^ buffer[i]) & 0xff] ^ (_value >>> 8);
      }
    }
    return this;
  }

  /** The fingerprint as 16 hexadecimal digits. */
  public String toHexString() {
    return String.format("%016x", _value);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof FP64 && ((FP64) o)._value == _value;
  }

  @Override
  public int hashCode() {
    return Long.hashCode(_value);
  }

  @Override
  public String toString() {
    return toHexString();
  }
}
