package com.elnovio.tools.pcfmapping;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.navigation.Location;

import java.util.Collections;
import java.util.Set;

/**
 * Class representing the usage of a field (path) within a PCF
 */
public class FieldUsage implements Comparable {
  private String _label;
  private String _pcfFile;
  private String _value;
  private String _editable;
  private Set _pages;

  public FieldUsage(String pcfFile, String label, String value, String editable, PCFElement widget, SectionToLocationMap sectionToLocationMap) {
    _pcfFile = pcfFile;
    _label = label;
    _value = value;
    _editable = editable;
    // With a null widget _pages is never set, so getPages returns null rather than an empty set.
    if (widget != null) {
      Location location = widget.getLocation();
      if (location != null) {
        // A widget with its own location maps to exactly one page, held in an immutable singleton
        // set.
        _pages = Collections.singleton(location.getId());
      } else {
        // Without a location, the pages are every location that could include this widget's root
        // section.
        PCFElementConfig rootElement = widget.getConfig().getRoot();
        _pages = sectionToLocationMap.getLocationsThatCouldIncludeSection(rootElement.getId());
      }
    }
  }

  /**
   * @return expression string for calculating the editability of the field
   */
  public String getEditable() {
    return _editable;
  }

  /**
   * @return expression string for calculating the field label
   */
  public String getLabel() {
    return _label;
  }

  /**
   * @return name of the PCF file
   */
  public String getPcfFile() {
    return _pcfFile;
  }

  /**
   * @return expression string for calculating the field value
   */
  public String getValue() {
    return _value;
  }

  /**
   * @return source pages on which the field is displayed
   */
  public Set getPages() {
    return _pages;
  }

  @Override
  public int compareTo(Object o) {
    // Ordering uses the PCF file name only. Any non-FieldUsage compares as equal, and a null
    // _pcfFile throws.
    if (o instanceof FieldUsage) {
      return _pcfFile.compareTo(((FieldUsage) o)._pcfFile);
    } else {
      return 0;
    }
  }
}
