// Stand-in for the Gosu class type loader: the Gosu classes (.gs), enhancements (.gsx), rule sets
// (.grs) and rules (.gr) in source folders, a class's full name being its file's path below its folder. The default one reads the
// source folders of the modules the Gosu runtime was initialized with (GosuInitialization); the
// first folder holding a name wins.
package gw.lang.reflect.gs;

import gw.internal.gosu.parser.GosuClass;
import gw.lang.init.GosuInitialization;
import gw.lang.init.GosuPathEntry;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.TypeSystem;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

public class GosuClassTypeLoader implements ITypeLoader {
  private static final String[] EXTENSIONS = {".gs", ".gsx", ".grs", ".gr"};

  private final List<File> _sourceFolders;
  private final Map<String, IType> _types = new HashMap<>();

  public GosuClassTypeLoader(List<File> sourceFolders) {
    _sourceFolders = new ArrayList<>(sourceFolders);
  }

  public static GosuClassTypeLoader getDefaultClassLoader() {
    return TypeSystem.getTypeLoader(GosuClassTypeLoader.class);
  }

  /** The source folders of the path entries the Gosu runtime holds, in module path order. */
  public static List<File> getSourceFolders() {
    List<File> folders = new ArrayList<>();
    for (GosuPathEntry entry : GosuInitialization.instance(TypeSystem.getExecutionEnvironment()).getPathEntries()) {
      folders.addAll(entry.getSources());
    }
    return folders;
  }

  @Override
  public Set<? extends CharSequence> getAllTypeNames() {
    Set<String> names = new TreeSet<>();
    for (File folder : _sourceFolders) {
      if (!folder.isDirectory()) {
        continue;
      }
      Path root = folder.toPath();
      try (Stream<Path> files = Files.walk(root)) {
        files.forEach(path -> {
          String relative = root.relativize(path).toString().replace(File.separatorChar, '.');
          for (String extension : EXTENSIONS) {
            if (relative.endsWith(extension)) {
              names.add(relative.substring(0, relative.length() - extension.length()));
            }
          }
        });
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return names;
  }

  /** The type of that name in these folders, one instance a name; null when none holds it. */
  @Override
  public synchronized IType getType(String fullName) {
    if (_types.containsKey(fullName)) {
      return _types.get(fullName);
    }
    _types.put(fullName, find(fullName));
    return _types.get(fullName);
  }

  private IType find(String fullName) {
    for (File folder : _sourceFolders) {
      for (String extension : EXTENSIONS) {
        File file = new File(folder, fullName.replace('.', File.separatorChar) + extension);
        if (file.isFile()) {
          return GosuClass.create(fullName, file, this);
        }
      }
    }
    return null;
  }
}
