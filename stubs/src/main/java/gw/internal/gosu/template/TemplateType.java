// Stand-in for the Gosu type system's template type over a compiled template class (see ITemplateType).
package gw.internal.gosu.template;

import gw.internal.gosu.parser.JavaType;
import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.gs.IExternalSymbolMap;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.lang.reflect.gs.ITemplateType;

public class TemplateType extends JavaType implements ITemplateType {
  public TemplateType(Class<?> templateClass, ITypeLoader loader) {
    super(templateClass, loader);
  }

  /** Whether the class is a compiled template: a Gosu class object with a template body. */
  public static boolean isTemplateClass(Class<?> javaClass) {
    if (!IGosuClassObject.class.isAssignableFrom(javaClass)) {
      return false;
    }
    try {
      javaClass.getMethod("evaluate", IExternalSymbolMap.class);
      return true;
    } catch (NoSuchMethodException e) {
      return false;
    }
  }
}
