package com.elnovio.testharness.mock;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.rule.LibraryManagerCaller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This mock can be used to capture calls made to library functions.
 * <p/>
 * The typical use would be to create the mock and pass into the code being tested and then ask the mock if 
 * a particular function was called.  
 * <p/>
 * Return values from library functions can also be returned from the mock.   These can be set up directly
 * or you can subclass this and override the getCustomLibraryFunctionResult function.
 */
public class LibraryManagerCallerMock implements LibraryManagerCaller {
  private Set _callsToIgnore = new HashSet();
  private List _callRecord = new ArrayList();

  /**
   * Creates the mock and installs it as the global library manager caller through PLDependencies,
   * replacing whatever caller was registered before.
   */
  public static LibraryManagerCallerMock init() {
    LibraryManagerCallerMock res = new LibraryManagerCallerMock();
    PLDependencies.setLibraryManagerCaller(res);
    return res;
  }

  public String getCustomLibFunctionName() {
    return _customLibFunctionName;
  }

  public Object[] getCustomLibFunctionArgs() {
    return _customLibFunctionArgs;
  }

  public void setCustomLibFunctionException(RuntimeException ex) {
    _customLibFunctionException = ex;
  }

  public void setCustomLibFunctionReturn(Object ret) {
    _customLibFunctionReturn = ret;
  }

  public void setCustomLibNamedFunctionReturn(String functionName, Object ret) {
    if(_customLibNamedFunctionReturn==null)
      _customLibNamedFunctionReturn = new HashMap();

    _customLibNamedFunctionReturn.put(functionName,ret);
  }

  private Object _customLibFunctionReturn=null;
  private Map _customLibNamedFunctionReturn=null;
  private String _customLibFunctionName;
  private Object[] _customLibFunctionArgs;
  private RuntimeException _customLibFunctionException=null;

  public Object callLibraryFunction(String functionName, Object[] args) {
    // Recording comes first, so ignored calls and calls that end in the configured exception still
    // show up in the call record and in wasLibraryMethodCalled.
    _callRecord.add(new CallEntry(functionName, args));

    // Ignored calls return null before the last name and args are updated and before any
    // configured exception is thrown.
    if( _callsToIgnore.contains(functionName) ) {
      return null;
    }

    _customLibFunctionName = functionName;
    _customLibFunctionArgs = args;
    // A configured exception is thrown on every call that is not ignored, whatever return values
    // have been set.
    if(_customLibFunctionException!=null)
      throw _customLibFunctionException;

    // Checks containsKey rather than the value, so a function explicitly mapped to null returns
    // null and skips the subclass hook and the default.
    if(_customLibNamedFunctionReturn!=null && _customLibNamedFunctionReturn.containsKey(functionName))
      return _customLibNamedFunctionReturn.get(functionName);

    Object result = getCustomLibraryFunctionResult(functionName, args);
    // A null from the subclass hook means no answer, so the call falls through to the default
    // return value.
    if( result != null ) {
      return result;
    }

    return _customLibFunctionReturn;
  }

  /**
   * Override if you want to return custom objects from a library function call.
   */
  protected Object getCustomLibraryFunctionResult(String functionName, Object[] args) { return null; }

  public List getCallRecord() {
    return _callRecord;
  }

  public boolean wasLibraryMethodCalled(String methodName){
    for (int i=0; i<_callRecord.size(); i++){
      CallEntry callEntry = (CallEntry) _callRecord.get(i);
      if( callEntry.getCallName().equals(methodName) ) {
        return true;
      }
    }
    return false;
  }

  /**
   * Add a method call to be ignored by the mock.  When specified, the method call
   * will do nothing and the mock will also return null.
   * @param functionName The library function name to ignore.
   */
  public void ignoreLibraryFunctionCall( String functionName ) {
    _callsToIgnore.add(functionName);
  }

  private class CallEntry {

    public CallEntry(String callName, Object[] callArgs) {
      _callName = callName;
      // The args array is kept as given, so later changes the caller makes to it show up in the
      // record.
      _callArgs = callArgs;
    }

    public String getCallName() {
      return _callName;
    }

    public Object[] getCallArgs() {
      return _callArgs;
    }

    private String _callName;
    private Object[] _callArgs;
  }
}
