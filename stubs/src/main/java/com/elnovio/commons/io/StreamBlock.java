// Stands in for the platform's block run on a stream that a helper opens and closes around it.
package com.elnovio.commons.io;

import java.io.IOException;

public interface StreamBlock<T> {
  void run(T stream) throws IOException;
}
