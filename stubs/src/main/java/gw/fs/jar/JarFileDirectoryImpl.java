// Stands in for the platform's folder view of a jar or zip file: the file's root as a gw.fs folder,
// its entries as read-only files and folders below it (a folder exists where some entry lies below
// it). Paths read <zip file>/<entry path>. The entry names are read once and kept until
// clearCaches; getJarFile is the open file, which its user closes.
package gw.fs.jar;

import com.elnovio.commons.file.IResourceUtil;

import gw.fs.IDirectory;
import gw.fs.IFile;
import gw.fs.IResource;
import gw.fs.ResourcePath;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class JarFileDirectoryImpl extends JarEntryResource implements IDirectory {
  final File _file;
  private JarFile _jarFile;
  private List<String> _entryNames;

  public JarFileDirectoryImpl(File file) {
    super(null, "");
    _file = file.getAbsoluteFile();
  }

  /** The open jar file, opened on first use. */
  public synchronized JarFile getJarFile() {
    if (_jarFile == null) {
      try {
        _jarFile = new JarFile(_file);
      } catch (IOException e) {
        throw new UncheckedIOException("Cannot open " + _file, e);
      }
    }
    return _jarFile;
  }

  public synchronized void clearCaches() {
    _entryNames = null;
  }

  /** The names of the file entries, sorted. */
  synchronized List<String> entryNames() {
    if (_entryNames == null) {
      TreeSet<String> names = new TreeSet<>();
      getJarFile().stream().filter(entry -> !entry.isDirectory()).forEach(entry -> names.add(entry.getName()));
      _entryNames = new ArrayList<>(names);
    }
    return _entryNames;
  }

  @Override
  public boolean exists() {
    return _file.isFile();
  }

  @Override
  public File toJavaFile() {
    return _file;
  }

  @Override
  public String getName() {
    return _file.getName();
  }

  @Override
  public IDirectory getParent() {
    return IResourceUtil.toIDirectory(_file.getParentFile());
  }

  @Override
  public boolean isJavaFile() {
    return true;
  }
}

/** An entry of the jar: its path from the root, without a leading or trailing '/'. */
abstract class JarEntryResource implements IResource {
  final JarFileDirectoryImpl _root;
  final String _entryPath;

  JarEntryResource(JarFileDirectoryImpl root, String entryPath) {
    _root = root == null ? (JarFileDirectoryImpl) this : root;
    _entryPath = entryPath;
  }

  public ResourcePath getPath() {
    return new ResourcePath(toJavaFile());
  }

  /** The path as if the jar were a folder; no file of this machine. */
  public File toJavaFile() {
    return new File(_root._file, _entryPath);
  }

  public String getName() {
    return _entryPath.substring(_entryPath.lastIndexOf('/') + 1);
  }

  public IDirectory getParent() {
    int slash = _entryPath.lastIndexOf('/');
    return slash < 0 ? _root : new EntryDirectory(_root, _entryPath.substring(0, slash));
  }

  public boolean isDescendantOf(IDirectory dir) {
    return getPath().getPathString().startsWith(dir.getPath().getPathString() + "/");
  }

  String child(String relativePath) {
    String joined = _entryPath.isEmpty() ? relativePath : _entryPath + "/" + relativePath;
    List<String> names = new ArrayList<>();
    for (String name : joined.split("/")) {
      if (name.equals("..") && !names.isEmpty()) {
        names.remove(names.size() - 1);
      } else if (!name.isEmpty() && !name.equals(".")) {
        names.add(name);
      }
    }
    return String.join("/", names);
  }

  public IDirectory dir(String relativePath) {
    String path = child(relativePath);
    return path.isEmpty() ? _root : new EntryDirectory(_root, path);
  }

  public IFile file(String relativePath) {
    return new EntryFile(_root, child(relativePath));
  }

  private String prefix() {
    return _entryPath.isEmpty() ? "" : _entryPath + "/";
  }

  public List<? extends IDirectory> listDirs() {
    TreeSet<String> names = new TreeSet<>();
    for (String name : _root.entryNames()) {
      int slash = name.indexOf('/', prefix().length());
      if (name.startsWith(prefix()) && slash > 0) {
        names.add(name.substring(0, slash));
      }
    }
    List<IDirectory> dirs = new ArrayList<>();
    names.forEach(name -> dirs.add(new EntryDirectory(_root, name)));
    return dirs;
  }

  public List<? extends IFile> listFiles() {
    List<IFile> files = new ArrayList<>();
    for (String name : _root.entryNames()) {
      if (name.startsWith(prefix()) && name.indexOf('/', prefix().length()) < 0) {
        files.add(new EntryFile(_root, name));
      }
    }
    return files;
  }

  public boolean exists() {
    return _root.entryNames().stream().anyMatch(name -> name.startsWith(prefix()));
  }

  public void clearCaches() {
    _root.clearCaches();
  }

  public String relativePath(IResource resource) {
    return resource.getPath().getPathString().substring(getPath().getPathString().length() + 1);
  }

  /** The jar is read-only. */
  public boolean create() {
    return false;
  }

  public boolean isJavaFile() {
    return false;
  }

  @Override
  public String toString() {
    return getPath().getPathString();
  }
}

final class EntryDirectory extends JarEntryResource implements IDirectory {
  EntryDirectory(JarFileDirectoryImpl root, String entryPath) {
    super(root, entryPath);
  }
}

final class EntryFile extends JarEntryResource implements IFile {
  EntryFile(JarFileDirectoryImpl root, String entryPath) {
    super(root, entryPath);
  }

  @Override
  public boolean exists() {
    return Collections.binarySearch(_root.entryNames(), _entryPath) >= 0;
  }

  public InputStream openInputStream() throws IOException {
    JarEntry entry = _root.getJarFile().getJarEntry(_entryPath);
    if (entry == null) {
      throw new IOException("No entry " + _entryPath + " in " + _root._file);
    }
    return _root.getJarFile().getInputStream(entry);
  }

  public OutputStream openOutputStream() throws IOException {
    throw new IOException(_root._file + " is read-only");
  }

  public boolean delete() {
    return false;
  }

  public boolean isInJar() {
    return true;
  }
}
