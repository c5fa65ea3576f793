package gw.datatype.codegen;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.internal.gosu.template.TemplateRenderer;
import gw.lang.Gosu;
import gw.lang.function.Function1;
import gw.lang.parser.template.StringEscaper;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IExternalSymbolMap;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.lang.reflect.gs.ITemplateType;

import java.io.Writer;

import manifold.internal.runtime.Bootstrap;

public class DataTypes implements IGosuClassObject
{
  /**
   * Bootstrap.init() runs once, when this class is first initialized, before any render method or
   * constructor body can execute.
   */
  static
  {
    Bootstrap.init();
  }

  public class NameFunction extends Function1
  {
    private final IExternalSymbolMap symbols;
    static
    {
      Bootstrap.init();
    }

    public NameFunction(IExternalSymbolMap symbols)
    {
      super();
      this.symbols = symbols;
    }

    public final Object invoke(Object o)
    {
      // An argument that is not a DataTypeDef throws ClassCastException here; null passes the cast
      // and yields null.
      DataTypeDef it = (DataTypeDef) o;
      return it==null?null:it.getName();
    }
  }

  public class ParameterLabelFunction extends Function1
  {
    private final IExternalSymbolMap symbols;
    static
    {
      Bootstrap.init();
    }

    public ParameterLabelFunction(IExternalSymbolMap symbols)
    {
      super();
      this.symbols = symbols;
    }

    // Builds "<type name> <parameter name>"; missing parts render as "null"
    public final Object invoke(Object o)
    {
      ParameterDef it = (ParameterDef) o;
      Class type = it==null ? null : it.getType();
      return (type==null?null:type.getName()) + " " + (it==null?null:it.getName());
    }
  }

  public static void render(Writer out,String name,Iterable<DataTypeDef> types){
    // The template gets its arguments as a positional array, so keep name first and types second,
    // the same in all three overloads.
    TemplateRenderer.render((ITemplateType) TypeSystem.getByFullName("gw.datatype.codegen.DataTypes", "_default_"), out, new Object[]{
        name, types});
  }
  public static void render(Writer out, StringEscaper escaper, String name,Iterable<DataTypeDef> types){
    TemplateRenderer.render((ITemplateType) TypeSystem.getByFullName("gw.datatype.codegen.DataTypes", "_default_"), out, escaper, new Object[]{
        name, types});
  }
  public static String renderToString(String name,Iterable<DataTypeDef> types){
    return TemplateRenderer.renderToString((ITemplateType) TypeSystem.getByFullName("gw.datatype.codegen.DataTypes", "_default_"), new Object[]{
        name, types});
  }
  public IType getIntrinsicType()
  { return GosuRuntimeMethods.getType(this); }

  public DataTypes() {}

  public static void main(String[] args) {
  // Raw arguments are stored before the instance is created and evaluated.
  Gosu.setRawArgs(args);
  DataTypes inst = new DataTypes();
  inst.evaluate((IExternalSymbolMap) null);
  }

}
