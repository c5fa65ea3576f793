// Stand-in for the Gosu class type loader: the Gosu classes (.gs), enhancements (.gsx), rule sets
// (.grs) and rules (.gr) in source folders, a class's full name being its file's path below its folder. The default one reads the
// source folders of the modules the Gosu runtime was initialized with (GosuInitialization); the
// first folder holding a name wins. A module's own one reads that module's source folders; its
// repository lists and opens the source files.
package gw.lang.reflect.gs;

import gw.internal.gosu.parser.GosuClass;
import gw.lang.init.GosuInitialization;
import gw.lang.init.GosuPathEntry;
import gw.lang.parser.ISource;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.module.IModule;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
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

  /** A Gosu class of the handle's name, read from its text (e.g. a class that stands in a zip). */
  public IGosuClass makeNewClass(StringSourceFileHandle handle) {
    return GosuClass.create(handle.getTypeName(), new File(handle.getFilePath()), handle.getSource().getSource(), this);
  }

  public static GosuClassTypeLoader getDefaultClassLoader() {
    return TypeSystem.getTypeLoader(GosuClassTypeLoader.class);
  }

  /** The loader of the module's own source folders (the global module's sees them all). */
  public static GosuClassTypeLoader getDefaultClassLoader(IModule module) {
    List<? extends GosuClassTypeLoader> loaders = module.getTypeLoaders(GosuClassTypeLoader.class);
    return loaders.isEmpty() ? null : loaders.get(0);
  }

  /** The source files of this loader's folders. */
  public IGosuClassRepository getRepository() {
    return new IGosuClassRepository() {
      @Override
      public Set<String> getAllTypeNames(String extension) {
        return names(extension);
      }

      @Override
      public ISourceFileHandle findClass(String typeName, String extension) {
        File file = file(typeName, extension);
        return file == null ? null : handle(file);
      }
    };
  }

  /** The handle of a source file: its absolute path, and its text read as UTF-8. */
  public static ISourceFileHandle handle(File file) {
    return new ISourceFileHandle() {
      @Override
      public String getFilePath() {
        return file.getAbsolutePath();
      }

      @Override
      public ISource getSource() {
        return () -> {
          try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
          } catch (IOException e) {
            throw new UncheckedIOException(e);
          }
        };
      }
    };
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
    for (String extension : EXTENSIONS) {
      names.addAll(names(extension));
    }
    return names;
  }

  private Set<String> names(String extension) {
    Set<String> names = new TreeSet<>();
    for (File folder : _sourceFolders) {
      if (!folder.isDirectory()) {
        continue;
      }
      Path root = folder.toPath();
      try (Stream<Path> files = Files.walk(root)) {
        files.forEach(path -> {
          String relative = root.relativize(path).toString().replace(File.separatorChar, '.');
          if (relative.endsWith(extension)) {
            names.add(relative.substring(0, relative.length() - extension.length()));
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

  /** The file of that name and extension in the first folder that holds one, or null. */
  private File file(String fullName, String extension) {
    for (File folder : _sourceFolders) {
      File file = new File(folder, fullName.replace('.', File.separatorChar) + extension);
      if (file.isFile()) {
        return file;
      }
    }
    return null;
  }
}
