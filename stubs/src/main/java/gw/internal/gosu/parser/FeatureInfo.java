// Stand-in for the Gosu type system's features: methods, constructors, properties and their
// parameters, with modifiers as java.lang.reflect.Modifier bits. JavaType fills them from reflection,
// GosuClass from the source file.
package gw.internal.gosu.parser;

import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IAttributedFeatureInfo;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuMethodInfo;

import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public abstract class FeatureInfo implements IAttributedFeatureInfo {
  private final IType _owner;
  private final String _name;
  private final int _modifiers;
  private final String _description;

  protected FeatureInfo(IType owner, String name, int modifiers, String description) {
    _owner = owner;
    _name = name;
    _modifiers = modifiers;
    _description = description;
  }

  @Override
  public String getName() {
    return _name;
  }

  @Override
  public String getDisplayName() {
    return _name;
  }

  @Override
  public String getDescription() {
    return _description;
  }

  @Override
  public IType getOwnersType() {
    return _owner;
  }

  @Override
  public boolean isPublic() {
    return Modifier.isPublic(_modifiers);
  }

  @Override
  public boolean isProtected() {
    return Modifier.isProtected(_modifiers);
  }

  @Override
  public boolean isPrivate() {
    return Modifier.isPrivate(_modifiers);
  }

  @Override
  public boolean isStatic() {
    return Modifier.isStatic(_modifiers);
  }

  @Override
  public boolean isAbstract() {
    return Modifier.isAbstract(_modifiers);
  }

  @Override
  public boolean isFinal() {
    return Modifier.isFinal(_modifiers);
  }

  @Override
  public String toString() {
    return getName();
  }

  static String signature(String name, IParameterInfo[] parameters) {
    return name + Arrays.stream(parameters).map(p -> p.getFeatureType().getName())
        .collect(Collectors.joining(", ", "(", ")"));
  }

  public static class Parameter implements IParameterInfo {
    private final IType _owner;
    private final String _name;
    private final IType _type;
    private final String _description;

    public Parameter(IType owner, String name, IType type, String description) {
      _owner = owner;
      _name = name;
      _type = type;
      _description = description;
    }

    @Override
    public String getName() {
      return _name;
    }

    @Override
    public String getDisplayName() {
      return _name;
    }

    @Override
    public String getDescription() {
      return _description;
    }

    @Override
    public IType getOwnersType() {
      return _owner;
    }

    @Override
    public IType getFeatureType() {
      return _type;
    }
  }

  public static class Method extends FeatureInfo implements IMethodInfo {
    private final IParameterInfo[] _parameters;
    private final IType _returnType;
    private final String _returnDescription;

    public Method(IType owner, String name, int modifiers, String description, IParameterInfo[] parameters,
                  IType returnType, String returnDescription) {
      super(owner, name, modifiers, description);
      _parameters = parameters;
      _returnType = returnType;
      _returnDescription = returnDescription;
    }

    @Override
    public String getName() {
      return signature(getDisplayName(), _parameters);
    }

    @Override
    public IParameterInfo[] getParameters() {
      return _parameters.clone();
    }

    @Override
    public IType getReturnType() {
      return _returnType;
    }

    @Override
    public String getReturnDescription() {
      return _returnDescription;
    }
  }

  /** A method of a Gosu class, with the annotations its source gives it. */
  public static class GosuMethod extends Method implements IGosuMethodInfo {
    private final List<IAnnotationInfo> _annotations;

    public GosuMethod(IType owner, String name, int modifiers, String description, IParameterInfo[] parameters,
                      IType returnType, String returnDescription, List<IAnnotationInfo> annotations) {
      super(owner, name, modifiers, description, parameters, returnType, returnDescription);
      _annotations = annotations;
    }

    @Override
    public List<IAnnotationInfo> getAnnotationsOfType(IType annotationType) {
      return _annotations.stream().filter(annotation -> annotation.getType().getName().equals(annotationType.getName()))
          .collect(Collectors.toList());
    }
  }

  public static class Constructor extends FeatureInfo implements IConstructorInfo {
    private final IParameterInfo[] _parameters;

    public Constructor(IType owner, int modifiers, String description, IParameterInfo[] parameters) {
      super(owner, owner.getRelativeName(), modifiers, description);
      _parameters = parameters;
    }

    @Override
    public String getName() {
      return signature(getDisplayName(), _parameters);
    }

    @Override
    public IParameterInfo[] getParameters() {
      return _parameters.clone();
    }
  }

  /** A property; a field or var is readable, and writable unless final. */
  public static class Property extends FeatureInfo implements IPropertyInfo {
    private final IType _type;
    private final boolean _readable;
    private final boolean _writable;
    private final boolean _deprecated;
    private final int _modifiers;

    public Property(IType owner, String name, int modifiers, String description, IType type) {
      this(owner, name, modifiers, description, type, true, !Modifier.isFinal(modifiers));
    }

    public Property(IType owner, String name, int modifiers, String description, IType type, boolean readable,
                    boolean writable) {
      this(owner, name, modifiers, description, type, readable, writable, false);
    }

    public Property(IType owner, String name, int modifiers, String description, IType type, boolean readable,
                    boolean writable, boolean deprecated) {
      super(owner, name, modifiers, description);
      _type = type;
      _readable = readable;
      _writable = writable;
      _deprecated = deprecated;
      _modifiers = modifiers;
    }

    /** The same property with that access. */
    public Property withAccess(boolean readable, boolean writable) {
      return new Property(getOwnersType(), getName(), _modifiers, getDescription(), _type, readable, writable, _deprecated);
    }

    @Override
    public IType getFeatureType() {
      return _type;
    }

    @Override
    public boolean isReadable() {
      return _readable;
    }

    @Override
    public boolean isWritable() {
      return _writable;
    }

    @Override
    public boolean isScriptable() {
      return isPublic();
    }

    @Override
    public boolean isDeprecated() {
      return _deprecated;
    }
  }
}
