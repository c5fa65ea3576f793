/*
 * Wraps a String so it can serve as a case-insensitive key. Only equals, hashCode and compareTo
 * ignore case; every other instance method forwards unchanged to the wrapped string and keeps that
 * string's case-sensitive behaviour. Hash and equality agree because strings that are equal
 * ignoring case lowercase to the same text. That lets wrappers be mixed freely in hashed and
 * sorted collections. The static methods only forward to String's factory methods and touch no
 * instance.
 */
package com.elnovio.tools.locale.module.step.upgrade.handler.displaykey;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * String wrapper whose equality, hashing and ordering ignore case.
 */
public class CaseInsensitiveStringDelegate implements Serializable , Comparable<CaseInsensitiveStringDelegate>, CharSequence {

  /**
   * The wrapped text, returned as-is by toString; no method reassigns it after construction.
   */
  private String _str;

  /**
   * The string is stored as given, without normalising case, so toString and the forwarding
   * methods see the original spelling: "Label.Name" stays "Label.Name".
   */
  public CaseInsensitiveStringDelegate(String str) {
    _str = str;
  }

  public String toString() {
    return _str;
  }

  /**
   * Accepts either another wrapper or a plain String and compares them case-insensitively; any
   * other type, or null, is unequal. Example: a wrapper of "KEY" equals both a wrapper of "key"
   * and the String "Key".
   */
  public boolean equals( Object o ) {
    if( o == null ) {
      return false;
    }

    if( o instanceof CaseInsensitiveStringDelegate) {
      // Delegates to the other wrapper's equalsIgnoreCase with this wrapper's text, so the two raw
      // strings are compared directly.
      return ((CaseInsensitiveStringDelegate)o).equalsIgnoreCase(_str);
    }

    if( o instanceof String ) {
      return ((String)o).equalsIgnoreCase(_str);
    }

    return false;
  }

  /**
   * Lowercases with Locale.ROOT so the hash does not shift with the default locale. "Key" and
   * "KEY" both hash as "key", which matches the case-insensitive equals.
   */
  public int hashCode() {
    return _str.toLowerCase( Locale.ROOT ).hashCode();
  }

  /**
   * Orders by String.compareToIgnoreCase on both raw strings. For example, "abc" against "ABD" is
   * negative and "abc" against "ABC" is zero, which keeps ordering consistent with equals for
   * pairs of wrappers.
   */
  @Override
  public int compareTo( CaseInsensitiveStringDelegate o ) {
    return _str.compareToIgnoreCase(o.toString());
  }

  /**
   * length, charAt and subSequence expose the raw text so the wrapper can be passed wherever a
   * CharSequence is expected.
   */
  @Override
  public int length() {
    return _str.length();
  }

  @Override
  public char charAt( int index ) {
    return _str.charAt( index );
  }

  public String toUpperCase() {
    return _str.toUpperCase();
  }

  public int indexOf( int ch ) {
    return _str.indexOf( ch );
  }

  public int indexOf( String str, int fromIndex ) {
    return _str.indexOf( str, fromIndex );
  }

  /**
   * Unlike equals, this method and the other search methods (startsWith, indexOf, contains and so
   * on) match case-sensitively against the raw text, so endsWith("KEY") is false for "my.key".
   */
  public boolean endsWith( String suffix ) {
    return _str.endsWith( suffix );
  }

  public int codePointBefore( int index ) {
    return _str.codePointBefore( index );
  }

  /**
   * The static valueOf, copyValueOf and format overloads only forward to String and return plain
   * Strings, never a wrapper.
   */
  public static String valueOf( boolean b ) {
    return String.valueOf( b );
  }

  public boolean startsWith( String prefix ) {
    return _str.startsWith( prefix );
  }

  public String toLowerCase() {
    return _str.toLowerCase();
  }

  public String replaceAll( String regex, String replacement ) {
    return _str.replaceAll( regex, replacement );
  }

  public static String valueOf( int i ) {
    return String.valueOf( i );
  }

  public static String copyValueOf( char[] data ) {
    return String.copyValueOf( data );
  }

  public String concat( String str ) {
    return _str.concat( str );
  }

  public String substring( int beginIndex, int endIndex ) {
    return _str.substring( beginIndex, endIndex );
  }

  public boolean isEmpty() {
    return _str.isEmpty();
  }

  public String substring( int beginIndex ) {
    return _str.substring( beginIndex );
  }

  public int indexOf( String str ) {
    return _str.indexOf( str );
  }

  /**
   * Takes a plain String; equals relies on this method when comparing two wrappers.
   */
  public boolean equalsIgnoreCase( String anotherString ) {
    return _str.equalsIgnoreCase( anotherString );
  }

  public String trim() {
    return _str.trim();
  }

  public static String valueOf( char[] data, int offset, int count ) {
    return String.valueOf( data, offset, count );
  }

  public void getChars( int srcBegin, int srcEnd, char[] dst, int dstBegin ) {
    _str.getChars( srcBegin, srcEnd, dst, dstBegin );
  }

  public byte[] getBytes( String charsetName ) throws UnsupportedEncodingException {
    return _str.getBytes( charsetName );
  }

  public static String copyValueOf( char[] data, int offset, int count ) {
    return String.copyValueOf( data, offset, count );
  }

  public String replace( char oldChar, char newChar ) {
    return _str.replace( oldChar, newChar );
  }

  public boolean contains( CharSequence s ) {
    return _str.contains( s );
  }

  public String toLowerCase( Locale locale ) {
    return _str.toLowerCase( locale );
  }

  public byte[] getBytes( Charset charset ) {
    return _str.getBytes( charset );
  }

  public static String format( String format, Object... args ) {
    return String.format( format, args );
  }

  public static String format( Locale l, String format, Object... args ) {
    return String.format( l, format, args );
  }

  public String[] split( String regex, int limit ) {
    return _str.split( regex, limit );
  }

  public boolean regionMatches( boolean ignoreCase, int toffset, String other, int ooffset, int len ) {
    return _str.regionMatches( ignoreCase, toffset, other, ooffset, len );
  }

  public boolean contentEquals( StringBuffer sb ) {
    return _str.contentEquals( sb );
  }

  public char[] toCharArray() {
    return _str.toCharArray();
  }

  public CharSequence subSequence( int beginIndex, int endIndex ) {
    return _str.subSequence( beginIndex, endIndex );
  }

  public String replaceFirst( String regex, String replacement ) {
    return _str.replaceFirst( regex, replacement );
  }

  public int lastIndexOf( int ch ) {
    return _str.lastIndexOf( ch );
  }

  public static String valueOf( Object obj ) {
    return String.valueOf( obj );
  }

  public int lastIndexOf( int ch, int fromIndex ) {
    return _str.lastIndexOf( ch, fromIndex );
  }

  public int lastIndexOf( String str, int fromIndex ) {
    return _str.lastIndexOf( str, fromIndex );
  }

  public boolean startsWith( String prefix, int toffset ) {
    return _str.startsWith( prefix, toffset );
  }

  public static String valueOf( long l ) {
    return String.valueOf( l );
  }

  /**
   * Interns and returns the wrapped String itself, not a wrapper.
   */
  public String intern() {
    return _str.intern();
  }

  public int codePointCount( int beginIndex, int endIndex ) {
    return _str.codePointCount( beginIndex, endIndex );
  }

  public String[] split( String regex ) {
    return _str.split( regex );
  }

  public boolean contentEquals( CharSequence cs ) {
    return _str.contentEquals( cs );
  }

  public int compareToIgnoreCase( String str ) {
    return _str.compareToIgnoreCase( str );
  }

  public static String valueOf( double d ) {
    return String.valueOf( d );
  }

  public boolean matches( String regex ) {
    return _str.matches( regex );
  }

  public static String valueOf( char c ) {
    return String.valueOf( c );
  }

  public String replace( CharSequence target, CharSequence replacement ) {
    return _str.replace( target, replacement );
  }

  public int offsetByCodePoints( int index, int codePointOffset ) {
    return _str.offsetByCodePoints( index, codePointOffset );
  }

  public String toUpperCase( Locale locale ) {
    return _str.toUpperCase( locale );
  }

  public static String valueOf( char[] data ) {
    return String.valueOf( data );
  }

  public static String valueOf( float f ) {
    return String.valueOf( f );
  }

  public int codePointAt( int index ) {
    return _str.codePointAt( index );
  }

  public boolean regionMatches( int toffset, String other, int ooffset, int len ) {
    return _str.regionMatches( toffset, other, ooffset, len );
  }

  public int indexOf( int ch, int fromIndex ) {
    return _str.indexOf( ch, fromIndex );
  }

  public int lastIndexOf( String str ) {
    return _str.lastIndexOf( str );
  }
}
