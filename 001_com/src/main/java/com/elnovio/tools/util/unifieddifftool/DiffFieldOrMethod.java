package com.elnovio.tools.util.unifieddifftool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.bcel.generic.Type;

/**
 * This object holds information about the difference between two fields or methods (or, if only one
 * object is provided, between that object and "nothing").  It is used to build the differences of
 * the scanned classes.
 *
 */
class DiffFieldOrMethod extends DiffHolder {

  // Indicates whether or not this field or method's modifiers have changed between old and new
  // (unused for new and old fields/methods)
  private boolean _isModifierChanged = false;

  // Indicates whether or not this field or method's signature has changed between old and new
  // (unused for new and old fields/methods)
  private boolean _isSignatureChanged = false;

  /**
   * Newline appended after each HTML fragment so that every report entry starts on its own line.
   */
  private static final String FIELD_OR_METHOD_REPORT_HTML_SUFFIX = "\n" ;
  private static final String MOD_FIELD_OR_METHOD_MODIFIER_REPORT_PREFIX = "\n* The modifiers for this field/method have changed: from " ;
  private static final String MOD_FIELD_OR_METHOD_SIGNATURE_REPORT_PREFIX = "\n* The signature of this field/method has changed: " ;
  private static final String NEW_FIELD_OR_METHOD_REPORT = "\n* This field/method has been added" ;
  private static final String OLD_FIELD_OR_METHOD_REPORT = "\n* This field/method has been removed" ;

  /**
   * Instances come only from the four creators below; each sets _diffState to exactly one DIFF_*
   * flag.
   */
  private DiffFieldOrMethod() {
  } // private default constructor - use static creator methods below

  //------------------------------------------------------------------------------------------------
  // CREATORS
  //------------------------------------------------------------------------------------------------

  /**
   * Creates a DiffFieldOrMethod for the same field or method.
   *
   * @param fieldOrMethodBeingDiffed the field or method that the DiffFieldOrMethod is being
   *                                 created to hold
   */
  public static DiffFieldOrMethod createSameDiffFieldOrMethod( ScannedFieldOrMethod fieldOrMethodBeingDiffed ) {

    DiffFieldOrMethod diffFieldOrMethod = new DiffFieldOrMethod() ;

    diffFieldOrMethod._diffedObject = fieldOrMethodBeingDiffed ;
    diffFieldOrMethod._diffState = DiffHolder.DIFF_SAME ;

    return diffFieldOrMethod ;
  }

  /**
   * Creates a DiffFieldOrMethod for the modified field or method.
   *
   *
   * @param oldFieldOrMethodBeingDiffed   the old field or method that the DiffFieldOrMethod is
   *                                      being created to hold
   * @param newFieldOrMethodBeingDiffed   the new field or method that the DiffFieldOrMethod is
   *                                      being created to hold
   */
  public static DiffFieldOrMethod createModDiffFieldOrMethod( ScannedFieldOrMethod oldFieldOrMethodBeingDiffed,
                                                             ScannedFieldOrMethod newFieldOrMethodBeingDiffed )
  {
    DiffFieldOrMethod diffFieldOrMethod = new DiffFieldOrMethod() ;

    // The new version is the diffed object and the old one goes into _movedFrom, so getFullName
    // reports the new name while getMovedFromFullDesc reports the old one. Both arguments must be
    // non-null.
    diffFieldOrMethod._diffedObject = newFieldOrMethodBeingDiffed ;
    diffFieldOrMethod._diffState = DiffHolder.DIFF_MOD ;

    diffFieldOrMethod._movedFrom = oldFieldOrMethodBeingDiffed ;
    // Modifiers are compared as whole int values, so any added or removed modifier bit counts as a
    // change.
    diffFieldOrMethod._isModifierChanged = oldFieldOrMethodBeingDiffed.getModifiers() != newFieldOrMethodBeingDiffed.getModifiers() ;
    diffFieldOrMethod._isSignatureChanged = !(oldFieldOrMethodBeingDiffed.getSignature().equals( newFieldOrMethodBeingDiffed.getSignature() ));

    return diffFieldOrMethod ;
  }

  /**
   * Creates a DiffFieldOrMethod for a new field or method.
   *
   * @param newFieldOrMethodBeingDiffed   the new field or method that the DiffFieldOrMethod is
   *                                      being created to hold
   */
  public static DiffFieldOrMethod createNewDiffFieldOrMethod( ScannedFieldOrMethod newFieldOrMethodBeingDiffed ) {

    DiffFieldOrMethod diffFieldOrMethod = new DiffFieldOrMethod() ;

    diffFieldOrMethod._diffedObject = newFieldOrMethodBeingDiffed ;
    diffFieldOrMethod._diffState = DiffHolder.DIFF_NEW ;

    return diffFieldOrMethod ;
  }

  /**
   * Creates a DiffFieldOrMethod for an old field or method.
   *
   * @param oldFieldOrMethodBeingDiffed   the old field or method that the DiffFieldOrMethod is
   *                                      being created to hold
   */
  public static DiffFieldOrMethod createOldDiffFieldOrMethod( ScannedFieldOrMethod oldFieldOrMethodBeingDiffed ) {

    DiffFieldOrMethod diffFieldOrMethod = new DiffFieldOrMethod() ;

    diffFieldOrMethod._diffedObject = oldFieldOrMethodBeingDiffed ;
    diffFieldOrMethod._diffState = DiffHolder.DIFF_OLD ;

    return diffFieldOrMethod ;
  }

  //------------------------------------------------------------------------------------------------
  // UTILITY
  //------------------------------------------------------------------------------------------------

  /**
   * Returns the full description of the field or member that this one was moved from,
   * in the case that it was moved from a different class.
   * 
   * @return the full description of the field or member that this one was moved from
   */
  public String getMovedFromFullDesc() {

    // Returns null for same, new and old entries, because only createModDiffFieldOrMethod sets
    // _movedFrom.
    return _movedFrom == null ? null : ((ScannedFieldOrMethod)_movedFrom).getFullDesc() ;
  }

  /**
   * Returns the full class name, method name, and signature of this field or method.
   * 
   * @return the full class name, method name, and signature of this field or method
   */
  public String getFullName() {

    ScannedFieldOrMethod fm = (ScannedFieldOrMethod) _diffedObject ;

    String fullName = fm.getFullDesc() ;

    return fullName ;
  }

  /**
   * Returns whether this field or method's modifiers have changed (ONLY USED FOR MODIFIED METHODS OR FIELDS!).
   *
   * @return boolean indicating whether this field or method's modifiers have changed
   */
  public boolean isModifierChanged() {

    return _isModifierChanged ;
  }

  /**
   * Returns whether this field or method's signature has changed (ONLY USED FOR MODIFIED METHODS OR FIELDS!).
   *
   * @return boolean indicating whether this field or member's signature has changed
   */
  public boolean isSignatureChanged() {

    return _isSignatureChanged ;
  }

  // Returns the list of paired type description strings of any type changes between the old and new signatures.
  // Adds in changes unique to the signature itself, if the field is a method.
  private List getTypeChanges(boolean isField, String oldSignature, String newSignature) {

    List typeChanges = new ArrayList() ;

    // return type change
    int lastIndex = oldSignature.lastIndexOf(')') ;
    String oldReturnType = oldSignature.substring(lastIndex + 1) ;
    lastIndex = newSignature.lastIndexOf(')') ;
    String newReturnType = newSignature.substring(lastIndex + 1) ;

    if (!oldReturnType.equals(newReturnType)) {
      String[] typeChange = new String[2] ;
      typeChange[0] = Type.getType(oldReturnType).toString() ;
      typeChange[1] = Type.getType(newReturnType).toString() ;
      typeChanges.add( typeChange ) ;
    }

    // if it's a method, add the signature-unique changes
    if (!isField) {
      // add in all the argument changes
      Type[] oldArgs = Type.getArgumentTypes( oldSignature ) ;
      Type[] newArgs = Type.getArgumentTypes( newSignature ) ;

      for (int i = 0; i < Math.max(oldArgs.length, newArgs.length); i++) {
        String oldArg = i < oldArgs.length ? oldArgs[i].toString() : "nothing" ;
        String newArg = i < newArgs.length ? newArgs[i].toString() : "nothing" ;

        if (!oldArg.equals(newArg)) {
          String[] typeChange = new String[2] ;
          typeChange[0] = oldArg ;
          typeChange[1] = newArg ;
          typeChanges.add( typeChange ) ;
        }
      }
    }

    return typeChanges ;
  }

  //------------------------------------------------------------------------------------------------
  // REPORT GENERATION
  //------------------------------------------------------------------------------------------------

  public String getDiffDescription( Map docMappings )
  {

    StringBuilder description = new StringBuilder() ;

    description.append( "<li>" ) ;
    description.append( getFullName() ) ;
    description.append( "</li>" ).append( FIELD_OR_METHOD_REPORT_HTML_SUFFIX ) ;

    //----------------------------------
    // modified field or method
    //
    if (isMod())
    {
      // For a modified entry, getMovedFrom holds the old version (see createModDiffFieldOrMethod).
      ScannedFieldOrMethod oldFieldOrMethod = (ScannedFieldOrMethod) getMovedFrom() ;
      ScannedFieldOrMethod newFieldOrMethod = (ScannedFieldOrMethod) getDiffedObject() ;

      if (isModifierChanged())
      {
        description.append( MOD_FIELD_OR_METHOD_MODIFIER_REPORT_PREFIX )
                        .append( oldFieldOrMethod.getModifierString() )
                        .append( " to " )
                        .append( newFieldOrMethod.getModifierString() ) ;

        // Ends the modifier line with an HTML break so the signature line that may follow renders
        // on a separate line.
        description.append("<BR/>").append( FIELD_OR_METHOD_REPORT_HTML_SUFFIX ) ;
      }

      if (isSignatureChanged())
      {
        description.append( MOD_FIELD_OR_METHOD_SIGNATURE_REPORT_PREFIX ) ;

        List typeChanges = getTypeChanges( oldFieldOrMethod.isField(),
                                           oldFieldOrMethod.getSignature(),
                                           newFieldOrMethod.getSignature() ) ;

        // Each change renders as " from X to Y;". If the raw signatures differ but every decoded
        // type matches, nothing is appended after the prefix.
        for (int i = 0; i < typeChanges.size(); i++) {
          String[] typeChange = (String[]) typeChanges.get(i) ;
          
          description.append(" from ").append(typeChange[0]).append(" to ").append(typeChange[1]).append(";") ;
        }

        description.append("<BR/>").append( FIELD_OR_METHOD_REPORT_HTML_SUFFIX ) ;
      }
    }

    //----------------------------------
    // new field or method
    //
    else if (isNew()) {
    }

    //----------------------------------
    // old field or method
    //
    else if (isOld()) {
    }

    // Documentation is keyed by the same full description that getFullName prints. docMappings
    // must not be null.
    Object doc = docMappings.get(getFullName()) ;
    if (doc != null)
      description.append("Documented: ").append(doc).append("<BR/>").append( FIELD_OR_METHOD_REPORT_HTML_SUFFIX ) ;

    // The trailing newline separates this entry from the next one in the parent's report.
    description.append( FIELD_OR_METHOD_REPORT_HTML_SUFFIX ) ;

    return description.toString() ;
  }

  /**
   * Fields and methods have no report of their own; they appear only through getDiffDescription
   * inside a containing report, so this always throws.
   */
  protected void generateReport(String outputDir, Map docMappings, String title) throws IOException {

    throw new IOException( "Cannot generate report for a field or method" ) ;
  }


}
