/*
 * Performs a three-way merge of properties: a base set, a module set holding customer changes to
 * that base, and a new set holding the other side's changes. Keys from all three are rewrapped so
 * they match case-insensitively. Guava map differences then sort every changed key into outcome
 * sets: one-sided adds, edits and deletes, plus cases where both sides touched the key. Each
 * outcome maps to a resolver class, and the ResolveAction decides the two both-sides outcomes.
 * merge creates one resolver per outcome, hands it the shared property sets and its key set, and
 * collects the returned steps and any errors into a PropertyMergeResult. Inputs must be supplied
 * through a constructor, setMergeProperties or merge's arguments before merge runs.
 */
package com.elnovio.tools.locale.module.step.upgrade.handler.displaykey;

import com.google.common.collect.MapDifference;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.elnovio.tools.locale.module.change.PropertyMergeResult;
import com.elnovio.tools.locale.module.change.ThreeWayDiffResult;
import com.elnovio.tools.locale.module.step.upgrade.handler.displaykey.resolve.DisplayKeyUpgradeResolverBase;
import com.elnovio.tools.locale.module.step.upgrade.handler.displaykey.resolve.MergeCustomerAddIntoNewAligned;
import com.elnovio.tools.locale.module.step.upgrade.handler.displaykey.resolve.MergeCustomerDeletedSetBackIntoOldAligned;
import com.elnovio.tools.locale.module.step.upgrade.handler.displaykey.resolve.MergeCustomerEditsBackIntoNewAligned;
import com.elnovio.tools.locale.module.step.upgrade.handler.displaykey.resolve.MergeCustomerEditsIntoNewAligned;
import com.elnovio.tools.locale.module.step.upgrade.handler.displaykey.resolve.MergeElnovioAddIntoOldAligned;
import com.elnovio.tools.locale.module.step.upgrade.handler.displaykey.resolve.MergeElnovioEditsIntoOldAligned;
import com.elnovio.tools.locale.module.step.upgrade.handler.displaykey.resolve.RemoveKeysFromOldAligned;
import com.elnovio.tools.locale.module.step.upgrade.handler.displaykey.resolve.ResolveAction;
import com.elnovio.tools.locale.module.step.upgrade.handler.displaykey.resolve.ResolveBothAddedSetCustomer;
import com.elnovio.tools.locale.module.step.upgrade.handler.displaykey.resolve.ResolveBothEditedSetCustomer;
import com.elnovio.tools.locale.properties.SortedProperties;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class PropertiesMerger {

  /**
   * Case-insensitive copies of the three inputs made by setMergeProperties; the caller's
   * Properties objects themselves are not kept.
   */
  private Properties _baseProperties;
  private Properties _moduleProperties;
  private Properties _newProperties;

  /**
   * Working copies rebuilt by every merge: old starts as a copy of the module properties and new
   * as a copy of the new properties. Both are null until merge has run.
   */
  private Properties _alignedOldProperties;
  private Properties _alignedNewProperties;

  /**
   * Maps each outcome to the keys classified under it. Each merge refills it with all eleven
   * outcomes, and the sets are Guava views over maps built during that merge.
   */
  private Map<ThreeWayDiffResult, Set<Object>> _resultSets;

  /**
   * Maps each outcome to a resolver class; every merge creates a fresh instance through the
   * class's no-argument constructor.
   */
  private Map<ThreeWayDiffResult, Class<? extends DisplayKeyUpgradeResolverBase>> _resolvers;

  public PropertiesMerger() {
    this( null, null, null, null );
  }

  public PropertiesMerger( ResolveAction resolveAction ) {
    this( null, null, null, resolveAction );
  }

  public PropertiesMerger( Properties baseProperties, Properties moduleProperties, Properties newProperties ) {
    this( baseProperties, moduleProperties, newProperties, null );
  }

  /**
   * If any of the three properties is null, all three are ignored and the merger starts empty. A
   * null action falls back to CUSTOMER.
   */
  public PropertiesMerger( Properties baseProperties, Properties moduleProperties, Properties newProperties, ResolveAction resolveAction ) {
    if( null == baseProperties || null == moduleProperties || null == newProperties ) {
      reset();
    } else {
      setMergeProperties( baseProperties, moduleProperties, newProperties );
    }

    if( null != resolveAction ) {
      setResolvers( resolveAction );
    } else {
      setResolvers( ResolveAction.CUSTOMER );
    }
  }

  private void reset(){
    _resultSets     = new HashMap<ThreeWayDiffResult, Set<Object>>();
    _baseProperties = null;
    _moduleProperties = null;
    _newProperties = null;

    _alignedOldProperties = null;
    _alignedNewProperties = null;
  }

  /**
   * Rebuilds the resolver map from scratch, so a later call fully replaces the earlier policy. The
   * nine common outcomes are fixed; the action only decides BOTH_ADD and BOTH_EDIT.
   */
  public void setResolvers( ResolveAction action ){
    _resolvers = new HashMap<ThreeWayDiffResult, Class<? extends DisplayKeyUpgradeResolverBase>>();

    setCommonResolvers();

    switch ( action ){
      case ELNOVIO:
        setResolversForElnovio();
        break;
      case CUSTOMER:
        setResolversForCustomer();
        break;
      case MANUAL:
        setResolversManual();
        break;
      default:
        setResolversForCustomer();
        break;
    }
  }

  /**
   * Clears all earlier state, including previous aligned results and result sets, before storing
   * the new inputs.
   */
  public void setMergeProperties( Properties baseProperties, Properties moduleProperties, Properties newProperties ){
    reset();
    _baseProperties   = generateCaseInsensitiveMap( baseProperties );
    _moduleProperties = generateCaseInsensitiveMap( moduleProperties );
    _newProperties    = generateCaseInsensitiveMap( newProperties );
  }

  /**
   * Copies into a SortedProperties keyed by CaseInsensitiveStringDelegate, so later diffs treat
   * "Title" and "TITLE" as the same key while values stay as given. A non-String key or value
   * throws ClassCastException from the casts.
   */
  private Properties generateCaseInsensitiveMap( Properties prop ) {
    Properties newProp = new SortedProperties();

    for( Map.Entry<Object, Object> entry : prop.entrySet() ) {
      String key = (String)entry.getKey();
      String value = (String)entry.getValue();

      newProp.put( new CaseInsensitiveStringDelegate(key), value );
    }

    return newProp;
  }

  /**
   * Together with the action-specific pair, these cover every outcome that populateSets produces,
   * so merge always finds a resolver class.
   */
  private void setCommonResolvers() {
    mapOutcome( ThreeWayDiffResult.ELNOVIO_ADD,                 MergeElnovioAddIntoOldAligned.class );
    mapOutcome( ThreeWayDiffResult.CUSTOMER_ADD,                  MergeCustomerAddIntoNewAligned.class );
    mapOutcome( ThreeWayDiffResult.ELNOVIO_EDIT_ONLY,           MergeElnovioEditsIntoOldAligned.class );
    mapOutcome( ThreeWayDiffResult.CUSTOMER_EDIT_ONLY,            MergeCustomerEditsIntoNewAligned.class );
    mapOutcome( ThreeWayDiffResult.BOTH_DELETE,                   DisplayKeyUpgradeResolverBase.class );
    mapOutcome( ThreeWayDiffResult.ELNOVIO_DELETE,              RemoveKeysFromOldAligned.class );
    mapOutcome( ThreeWayDiffResult.CUSTOMER_DELETE,               MergeCustomerDeletedSetBackIntoOldAligned.class );
    mapOutcome( ThreeWayDiffResult.CUSTOMER_DELETE_ELNOVIO_EDIT,MergeElnovioEditsIntoOldAligned.class );
    mapOutcome( ThreeWayDiffResult.CUSTOMER_EDIT_ELNOVIO_DELETE,MergeCustomerEditsBackIntoNewAligned.class );
  }

  private void setResolversForCustomer() {
    mapOutcome(ThreeWayDiffResult.BOTH_ADD,                       ResolveBothAddedSetCustomer.class );
    mapOutcome(ThreeWayDiffResult.BOTH_EDIT,                      ResolveBothEditedSetCustomer.class );
  }

  private void setResolversForElnovio() {
    mapOutcome( ThreeWayDiffResult.BOTH_ADD,                      MergeElnovioAddIntoOldAligned.class );
    mapOutcome( ThreeWayDiffResult.BOTH_EDIT,                     MergeElnovioEditsIntoOldAligned.class );
  }

  private void setResolversManual() {
    mapOutcome( ThreeWayDiffResult.BOTH_ADD,                      DisplayKeyUpgradeResolverBase.class );
    mapOutcome( ThreeWayDiffResult.BOTH_EDIT,                     DisplayKeyUpgradeResolverBase.class );
  }

  /**
   * Worked case: base {a=1,b=2,c=3}, module {a=1X,c=3,d=4}, new {a=1,c=3Y,d=4}. Module yields
   * deleted {b}, added {d}, edited {a}; new yields deleted {b}, added {d}, edited {c}. So b lands
   * in BOTH_DELETE, a in CUSTOMER_EDIT_ONLY and c in the new-side edit-only set. d, added on both
   * sides with the same value, lands in no set at all.
   */
  private void populateSets() {
    _alignedOldProperties = new SortedProperties();
    _alignedNewProperties = new SortedProperties();

    // Precondition: the three inputs must already be set, since these copies and the diffs below
    // read them directly.
    _alignedOldProperties.putAll( _moduleProperties );
    _alignedNewProperties.putAll( _newProperties );

    MapDifference<Object, Object> baseToModuleDifference = Maps.difference( _baseProperties, _moduleProperties );
    MapDifference<Object, Object> baseToNewDifference = Maps.difference( _baseProperties, _newProperties );


    Map<Object, Object> customerDeleted = baseToModuleDifference.entriesOnlyOnLeft();
    Map<Object, Object> customerAdded   = baseToModuleDifference.entriesOnlyOnRight();

    Map<Object, Object> elnovioDeleted = baseToNewDifference.entriesOnlyOnLeft();
    Map<Object, Object> elnovioAdded = baseToNewDifference.entriesOnlyOnRight();

    // Comparing the two deleted maps leaves keys deleted on both sides in common, because each map
    // holds the base value. Comparing the added maps likewise drops keys added on both sides with
    // equal values.
    MapDifference<Object, Object> deletionCompare = Maps.difference( customerDeleted, elnovioDeleted );
    MapDifference<Object, Object> additionCompare = Maps.difference( customerAdded, elnovioAdded );

    Map<Object, Object> customerDeletedOnly    = deletionCompare.entriesOnlyOnLeft();
    Map<Object, Object> elnovioDeletedOnly   = deletionCompare.entriesOnlyOnRight();

    Map<Object, Object> customerAddOnly    = additionCompare.entriesOnlyOnLeft();
    Map<Object, Object> elnovioAddOnly   = additionCompare.entriesOnlyOnRight();

    // Only keys added on both sides with different values count as BOTH_ADD, for example d=4 in
    // module and d=5 in new.
    Map<Object, MapDifference.ValueDifference<Object>> bothAdded = additionCompare.entriesDiffering();

    Map<Object, MapDifference.ValueDifference<Object>> customerEdited = baseToModuleDifference.entriesDiffering();
    Map<Object, MapDifference.ValueDifference<Object>> elnovioEdited = baseToNewDifference.entriesDiffering();

    // Keys missing from both module and new are BOTH_DELETE. Keys edited on both sides, whether to
    // the same value or not, are BOTH_EDIT.
    Set<Object> bothDeleted = Sets.intersection( customerDeleted.keySet(), elnovioDeleted.keySet() );
    Set<Object> bothEdited = Sets.intersection( customerEdited.keySet(), elnovioEdited.keySet() );
    Set<Object> customerEditedOnly = Sets.difference( customerEdited.keySet(), elnovioEdited.keySet() );
    Set<Object> elnovioEditedOnly = Sets.difference( elnovioEdited.keySet(), customerEdited.keySet());

    _resultSets.put( ThreeWayDiffResult.BOTH_EDIT, bothEdited );
    // A key edited in new but deleted in module is excluded here, so it is resolved only through
    // the delete-versus-edit set built below.
    _resultSets.put( ThreeWayDiffResult.ELNOVIO_EDIT_ONLY, Sets.difference( elnovioEditedOnly, customerDeletedOnly.keySet() ) );

    _resultSets.put( ThreeWayDiffResult.CUSTOMER_ADD, customerAddOnly.keySet() );
    _resultSets.put( ThreeWayDiffResult.ELNOVIO_ADD, elnovioAddOnly.keySet() );
    _resultSets.put( ThreeWayDiffResult.BOTH_ADD, bothAdded.keySet() );

    _resultSets.put( ThreeWayDiffResult.BOTH_DELETE, bothDeleted );

    //Keys deleted by one side and edited by the other are split out of the plain delete and edit sets
    Set<Object> elnovioEditCustomerDelete = Sets.intersection( customerDeletedOnly.keySet(), elnovioEditedOnly );
    _resultSets.put( ThreeWayDiffResult.CUSTOMER_DELETE_ELNOVIO_EDIT, elnovioEditCustomerDelete );

    Set<Object> elnovioDeleteCustomerEdit = Sets.intersection( customerEditedOnly, elnovioDeletedOnly.keySet() );
    _resultSets.put( ThreeWayDiffResult.CUSTOMER_EDIT_ELNOVIO_DELETE, elnovioDeleteCustomerEdit );

    // Removes the delete-versus-edit keys so they are resolved as CUSTOMER_DELETE_ELNOVIO_EDIT
    // rather than as a plain customer delete.
    Set<Object> customerDeletedMinusElnovioEdit = Sets.difference( customerDeletedOnly.keySet(), elnovioEditCustomerDelete );
    _resultSets.put( ThreeWayDiffResult.CUSTOMER_DELETE,  customerDeletedMinusElnovioEdit );

    // A key edited in module and deleted in new goes only to CUSTOMER_EDIT_ELNOVIO_DELETE, never
    // to CUSTOMER_EDIT_ONLY or ELNOVIO_DELETE.
    Set<Object> customerEditedMinusElnovioDelete= Sets.difference( customerEditedOnly, elnovioDeleteCustomerEdit );
    _resultSets.put( ThreeWayDiffResult.CUSTOMER_EDIT_ONLY, customerEditedMinusElnovioDelete );

    Set<Object> elnovioDeleteMinusCustomerEdit = Sets.difference( elnovioDeletedOnly.keySet(), customerEditedOnly );
    _resultSets.put( ThreeWayDiffResult.ELNOVIO_DELETE, elnovioDeleteMinusCustomerEdit );

  }

  private void mapOutcome( ThreeWayDiffResult result, Class<? extends DisplayKeyUpgradeResolverBase> resolver ){
    _resolvers.put(result, resolver );
  }

  public PropertyMergeResult merge(){
    return merge( null, null, null );
  }

  /**
   * The arguments are used only when all three are non-null; otherwise the inputs set earlier are
   * merged again, starting from fresh aligned copies.
   */
  public PropertyMergeResult merge( Properties baseProperties, Properties moduleProperties, Properties newProperties) {
    if( null != baseProperties && null != moduleProperties && null != newProperties ) {
      setMergeProperties( baseProperties, moduleProperties, newProperties );
    }
    PropertyMergeResult _result = new PropertyMergeResult();

    // Result sets are iterated in HashMap order, so no resolver order is guaranteed. Every
    // resolver gets the same aligned Properties objects, so whatever one resolver changes in them
    // is visible to those that run after it.
    populateSets();
    for( Map.Entry<ThreeWayDiffResult, Set<Object>> entry : _resultSets.entrySet() ) {
      ThreeWayDiffResult result = entry.getKey();

      Class<? extends DisplayKeyUpgradeResolverBase> resolverClass = _resolvers.get( result );
      try {

        // Needs an accessible no-argument constructor; any failure here or in execute is caught
        // below.
        DisplayKeyUpgradeResolverBase resolver = resolverClass.newInstance();

        resolver.setAlignedNewProperties( _alignedNewProperties );
        resolver.setAlignedOldProperties( _alignedOldProperties );
        resolver.setBaseProperties( _baseProperties );
        resolver.setNewProperties( _newProperties );
        resolver.setModuleProperties( _moduleProperties );
        resolver.setSetToMerge( entry.getValue() );

        // Steps are added only after execute returns, so a failing resolver contributes an error
        // but no steps, and the loop continues with the remaining outcomes.
        _result.getSteps().addAll( resolver.execute() );
      } catch( Exception e ) {
        _result.addError( "Resolver failed :" + e.getMessage(), e );
      }
    }

    return _result;
  }

  /**
   * Null before the first merge and again after setMergeProperties resets the state.
   */
  public Properties getAlignedOldProperties() {
    return _alignedOldProperties;
  }

  public Properties getAlignedNewProperties() {
    return _alignedNewProperties;
  }

  protected Map<ThreeWayDiffResult, Set<Object>> getResultSets() {
    return _resultSets;
  }
}
