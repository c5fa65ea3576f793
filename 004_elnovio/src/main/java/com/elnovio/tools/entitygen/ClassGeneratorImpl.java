/*
 * Renders one Java source into an in-memory FileBuffer, either from a template with bound symbols
 * or through VersionListGenerator, and then reconciles that buffer with the file on disk. It calls
 * _perforce before each write or delete. generateClass and generateVersionList both build the
 * target path as devHome/srcDir/package-as-directories/baseName+suffix.java and finish in
 * checkInSourceFile. Each add, modify and delete is recorded so didAnyFilesChange can report it.
 * Compiled templates are cached in a static map shared by all instances, so a template name is
 * compiled only once. init builds one instance and registers it with EntityGenDependencies.
 */
package com.elnovio.tools.entitygen;

import com.elnovio.commons.util.FileBuffer;
import com.elnovio.commons.util.PerforceUtil;

import gw.lang.GosuShop;
import gw.lang.parser.template.ITemplateGenerator;
import gw.lang.parser.template.ITemplateHost;
import gw.util.StreamUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassGeneratorImpl implements ClassGenerator {
  /**
   * As false, checkInSourceFile follows only the caller's overwrite flag when deciding whether an
   * existing file may be replaced.
   */
  private static final boolean ALWAYS_OVERWRITE = false;

  private String _devHome;
  private PerforceUtil _perforce;
  /**
   * Keyed by template name only, not by host, so a template compiled through the first instance's
   * _templateHost is reused by every later instance.
   */
  private static Map<String, ITemplateGenerator> _precompiledTemplates = new HashMap<String, ITemplateGenerator>();
  public static final String CODEGEN_TEMPLATE_PACKAGE = "com.elnovio.tools.entitygen.templates";
  private ITemplateHost _templateHost;

  /**
   * Absolute paths of files rewritten or deleted, while _addedFiles holds paths of newly created
   * files; both only grow, so once anything changed didAnyFilesChange stays true.
   */
  private List<String> _modifiedFiles = new ArrayList<String>();
  private List<String> _addedFiles = new ArrayList<String>();

  public ClassGeneratorImpl( String devHome, String p4Command ) {
    _devHome = devHome;
    _perforce = new PerforceUtil( p4Command );
    _templateHost = GosuShop.createSimpleTemplateHost();
  }

  public String getDevHome() {
    return _devHome;
  }

  public void generateClass( String baseName, String suffix, String srcDir, String fullPackage, String templateName, boolean overwrite, Iterable<? extends SymbolDef> symbols ) {
    // For example devHome "/dev", srcDir "src" and package "com.a.b" give "/dev/src/com/a/b" where
    // the separator is '/'.
    File packageDir = new File( _devHome + File.separator + srcDir + File.separator + fullPackage.replace( '.', File.separatorChar ) );
    String fileName = baseName + suffix + ".java";
    try {
      FileBuffer tempFile = new FileBuffer();
      // Symbols are bound in a new scope, which popScope closes at the end, so values bound for
      // one class are not visible when the next class is generated.
      _templateHost.pushScope();

      for( SymbolDef symbol : symbols ) {
        _templateHost.putSymbol( symbol.getName(), symbol.getType(), symbol.getValue() );
      }

      ITemplateGenerator template = getTemplate( templateName );
      Writer writer = tempFile.getWriter();
      _templateHost.executeTemplate( template, writer );
      // Closing flushes everything rendered into tempFile before checkInSourceFile compares and
      // copies it.
      writer.close();
      checkInSourceFile( new File( packageDir, fileName ), tempFile, overwrite );

      _templateHost.popScope();
    }
    catch( IOException ioe ) {
      throw new RuntimeException( "Could not generate " + baseName + suffix + ": " + ioe.getClass() + " - " + ioe.getMessage(), ioe );
    }
    catch( Throwable t ) {
      onError( fullPackage, baseName, suffix, t );
    }
  }
  
  public void generateVersionList( final List sourceFile, final boolean ignoreDepCheck, String baseName, String suffix, String srcDir, String fullPackage, boolean overwrite, EntityGenClassData classData ) {
    File packageDir = new File( _devHome + File.separator + srcDir + File.separator + fullPackage.replace( '.', File.separatorChar ) );
    String fileName = baseName + suffix + ".java";
    try {
      FileBuffer tempFile = new FileBuffer();
      Writer writer = tempFile.getWriter();
      VersionListGenerator vlg = new VersionListGenerator(writer, classData);
      vlg.generate();
      writer.close();
      checkInSourceFile( new File( packageDir, fileName ), tempFile, overwrite );
    }
    catch( IOException ioe ) {
      throw new RuntimeException( "Could not generate " + baseName + suffix + ": " + ioe.getClass() + " - " + ioe.getMessage(), ioe );
    }
    catch( Throwable t ) {
      onError( fullPackage, baseName, suffix, t );
    }
  }

  /**
   * Prints the failing class name and the cause to standard error, then rethrows the cause
   * wrapped, so the failure still reaches the caller; subclasses can override this.
   */
  protected void onError( String fullPackage, String baseName, String suffix, Throwable t ) {
    System.err.println( "* Error occurred while generating " + fullPackage + "." + baseName + suffix + ":" );
    System.err.println( t.getClass() + " - " + t.getMessage() );
    throw new RuntimeException( t );
  }

  public boolean didAnyFilesChange() {
    return !_modifiedFiles.isEmpty() || !_addedFiles.isEmpty();
  }
  
  public void checkInSourceFile( File srcFile, FileBuffer tempFile, boolean overwrite ) throws IOException {
    // Parent directories are created first so copyTo has a folder to write into when the package
    // directory is new.
    srcFile.getParentFile().mkdirs();
    
    if( srcFile.exists() ) {
      // An existing file is rewritten only when overwriting is allowed and the content really
      // differs, so identical output leaves the file untouched and unrecorded.
      if( (ALWAYS_OVERWRITE || overwrite) && tempFile.differsFrom( srcFile ) ) {
        _perforce.addOrEdit( srcFile );
        tempFile.copyTo( srcFile );

        System.out.println( " - modified " + srcFile.getAbsolutePath() );
        _modifiedFiles.add( srcFile.getAbsolutePath() );
      }
    }
    else {
      // A missing file is always created, whatever the overwrite flag says.
      _perforce.addOrEdit( srcFile );
      tempFile.copyTo( srcFile );

      System.out.println( " - added " + srcFile.getAbsolutePath() );
      _addedFiles.add( srcFile.getAbsolutePath() );
    }
  }
  
  public void removeSourceFile( File srcFile ) throws IOException {
    // Only an existing file is deleted and a missing one is skipped; deletions are recorded as
    // modifications so didAnyFilesChange reports them.
    if( srcFile.exists() ) {
      _perforce.delete( srcFile );
      srcFile.delete();
      
      System.out.println( " - deleted " + srcFile.getAbsolutePath() );
      _modifiedFiles.add( srcFile.getAbsolutePath() );
    }
  }
  
  private ITemplateGenerator getTemplate( String templateName ) throws FileNotFoundException {
    // The cache is checked first; only a miss reads the resource through the context class loader
    // and compiles it with _templateHost.
    ITemplateGenerator template = _precompiledTemplates.get( templateName );
    if( template == null ) {
      Reader reader = null;
      try {
        // Resource paths always use '/', whatever the platform; for example "X.gst" becomes
        // "com/elnovio/tools/entitygen/templates/X.gst".
        String name = CODEGEN_TEMPLATE_PACKAGE.replace( '.', '/' ) + '/' + templateName;
        InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream( name );
        reader = StreamUtil.getInputStreamReader( in );
        template = _templateHost.getTemplate( reader );
        _precompiledTemplates.put( templateName, template );
      }
      finally {
        // Errors while closing are swallowed so they cannot replace an exception raised while
        // compiling the template.
        try {
          StreamUtil.close( reader );
        }
        catch( IOException ignore ) {
          // ignore
        }
      }
    }
    return template;
  }  

  /**
   * Builds a generator from the dev home and command and registers it with EntityGenDependencies.
   */
  public static void init( String devHome, String p4Command ) {
    ClassGeneratorImpl classGenerator = new ClassGeneratorImpl( devHome, p4Command );
    EntityGenDependencies.setClassGenerator( classGenerator );
  }
}
