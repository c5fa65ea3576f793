package com.elnovio.tools.dictionary.images;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Images the data dictionary pages show, kept beside this class on the class path.
 */
public enum StaticResource {
  DOWN_ARROW("blackdown.gif"),
  UP_ARROW("blackup.gif");

  private final String _fileName;

  StaticResource(String fileName) {
    _fileName = fileName;
  }

  public String getFileName() {
    return _fileName;
  }

  /**
   * Copies the image into the directory under its file name, replacing a file of that name.
   */
  public void copyTo(File dir) throws IOException {
    try (InputStream in = StaticResource.class.getResourceAsStream(_fileName)) {
      if (in == null) {
        throw new FileNotFoundException(_fileName + " is not on the class path");
      }
      Files.copy(in, new File(dir, _fileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
  }
}
