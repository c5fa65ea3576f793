// Stand-in for the platform's section widget: the widget of a section's top-level element.
package com.elnovio.pl.web.config;

import com.elnovio.pl.web.widget.Widget;

public class SectionWidget extends Widget<SectionWidgetConfig> {
  private boolean _topLevel;

  public SectionWidget(SectionWidgetConfig config, PCFElement<?> parent) {
    super(config, parent);
  }

  /** Whether the section is shown on its own rather than in another PCF. */
  public boolean isTopLevel() {
    return _topLevel;
  }

  public void setTopLevel(boolean topLevel) {
    _topLevel = topLevel;
  }
}
