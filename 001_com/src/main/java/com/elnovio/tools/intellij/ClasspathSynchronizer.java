/*
 * Rewrites the classpath section of an IDE project XML file so that it lists a fixed set of base
 * roots followed by one root for each entry in a library directory. synchClasspath opens the
 * project file through XMLCodec and walks down through project, component, classPath and root. It
 * strips that root's children, appends new root elements built on the codec's document, and writes
 * the result to a separate output file instead of overwriting the input. The codec is kept in a
 * field because addJars builds its elements on the same document, so addJars only works while
 * synchClasspath holds the codec open.
 */
package com.elnovio.tools.intellij;

import gw.pl.util.FileUtil;
import gw.pl.util.xml.DOMWriter;
import gw.pl.util.xml.XMLCodec;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ClasspathSynchronizer
{
  private static final String PATH_LIB = "c:/java/jakarta-tomcat-3.3.1/webapps/cc/WEB-INF/lib/";
  private static final String FILE_IPR = "c:/dev/cc.ipr";

  private XMLCodec _codec;
  private static ClasspathSynchronizer g_instance;

  private ClasspathSynchronizer()
  {
  }

  /**
   * Lazily creates the shared instance on the first call and returns that same instance
   * afterwards.
   */
  public static final ClasspathSynchronizer instance() {
    if (g_instance == null) {
      g_instance = new ClasspathSynchronizer();
    }
    return g_instance;
  }

  public static void main( String[] args )
  {
    instance().synchClasspath();
  }

  public void synchClasspath()
  {
    try( FileInputStream in = new FileInputStream( FILE_IPR ) ) {
      _codec = new XMLCodec( in );
      Element e1 = _codec.getChildElement( "project" );
      Element e2 = _codec.getChildElement( e1, "component" );
      Element e3 = _codec.getChildElement( e2, "classPath" );
      Element rootClassPath = _codec.getChildElement( e3, "root" );
      // Every child returned for the classpath root is detached here, so the root ends up holding
      // only the entries appended below.
      List nodes = _codec.getChildElements( rootClassPath );
      int i;
      for( i = 0; i < nodes.size(); i++ ) {
        rootClassPath.removeChild( (Node)nodes.get( i ) );
      }

      // The fixed roots come first, in this order: the JDK entry, the module output, then a single
      // tools jar; the library jars follow them.
      Element subRoot = _codec.getDocument().createElement( "root" );
      _codec.writeStringAttribute( subRoot, "type", "jdk" );
      _codec.writeStringAttribute( subRoot, "rootType", "classPath" );
      _codec.writeStringAttribute( subRoot, "name", "java version \"1.4.1_01\"" );
      rootClassPath.appendChild( subRoot );

      subRoot = _codec.getDocument().createElement( "root" );
      _codec.writeStringAttribute( subRoot, "type", "output" );
      rootClassPath.appendChild( subRoot );

      subRoot = _codec.getDocument().createElement( "root" );
      _codec.writeStringAttribute( subRoot, "type", "simple" );
      _codec.writeStringAttribute( subRoot, "url", "jar://C:/java/jdk1.3.1_03/lib/tools.jar!/" );
      rootClassPath.appendChild( subRoot );

      // The document is fetched before the codec is closed and is then written out; any failure
      // along the way, such as a missing file or element, is only printed.
      addJars( rootClassPath );
      Document doc = _codec.getDocument();
      _codec.close();
      DOMWriter.write( doc, FileUtil.getFileWriter( "c:/dev/cc.ipr.synched" ), true );
    } catch( Exception e ) {
      e.printStackTrace();
    }
  }

  private void addJars( Element rootClassPath ) throws IOException
  {
    String[] jars = getJars();
    for( int i = 0; i < jars.length; i++ ) {
      Element subRoot = _codec.getDocument().createElement( "root" );
      _codec.writeStringAttribute( subRoot, "type", "simple" );
      _codec.writeStringAttribute( subRoot, "url", "jar://" + PATH_LIB + jars[i] + "!/" );
      rootClassPath.appendChild( subRoot );
    }
  }

  private String[] getJars()
  {
    // File.list returns bare names rather than paths and does no filtering, so every file or
    // folder in the directory becomes a root, in the order the file system reports them.
    File dir = new File( PATH_LIB );
    return dir.list();
  }
}
