/*
 * Records how the activity-pattern finder was called and answers with a pattern the test chose in
 * advance. A test builds the mock, sets the pattern with setActivityPatternToFind, runs the code
 * under test, then reads the call flags and the last type and code arguments through the getters.
 * The single-pattern lookups hand back the configured pattern. The query methods return an empty
 * processor, except findActivityPatternsByCode, which wraps the configured pattern in a
 * one-element list.
 */
package com.elnovio.testharness.mock;

import com.elnovio.pl.domain.activity.ActivityBase;
import com.elnovio.pl.domain.activity.ActivityPatternBase;
import com.elnovio.pl.domain.activity.ActivityPatternFinderBase;
import com.elnovio.pl.domain.activity.impl.ActivityPatternFinderBaseImpl;
import com.elnovio.pl.domain.activity.tl.ActivityType;
import com.elnovio.pl.system.database.EmptyQueryProcessor;
import com.elnovio.pl.system.database.impl.ListQueryProcessor;

import gw.api.database.IQueryBeanResult;

import java.util.ArrayList;
import java.util.List;

public class ActivityPatternFinderBaseMock implements ActivityPatternFinderBase
{
  /**
   * Flags start false and are only ever set to true, so once set they stay set for the life of the
   * mock; this one is set by getActivityPattern, not by a method of the same name.
   */
  private boolean _getActivityPatternsByTypeAndCodeCalled;
  private boolean _findActivityPatternsByTypeAndCodeCalled;
  /**
   * Shared by every method that takes a type or code, so each holds only the value from the most
   * recent such call; after getActivityPattern(t, "A") then getActivityPatternByCode("B"), the
   * type is still t and the code is "B".
   */
  private ActivityType _activityTypeParam;
  private String _codeParam;
  private ActivityPatternBase _activityPatternToFind;

  /** Initialize the Activity Pattern Finder Base Mock. */
  public static ActivityPatternFinderBase init ()
  {
    ActivityPatternFinderBase theImplMock = new ActivityPatternFinderBaseMock();
    return ActivityPatternFinderBaseImpl.init(theImplMock);
  }

  public boolean isGetActivityPatternsByTypeAndCodeCalled()
  {
    return _getActivityPatternsByTypeAndCodeCalled;
  }

  public boolean isFindActivityPatternsByTypeAndCodeCalled()
  {
    return _findActivityPatternsByTypeAndCodeCalled;
  }

  public ActivityType getActivityTypeParam()
  {
    return _activityTypeParam;
  }

  public String getCodeParam()
  {
    return _codeParam;
  }

  public ActivityPatternBase getActivityPatternToFind()
  {
    return _activityPatternToFind;
  }

  public void setActivityPatternToFind(ActivityPatternBase activityPatternToFind)
  {
    _activityPatternToFind = activityPatternToFind;
  }

  @Override
  public IQueryBeanResult findAllInstances()
  {
    return ( IQueryBeanResult ) new EmptyQueryProcessor(ActivityBase.TYPE.get());
  }

  @Override
  public IQueryBeanResult findActivityPatternsByTypeAndCode(ActivityType activityType, String code)
  {
    _findActivityPatternsByTypeAndCodeCalled = true;
    _activityTypeParam = activityType;
    _codeParam = code;
    return ( IQueryBeanResult ) new EmptyQueryProcessor(ActivityBase.TYPE.get());
  }

  @Override
  public ActivityPatternBase getActivityPattern(ActivityType activityType, String code)
  {
    _getActivityPatternsByTypeAndCodeCalled = true;
    _activityTypeParam = activityType;
    _codeParam = code;
    return _activityPatternToFind;
  }

  @Override
  public IQueryBeanResult findActivityPatternsByCode(String code)
  {
    _codeParam = code;
    // With a pattern set, the result is a ListQueryProcessor over a one-element list holding that
    // pattern; with none set, it is an empty processor.
    if (_activityPatternToFind != null)
    {
      List list = new ArrayList();
      list.add(_activityPatternToFind);
      return ( IQueryBeanResult ) new ListQueryProcessor(list, ActivityPatternBase.TYPE.get());
    }
    else
    {
      return ( IQueryBeanResult ) new EmptyQueryProcessor(ActivityBase.TYPE.get());
    }
  }

  @Override
  public ActivityPatternBase getActivityPatternByCode(String code)
  {
    _codeParam = code;
    return _activityPatternToFind;
  }

  @Override
  public IQueryBeanResult findActivityPatternsByType(ActivityType type)
  {
    _activityTypeParam = type;
    return ( IQueryBeanResult ) new EmptyQueryProcessor(ActivityBase.TYPE.get());
  }

  @Override
  public ActivityPatternBase getActivityPatternByType(ActivityType activityType)
  {
    _activityTypeParam = activityType;
    return _activityPatternToFind;
  }
}
