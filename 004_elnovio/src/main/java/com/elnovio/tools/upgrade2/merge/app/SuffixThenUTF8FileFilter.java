/*
 * Decides whether a file is text. A suffix match from SuffixTextFileFilter wins outright;
 * otherwise the whole file is decoded as UTF-8 and accepted only if no malformed bytes appear.
 * Decode results are remembered per instance, so repeated checks of one file read it once.
 */
package com.elnovio.tools.upgrade2.merge.app;

import com.elnovio.commons.util.SuffixTextFileFilter;
import com.elnovio.util.ExceptionUtil;

import gw.util.StreamUtil;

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
 * Accepts a file if the suffix filter accepts it OR the file can
 * be decoded completely in UTF-8.
 */
class SuffixThenUTF8FileFilter extends SuffixTextFileFilter {

  /**
   * Holds only definite outcomes; missing files stay unrecorded and are checked again next time.
   */
  private final Map<TFile,Boolean> _filesScanned = new HashMap<TFile, Boolean>();

  SuffixThenUTF8FileFilter() {
  }

  /**
   * Accepts files with the given suffixes.
   */
  SuffixThenUTF8FileFilter( Set<String> acceptableSuffixes ) {
    super( acceptableSuffixes );
  }

  @Override
  public boolean accept( TFile file ) {
    // Short-circuit evaluation means a suffix match never opens the file.
    return super.accept( file ) || isFileUTF8( file );
  }

  private boolean isFileUTF8( TFile file ) {
    Boolean b = _filesScanned.get( file );
    if( b != null ) {
      return b;
    }

    InputStream in = null;
    Reader reader = null;
    try {
      in = file.io().inputStream();
      // REPORT makes a bad byte sequence throw MalformedInputException instead of being replaced,
      // which is what turns the read into a test.
      CharsetDecoder dec = Charset.forName( "UTF-8" ).newDecoder().onMalformedInput( CodingErrorAction.REPORT );
      reader = new InputStreamReader( in, dec );
      // Every character is read because one malformed sequence anywhere must fail the check.
      while( reader.read() >= 0 ) {
        // do nothing
      }
      b = true;
    }
    catch( MalformedInputException e ) {
      b = false;
    }
    catch( TFileNotFoundException e ) {
      // missing file: not accepted and not cached
    }
    catch( IOException e ) {
      // Other read errors propagate unchecked and leave nothing cached.
      throw ExceptionUtil.convertToRuntimeException( e );
    }
    finally {
      try {
        // Close failures are ignored so they cannot override a result already found.
        StreamUtil.close( reader, in );
      }
      catch( IOException ignore ) {
      }
    }
    if( b != null ) {
      _filesScanned.put( file, b );
      return b;
    }
    return false;
  }

}
