package com.elnovio.pl.system.webservices.typeloader;

import gw.lang.reflect.TypeSystem;

import java.lang.reflect.Method;

/**
 * Loads and reloads the WSDL of the locally hosted web services and refreshes
 * the type system afterwards.
 */
public class SOAPLocalTypeLoader {
  /**
   * Static, so it is shared by every instance: only the first reloadWSDL() call in the process
   * skips the initial refresh and clears error types instead.
   */
  private static boolean _firstLoad = true;

  private boolean _typeSystemNeedsRefresh = true;
  private boolean _initializing = false;

  private LocalEndPoint _soapLocalEndpoint;
  private SOAPLoader _localLoader;

  /**
   * Creates the local SOAP endpoint and loader if a refresh is pending. The endpoint
   * points at the GMeter server target when running under GMeter, otherwise at the
   * local server.
   * <p>
   * This method may be called by multiple threads so it is synchronized.
   */
  private synchronized void maybeInit() {

    // synchronized is reentrant, so only the same thread can get here while _initializing is true;
    // that nested call returns without rebuilding anything.
    if (_typeSystemNeedsRefresh && (!_initializing)) {
      _initializing = true;
      _soapLocalEndpoint = null;  // soft initialization
      try {
        boolean isRunningGMeter = false;
        Class clazz = null;

        try {
          final String GMeterUtilRef = "com.elnovio.commons.performance.gmeter.GMeterUtil";
  
          clazz = Class.forName(GMeterUtilRef);
          // if the class is not found this is not a GMeter environment
          Method isRunningGMeterMethod = clazz.getMethod("isRunningGMeter");
          // Any failure here, including a missing class or method, leaves isRunningGMeter false,
          // and the local endpoint is used.
          isRunningGMeter =  (Boolean)isRunningGMeterMethod.invoke(null);
        } catch (Throwable t) {
          // not running under GMeter
        }

        if (isRunningGMeter) {
          try {
            Method getJobConfiguration =  clazz.getMethod("getJobConfiguration");
            Object jobConfiguration = getJobConfiguration.invoke(null);
            Method getServerTarget = jobConfiguration.getClass().getMethod("getServerTarget");
            String serverTarget = (String)getServerTarget.invoke(jobConfiguration);
            _soapLocalEndpoint = new LocalEndPoint(serverTarget + "/soap");
          } catch (Throwable t) {
            // Under GMeter a failure to read the server target is fatal rather than falling back
            // to the local endpoint.
            throw new RuntimeException(t);
          }
        } else {
          _soapLocalEndpoint = new LocalEndPoint(LocalEndPoint.LOCAL);
        }

        if (_localLoader != null) {
          _localLoader.setMaybeReloadWSDL(_soapLocalEndpoint);
        } else {
          _localLoader = new SOAPLoader(_soapLocalEndpoint);
        }
        // Cleared only after both endpoint and loader exist; if anything above throws, the refresh
        // stays pending and the next call retries.
        _typeSystemNeedsRefresh = false;
      } finally {
        _initializing = false;
      }
    }
  }

  public void reloadWSDL() {

    // lock the type system before initializing
    TypeSystem.lock();
    try {
      _typeSystemNeedsRefresh = true;
      _soapLocalEndpoint = null;
      _localLoader = null;

      // do not refresh the type system unless we've been here before
      if (!_firstLoad) {
        TypeSystem.refresh(true);
      }
      // The fields were nulled above, so this always builds a new SOAPLoader, and _localLoader is
      // non-null for the next line.
      maybeInit();

      _localLoader.maybeLoadWSDL();  // hard initialization

      // clear the error types left over from loading types
      if (_firstLoad) {
        TypeSystem.clearErrorTypes();
      } else {
        TypeSystem.refresh(true);
      }
      _firstLoad = false;
    } finally {
      TypeSystem.unlock();
    }
  }
}
