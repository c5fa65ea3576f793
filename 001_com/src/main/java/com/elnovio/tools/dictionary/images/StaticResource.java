package com.elnovio.tools.dictionary.images;

/**
 * The images that the dictionary pages show from their res/ folder, by file name.
 */
public enum StaticResource {
  UP_ARROW("up_arrow.gif");

  private final String _fileName;

  StaticResource(String fileName) {
    _fileName = fileName;
  }

  public String getFileName() {
    return _fileName;
  }
}
