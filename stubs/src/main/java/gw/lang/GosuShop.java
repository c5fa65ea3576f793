// Stand-in for the Gosu runtime's factory of its services; here it makes template hosts
// (gw.internal.gosu.template.SimpleTemplateHost), which render the plain template language that
// host describes.
package gw.lang;

import gw.internal.gosu.template.SimpleTemplateHost;
import gw.lang.parser.template.ITemplateHost;

public final class GosuShop {
  private GosuShop() {
  }

  public static ITemplateHost createTemplateHost() {
    return new SimpleTemplateHost();
  }

  public static ITemplateHost createSimpleTemplateHost() {
    return new SimpleTemplateHost();
  }
}
