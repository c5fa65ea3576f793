// Stands in for the cotta file library (not served by any registry): a file at a path of a file
// system.
package net.sf.cotta;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import net.sf.cotta.io.InputManager;
import net.sf.cotta.io.InputProcessor;
import net.sf.cotta.io.OutputManager;
import net.sf.cotta.io.OutputMode;
import net.sf.cotta.io.OutputProcessor;

public class TFile {
  private final FileSystem _fs;
  private final TPath _path;

  public TFile(FileSystem fs, TPath path) {
    _fs = fs;
    _path = path;
  }

  public String name() {
    return _path.lastElementName();
  }

  public boolean exists() {
    return _fs.fileExists(_path);
  }

  public TDirectory parent() {
    TPath parent = _path.parent();
    return parent == null ? null : new TDirectory(_fs, parent);
  }

  public TPath toPath() {
    return _path;
  }

  public TPath path() {
    return _path;
  }

  public File toJavaFile() {
    return _fs.toJavaFile(_path);
  }

  public long length() {
    return _fs.fileLength(_path);
  }

  /** The file's stream operations, which TFile offers itself. */
  public TFile io() {
    return this;
  }

  public InputStream inputStream() throws TIoException {
    return _fs.createInputStream(_path);
  }

  /** Runs the processor on the file's input, and closes the stream. */
  public void read(InputProcessor processor) throws TIoException {
    try {
      new InputManager(this::inputStream).open(processor);
    } catch (TIoException e) {
      throw e;
    } catch (IOException e) {
      throw new TIoException(_path, "while reading", e);
    }
  }

  /** Opens the file for writing; its directory is made if missing. */
  public OutputStream outputStream(OutputMode mode) throws TIoException {
    TDirectory parent = parent();
    if (parent != null) {
      parent.ensureExists();
    }
    return _fs.createOutputStream(_path, mode);
  }

  /** A UTF-8 writer on the file; its directory is made if missing. */
  public BufferedWriter bufferedWriter(OutputMode mode) throws TIoException {
    return new BufferedWriter(new OutputStreamWriter(outputStream(mode), StandardCharsets.UTF_8));
  }

  /** Overwrites the file with what the processor writes, and closes the stream. */
  public void write(OutputProcessor processor) throws TIoException {
    try {
      new OutputManager(() -> outputStream(OutputMode.OVERWRITE)).open(processor);
    } catch (TIoException e) {
      throw e;
    } catch (IOException e) {
      throw new TIoException(_path, "while writing", e);
    }
  }

  /** Overwrites the file with the text, in UTF-8. */
  public void save(String text) throws TIoException {
    save(text, StandardCharsets.UTF_8);
  }

  public void save(String text, Charset charset) throws TIoException {
    write(manager -> manager.outputStream().write(text.getBytes(charset)));
  }

  /** Copies the file to the target, replacing a file there; the target's directory is made if missing. */
  public void copyTo(TFile target) throws TIoException {
    try (InputStream in = inputStream(); OutputStream out = target.outputStream(OutputMode.OVERWRITE)) {
      in.transferTo(out);
    } catch (TIoException e) {
      throw e;
    } catch (IOException e) {
      throw new TIoException(_path, "could not be copied to " + target, e);
    }
  }

  /** Moves the file to the target, replacing a file there. */
  public void moveTo(TFile target) throws TIoException {
    _fs.moveFile(_path, target._path);
  }

  public void delete() throws TIoException {
    _fs.deleteFile(_path);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TFile && ((TFile) o)._fs.equals(_fs) && ((TFile) o)._path.equals(_path);
  }

  @Override
  public int hashCode() {
    return _path.hashCode();
  }

  @Override
  public String toString() {
    return _path.toPathString();
  }
}
