// Stands in for the platform's XML resource of a module: a file in one of the module's resource
// folders, known by its path relative to that folder.
package gw.internal.xml.module;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.Files;

public class Resource {
  private final XmlModule _module;
  private final File _file;
  private final URI _relativeUri;

  Resource(XmlModule module, File file, URI relativeUri) {
    _module = module;
    _file = file;
    _relativeUri = relativeUri;
  }

  public XmlModule getModule() {
    return _module;
  }

  public File getFile() {
    return _file;
  }

  /** The path below the resource folder, e.g. "demo/order.xsd". */
  public URI getRelativeUri() {
    return _relativeUri;
  }

  public byte[] getRawBytes() {
    try {
      return Files.readAllBytes(_file.toPath());
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  @Override
  public String toString() {
    return _relativeUri.toString();
  }
}
