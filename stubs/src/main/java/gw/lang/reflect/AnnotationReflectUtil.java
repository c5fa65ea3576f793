// Stand-in for the Gosu type system's reading of what a feature's doc comment and annotations say.
package gw.lang.reflect;

public final class AnnotationReflectUtil {
  private AnnotationReflectUtil() {
  }

  /** Why the feature is deprecated: "" for a deprecated one (no reason is known here), else null. */
  public static String evalDeprecationReason(IAttributedFeatureInfo feature) {
    return feature.isDeprecated() ? "" : null;
  }

  /** The text of the method's @return tag, or null. */
  public static String evalReturnDescription(IMethodInfo method) {
    return method.getReturnDescription();
  }

  /** The text of the parameter's @param tag, or null. */
  public static String evalParameterDecription(IParameterInfo parameter) {
    return parameter.getDescription();
  }
}
