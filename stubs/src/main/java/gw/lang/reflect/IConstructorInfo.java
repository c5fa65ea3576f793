// Stand-in for the Gosu type system's constructor.
package gw.lang.reflect;

public interface IConstructorInfo extends IAttributedFeatureInfo {
  IParameterInfo[] getParameters();

  /**
   * What calls the constructor: a Java type's is called through reflection (ReflectUtil.construct);
   * Gosu classes are only read here, never compiled, so theirs refuses.
   */
  default IConstructorHandler getConstructor() {
    return args -> {
      if (!(getOwnersType() instanceof gw.lang.reflect.java.IJavaType)) {
        throw new UnsupportedOperationException(getOwnersType().getName() + " is a Gosu class, and no Gosu is compiled here");
      }
      return ReflectUtil.construct(getOwnersType().getName(), args);
    };
  }

  /** Makes an instance of the constructor's type from the arguments. */
  interface IConstructorHandler {
    Object newInstance(Object... args);
  }

  /** The exceptions it declares; a Gosu constructor declares none. */
  default java.util.List<IExceptionInfo> getExceptions() {
    return java.util.Collections.emptyList();
  }
}
