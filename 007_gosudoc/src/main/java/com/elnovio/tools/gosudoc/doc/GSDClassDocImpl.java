/*
 * Adapts a Gosu IType to the javadoc ClassDoc interface so HtmlDoclet can render it. The
 * constructor only records the type and its processed simple name. initialize then fills in the
 * javadoc type, interfaces, methods, constructors, fields, class comment and type variables, and
 * finally verify checks the name and type. The superclass is supplied separately through
 * setSuperClass. Many ClassDoc queries return fixed answers, such as no containing or inner
 * classes, nothing serializable, and every type reported as an ordinary, non-abstract class.
 */
package com.elnovio.tools.gosudoc.doc;

import com.elnovio.pl.system.exception.Exceptions;
import com.elnovio.tools.gosudoc.type.GSDTypeVariableImpl;
import com.sun.javadoc.AnnotationTypeDoc;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.ConstructorDoc;
import com.sun.javadoc.FieldDoc;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.PackageDoc;
import com.sun.javadoc.ParamTag;
import com.sun.javadoc.ParameterizedType;
import com.sun.javadoc.Type;
import com.sun.javadoc.TypeVariable;
import com.sun.javadoc.WildcardType;

import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.gs.IGenericTypeVariable;
import gw.lang.reflect.gs.IGosuEnhancement;

import java.util.ArrayList;
import java.util.List;

/**
 *  Implementation of a Java <code>ClassDoc</code>
 */
public class GSDClassDocImpl extends GSDProgramElementDocImpl implements ClassDoc {
    /**
     * This stays null unless setSuperClass is called; superclass() and superclassType() then both
     * return null.
     */
    private GSDClassDocImpl _superclass;
    private IType _iType;
    private List<GSDClassDocImpl> _interfaces = new ArrayList<GSDClassDocImpl>();
    private List<GSDConstructorDocImpl> _constructors = new ArrayList<GSDConstructorDocImpl>();
    private List<GSDFieldDocImpl> _fields = new ArrayList<GSDFieldDocImpl>();
    private List<GSDMethodDocImpl> _methods = new ArrayList<GSDMethodDocImpl>();
    /**
     * Starts as an empty array and is replaced only when the type has generic variables, so
     * typeParameters never returns null.
     */
    private TypeVariable[] _typeVariables = new TypeVariable[0];
    /**
     * This is null until initialize runs, so typeName and qualifiedTypeName would throw
     * NullPointerException if called earlier.
     */
    private Type _typeImpl;

    public GSDClassDocImpl(IType type, GSDRootDocImpl rootDoc) {
        super(rootDoc.processClassSimpleName(type.getName()), rootDoc, type);
        _iType = type;
    }

    public PackageDoc containingPackage() {
        String nameSpace = _rootDoc.getPackageNameFromTypeName(_iType.getName());
        // A type whose package name cannot be derived goes to the package named by the empty
        // string, rather than passing null to packageNamed.
        if (nameSpace == null) {
            nameSpace = "";
        }
        return _rootDoc.packageNamed(nameSpace);
    }

    public ClassDoc containingClass() {
        return null;
    }

    public boolean isAbstract() {
        return false;
    }

    public boolean isSerializable() {
        return false;
    }

    public boolean isExternalizable() {
        return false;
    }

    public MethodDoc[] serializationMethods() {
        return new MethodDoc[0];
    }

    public FieldDoc[] serializableFields() {
        return new FieldDoc[0];
    }

    public boolean definesSerializableFields() {
        return false;
    }

    public ClassDoc superclass() {
        return _superclass;
    }

    public Type superclassType() {
        Type retVal = null;
        if (_superclass != null) {
            retVal = _superclass.type(); 
        }
        return retVal;
    }

    public boolean subclassOf(ClassDoc cd) {
        // Walks up the chain by identity; for C extends B extends A, C.subclassOf(A) compares B,
        // then asks B, which matches A and returns true.
        if (_superclass == cd) {
            return true;
        }
        if (_superclass == null) {
            return false;
        }
        return _superclass.subclassOf(cd);
    }

    public ClassDoc[] interfaces() {
        return _interfaces.toArray(new ClassDoc[_interfaces.size()]);
    }

    public Type[] interfaceTypes() {
        ClassDoc[] docs = interfaces();
        Type[] types = new Type[docs.length];
        for (int i = 0; i < types.length; i++) {
            // The cast holds because _interfaces only receives GSDClassDocImpl objects; an
            // interface doc whose type was never set makes this throw.
            types[i] = ((GSDClassDocImpl) docs[i]).type();
            if (types[i] == null) {
                throw new IllegalStateException("Cannot have type == null");
            }

        }
        return types;
    }

    public TypeVariable[] typeParameters() {
        return _typeVariables;
    }

    public ParamTag[] typeParamTags() {
        return new ParamTag[0];
    }

    public FieldDoc[] fields() {
        return _fields.toArray(new FieldDoc[_fields.size()]);
    }

    /**
     * The filter flag is ignored here and in the methods and constructors overloads, because
     * member filtering already happened during initialize.
     */
    public FieldDoc[] fields(boolean filter) {
        return fields();
    }

    public FieldDoc[] enumConstants() {
        return new FieldDoc[0];
    }

    public MethodDoc[] methods() {
        return _methods.toArray(new MethodDoc[_methods.size()]);
    }

    public MethodDoc[] methods(boolean filter) {
        return methods();
    }

    public ConstructorDoc[] constructors() {
        return _constructors.toArray(new ConstructorDoc[_constructors.size()]);
    }

    public ConstructorDoc[] constructors(boolean filter) {
        return constructors();
    }

    public ClassDoc[] innerClasses() {
        return new ClassDoc[0];
    }

    public ClassDoc[] innerClasses(boolean filter) {
        return new ClassDoc[0];
    }

    public ClassDoc findClass(String className) {
        return null;
    }

    public ClassDoc[] importedClasses() {
        return new ClassDoc[0];
    }

    public PackageDoc[] importedPackages() {
        return new PackageDoc[0];
    }

    /**
     * The name comes from the processed simple name of _typeImpl, not from the _name given to the
     * constructor.
     */
    public String name() {
        return typeName();
    }

    public boolean isOrdinaryClass() {
        return true;
    }

    public boolean isClass() {
        return true;
    }
    
    
    /**
     * Checks run in order: inherited rule, primitive, enhancement, then class-manager patterns.
     * The last check also drops names covered by external javadoc, and its patterns must match all
     * of _name.
     */
    public boolean isIncluded() {
        if (!super.isIncluded()) {
            return false;
        }
        
        if (this.isPrimitive()) {
            return false; //primitive types are not documented
        }
        
        if (_iType instanceof IGosuEnhancement) {
            return false; //enhancements are not documented as classes
        }
        // exclude types the class manager filters out
        if (_rootDoc.getClassManager().shouldExcludeType(_name)) {
            return false;
        }
        return true;
    }

    public String typeName() {
        // Delegates to the javadoc type built in initialize, then applies the same simple-name
        // processing the constructor used.
        return _rootDoc.processClassSimpleName(_typeImpl.typeName());
    }

    public String qualifiedTypeName() {
        return _rootDoc.processClassQualifiedName(_typeImpl.qualifiedTypeName());
    }

    public String simpleTypeName() {
        return typeName();
    }

    public String dimension() {
        return "";
    }

    public boolean isPrimitive() {
        return _iType.isPrimitive();
    }

    public ClassDoc asClassDoc() {
        return this;
    }

    public ParameterizedType asParameterizedType() {
        return null;
    }

    public TypeVariable asTypeVariable() {
        return null;
    }

    public WildcardType asWildcardType() {
        return null;
    }

    public AnnotationTypeDoc asAnnotationTypeDoc() {
        return null;
    }

    protected void initialize() {
        // The javadoc type is set first because typeName and verify depend on it. Interfaces come
        // next through getOrCreateClass, which may build docs for other classes while this one is
        // still being filled.
        _typeImpl = _rootDoc.getType(_iType, null);
        _clazz = this;
        addInterfaces();
        ITypeInfo ti = _iType.getTypeInfo();
        // Without type info the class keeps its interfaces and type variables but gets no methods,
        // constructors, fields or class comment.
        if (ti != null) {
            addMethods(ti);
            addConstructors(ti);
            addFields(ti);
            addClassJavadoc(ti);
        }
        setTypeVariables();
        // verify runs last, so a missing name or type fails with a NullPointerException that names
        // the class.
        verify();
    }


    /**
     * Ensures that this class doc is in a valid state, throwing NPEs if not
     */
    protected void verify() {
        if (_name == null) {
            throw new NullPointerException("Name is null for class " + _iType);
        }
        if (_typeImpl == null) {
            throw new NullPointerException("Type is null for class " + _name);
        }
    }


    /**
     * Sets the superclass
     */
    void setSuperClass(GSDClassDocImpl superclass) {
        _superclass = superclass;
    }

    /**
     * Gets the Java type object associated with this, set by <code>initialize()</code>
     */
    Type type() {
        return _typeImpl;
    }

    private void addClassJavadoc(ITypeInfo ti) {
        String classJavadoc = ti.getDescription();
        if (classJavadoc != null) {
            addTextComments(classJavadoc);
        }
    }

    /**
     * Unlike fields and methods, constructor initialization is not wrapped in a try, so an
     * exception here propagates out of initialize.
     */
    private void addConstructors(ITypeInfo ti) {
        List<? extends IConstructorInfo> list = ti.getConstructors();
        for (IConstructorInfo iConstructorInfo : list) {
            GSDConstructorDocImpl constructorDoc = new GSDConstructorDocImpl(_iType, iConstructorInfo, _rootDoc, this);
            if (constructorDoc.shouldBeIncluded()) {
                constructorDoc.initialize();
                _constructors.add(constructorDoc);
            }
        }
    }

    private void addFields(ITypeInfo ti) {
        List<? extends IPropertyInfo> propertyInfos = ti.getProperties();
        for (IPropertyInfo iPropertyInfo : propertyInfos) {
            GSDFieldDocImpl fieldDoc = new GSDFieldDocImpl(_iType, iPropertyInfo, _rootDoc, this);
            // Fields that fail to initialize are logged with the exception message and left out,
            // while the remaining fields are still added.
            if (fieldDoc.shouldBeIncluded()) {
                try {
                    fieldDoc.initialize();
                    _fields.add(fieldDoc);
                } catch (Exception e) {
                    _rootDoc.printWarning("Could not add field " + iPropertyInfo.getName() + " to class " + _name + ": " + e.getMessage());
                }
            }
        }
    }

    private void addInterfaces() {
    	IType[] interfaces = _iType.getInterfaces();
        for (IType interfaiss : interfaces) {
            GSDClassDocImpl e = _rootDoc.getOrCreateClass(interfaiss);
            _interfaces.add(e);
        }
    }

    private void addMethods(ITypeInfo ti) {
        for (IMethodInfo iMethodInfo : ti.getMethods()) {
            GSDMethodDocImpl methodDoc = new GSDMethodDocImpl(_iType, iMethodInfo, _rootDoc, this);
            if (methodDoc.shouldBeIncluded()) {
                try {
                    methodDoc.initialize();
                    _methods.add(methodDoc);
                } catch (Exception e) {
                    // The warning reports the innermost cause rather than the wrapping exception.
                    Throwable rootCause = Exceptions.getRootCause(e);
                    _rootDoc.printWarning("Could not add method " + iMethodInfo.getName() + " to class " + _name + ": " + rootCause.toString());
                }
            }

        }
    }

    private void setTypeVariables() {
        IGenericTypeVariable[] typeParams = _iType.getGenericTypeVariables();
        if (typeParams != null) {
            // The array is sized to the Gosu type variables and filled in the same order, and each
            // variable is initialized before it is stored.
            _typeVariables = new TypeVariable[typeParams.length];
            for (int i = 0; i < typeParams.length; i++) {
                IGenericTypeVariable iGenericTypeVariable = typeParams[i];
                GSDTypeVariableImpl tv = new GSDTypeVariableImpl(iGenericTypeVariable.getName(), iGenericTypeVariable.getBoundingType(), _rootDoc, this);
                tv.initialize();
                _typeVariables[i] = tv;
            }
        }
    }



}
