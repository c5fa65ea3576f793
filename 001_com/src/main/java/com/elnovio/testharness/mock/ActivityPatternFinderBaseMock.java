package com.elnovio.testharness.mock;

import com.elnovio.pl.domain.activity.ActivityPatternFinderBase;
import com.elnovio.pl.domain.activity.impl.ActivityPatternFinderBaseImpl;
import com.elnovio.pl.system.database.EmptyQueryProcessor;
import com.elnovio.pl.system.database.impl.ListQueryProcessor;

import gw.api.database.IQueryBeanResult;
import gw.pl.activity.entity.Activity;
import gw.pl.activity.entity.ActivityPattern;
import gw.pl.activity.typekey.ActivityType;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.List;

public class ActivityPatternFinderBaseMock implements ActivityPatternFinderBase {

  /**
   * Call flags start false and nothing in this class resets them, so an instance reports whether a
   * method ran at any point since it was created.
   */
  private boolean _getActivityPatternsByTypeAndCodeCalled;
  private boolean _findActivityPatternsByTypeAndCodeCalled;
  /**
   * Each recording method overwrites the captured arguments, so after several calls they hold only
   * the latest values. A method that takes only a code leaves _activityTypeParam as it was.
   */
  private ActivityType _activityTypeParam;
  private String _codeParam;
  private ActivityPattern _activityPatternToFind;

  /**
   * Initializes test finder and returns it.
   *
   * @return initialized and ready instance of test finder.
   */
  public static ActivityPatternFinderBase init() {
    return ActivityPatternFinderBaseImpl.init( new ActivityPatternFinderBaseMock() );
  }

  public boolean isGetActivityPatternsByTypeAndCodeCalled() {
    return _getActivityPatternsByTypeAndCodeCalled;
  }

  public boolean isFindActivityPatternsByTypeAndCodeCalled() {
    return _findActivityPatternsByTypeAndCodeCalled;
  }

  public ActivityType getActivityTypeParam() {
    return _activityTypeParam;
  }

  public String getCodeParam() {
    return _codeParam;
  }

  public ActivityPattern getActivityPatternToFind() {
    return _activityPatternToFind;
  }

  /**
   * Sets the activity pattern to return from the getActivityPatternByXXX methods.
   */
  public void setActivityPatternToFind( ActivityPattern activityPatternToFind ) {
    _activityPatternToFind = activityPatternToFind;
  }

  /**
   * {@inheritDoc}
   */
  public IQueryBeanResult findAllInstances() {
    return new EmptyQueryProcessor( Activity.TYPE.get() );
  }

  /**
   * {@inheritDoc}
   */
  public IQueryBeanResult findActivityPatternsByTypeAndCode( ActivityType activityType, String code ) {
    _findActivityPatternsByTypeAndCodeCalled = true;
    _activityTypeParam = activityType;
    _codeParam = code;
    return new EmptyQueryProcessor( Activity.TYPE.get() );
  }

  /**
   * {@inheritDoc}
   */
  public ActivityPattern getActivityPattern( ActivityType activityType, String code) {
    // This lookup sets _getActivityPatternsByTypeAndCodeCalled rather than the find flag, so tests
    // detect it through isGetActivityPatternsByTypeAndCodeCalled.
    _getActivityPatternsByTypeAndCodeCalled = true;
    _activityTypeParam = activityType;
    _codeParam = code;
    return _activityPatternToFind;
  }

  /**
   * {@inheritDoc}
   */
  public IQueryBeanResult findActivityPatternsByCode( String code ) {
    _codeParam = code;
    // With a pattern set, the result is a one-element list wrapped in a ListQueryProcessor typed
    // as ActivityPattern. With none set, the empty result is built on Activity.TYPE instead.
    if (_activityPatternToFind != null) {
      List patterns = new ArrayList();
      patterns.add(_activityPatternToFind);
      return new ListQueryProcessor( patterns, ActivityPattern.TYPE.get() );
    }
    return new EmptyQueryProcessor( Activity.TYPE.get() );
  }

  /**
   * {@inheritDoc}
   */
  public ActivityPattern getActivityPatternByCode( String code ) {
    _codeParam = code;
    return _activityPatternToFind;
  }

  /**
   * {@inheritDoc}
   */
  public Key getActivityPatternIdByCode( String code ) {
    // Unlike the other code lookups, this one does not capture the code. It returns null when no
    // pattern is set, rather than calling getID on null.
    return _activityPatternToFind == null ? null : _activityPatternToFind.getID();
  }

  /**
   * {@inheritDoc}
   */
  public IQueryBeanResult findActivityPatternsByType( ActivityType activityType ) {
    _activityTypeParam = activityType;
    return new EmptyQueryProcessor( Activity.TYPE.get() );
  }

  /**
   * {@inheritDoc}
   */
  public ActivityPattern getActivityPatternByType( ActivityType activityType ) {
    _activityTypeParam = activityType;
    return _activityPatternToFind;
  }

}
