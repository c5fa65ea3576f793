/*
 * Records how one scanned public class compares between two scans, using static factories that set
 * the inherited diff state (same, modified, new, removed, or modified with a moved-from class) on
 * a private instance. generateReport registers the class's full name in a shared documentation
 * map. For classes that are neither new nor removed, it also registers the full names of the
 * modified, new and removed members. getDiffDescription later reads that map to build an HTML page
 * with a status line, then appends each member's own description in modified, new, removed order.
 * compareTo orders classes by full name, ignoring case.
 */
package com.elnovio.tools.util.unifieddifftool;

import java.io.IOException;
import java.util.Map;

/**
 * Represents the diff of all the components of a public class or interface.
 * So, this stores a pointer to a ScannedPublicClass and all of its methods and fields that have
 * been new, old, or modified.
 */
class DiffPublicClass
    extends DiffHolder
{

  // Constants - prefix, suffix, report strings

  private static final String CLASS_REPORT_JAVA_PREFIX = "/** ";
  private static final String CLASS_REPORT_JAVA_SUFFIX = " */\n";

  private static final String CLASS_REPORT_HTML_PREFIX = "";
  private static final String CLASS_REPORT_HTML_SUFFIX = "<BR/>\n";


  private static final String MOD_CLASS_REPORT = "This class has changed";
  private static final String MOVED_CLASS_REPORT_PREFIX = "This class may have moved from a different package (";
  private static final String MOVED_CLASS_REPORT_SUFFIX = ")";
  private static final String NEW_CLASS_REPORT = "This class has been added";
  private static final String OLD_CLASS_REPORT = "This class has been removed";

  /**
   * True only when createModDiffPublicClass was given true; every other factory passes false, so
   * same, new, removed and moved diffs report false.
   */
  private boolean _classOrInterfaceChanged;

  /**
   * The factories are the only way to build an instance, since the constructor is private; each
   * sets the inherited _diffedObject and _diffState after construction. A same diff wraps the
   * class it is given and has no moved-from class.
   */
  public static DiffPublicClass createSameDiffPublicClass(ScannedPublicClass classBeingDiffed)
  {
    DiffPublicClass diffPublicClass = new DiffPublicClass(false);
    diffPublicClass._diffedObject = classBeingDiffed;
    diffPublicClass._diffState = DiffHolder.DIFF_SAME;
    return diffPublicClass;
  }

  public static DiffPublicClass createModDiffPublicClass(ScannedPublicClass newClass, boolean classOrInterfaceChanged)
  {
    DiffPublicClass diffPublicClass = new DiffPublicClass(classOrInterfaceChanged);
    diffPublicClass._diffedObject = newClass;
    diffPublicClass._diffState = DiffHolder.DIFF_MOD;
    return diffPublicClass;
  }

  public static DiffPublicClass createNewDiffPublicClass(ScannedPublicClass newClass)
  {
    DiffPublicClass diffPublicClass = new DiffPublicClass(false);
    diffPublicClass._diffedObject = newClass;
    diffPublicClass._diffState = DiffHolder.DIFF_NEW;
    return diffPublicClass;
  }

  public static DiffPublicClass createOldDiffPublicClass(ScannedPublicClass oldClass)
  {
    DiffPublicClass diffPublicClass = new DiffPublicClass(false);
    diffPublicClass._diffedObject = oldClass;
    diffPublicClass._diffState = DiffHolder.DIFF_OLD;
    return diffPublicClass;
  }

  /**
   * A move is stored as DIFF_MOD with _movedFrom set, so isMod() is true for it;
   * getDiffDescription tells a move from a plain change only by whether getMovedFrom() is null.
   * The new class is the diffed object, so the name and package come from it.
   */
  public static DiffPublicClass createMovedDiffPublicClass(ScannedPublicClass oldClass, ScannedPublicClass newClass)
  {
    DiffPublicClass diffPublicClass = new DiffPublicClass(false);
    diffPublicClass._diffedObject = newClass;
    diffPublicClass._diffState = DiffHolder.DIFF_MOD;
    diffPublicClass._movedFrom = oldClass;
    return diffPublicClass;
  }

  private DiffPublicClass(boolean classOrInterfaceChanged)
  {
    _classOrInterfaceChanged = classOrInterfaceChanged;
  }

  public boolean hasClassOrInterfaceChanged()
  {
    return _classOrInterfaceChanged;
  }

  @Override
  public int compareTo(Object o)
  {
    // Case-insensitive ordering by full name, e.g. a.B sorts before a.c; the cast throws
    // ClassCastException if o is not a DiffPublicClass.
    return getFullName().compareToIgnoreCase( ( ( DiffPublicClass ) o ).getFullName() );

  }

  public String getFullName()
  {
    return( ( ScannedPublicClass ) _diffedObject ).getFullName();

  }

  @Override
  protected void generateReport( String outputDir, Map docMappings, String title )
      throws IOException
  {
    // Reading and then putting back the same value leaves an existing entry unchanged; for an
    // absent key it stores the key with a null value (if the map accepts nulls), so the key is
    // present afterwards.
    String key = getFullName();
    String value = ( String ) docMappings.get( key );
    docMappings.put( key, value );

    // Members are registered only for modified, moved or same classes; a wholly new or removed
    // class contributes just its own name.
    if( !isNew() && !isOld() )
    {
      // Get the methods and fields
      DiffHolder[] fieldsAndMethods =  getModChildObjects();
      for( int i = 0; i < fieldsAndMethods.length; i++  )
      {
        // Each child is cast to DiffFieldOrMethod, so every child holder must be of that type or
        // this throws ClassCastException.
        key = ( ( DiffFieldOrMethod ) fieldsAndMethods[ i ] ).getFullName();
        value = ( String ) docMappings.get( key );
        docMappings.put( key, value );
      }
      fieldsAndMethods = getNewChildObjects();
      for( int i = 0; i < fieldsAndMethods.length; i++ )
      {
        key = ( ( DiffFieldOrMethod ) fieldsAndMethods[ i ] ).getFullName();
        value = ( String ) docMappings.get( key );
        docMappings.put( key, value );

      }
      fieldsAndMethods = getOldChildObjects();
      for( int i = 0; i < fieldsAndMethods.length; i++ )
      {
        key = ( ( DiffFieldOrMethod ) fieldsAndMethods[ i ] ).getFullName();
        value = ( String ) docMappings.get( key );
        docMappings.put( key, value );

      }
    }
  }

  @Override
  public String getDiffDescription( Map docMappings )
  {
    StringBuffer description = new StringBuffer();
    description.append( "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">\n" );
    description.append( "<HTML>\n<HEAD>" );
    description.append( "<TITLE>" );
    description.append( getClassName() );
    description.append( "</TITLE></HEAD>\n<BODY>\n" );
    description.append( "package: ")   ;
    description.append( getPackageName() );
    description.append( "<BR/>\n" );

    description.append( CLASS_REPORT_HTML_PREFIX );
    description.append( "<B>" );
    description.append( getShortDesc() );
    description.append( "</B><BR/>\n" );

    // The documentation line appears only when the map holds a non-null value under this class's
    // full name.
    Object doc = docMappings.get( getFullName() );
    if( doc != null ) {

      description.append( "Documented: " ).append( doc ).append( "<BR/>\n");
    }

    String reportText = null;
    // The moved case is told apart from a plain change by getMovedFrom(), because a moved class
    // also counts as modified; e.g. a class moved from package p gets the text ending in (p).
    if( isMod() && getMovedFrom() == null )
    {
      reportText = MOD_CLASS_REPORT;
    }
    else if( isMod() && getMovedFrom() != null )
    {
      reportText =  MOVED_CLASS_REPORT_PREFIX + getMovedFromPackageName() + MOVED_CLASS_REPORT_SUFFIX;
    }
    else if( isNew() )
    {
      reportText = NEW_CLASS_REPORT;
    }
    else if( isOld() )
    {
      reportText = OLD_CLASS_REPORT;
    }
    description.append( reportText );
    description.append( "<BR/>\n" );
    description.append( "<BR/>\n" );

    // Each member writes its own HTML fragment from the same docMappings, in the order modified,
    // then added, then removed.
    DiffHolder[] fieldsAndMethods = getModChildObjects();
    for( int i = 0; i < fieldsAndMethods.length; i++ )
    {
      description.append( fieldsAndMethods[ i ].getDiffDescription( docMappings ) );
    }
    fieldsAndMethods = getNewChildObjects();
    for( int i = 0; i < fieldsAndMethods.length; i++ )
    {
      description.append( fieldsAndMethods[ i ].getDiffDescription( docMappings ) );
    }
    fieldsAndMethods = getOldChildObjects();
    for( int i = 0; i < fieldsAndMethods.length; i++ )
    {
      description.append( fieldsAndMethods[ i ].getDiffDescription( docMappings ) );
    }
    description.append( "</BODY></HTML>\n" );
    return( description.toString() );
  }

  public String getClassName()
  {
    return( ( ScannedPublicClass ) _diffedObject ).getClassName();
  }

  public String getPackageName()
  {
    return( ( ScannedPublicClass ) _diffedObject ).getPackageName();
  }
    
  public String getShortDesc()
  {
    return( ( ScannedPublicClass ) _diffedObject ).getShortDesc();
  }

  /**
   * Null for any diff not built by createMovedDiffPublicClass.
   */
  public String getMovedFromPackageName()
  {
    return _movedFrom == null ? null : ( ( ScannedPublicClass ) _movedFrom ).getPackageName();
  }

}
