// Stands in for the platform's XML module: the XML resources of a module of the module path, in its
// resource folders: its source folders (gsrc, gtest) and its "res" folder. The first folder holding a
// path wins.
package gw.internal.xml.module;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class XmlModule {
  private final String _name;
  private final List<File> _folders;

  public XmlModule(String name, List<File> folders) {
    _name = name;
    _folders = folders;
  }

  public String getName() {
    return _name;
  }

  /** The resource at that path below one of the folders, or null. */
  public Resource findResourceByRelativePath(URI relativePath) {
    String path = relativePath.getPath();
    for (File folder : _folders) {
      File file = new File(folder, path);
      if (file.isFile()) {
        return isSchema(path) ? new SchemaResource(this, file, relativePath) : new Resource(this, file, relativePath);
      }
    }
    return null;
  }

  /** The schema resources of all the folders, by path. */
  public List<SchemaResource> findAllSchemaResources() {
    List<SchemaResource> resources = new ArrayList<>();
    List<String> seen = new ArrayList<>();
    for (File folder : _folders) {
      if (!folder.isDirectory()) {
        continue;
      }
      try (Stream<Path> files = Files.walk(folder.toPath())) {
        for (Path file : files.sorted().collect(Collectors.toList())) {
          String path = folder.toPath().relativize(file).toString().replace(File.separatorChar, '/');
          if (isSchema(path) && !seen.contains(path)) {
            seen.add(path);
            resources.add(new SchemaResource(this, file.toFile(), URI.create(path)));
          }
        }
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return resources;
  }

  /** The schema resource of that schema package, or null. */
  public SchemaResource findResourceBySchemaPackage(String schemaPackage) {
    for (SchemaResource resource : findAllSchemaResources()) {
      if (resource.getSchemaPackage().equals(schemaPackage)) {
        return resource;
      }
    }
    return null;
  }

  private static boolean isSchema(String path) {
    return path.endsWith(".xsd") || path.endsWith(".wsdl");
  }

  @Override
  public String toString() {
    return _name;
  }
}
