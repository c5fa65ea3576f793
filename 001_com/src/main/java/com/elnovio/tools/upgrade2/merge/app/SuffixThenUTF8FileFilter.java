/*
 * Accepts a file when the suffix filter does. Otherwise it decodes the whole file as strict UTF-8
 * and accepts it only if no malformed bytes turn up. Each scan result is cached per file, so a
 * later call for the same file reads nothing.
 */
package com.elnovio.tools.upgrade2.merge.app;

import gw.pl.util.ExceptionUtil;
import gw.pl.util.SuffixTextFileFilter;
import gw.util.StreamUtil;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.MalformedInputException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.sf.cotta.TFile;
import net.sf.cotta.TFileNotFoundException;

/**
 * Similar to {@link SuffixTextFileFilter} but also accepts
 * files that are valid UTF-8. This should address any
 * files with special file-name extensions.
 */
class SuffixThenUTF8FileFilter extends SuffixTextFileFilter {
  /**
   * Maps a file to true when it decoded as UTF-8 and false when it was malformed; files that could
   * not be found are left out, so they are scanned again next time.
   */
  private final Map<TFile, Boolean> _filesScanned = new HashMap<TFile, Boolean>();

  SuffixThenUTF8FileFilter() {
    super();
  }

  SuffixThenUTF8FileFilter(final Set<String> acceptableSuffixes) {
    super(acceptableSuffixes);
  }

  @Override
  public boolean accept(TFile file) {
    // The short-circuit means a suffix match never reads the file.
    return super.accept(file) || isFileUTF8(file);
  }

  private boolean isFileUTF8(TFile file) {
    Boolean b = _filesScanned.get(file);
    if (b != null) {
      return b;
    }

    InputStream in = null;
    Reader reader = null;
    try {
      in = file.io().inputStream();
      // REPORT makes bad bytes throw MalformedInputException instead of being replaced silently,
      // so one bad byte rejects the file.
      CharsetDecoder dec = Charset.forName("UTF-8")
                                  .newDecoder()
                                  .onMalformedInput(CodingErrorAction.REPORT);
      reader = new InputStreamReader(in, dec);
      //noinspection StatementWithEmptyBody
      while (reader.read() >= 0) {}
      b = true;
    } catch (MalformedInputException e) {
      b = false;
    } catch (TFileNotFoundException e) {
      // Best effort: the file may have gone away; the result is not cached
      b = null;
    } catch (IOException e) {
      // Other I/O failures propagate as runtime exceptions, and nothing is cached for them.
      throw ExceptionUtil.convertToRuntimeException(e);
    } finally {
      try {
        // Closing failures are swallowed so they cannot override the scan result.
        StreamUtil.close(new Closeable[]{reader, in});
      } catch (IOException ignored) {
      }
    }

    // A null result means the file was not found; the method answers false without caching it.
    if (b != null) {
      _filesScanned.put(file, b);
      return b;
    } else {
      return false;
    }
  }
}
