package com.elnovio.testharness.mock;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.easymock.MockControl;

/**
 * Encapsulates the process of creating mock objects and managing them. If you create a mock for an interface
 * and give us the object of that interface, we'll keep a reference to the mock control of that interface.
 * Then if you give us the mock again and ask us to verify it, we're able to find the mock control for that
 * interface. 
 */
public class MockControlRegistry {

  public Object mock(Class iface) {
    // A strict control also fails verification when the expected calls arrive in a different
    // order.
    return registerMockControl(MockControl.createStrictControl(iface));
  }

  public Object mockIgnoreCallOrder(Class iface) {
    return registerMockControl(MockControl.createControl(iface));
  }

  /**
   * Returns null for any object this registry did not create.
   */
  public MockControl getControl(Object mock) {
    return (MockControl)_mockControlByMock.get(mock);
  }

  public void replayAllMocks() {
    // Map iteration order is unspecified, so mocks are replayed and verified in no particular
    // order.
    Iterator iter = _mockControlByMock.values().iterator();
    while (iter.hasNext()) {
      MockControl mockControl = (MockControl)iter.next();
      mockControl.replay();
    }
  }
  public void verifyAllMocks() {
    Iterator iter = _mockControlByMock.values().iterator();
    while (iter.hasNext()) {
      MockControl mockControl = (MockControl)iter.next();
      mockControl.verify();
    }
  }

  private Object registerMockControl(MockControl mockControl) {
    Object mock = mockControl.getMock();
    // Array arguments are matched by their contents instead of by identity, so expectations can
    // use freshly built arrays.
    mockControl.setDefaultMatcher(MockControl.ARRAY_MATCHER);
    _mockControlByMock.put(mock, mockControl);
    return mock;
  }

  private Map _mockControlByMock = new HashMap();
}
