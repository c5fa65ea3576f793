// Stand-in for the platform's PCF element at run time: the widget made from an element's
// configuration, with its parent and child widgets. It also keeps the setting the GosuDoc tool
// writes: how often the second pass of PCF verification reports its progress.
package com.elnovio.pl.web.config;

import com.elnovio.pl.web.navigation.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import org.joda.time.Duration;

public class PCFElement<C extends PCFElementConfig> {
  public static Duration SECOND_PASS_REPORTING_PERIOD = Duration.standardMinutes(5);

  private final C _config;
  private final PCFElement<?> _parent;
  private final List<PCFElement<?>> _children = new ArrayList<>();

  public PCFElement(C config, PCFElement<?> parent) {
    _config = config;
    _parent = parent;
  }

  public C getConfig() {
    return _config;
  }

  public PCFElement<?> getParent() {
    return _parent;
  }

  public void addChild(PCFElement<?> child) {
    _children.add(child);
  }

  public ListIterator<PCFElement<?>> iterateChildren() {
    return Collections.unmodifiableList(_children).listIterator();
  }

  /** The widgets that the second pass of verification also checks; here, only an iterator has them. */
  public List<PCFElement<?>> getExtraChildrenForSecondPassVerify() {
    return Collections.emptyList();
  }

  /** Called once the tree is made; the stand-in's widgets find what they need when asked. */
  public void postCreate() {
  }

  /** The location whose page shows this element, or null when it is in a section. */
  public Location getLocation() {
    for (PCFElement<?> element = this; element != null; element = element._parent) {
      if (element instanceof Location) {
        return (Location) element;
      }
    }
    return null;
  }
}
