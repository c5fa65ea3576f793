package com.elnovio.tools.entitygen;

import com.elnovio.commons.entity.effdate.EffDatedBranch;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.schema.dm2.ComponentRefNode;
import com.elnovio.commons.metadata.schema.dm2.DelegateNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.EventNode;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;
import com.elnovio.commons.metadata.schema.dm2.ImplementsInterfaceNode;
import com.elnovio.commons.metadata.types.ComponentRefColumnPropertyInfoCache;
import com.elnovio.tools.entitygen.schema.AspectCodegenInfo;
import com.elnovio.tools.entitygen.schema.AspectDef;
import com.elnovio.tools.entitygen.schema.EntityCodegenInfo;
import com.elnovio.tools.entitygen.schema.EntityDef;
import com.elnovio.tools.entitygen.schema.EntityDefBase;
import com.elnovio.tools.entitygen.schema.EntityExtensionCodegenInfo;
import com.elnovio.tools.entitygen.schema.EntityExtensionDef;
import com.elnovio.tools.entitygen.schema.IEntityCodegenInfo;
import com.elnovio.util.FileUtil;

import gw.entity.IComponentRefPropertyInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.ClassUtils;
import org.apache.commons.lang.StringUtils;

/**
 * This class is a wrapper for EntityCodegenInfo/AspectCodegenInfo, with the switching logic blocked to
 * Entity/Aspect Subclasses in the single location.
 * <p/>
 * Uses AspectCodegenInfo or EntityCodegenInfo data to provide all the formatted info needed for populating the
 * templates for generating Entity and Aspect classes.
 */
public class EntityGenClassData implements Comparable<EntityGenClassData> {

  static final String TEMPLATE_ENTITY_STUB_INTERFACE = "entity_stub_interface.gosu";
  static final String TEMPLATE_ENTITY_INTERFACE = "entity_interface.gosu";
  static final String TEMPLATE_ENTITY_STUB = "entity_stub.gosu";
  static final String TEMPLATE_ENTITY_IMPL = "entity_impl.gosu";

  private final IEntityCodegenInfo _codegenInfo;
  private List<EntityGenMessagingEvent> _events;

  // Aspect/Entity specific interfaces and classes required by the entity/aspect interface/stub/impl taken care of inside of their respective classes
  private List<EntityGenField> _allMembersSortedByName;

  private ClassName _implSuperClass;
  private ClassName _stubSuperClass;
  private ClassName _interfaceSuperInterfaces;
  private List<ClassName> _stubInterfaceSuperInterfaces = new ArrayList<>();
  private ClassName _implSuperInterfaces;
  private List<ClassName> _stubSuperInterfaces = new ArrayList<>();
  private List<EntityGenAspect> _aspects;
  private List<EntityGenComponentRef> _components;

  private static final String STUB_CLASS_SUFFIX = "Stub";
  private static final String STUB_INTERFACE_CLASS_SUFFIX = "StubI";
  private static final String IMPL_CLASS_SUFFIX = "Impl";
  private static final String INTERFACE_CLASS_SUFFIX = "";
  private static final String VERSIONLIST_CLASS_SUFFIX = "VersionList";

  private ArrayList<EntityGenArrayField> _effDatedArrays;
  private EntityGenDelegate[] _delegates;

  /**
   * @param def In hybrid meta data and java code world the entity/aspect java files may be located in separate source
   *            roots even separate product code.
   * @return Extends EntityGenClassData for entities/aspects.
   */
  public static EntityGenClassData construct(EntityDefBase def) {
    EntityGenClassData result;
    if (def instanceof AspectDef) {
      AspectDef aspectDef = (AspectDef)def;
      EntityNodeBase entity = MetadataLoader.getInstance().getEntity(aspectDef.getParent().getName());
      //noinspection deprecation
      result = new EntityGenAspect(new AspectCodegenInfo(entity, aspectDef));
    } else if (def instanceof EntityDef) {
      EntityDef entityDef = (EntityDef)def;
      EntityNodeBase entity = MetadataLoader.getInstance().getEntity(entityDef.getName());
      if (entity instanceof DelegateNode) {
        //noinspection deprecation
        result = new EntityGenAspect(new EntityCodegenInfo(entity, entityDef));
      } else {
        //noinspection deprecation
        result = new EntityGenClassData(new EntityCodegenInfo(entity, entityDef));
      }
    } else {
      EntityExtensionDef extensionDef = (EntityExtensionDef)def;
      EntityNodeBase entity = MetadataLoader.getInstance().getEntity(extensionDef.getName());
      if (entity instanceof DelegateNode) {
        //noinspection deprecation
        result = new EntityGenAspect(new EntityExtensionCodegenInfo(entity, extensionDef));
      } else {
        //noinspection deprecation
        result = new EntityGenClassData(new EntityExtensionCodegenInfo(entity, extensionDef));
      }
    }
    return result;
  }

  EntityGenClassData(IEntityCodegenInfo codegenInfo) {
    this._codegenInfo = codegenInfo;
  }

  /**
   * @return Package part of javaClass
   *         (For example: "gw.gap16460.pl.entity" for "gw.gap16460.pl.entity.Beers")
   */
  public String getPackage() {
    return ClassName.getPackage(_codegenInfo.getJavaClass());
  }

  /**
   * @return Relative name part of javaClass
   *         (For example: "Beers" for "gw.gap16460.pl.entity.Beers")
   */
  public String getRelativeName() {
    return ClassName.getRelativeName(_codegenInfo.getJavaClass());
  }

  /**
   * @return entity in "entity.xxx" format for gosu.
   */
  public String getEntityName() {
    return "entity." + _codegenInfo.getEntityName();
  }

  /**
   * @return entity without "entity" prefix.
   */
  public String getRelativeEntityName() {
    return _codegenInfo.getEntityName();
  }

  /**
   * @return true if this should be generated
   */
  public boolean isGenerateCode() {
    // A null Java class means no files are generated for this entity.
    return _codegenInfo.getJavaClass() != null;
  }

  /**
   * @return description as a String
   */
  public String getDescription() {
    return _codegenInfo.getDescription();
  }

  /**
   * @return description text as an array of lines
   */
  public String[] getDescriptionLines() {
    String desc = getDescription();
    // A missing description becomes the literal text "null", so templates always get at least one
    // line.
    if (desc == null) {
      return new String[]{"null"};
    }
    String[] lines = desc.split("\n");
    // Get rid of leading whitespace
    for (int i = 0; i < lines.length; i++) {
      // Strips only leading spaces and tabs. Trailing whitespace, including a carriage return from
      // CRLF text, is kept.
      lines[i] = lines[i].replaceAll("^[ \t]*", "");
    }
    return lines;
  }

  /**
   * @return true if this entity is keyable
   */
  public boolean isKeyable() {
    return _codegenInfo.getEntityType().isKeyable();
  }

  /**
   * @return true if this entity is a subtype
   */
  public boolean isSubtype() {
    return _codegenInfo.isSubtype();
  }

  /**
   * @return String of fully qualified name of class...or null if no super class
   */
  public String getSuperClassName() {
    return _codegenInfo.getSuperClassName();
  }

  /**
   * @return true if this entity is extendable
   */
  public boolean isExtendable() {
    return _codegenInfo.isExtendable();
  }

  /**
   * @return true if this entity is final
   */
  public boolean isFinal() {
    return _codegenInfo.isFinal();
  }

  /**
   * @return true if this entity is editable
   */
  public boolean isEditable() {
    return _codegenInfo.getEntityType().isEditable();
  }

  /**
   * @return true if this entity is retireable
   */
  public boolean isRetireable() {
    return _codegenInfo.getEntityType().isRetireable();
  }

  /**
   * @return true if this entity is versionable
   */
  public boolean isVersionable() {
    return _codegenInfo.getEntityType().isVersionable();
  }

  /**
   * @return true if this entity is effdated
   */
  public boolean isEffDated() {
    return _codegenInfo.getEntityType().isEffDated();
  }

  /**
   * @return true if this entity is an EffDatedBranch
   */
  public boolean isEffDatedBranch() {
    return _codegenInfo.getEntityType().isEffDatedBranch();
  }

  /**
   * @return true if this entity is an EffDatedContainer
   */
  public boolean isEffDatedContainer() {
    return _codegenInfo.getEntityType().isEffDatedContainer();
  }

  public boolean isValidatable() {
    return _codegenInfo.isValidatable();
  }

  /**
   * @return true if this class metdata represents an aspect
   */
  public boolean isAspect() {
    return _codegenInfo.isAspect();
  }

  /**
   * @return true if this class metdata represents a delegate
   */
  public boolean isDelegate() {
    return _codegenInfo.isDelegate();
  }

  /**
   * @return true is this entity requires an adapter
   */
  public boolean hasAdapter() {
    // True only for delegates whose "requires" value is non-empty. getAdapterName is meaningful
    // only when this holds.
    return isDelegate() && !StringUtils.isEmpty(_codegenInfo.getRequires());
  }

  /**
   * @return relative name of the fully qualified adapter
   */
  public String getAdapterName() {
    String adapterName = _codegenInfo.getRequires();
    return ClassUtils.getShortClassName(adapterName);
  }

  /**
   * @return true if this class metadata represents a component
   */
  public boolean isComponent() {
    return _codegenInfo.isComponent();
  }

  /**
   * @return true if this entity is approvable.
   */
  public boolean isApprovable() {
    return _codegenInfo.isApprovable();
  }

  /**
   * @return Java Impl class to extend from.
   */
  public ClassName getImplSuperClass() {
    setupInheritanceObjects();
    return _implSuperClass;
  }

  /**
   * @return Stub java class to extend from.
   */
  public ClassName getStubSuperClass() {
    setupInheritanceObjects();
    return _stubSuperClass;
  }

  /**
   * @return the Interface
   */
  public ClassName getInterfaceSuperInterfaces() {
    setupInheritanceObjects();
    return _interfaceSuperInterfaces;
  }

  /**
   * @return the StubInterface
   */
  public ClassName[] getStubInterfaceSuperInterfaces() {
    setupInheritanceObjects();
    return _stubInterfaceSuperInterfaces.toArray(new ClassName[_stubInterfaceSuperInterfaces.size()]);
  }

  /**
   * @return Java Impl java interfaces to implement.
   */
  public ClassName getImplSuperInterfaces() {
    setupInheritanceObjects();
    return _implSuperInterfaces;
  }

  /**
   * @return imports needed to the impl of this entity
   */
  public String[] getImplImports() {
    setupInheritanceObjects();
    List<String> imports = new ArrayList<>();
    imports.add(_implSuperClass.getImportName());
    imports.add(_implSuperInterfaces.getImportName());
    if (isAspect()) {
      imports.add("com.elnovio.pl.system.entity.proxy.BeanProxy");
    } else if (isComponent()) {
      imports.add("com.elnovio.pl.system.entity.proxy.BeanProxy");
      imports.add(IComponentRefPropertyInfo.class.getName());
    }
    if (isDelegate() && hasAdapter()) {
      imports.add(_codegenInfo.getRequires());
    }
    removeDuplicatesAndSortImports(imports);
    return imports.toArray(new String[imports.size()]);
  }

  /**
   * @return imports needed to implement the version list for this entity
   */
  public String[] getVersionListImports() {
    // This list is neither sorted nor de-duplicated, so entries keep the order they are added in.
    // Example: super class "a.b.Base" imports "a.b.gen.BaseVersionList". The root uses
    // EffDatedVersionListImpl instead.
    List<String> retVal = new ArrayList<>();
    String superClassName = getSuperClassName();
    if (superClassName != null) {
      retVal.add(ClassName.getPackage(superClassName) + ".gen." +
          ClassName.getRelativeName(superClassName)
              +"VersionList");
    } else {
      retVal.add("com.elnovio.pl.system.entity.proxy.EffDatedVersionListImpl");
    }
    retVal.add("java.util.Date");
    retVal.add("java.util.List");
    retVal.add("java.util.Collection");
    retVal.add(getFullyQualifiedName());
    List<EntityGenArrayField> arrays = getEffDatedArrays();
    for (EntityGenArrayField entityGenArrayField : arrays) {
      retVal.add(entityGenArrayField.getType().getFullyQualifiedName());
      // Each effdated array's element type must resolve in the metadata, or getJavaClassName
      // throws NullPointerException.
      EntityNodeBase refEntity = MetadataLoader.getInstance().getEntity(entityGenArrayField.getType().getName());
      String refClassName = refEntity.getJavaClassName();
      ClassName vlClassName = new ClassName(ClassName.getPackage(refClassName) + ".gen",
          ClassName.getRelativeName(refClassName) + VERSIONLIST_CLASS_SUFFIX);
      retVal.add(vlClassName.getFullyQualifiedName());
    }
    return retVal.toArray(new String[retVal.size()]);
  }

  /**
   * @return imports needed to the java interface of this entity
   */
  public String[] getInterfaceImports() {
    setupInheritanceObjects();
    List<String> imports = new ArrayList<>();
    imports.add(_interfaceSuperInterfaces.getImportName());
    removeDuplicatesAndSortImports(imports);
    return imports.toArray(new String[imports.size()]);
  }

  /**
   * @return imports needed for the java stub of this entity
   */
  public String[] getStubImports() {
    setupInheritanceObjects();
    List<String> imports = new ArrayList<>();
    imports.add(_stubSuperClass.getImportName());
    imports.add(getFullyQualifiedName());
    imports.addAll(getImportsForClassNames(_stubSuperInterfaces));
    imports.addAll(getImportsForStubMembers());
    imports.add("gw.lang.reflect.IType");
    // Subtype support is imported for subtypes and for any class that can still be subtyped.
    if (isSubtype() || !isFinal()) {
      imports.add("com.elnovio.commons.typelist.SubtypeKey");
      imports.add("com.elnovio.pl.system.entity.Subtype");
    }
    if (isAspect() || isDelegate() || isComponent()) {
      imports.add("gw.entity.IEntityType");
      imports.add("com.elnovio.pl.system.entity.proxy.BeanProxy");
    }
    if (isAspect()) {
      String ownerClassName = _codegenInfo.getAspectOwner().getJavaClassName();
      imports.add(ownerClassName);
      // Example: owner "a.b.Policy" also imports "a.b.impl.PolicyImpl".
      imports.add(ClassName.getPackage(ownerClassName) + '.' + "impl" + '.'
          + ClassName.getRelativeName(ownerClassName) + "Impl");
    }
    if (isComponent()) {
      imports.add(IComponentRefPropertyInfo.class.getName());
    }
    // add imports required by aspects
    EntityGenAspect[] aspects = getAspects();
    for (EntityGenAspect aspect : aspects) {
      aspect.addImports(imports);
    }
    // add imports required by components
    for (EntityGenComponentRef componentRef : getComponents()) {
      componentRef.addImports(imports);
    }
    if (isEffDated()) {
      // Non-null here, because an effdated entity always gets either a resolved branch class or
      // EffDatedBranch.
      imports.add(getEffDatedBranchType().getImportName());
    }
    if (isEffDated() || isEffDatedBranch()) {
      imports.add(Date.class.getName());
    }
    // add imports required by delegates
    EntityGenDelegate[] delegates = getDelegates();
    for (EntityGenDelegate delegate : delegates) {
      delegate.addImports(imports);
    }
    // cleanup
    removeDuplicatesAndSortImports(imports);
    return imports.toArray(new String[imports.size()]);
  }

  /**
   * @return imports needed for the java stub interface of this entity
   */
  public String[] getStubInterfaceImports() {
    setupInheritanceObjects();
    List<String> imports = new ArrayList<>();
    if (isEffDated()) {
      imports.add("com.elnovio.commons.metadata.types.EffDatedEntityIntrinsicTypeReference");
      imports.add(getEffDatedBranchType().getFullyQualifiedName());
    } else {
      imports.add("com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference");
    }
    imports.addAll(getImportsForClassNames(_stubInterfaceSuperInterfaces));
    // This call must stay before getImportsForPropertyInfoCaches, because it runs
    // getAllMembersSortedByName, which fills _allMembersSortedByName. getAllMembersForPropertyDecl
    // reads that field directly.
    imports.addAll(getImportsForStubMembers());
    imports.addAll(getImportsForAspectsAndComponents());
    imports.add("com.elnovio.commons.metadata.types.ColumnPropertyInfoCache");
    imports.addAll(getImportsForPropertyInfoCaches());
    if (isAspect()) {
      EntityNodeBase owner = _codegenInfo.getAspectOwner();
      imports.add(owner.getJavaClassName());
    }
    if (isEffDated() || isEffDatedBranch()) {
      imports.add(Date.class.getName());
    }
    removeDuplicatesAndSortImports(imports);
    return imports.toArray(new String[imports.size()]);
  }

  /**
   * Goes through a list of names of items to import, de-dups them, and sorts them
   */
  private void removeDuplicatesAndSortImports(List<String> imports) {
    Set<String> importSet = new HashSet<>();
    for (String valueToImport : imports) {
      int index = valueToImport.lastIndexOf('.');
      assert index != -1 : "Could not find dot in " + valueToImport;
      String packageToImport = valueToImport.substring(0, index);
      if (!packageToImport.equals("java.lang")) {
        importSet.add(valueToImport);
      }
    }
    imports.clear();
    imports.addAll(importSet);

    Collections.sort(imports);
  }

  private List<String> getImportsForClassNames(List<ClassName> classNames) {
    List<String> imports = new ArrayList<>();
    for (ClassName className : classNames) {
      imports.add(className.getImportName());
    }
    return imports;
  }

  /**
   * Lazy, one-time setup keyed on _stubSuperClass, which every path below leaves non-null. The
   * guard matters because setupStubInterface appends to a list, so a second run would add every
   * super interface twice. Every getter that reads the inheritance fields must call this first.
   */
  private void setupInheritanceObjects() {
    if (_stubSuperClass == null) {
      setupStubInterface();
      String basePackage = getPackage();
      String baseRelativeName = getRelativeName();
      // Example: for "gw.x.entity.Beers" the impl extends "gw.x.entity.gen.BeersStub" and
      // implements "gw.x.entity.Beers". The interface extends "gw.x.entity.gen.BeersStubI".
      _implSuperClass = new ClassName(basePackage + ".gen", baseRelativeName + STUB_CLASS_SUFFIX);
      _implSuperInterfaces = new ClassName(basePackage, baseRelativeName + INTERFACE_CLASS_SUFFIX);
      _interfaceSuperInterfaces = new ClassName(basePackage + ".gen", baseRelativeName + STUB_INTERFACE_CLASS_SUFFIX);

      if (_codegenInfo.getSuperClassName() != null) {
        String superClassName = _codegenInfo.getSuperClassName();
        // Example: super class "gw.x.Base" gives "gw.x.impl.BaseImpl" as the stub super class. The
        // proxy base classes are then chosen only at the root of the hierarchy.
        _stubSuperClass = new ClassName(ClassName.getPackage(superClassName) + ".impl",
            ClassName.getRelativeName(superClassName) + IMPL_CLASS_SUFFIX);
      } else {
        setupSuperClasses();
      }
      // Sorted so the generated extends/implements lists come out in the same order on every run.
      Collections.sort(_stubInterfaceSuperInterfaces);
      Collections.sort(_stubSuperInterfaces);
    }
  }

  private void setupStubInterface() {
    if (!isFinal()) {
      _stubInterfaceSuperInterfaces.add(ClassName.CLS_Subtype);
    }
    if (_codegenInfo.getSuperClassName() != null) {
      String superClassName = _codegenInfo.getSuperClassName();
      _stubInterfaceSuperInterfaces.add(new ClassName(superClassName));
    }
    if (!isKeyable()) {
      _stubInterfaceSuperInterfaces.add(ClassName.CLS_Bean);
    }
    // Delegates without a Java class name are skipped.
    for (DelegateNode delegate : _codegenInfo.getDelegates()) {
      String className = delegate.getJavaClassName();
      if (className != null) {
        _stubInterfaceSuperInterfaces.add(new ClassName(className));
      }
    }
    for (ImplementsInterfaceNode delegateIface : _codegenInfo.getImplementsInterfaces()) {
      // An implemented interface becomes a super interface only when its Java source is found
      // under "src".
      if (EntityGenDelegate.lookForJavaSourceIn(delegateIface.getIface(), "src") != null) {
        _stubInterfaceSuperInterfaces.add(new ClassName(delegateIface.getIface()));
      }
    }
  }

  private void setupSuperClasses() {
    // The order of the checks sets the priority. Editable wins over versionable, versionable over
    // keyable, and keyable over aspect/delegate/component. Retireable effdated branches and
    // containers get their own proxies before the generic retireable one.
    if (isEditable()) {
      if (isRetireable()) {
        if (isEffDatedBranch()) {
          _stubSuperClass = ClassName.CLS_EffDatedBranchProxy;
        } else if (isEffDatedContainer()) {
          _stubSuperClass = ClassName.CLS_EffDatedContainerProxy;
        } else {
          _stubSuperClass = ClassName.CLS_AbstractEditableRetireableBeanProxy;
        }
      } else if (isEffDated()) {
        _stubSuperClass = ClassName.CLS_EffDatedBeanProxy;
      } else {
        _stubSuperClass = ClassName.CLS_AbstractEditableBeanProxy;
      }
    } else if (isVersionable()) {
      _stubSuperClass = ClassName.CLS_AbstractVersionableBeanProxy;
    } else if (isKeyable()) {
      _stubSuperClass = ClassName.CLS_AbstractKeyableBeanProxy;
    } else if (isAspect() || isDelegate()) {
      _stubSuperClass = ClassName.CLS_AspectBase;
    } else if (isComponent()) {
      _stubSuperClass = ClassName.CLS_ComponentBase;
    } else {
      _stubSuperClass = ClassName.CLS_AbstractEntityBeanProxy;
    }
  }

  /**
   * @return imports needed for regular members of this entity
   */
  private Collection<String> getImportsForStubMembers() {
    List<String> imports = new ArrayList<>();

    for (int i = 0, length = getAllMembersSortedByName().length; i < length; i++) {
      EntityGenField field = getAllMembersSortedByName()[i];
      imports.addAll(field.getStubImports());
    }
    // editable entities also reference UserBase
    if (isEditable()) {
      imports.add("com.elnovio.pl.domain.community.UserBase");
    }
    return imports;
  }

  /**
   * @return imports needed for aspects and components
   */
  private Collection<String> getImportsForAspectsAndComponents() {
    List<String> imports = new ArrayList<>();
    for (AspectDef aspect : _codegenInfo.getAspects()) {
      imports.add(aspect.getJavaClass());
    }
    for (FieldNodeBase field : _codegenInfo.getFields()) {
      // A component ref adds both the referenced entity's class and the component property cache.
      // The referenced entity must resolve in the metadata.
      if (field instanceof ComponentRefNode) {
        EntityNodeBase componentData = MetadataLoader.getInstance().getEntity(((ComponentRefNode)field).getRef());
        imports.add(componentData.getJavaClassName());
        imports.add(ComponentRefColumnPropertyInfoCache.class.getName());
      }
    }
    return imports;
  }

  /**
   * @return imports needed for the property info holder
   */
  private Collection<String> getImportsForPropertyInfoCaches() {
    List<String> imports = new ArrayList<>();
    // The field list includes fields declared on all transitive delegates. The property class
    // imported depends on whether this is a delegate, a component, or neither.
    for (EntityGenField field : getAllMembersForPropertyDecl()) {
      if (isDelegate()) {
        imports.add(field.getDynPropertyClass().getName());
      } else if (isComponent()) {
        imports.add(field.getComponentPropertyClass().getName());
        imports.add(field.getPropertyCacheClass().getName());
      } else {
        imports.add(field.getPropertyCacheClass().getName());
      }
    }
    return imports;
  }

  public List<EntityGenArrayField> getEffDatedArrays() {
    // Built once from the sorted members, so it keeps name order. The cached list itself is
    // returned, not a copy.
    if (_effDatedArrays == null) {
      _effDatedArrays = new ArrayList<>();
      EntityGenField[] members = getAllMembersSortedByName();
      for (EntityGenField member : members) {
        if (member.isArray() && member.asArray().isEffDated()) {
          _effDatedArrays.add(member.asArray());
        }
      }
    }
    return _effDatedArrays;
  }

  /**
   * @return the array of Events of this entity
   */
  public EntityGenMessagingEvent[] getEvents() {
    if (_events == null) {
      _events = new ArrayList<>();
      // hasEvents is checked before iterating. An entity without events yields an empty array.
      if (_codegenInfo.hasEvents()) {
        for (EventNode event : _codegenInfo.getEvents()) {
          _events.add(new EntityGenMessagingEvent(event));
        }
      }
    }
    return _events.toArray(new EntityGenMessagingEvent[_events.size()]);
  }

  /**
   * @return the array of generated Members of this entity, excluding component refs
   */
  public EntityGenField[] getAllMembersSortedByName() {
    // Component refs are left out because getComponents handles them. Fields that do not generate
    // code are skipped. Each call returns a fresh array copy of the sorted cache.
    if (_allMembersSortedByName == null) {
      // sort all members by name
      _allMembersSortedByName = new ArrayList<>();
      for (FieldNodeBase fieldData : _codegenInfo.getFields()) {
        if (!(fieldData instanceof ComponentRefNode) && fieldData.isGenerateCode()) {
          EntityGenField field = EntityGenField.create(fieldData);
          _allMembersSortedByName.add(field);
        }
      }
      Collections.sort(_allMembersSortedByName);
    }
    return _allMembersSortedByName.toArray(new EntityGenField[_allMembersSortedByName.size()]);
  }

  private ArrayList<FieldNodeBase> getSimpleDeclaredFields(EntityNodeBase entity) {
    ArrayList<FieldNodeBase> allMembers = new ArrayList<>();
    // Only the entity's own declared fields are used here. Inherited fields are not included.
    for (FieldNodeBase field : entity.getDeclaredFields()) {
      if (field.isGenerateCode() && !(field instanceof ComponentRefNode)) {
        allMembers.add(field);
      }
    }
    return allMembers;
  }

  /**
   * Precondition: getAllMembersSortedByName has already run at least once. Otherwise
   * _allMembersSortedByName is null and the copy constructor throws NullPointerException. Delegate
   * fields are created anew on every call, and only declared, code-generating, non-component
   * fields are taken.
   */
  public EntityGenField[] getAllMembersForPropertyDecl() {
    List<EntityGenField> allMembers = new ArrayList<>(_allMembersSortedByName);
    for (DelegateNode delegate : getTransitiveClosureOfDelegates()) {
      for (FieldNodeBase field : getSimpleDeclaredFields(delegate)) {
        allMembers.add(EntityGenField.create(field));
      }
    }
    Collections.sort(allMembers);
    return allMembers.toArray(new EntityGenField[allMembers.size()]);
  }

  public EntityGenDelegate[] getDelegates() {
    // Built from implemented interfaces, not from DelegateNodes. The cached array itself is
    // returned, so callers share it.
    if (_delegates == null) {
      ArrayList<EntityGenDelegate> delegates = new ArrayList<>();
      for (ImplementsInterfaceNode implementsInterface : _codegenInfo.getImplementsInterfaces()) {
        delegates.add(new EntityGenDelegate(implementsInterface));
      }
      _delegates = delegates.toArray(new EntityGenDelegate[delegates.size()]);
    }
    return _delegates;
  }

  /**
   * @return the Aspects of this entity, including those of all transitively reachable delegates
   */
  public EntityGenAspect[] getAspects() {
    if (_aspects == null) {
      _aspects = new ArrayList<>();
      // Aspects of delegates come first, then the entity's own aspects. The cast relies on
      // construct returning an EntityGenAspect, which it does for an AspectDef and for any def
      // whose metadata entity is a DelegateNode.
      for (DelegateNode delegate : getTransitiveClosureOfDelegates()) {
        EntityDefBase def = EntityGenDependencies.getMDService().getEntity(delegate.getName());
        if (def != null && delegate.isGenerateCode()) {
          _aspects.add((EntityGenAspect)construct(def));
        }
      }
      for (AspectDef aspectDef : _codegenInfo.getAspects()) {
        _aspects.add((EntityGenAspect)construct(aspectDef));
      }
    }
    return _aspects.toArray(new EntityGenAspect[_aspects.size()]);
  }

  /**
   * Each delegate appears once, in depth-first discovery order. The add() check both removes
   * duplicates and stops cycles. Example: if A delegates to B and C, and B delegates to C, the
   * result is [B, C].
   */
  private Collection<? extends DelegateNode> getTransitiveClosureOfDelegates() {
    LinkedHashSet<DelegateNode> result = new LinkedHashSet<>();
    for (DelegateNode delegate : _codegenInfo.getDelegates()) {
      if (result.add(delegate)) {
        collectDelegates(delegate, result);
      }
    }
    return result;
  }

  private void collectDelegates(EntityNodeBase entity, Set<DelegateNode> delegates) {
    for (DelegateNode delegate : entity.getDeclaredDelegates()) {
      if (delegates.add(delegate)) {
        collectDelegates(delegate, delegates);
      }
    }
  }

  /**
   * @return the Components of this entity
   */
  public EntityGenComponentRef[] getComponents() {
    // Only component refs are collected, in field declaration order.
    if (_components == null) {
      _components = new ArrayList<>();
      for (FieldNodeBase field : _codegenInfo.getFields()) {
        if (field instanceof ComponentRefNode) {
          _components.add(new EntityGenComponentRef((ComponentRefNode)field));
        }
      }
    }
    return _components.toArray(new EntityGenComponentRef[_components.size()]);
  }

  public void generate(String sourceType, String product) {
    ClassGenerator classGen = EntityGenDependencies.getClassGenerator();

    ArrayList<SymbolDef> symbols = new ArrayList<>();
    symbols.add(new SymbolDef("entity", this));

    String srcRoot = FileUtil.getRelativeSrcDir(product, sourceType);
    String relativeName = getRelativeName();
    String packageName = getPackage();
    // Four files are generated. For "gw.x.entity.Beers" they are gen.BeersStubI, gen.BeersStub,
    // Beers and impl.BeersImpl, matching the names built in setupInheritanceObjects. The two gen
    // files pass true and the other two pass false.
    classGen.generateClass(relativeName, STUB_INTERFACE_CLASS_SUFFIX, srcRoot, packageName + ".gen",
        TEMPLATE_ENTITY_STUB_INTERFACE, true, symbols);
    classGen.generateClass(relativeName, STUB_CLASS_SUFFIX, srcRoot, packageName + ".gen",
        TEMPLATE_ENTITY_STUB, true, symbols);
    classGen.generateClass(relativeName, INTERFACE_CLASS_SUFFIX, srcRoot, packageName,
        TEMPLATE_ENTITY_INTERFACE, false, symbols);
    classGen.generateClass(relativeName, IMPL_CLASS_SUFFIX, srcRoot, packageName + ".impl",
        TEMPLATE_ENTITY_IMPL, false, symbols);
  }

  public String getFullyQualifiedName() {
    return _codegenInfo.getJavaClass();
  }

  /**
   * Delegates sort before all others; otherwise ordered by fully qualified name.
   *
   * @param cd EntityGenClassData to compare to
   * @return negative, zero or positive as this is less than, equal to or greater than cd
   */
  @Override
  public int compareTo(EntityGenClassData cd) {
    // Delegates sort before everything else. Within each group, order is by fully qualified name.
    // Both sides must have a non-null Java class, or compareTo throws NullPointerException.
    if (isDelegate() && !cd.isDelegate()) {
      return -1;
    }
    if (cd.isDelegate() && !isDelegate()) {
      return 1;
    }
    return getFullyQualifiedName().compareTo(cd.getFullyQualifiedName());
  }

  public String getAspectOwnerName() {
    throw new UnsupportedOperationException();
  }

  /**
   * @return String name of the branch bean or null if not EffDated
   */
  public String getEffDatedBranchName() {
    String retVal = null;
    ClassName branchType = getEffDatedBranchType();
    if (branchType != null) {
      retVal = branchType.getName();
    }

    return retVal;
  }

  /**
   * @return the ClassName of the branch bean or null if not EffDated
   */
  public ClassName getEffDatedBranchType() {
    ClassName retVal = null;
    // Walks up from the configured branch entity to the nearest ancestor that generates code. An
    // effdated container gets a branch type even when it is not itself effdated. A branch entity
    // reports its own class.
    if (isEffDated() || isEffDatedContainer()) {
      String branchEntityName = _codegenInfo.getEffDatedBranchType();
      MetadataLoader loader = MetadataLoader.getInstance();
      EntityNodeBase branchObjectData = loader.getEntity(branchEntityName);
      while (branchObjectData != null) {
        if (branchObjectData.isGenerateCode()) {
          break;
        }
        branchObjectData = branchObjectData.getSuperEntity();
      }
      // if branchObjectData is still null it means there is a mismatch in the metadata and
      // there is no generated code. So we will substitute EffDatedBranch super class in that case.
      // That EffDatedBranch is meaningful only if the true java class will exist later
      retVal = new ClassName(branchObjectData == null ? EffDatedBranch.class.getName() : branchObjectData.getJavaClassName());
    } else if (isEffDatedBranch()) {
      retVal = new ClassName(_codegenInfo.getJavaClass());
    }
    return retVal;
  }

  public String getThisText() {
    // Generated code for aspects, delegates and components reaches entity state through the owner,
    // not through itself.
    return isDelegate() || isAspect() || isComponent() ? "getOwner()" : "this";
  }

  protected final IEntityCodegenInfo getCodegenInfo() {
    return _codegenInfo;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // An exact class match is required, so an EntityGenAspect never equals a plain
    // EntityGenClassData wrapping the same info.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    EntityGenClassData that = (EntityGenClassData)o;

    if (!_codegenInfo.equals(that._codegenInfo)) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Must stay consistent with equals, which compares only _codegenInfo.
    return _codegenInfo.hashCode();
  }
}
