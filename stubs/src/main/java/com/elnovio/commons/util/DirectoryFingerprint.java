// Stands in for the platform's directory fingerprint: the SHA-256 digest of each file in a
// directory tree (the files and directories that the filters accept), by path relative to the
// directory. It is exported as lines "<digest> <path>", read back from them, and compared.
package com.elnovio.commons.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TDirectoryFilter;
import net.sf.cotta.TFile;
import net.sf.cotta.TFileFilter;

public class DirectoryFingerprint {
  private final TDirectory _directory;
  private final Map<String, String> _digests = new TreeMap<>();

  public DirectoryFingerprint(TDirectory directory, TFileFilter fileFilter, TDirectoryFilter dirFilter) throws IOException {
    _directory = directory;
    add(directory, "", fileFilter, dirFilter);
  }

  /** Reads an exported fingerprint; it has no directory. */
  public DirectoryFingerprint(Reader reader) throws IOException {
    _directory = null;
    BufferedReader lines = new BufferedReader(reader);
    for (String line = lines.readLine(); line != null; line = lines.readLine()) {
      int blank = line.indexOf(' ');
      if (blank <= 0) {
        throw new IOException("Not a fingerprint line: " + line);
      }
      _digests.put(line.substring(blank + 1), line.substring(0, blank));
    }
  }

  public TDirectory getDirectory() {
    return _directory;
  }

  public void export(Writer writer) throws IOException {
    for (Map.Entry<String, String> entry : _digests.entrySet()) {
      writer.write(entry.getValue() + " " + entry.getKey() + "\n");
    }
    writer.flush();
  }

  /** What differs in the other fingerprint from this one, a line for each file; empty when equal. */
  public List<String> verifyAgainst(DirectoryFingerprint other) {
    List<String> failures = new ArrayList<>();
    for (Map.Entry<String, String> entry : _digests.entrySet()) {
      String digest = other._digests.get(entry.getKey());
      if (digest == null) {
        failures.add("missing file " + entry.getKey());
      } else if (!digest.equals(entry.getValue())) {
        failures.add("changed file " + entry.getKey());
      }
    }
    for (String path : other._digests.keySet()) {
      if (!_digests.containsKey(path)) {
        failures.add("unexpected file " + path);
      }
    }
    return failures;
  }

  private void add(TDirectory dir, String prefix, TFileFilter fileFilter, TDirectoryFilter dirFilter) throws IOException {
    for (TFile file : dir.listFiles(fileFilter)) {
      _digests.put(prefix + file.name(), digest(file));
    }
    for (TDirectory child : dir.listDirs(dirFilter)) {
      add(child, prefix + child.name() + "/", fileFilter, dirFilter);
    }
  }

  private static String digest(TFile file) throws IOException {
    try (InputStream in = file.inputStream()) {
      MessageDigest sha = MessageDigest.getInstance("SHA-256");
      byte[] buffer = new byte[8192];
      for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
        sha.update(buffer, 0, n);
      }
      StringBuilder hex = new StringBuilder();
      for (byte b : sha.digest()) {
        hex.append(String.format("%02x", b));
      }
      return hex.toString();
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
