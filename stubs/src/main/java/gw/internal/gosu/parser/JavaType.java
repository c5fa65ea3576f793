// Stand-in for the Gosu type system's Java type, read through reflection: public methods and
// constructors, and as properties the public fields and bean getters (getX, isX), inherited ones
// included. Java classes carry no doc comments at run time, so descriptions are null and parameters
// are named as reflection names them.
package gw.internal.gosu.parser;

import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IExceptionInfo;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGenericTypeVariable;
import gw.lang.reflect.java.IJavaClassInfo;
import gw.lang.reflect.java.IJavaType;

import java.lang.annotation.Annotation;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JavaType extends AbstractType implements IJavaType, IJavaClassInfo {
  private final Class<?> _class;
  private ITypeInfo _typeInfo;

  public JavaType(Class<?> javaClass, ITypeLoader loader) {
    super(javaClass.getName(), loader);
    _class = javaClass;
  }

  @Override
  public Class<?> getBackingClass() {
    return _class;
  }

  @Override
  public String getNamespace() {
    return _class.isPrimitive() ? null : _class.getPackageName();
  }

  @Override
  public IType getSupertype() {
    return _class.getSuperclass() == null ? null : TypeSystem.get(_class.getSuperclass());
  }

  @Override
  public IType[] getInterfaces() {
    return Arrays.stream(_class.getInterfaces()).map(TypeSystem::get).toArray(IType[]::new);
  }

  @Override
  public boolean isPrimitive() {
    return _class.isPrimitive();
  }

  @Override
  public boolean isEnum() {
    return _class.isEnum();
  }

  @Override
  public boolean isInterface() {
    return _class.isInterface();
  }

  @Override
  public boolean isAbstract() {
    return Modifier.isAbstract(_class.getModifiers());
  }

  /** A generic class is its own generic type. */
  @Override
  public IType getGenericType() {
    return isGenericType() ? this : null;
  }

  @Override
  public IType getEnclosingType() {
    return _class.getEnclosingClass() == null ? null : TypeSystem.get(_class.getEnclosingClass());
  }

  @Override
  public IGenericTypeVariable[] getGenericTypeVariables() {
    TypeVariable<?>[] variables = _class.getTypeParameters();
    IGenericTypeVariable[] result = new IGenericTypeVariable[variables.length];
    for (int i = 0; i < variables.length; i++) {
      // A bound such as Comparable<T> is not a Class, so this stub erases it to Object, whereas
      // Gosu keeps the bounding type of the variable.
      java.lang.reflect.Type bound = variables[i].getBounds()[0];
      Class<?> erasure = bound instanceof Class ? (Class<?>) bound : Object.class;
      result[i] = new GenericTypeVariable(variables[i].getName(), TypeSystem.get(erasure));
    }
    return result;
  }

  @Override
  public synchronized ITypeInfo getTypeInfo() {
    if (_typeInfo == null) {
      List<FeatureInfo.Method> methods = new ArrayList<>();
      Map<String, IPropertyInfo> properties = new LinkedHashMap<>();
      for (Field field : _class.getFields()) {
        properties.put(field.getName(), new FeatureInfo.Property(TypeSystem.get(field.getDeclaringClass()),
            field.getName(), field.getModifiers(), null, TypeSystem.get(field.getType()), true,
            !Modifier.isFinal(field.getModifiers()), field.isAnnotationPresent(Deprecated.class)));
      }
      for (Method method : _class.getMethods()) {
        if (method.isSynthetic() || method.isBridge()) {
          continue;
        }
        IType owner = TypeSystem.get(method.getDeclaringClass());
        IType returnType = TypeSystem.get(method.getReturnType());
        methods.add(new FeatureInfo.Method(owner, method.getName(), method.getModifiers(), null,
            parameters(owner, method), returnType, null) {
          @Override
          public IMethodCallHandler getCallHandler() {
            return (ctx, args) -> call(method, ctx, args);
          }

          @Override
          public List<IExceptionInfo> getExceptions() {
            return exceptions(owner, method);
          }
        });
        String property = propertyName(method);
        if (property != null) {
          properties.putIfAbsent(property, new FeatureInfo.Property(owner, property,
              method.getModifiers() & ~Modifier.ABSTRACT, null, returnType, true,
              hasSetter(property, method.getReturnType()), method.isAnnotationPresent(Deprecated.class)) {
            /** Reads through the getter, writes through the setter. */
            @Override
            public IPropertyAccessor getAccessor() {
              return new IPropertyAccessor() {
                @Override
                public Object getValue(Object ctx) {
                  return call(method, ctx, new Object[0]);
                }

                @Override
                public void setValue(Object ctx, Object value) {
                  try {
                    call(_class.getMethod("set" + property, method.getReturnType()), ctx, new Object[]{value});
                  } catch (NoSuchMethodException e) {
                    throw new UnsupportedOperationException(property + " of " + _class.getName() + " cannot be written");
                  }
                }
              };
            }
          });
        }
      }
      List<FeatureInfo.Constructor> constructors = new ArrayList<>();
      for (java.lang.reflect.Constructor<?> constructor : _class.getConstructors()) {
        constructors.add(new FeatureInfo.Constructor(this, constructor.getModifiers(), null, parameters(this, constructor)) {
          @Override
          public List<IExceptionInfo> getExceptions() {
            return exceptions(JavaType.this, constructor);
          }
        });
      }
      _typeInfo = new TypeInfo(methods, constructors, new ArrayList<>(properties.values()), null, this::isAnnotatedWith,
          this::annotationsOfType);
    }
    return _typeInfo;
  }

  /** Calls the method reflectively; what it throws is thrown on, unchecked. */
  private static Object call(Method method, Object ctx, Object[] args) {
    try {
      return method.invoke(ctx, args);
    } catch (InvocationTargetException e) {
      Throwable cause = e.getCause();
      // A checked exception thrown by the method is wrapped in IllegalStateException in this stub,
      // whereas Gosu, which has no checked exceptions, throws the original exception on unchanged.
      throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }

  private List<IAnnotationInfo> annotationsOfType(IType annotationType) {
    if (!isAnnotatedWith(annotationType)) {
      return new ArrayList<>();
    }
    Class<? extends Annotation> annotationClass = ((IJavaType) annotationType).getBackingClass().asSubclass(Annotation.class);
    return new ArrayList<>(Arrays.asList(new AnnotationInfo(annotationType, _class.getAnnotation(annotationClass))));
  }

  private boolean isAnnotatedWith(IType annotationType) {
    if (annotationType instanceof IJavaType && ((IJavaType) annotationType).getBackingClass().isAnnotation()) {
      return _class.isAnnotationPresent(((IJavaType) annotationType).getBackingClass().asSubclass(Annotation.class));
    }
    return false;
  }

  /** The exceptions the method or constructor declares. */
  private static List<IExceptionInfo> exceptions(IType owner, Executable executable) {
    List<IExceptionInfo> exceptions = new ArrayList<>();
    for (Class<?> exception : executable.getExceptionTypes()) {
      IType type = TypeSystem.get(exception);
      exceptions.add(new IExceptionInfo() {
        public IType getExceptionType() {
          return type;
        }

        public String getName() {
          return type.getName();
        }

        public String getDisplayName() {
          return type.getRelativeName();
        }

        public String getDescription() {
          return null;
        }

        public IType getOwnersType() {
          return owner;
        }
      });
    }
    return exceptions;
  }

  private static IParameterInfo[] parameters(IType owner, Executable executable) {
    Parameter[] parameters = executable.getParameters();
    IParameterInfo[] result = new IParameterInfo[parameters.length];
    for (int i = 0; i < parameters.length; i++) {
      result[i] = new FeatureInfo.Parameter(owner, parameters[i].getName(), TypeSystem.get(parameters[i].getType()), null);
    }
    return result;
  }

  /** Whether the class has a public setName(type). */
  private boolean hasSetter(String property, Class<?> type) {
    try {
      return !Modifier.isStatic(_class.getMethod("set" + property, type).getModifiers());
    } catch (NoSuchMethodException e) {
      return false;
    }
  }

  /** "Name" for a public instance getName() or, returning boolean, isName(); else null. */
  private static String propertyName(Method method) {
    String name = method.getName();
    if (Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0 || name.equals("getClass")) {
      return null;
    }
    if (name.startsWith("get") && name.length() > 3 && method.getReturnType() != void.class) {
      return name.substring(3);
    }
    if (name.startsWith("is") && name.length() > 2 && method.getReturnType() == boolean.class) {
      return name.substring(2);
    }
    return null;
  }
}
