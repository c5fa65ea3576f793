/*
 * Fingerprints every file under a root directory and compares those fingerprints with a saved
 * list. The directory constructors walk the tree through the filter and record each accepted
 * file's relative path with its FP64 fingerprint. export writes those entries as "path,hex" lines.
 * The Reader constructor reads such lines back into the hex map only. verify compares two
 * instances by their hex maps, so a saved instance and a freshly computed one can be compared
 * directly.
 */
package com.elnovio.tools.locale.module.util;

import com.google.common.collect.MapDifference;
import com.google.common.collect.Maps;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.fs.IDirectory;
import gw.fs.IFile;
import gw.util.StreamUtil;
import gw.util.fingerprint.FP64;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class IDirectoryChecksum implements Serializable {
  private IDirectory _rootDir;
  /**
   * Filled only by a directory walk, and it is the source for export; an instance built from a
   * Reader leaves it empty, so exporting that instance writes nothing.
   */
  private Map<String, FP64> _fp64Map;
  /**
   * Filled both by a walk and by the Reader constructor, and it is the only map that verify
   * compares.
   */
  private Map<String, String> _fp64MapHex;

  public IDirectoryChecksum(IDirectory dir) {
  	this(dir, new StandardResourceFilter());
  }

  public IDirectoryChecksum(IDirectory dir, IResourceFilter filter) {
	  _rootDir = dir;
    _fp64Map = new HashMap<>();
	  _fp64MapHex = new HashMap<>();
	  generate(filter);
  }

  /**
   * Parses text in the export format into the hex map; no root directory is set, so this instance
   * cannot walk or build relative paths.
   */
  public IDirectoryChecksum(Reader reader) {
  	_fp64Map = new HashMap<>();
    _fp64MapHex = new HashMap<>();
  	try(BufferedReader bReader = new BufferedReader(reader) ) {
		  while(bReader.ready()) {
		  	String line = bReader.readLine();
  			if(line != null) {
          // A line such as "x/y.txt,1a2b" gives key "x/y.txt" and value "1a2b"; a line that splits
          // into any other number of parts, such as a path containing a comma, is silently
          // dropped.
          String[] splitLine = line.split(",");
          if (splitLine.length == 2) {
            _fp64MapHex.put(splitLine[0], splitLine[1]);
          }
		    }
	    }
    } catch (IOException e) {
		  // A read failure is only printed, so the map keeps whatever lines were parsed before it.
		  e.printStackTrace();
	  }
  }

  /**
   * Walks the whole tree without a filter, so checksum.fp itself would be fingerprinted.
   */
  protected void generate() {
    fingerprintDirectory(_rootDir);
  }

  protected void generate(IResourceFilter filter) {
    fingerprintDirectory(_rootDir, filter);
  }
  public void export(OutputStream os) throws IOException {
    try( BufferedWriter writer = new BufferedWriter(StreamUtil.getOutputStreamWriter(os))) {
    	long i = 0;
      for (Map.Entry<String, FP64> entries : _fp64Map.entrySet()) {
        String path = entries.getKey();
        String checksum = entries.getValue().toHexString();
        String line = path + "," + checksum;
        writer.write(line);
        // A newline goes only between entries, so the last line has no trailing line break; the
        // HashMap decides the line order.
        if (i < _fp64Map.size() - 1) {
          writer.newLine();
        }
				i++;
      }
    }
  }

  /**
   * Returns Guava's difference of the two hex maps; areEqual() is true only when both hold the
   * same paths with the same hex values.
   */
  public MapDifference<String, String> verify (IDirectoryChecksum other) {
  	Map<String, String> incoming = other.getFp64MapHex();
  	return Maps.difference(_fp64MapHex, incoming);
  }


  private void fingerprintDirectory(IDirectory dir) {
    // Recursively call for sub-directories.
    for (IDirectory subDir : dir.listDirs()) {
      fingerprintDirectory(subDir);
    }
    // Fingerprint any files in this directory.
    for (IFile file : dir.listFiles()) {
    	String path = generatePathStr(file);
      FP64 fp64 = fingerprintFile(file);
      _fp64Map.put(path, fp64);
      _fp64MapHex.put(path, fp64.toHexString());
    }
  }

  /**
   * Subdirectories are walked before the files, but both maps are HashMaps, so the order does not
   * show in the result.
   */
  private void fingerprintDirectory(IDirectory dir, IResourceFilter filter) {
    // Recursively call for sub-directories.
    for (IDirectory subDir : dir.listDirs()) {
      // A rejected directory is skipped with its whole subtree, and those files are not logged as
      // excluded.
      if (filter.accept(subDir)) {
        fingerprintDirectory(subDir, filter);
      }
    }
    // Fingerprint any files in this directory.
    for (IFile file : dir.listFiles()) {
      if (filter.accept(file)) {
        String path = generatePathStr(file);
        FP64 fp64 = fingerprintFile(file);
        _fp64Map.put(path, fp64);
        _fp64MapHex.put(path, fp64.toHexString());
      } else {
        PLLoggerCategory.GLOBALIZATION_INSTALLER.debug("Excluded: " + file.getName());
      }
    }
  }

  public FP64 fingerprintFile(IFile file) {
  	FP64 fp = new FP64();
    try (InputStream in = file.openInputStream()) {
      fp.extend(in);
    } catch (IOException e) {
      e.printStackTrace();
    }

  	return fp;
  }

	/**
	 * For example, root "/a/mod" and file "/a/mod/x/y.txt" give "x/y.txt". Only a leading root
	 * prefix is removed.
	 */
	public String generatePathStr(IFile file) {
		// Remove the Directory portion of the filepath, leaving only the relative path.
		String fullPath = file.getPath().getPathString();
		String prefix = _rootDir.getPath().getPathString() + "/";
		return fullPath.startsWith(prefix) ? fullPath.substring(prefix.length()) : fullPath;
	}

	public Map<String, String> getFp64MapHex() {
  	return _fp64MapHex;
	}
}
