package com.elnovio.tools.util.unifieddifftool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// This class is the parent class of the diff holders.
// It mainly serves to maintain the common information that they share.
abstract class DiffHolder implements Comparable {

  /**
   * Each state is a separate bit, and the isX getters test one bit each. Creators here and in
   * DiffFieldOrMethod assign exactly one of them.
   */
  public static final int DIFF_SAME = 1 ;
  public static final int DIFF_MOD = 2 ;
  public static final int DIFF_NEW = 4 ;
  public static final int DIFF_OLD = 8 ;

  /**
   * 0 means no state is set: every isX getter returns false, and addChildObject would store the
   * holder in no list.
   */
  protected int _diffState = 0 ;
  protected Diffable _diffedObject = null ;

  protected List _sameChildObjects = new ArrayList() ;
  protected List _modChildObjects = new ArrayList() ;
  protected List _newChildObjects = new ArrayList() ;
  protected List _oldChildObjects = new ArrayList() ;

  //
  // If this DiffHolder happens to correspond to a class, method, or field:
  //   If there are no changes, _movedFrom is null
  //   If the class was sitting at a different path in old, the path which it was at in old.
  //   If it was sitting at the same path, but had method or field changes, a duplicate of the same path
  //
  // If this DiffHolder is for anything else (a package or project), should always be null.
  //
  protected Diffable _movedFrom = null ;

  // only subclasses create instances
  protected DiffHolder() {}

  protected DiffHolder( int diffState ) {

    this() ;

    _diffState = diffState ;
  }

  //------------------------------------------------------------------------------------------------
  // GETTERS
  //------------------------------------------------------------------------------------------------

  public boolean isSame() { return (_diffState & DIFF_SAME) != 0 ; }
  public boolean isMod() { return (_diffState & DIFF_MOD) != 0 ; }
  public boolean isNew() { return (_diffState & DIFF_NEW) != 0 ; }
  public boolean isOld() { return (_diffState & DIFF_OLD) != 0 ; }

  public Diffable getDiffedObject() { return _diffedObject ; }
  public Diffable getMovedFrom() { return _movedFrom ; }

  public int getNumSameObjects() { return _sameChildObjects.size() ; }
  public int getNumModObjects() { return _modChildObjects.size() ; }
  public int getNumNewObjects() { return _newChildObjects.size() ; }
  public int getNumOldObjects() { return _oldChildObjects.size() ; }

  //------------------------------------------------------------------------------------------------
  // OBJECT ADDITION
  //------------------------------------------------------------------------------------------------

  /**
   * Adds the input object to the appropriate holding list based on its difference state.  Note, it
   * is assumed that this holder holds the container object for the input object!
   * <p/>
   * Note that some of the child lists on this object will likely have no additions, since this is
   * used for a variety of diff holder types.
   *
   * @param childObject the new child object to be added to this one
   */
  public void addChildObject(DiffHolder childObject) {

    // The order of checks decides the list when more than one bit is set; DIFF_SAME wins over the
    // others. A holder with no bits set is silently dropped.
    if (childObject.isSame())
      _sameChildObjects.add(childObject);
    else if (childObject.isMod())
      _modChildObjects.add(childObject);
    else if (childObject.isNew())
      _newChildObjects.add(childObject);
    else if (childObject.isOld())
      _oldChildObjects.add(childObject);
  }


  public DiffHolder[] getSameChildObjects() {

    // The typed array argument lets the result be cast to DiffHolder[]. The array is freshly
    // allocated on each call, so changing it does not alter the child list.
    return (DiffHolder[]) _sameChildObjects.toArray( new DiffHolder[_sameChildObjects.size()] ) ;
  }

  public DiffHolder[] getModChildObjects() {

    return (DiffHolder[]) _modChildObjects.toArray( new DiffHolder[_modChildObjects.size()] ) ;
  }

  public DiffHolder[] getNewChildObjects() {

    return (DiffHolder[]) _newChildObjects.toArray( new DiffHolder[_newChildObjects.size()] ) ;
  }

  public DiffHolder[] getOldChildObjects() {

    return (DiffHolder[]) _oldChildObjects.toArray( new DiffHolder[_oldChildObjects.size()] ) ;
  }

  //------------------------------------------------------------------------------------------------
  // UTILITY
  //------------------------------------------------------------------------------------------------

  public int compareTo(Object o) {

    // Ordering is delegated entirely to the diffed objects. o must be a DiffHolder, and both
    // holders need a non-null _diffedObject.
    return _diffedObject.compareTo(((DiffHolder)o)._diffedObject) ;
  }

  //------------------------------------------------------------------------------------------------
  // DIFF REPORT GENERATION
  //------------------------------------------------------------------------------------------------

  /**
   * Generates the diff report that describes all changes between the old and new objects.
   *
   * @param outputDir the output directory in which the report should be generated
   * @param docMappings the documentation mappings used to keep class documentation in releases
   * @param title the title of the report to be generated
   *
   * @throws java.io.IOException if an error occurs writing out to the requested directory
   */
  protected abstract void generateReport( String outputDir, Map docMappings, String title ) throws IOException ;

  /**
   * Returns the HTML fragment describing this holder's change. Subclasses look up extra
   * documentation in docMappings.
   */
  public abstract String getDiffDescription( Map docMappings ) ;

}
