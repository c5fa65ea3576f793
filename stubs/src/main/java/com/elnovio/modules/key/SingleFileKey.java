// Stand-in for the platform's key of a configuration file that one module provides for all. A file
// the platform ships (a stylesheet of its tools) is found on the class path when no module holds
// its own.
package com.elnovio.modules.key;

import com.elnovio.modules.ConfigFileAccess;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class SingleFileKey extends ConfigResourceKey {
  private final String _shippedResource;

  public SingleFileKey(String path) {
    this(path, null);
  }

  /** The key of a file the platform ships as that class path resource. */
  public SingleFileKey(String path, String shippedResource) {
    super(path);
    _shippedResource = shippedResource;
  }

  public File getFile() {
    ConfigFileAccess access = ConfigFileAccess.INSTANCE.get();
    if (_shippedResource != null) {
      for (String module : access.getAllModuleNames()) {
        if (new File(access.getModuleRoot(module), getPath()).isFile()) {
          return access.getFile(this);
        }
      }
      return getShippedFile();
    }
    return access.getFile(this);
  }

  /** The shipped resource, copied into a temporary file. */
  private File getShippedFile() {
    try (InputStream in = SingleFileKey.class.getClassLoader().getResourceAsStream(_shippedResource)) {
      if (in == null) {
        throw new IllegalStateException("The class path holds no " + _shippedResource);
      }
      String name = new File(getPath()).getName();
      File file = File.createTempFile(name.replaceFirst("\\.[^.]*$", "") + "-", name.substring(name.lastIndexOf('.')));
      file.deleteOnExit();
      Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
      return file;
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }
}
