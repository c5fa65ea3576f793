// Stand-in for the Gosu type system's template type. Templates are not compiled here: a template type
// is a compiled template class on the class path, one that implements IGosuClassObject and holds the
// template's body in evaluate(IExternalSymbolMap) (gw.internal.gosu.template.TemplateRenderer runs it).
package gw.lang.reflect.gs;

import gw.lang.reflect.java.IJavaType;

public interface ITemplateType extends IJavaType {
}
