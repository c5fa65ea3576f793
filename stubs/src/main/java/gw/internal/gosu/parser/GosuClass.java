// Stand-in for a Gosu class of the Gosu type system, known from its source file through
// GosuClassReader, no Gosu being compiled. The types its header and members name are resolved as Gosu
// resolves them: type variables (to their bound), primitives, full names, its uses, its own package,
// then java.lang and java.util, each first among the classes of its own type loader. A class is
// valid when its file reads and every type it names resolves; its type info holds its own members and
// those it inherits from its supertype. Once its editor parser is on, its bodies are parsed too
// (GosuBodyParser), and their errors make it invalid as well. It stays the one instance of its name
// when its file changes: refreshing it (TypeSystem.refresh) has it read the file anew.
package gw.internal.gosu.parser;

import gw.fs.IFile;
import gw.fs.IFileSystem;
import gw.internal.gosu.parser.statements.ClassFileStatement;
import gw.lang.parser.IParseIssue;
import gw.lang.parser.exceptions.ErrantGosuClassException;
import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.parser.resources.Res;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.GosuClassTypeLoader;
import gw.lang.reflect.gs.IGenericTypeVariable;
import gw.lang.reflect.gs.IGosuClass;
import gw.lang.reflect.gs.IGosuClassTypeInfo;
import gw.lang.reflect.gs.IGosuEnhancement;
import gw.lang.reflect.gs.ISourceFileHandle;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

public class GosuClass extends AbstractType implements IGosuClassInternal {
  private static final String[] DEFAULT_PACKAGES = {"java.lang.", "java.util."};

  private final File _file;
  private String _text;
  private GosuClassReader _reader;
  private List<String> _errors;
  private IType _supertype;
  private IType[] _interfaces;
  private IGenericTypeVariable[] _typeVariables;
  private List<IMethodInfo> _methods;
  private List<IConstructorInfo> _constructors;
  private List<IPropertyInfo> _properties;
  private List<IType> _annotations;
  private List<IAnnotationInfo> _annotationInfos;
  private IType _enhancedType;
  private IGosuClassTypeInfo _typeInfo;
  private boolean _buildingTypeInfo;
  private boolean _createEditorParser;
  private GosuClassParseInfo _parseInfo;

  protected GosuClass(String name, File file, ITypeLoader loader) {
    super(name, loader);
    _file = file;
  }

  /** A Gosu class, or an enhancement for a .gsx file. */
  public static GosuClass create(String name, File file, ITypeLoader loader) {
    return file.getName().endsWith(".gsx") ? new Enhancement(name, file, loader) : new GosuClass(name, file, loader);
  }

  /** A Gosu class read from the text given rather than from its file. */
  public static GosuClass create(String name, File file, String source, ITypeLoader loader) {
    GosuClass gosuClass = new GosuClass(name, file, loader);
    gosuClass._text = source;
    return gosuClass;
  }

  public File getSourceFile() {
    return _file;
  }

  @Override
  public ISourceFileHandle getSourceFileHandle() {
    return GosuClassTypeLoader.handle(_file);
  }

  @Override
  public int compareTo(IGosuClass other) {
    return getName().compareTo(other.getName());
  }

  @Override
  public String getSource() {
    if (_text != null) {
      return _text;
    }
    try {
      return new String(Files.readAllBytes(_file.toPath()), StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  @Override
  public IFile[] getSourceFiles() {
    return new IFile[]{IFileSystem.LOCAL.getIDirectory(_file.getParentFile()).file(_file.getName())};
  }

  @Override
  public void setCreateEditorParser(boolean createEditorParser) {
    _createEditorParser = createEditorParser;
  }

  @Override
  public synchronized GosuClassParseInfo getParseInfo() {
    if (_parseInfo == null) {
      _parseInfo = compile().isEmpty() ? new GosuBodyParser(this, getSource()).parse()
          : new GosuClassParseInfo(new ClassFileStatement(Collections.emptyList()), Collections.emptyList());
    }
    return _parseInfo;
  }

  @Override
  public ParseResultsException getParseResultsException() {
    List<IParseIssue> errors = new ArrayList<>();
    for (String error : compile()) {
      int colon = error.indexOf(':');
      errors.add(new ParseIssue(Res.MSG_SYNTAX_ERROR, new Object[0], null,
          Integer.parseInt(error.substring("line ".length(), colon)), error.substring(colon + 2)));
    }
    if (errors.isEmpty() && _createEditorParser) {
      errors.addAll(getParseInfo().getErrors());
    }
    return errors.isEmpty() ? null : new ParseResultsException(getName(), errors);
  }

  /** Forgets what was read from the file: its declaration, members and parse. */
  @Override
  public synchronized void unloadTypeInfo() {
    _errors = null;
    _typeInfo = null;
    _parseInfo = null;
  }

  @Override
  public String getNamespace() {
    String namespace = super.getNamespace();
    return namespace == null ? "" : namespace;
  }

  @Override
  public boolean isValid() {
    return compile().isEmpty() && (!_createEditorParser || getParseInfo().getErrors().isEmpty());
  }

  @Override
  public IType getSupertype() {
    compile();
    return _supertype;
  }

  @Override
  public IType[] getInterfaces() {
    compile();
    return _interfaces.clone();
  }

  @Override
  public boolean isEnum() {
    compile();
    return "enum".equals(_reader.header.kind);
  }

  @Override
  public boolean isInterface() {
    compile();
    return "interface".equals(_reader.header.kind);
  }

  @Override
  public IGenericTypeVariable[] getGenericTypeVariables() {
    compile();
    return _typeVariables.clone();
  }

  @Override
  public synchronized IGosuClassTypeInfo getTypeInfo() {
    if (!compile().isEmpty()) {
      throw new ErrantGosuClassException(getName(), _errors);
    }
    if (_typeInfo == null) {
      if (_buildingTypeInfo) {
        throw new ErrantGosuClassException(getName(), Collections.singletonList("line 1: Cyclic inheritance"));
      }
      _buildingTypeInfo = true;
      try {
        List<IMethodInfo> methods = new ArrayList<>(_methods);
        List<IPropertyInfo> properties = new ArrayList<>(_properties);
        if (_supertype != null) {
          ITypeInfo inherited = _supertype.getTypeInfo();
          for (IMethodInfo method : inherited.getMethods()) {
            // An inherited method counts as overridden when an own method has the same name and
            // the same number of parameters, so an own foo(String) hides an inherited foo(int)
            // here; Gosu compares the parameter types, so there both would stay.
            if (_methods.stream().noneMatch(own -> own.getDisplayName().equals(method.getDisplayName())
                && own.getParameters().length == method.getParameters().length)) {
              methods.add(method);
            }
          }
          for (IPropertyInfo property : inherited.getProperties()) {
            if (_properties.stream().noneMatch(own -> own.getName().equals(property.getName()))) {
              properties.add(property);
            }
          }
        }
        String description = GosuClassReader.docParts(_reader.header.doc).get("");
        _typeInfo = new ClassTypeInfo(this, methods, _constructors, properties, description,
            type -> _annotations.stream().anyMatch(annotation -> annotation.getName().equals(type.getName())),
            type -> _annotationInfos.stream().filter(annotation -> annotation.getType().getName().equals(type.getName()))
                .collect(java.util.stream.Collectors.toList()));
      } finally {
        _buildingTypeInfo = false;
      }
    }
    return _typeInfo;
  }

  /** Reads the file and resolves the types it names, once; returns the errors found. */
  private synchronized List<String> compile() {
    if (_errors != null) {
      return _errors;
    }
    String source = getSource();
    _reader = new GosuClassReader(source, getRelativeName(), getNamespace());
    _errors = new ArrayList<>(_reader.errors);
    GosuClassReader.Decl header = _reader.header;
    String kind = header.kind == null ? "class" : header.kind;
    Map<String, String> classVariables = header.typeVariables;
    _typeVariables = classVariables.keySet().stream()
        .map(name -> new GenericTypeVariable(name, resolve(classVariables.get(name), classVariables, header.line)))
        .toArray(IGenericTypeVariable[]::new);
    if (_reader.supertype != null) {
      _supertype = resolve(_reader.supertype, classVariables, header.line);
    } else if (kind.equals("class")) {
      _supertype = TypeSystem.get(Object.class);
    } else if (kind.equals("enum")) {
      _supertype = TypeSystem.get(Enum.class);
    }
    _interfaces = _reader.interfaces.stream().map(name -> resolve(name, classVariables, header.line)).toArray(IType[]::new);
    if (_reader.enhancedType != null) {
      _enhancedType = resolve(_reader.enhancedType, classVariables, header.line);
    }
    _annotations = new ArrayList<>();
    _annotationInfos = new ArrayList<>();
    for (int i = 0; i < header.annotations.size(); i++) {
      IType annotation = resolve(header.annotations.get(i), classVariables, header.line);
      _annotations.add(annotation);
      _annotationInfos.add(AnnotationInfo.fromSource(annotation, header.annotationArguments.get(i)));
    }
    readMembers(classVariables);
    return _errors;
  }

  private void readMembers(Map<String, String> classVariables) {
    _methods = new ArrayList<>();
    _constructors = new ArrayList<>();
    Map<String, IPropertyInfo> properties = new LinkedHashMap<>();
    for (GosuClassReader.Decl member : _reader.members) {
      Map<String, String> variables = new LinkedHashMap<>(classVariables);
      variables.putAll(member.typeVariables);
      Map<String, String> doc = GosuClassReader.docParts(member.doc);
      IParameterInfo[] parameters = member.parameters.entrySet().stream()
          .map(p -> new FeatureInfo.Parameter(this, p.getKey(), resolve(p.getValue(), variables, member.line), doc.get(p.getKey())))
          .toArray(IParameterInfo[]::new);
      // A function without a return type returns nothing; a var without a declared type has one
      // only its initializer, which is not compiled here, could tell: it is seen as Object.
      IType type = member.type != null ? resolve(member.type, variables, member.line)
          : TypeSystem.get(member.kind.equals("function") ? void.class : Object.class);
      switch (member.kind) {
        case "function":
          List<IAnnotationInfo> annotations = new ArrayList<>();
          for (int i = 0; i < member.annotations.size(); i++) {
            annotations.add(AnnotationInfo.fromSource(resolve(member.annotations.get(i), variables, member.line),
                member.annotationArguments.get(i)));
          }
          _methods.add(new FeatureInfo.GosuMethod(this, member.name, member.modifiers, doc.get(""), parameters, type,
              doc.get("@return"), annotations));
          break;
        case "construct":
          _constructors.add(new FeatureInfo.Constructor(this, member.modifiers, doc.get(""), parameters));
          break;
        case "get":
        case "set":
          FeatureInfo.Property accessor = (FeatureInfo.Property) properties.get(member.name);
          if (accessor == null) {
            accessor = new FeatureInfo.Property(this, member.name, member.modifiers, doc.get(""), type, false, false);
          }
          properties.put(member.name, accessor.withAccess(accessor.isReadable() || member.kind.equals("get"),
              accessor.isWritable() || member.kind.equals("set")));
          break;
        default:
          if ((member.modifiers & java.lang.reflect.Modifier.PUBLIC) != 0) {
            properties.putIfAbsent(member.name, new FeatureInfo.Property(this, member.name, member.modifiers, doc.get(""), type));
          }
      }
    }
    _properties = new ArrayList<>(properties.values());
  }

  /** The type a type text names; a text that names none is an error at that line. */
  private IType resolve(String text, Map<String, String> typeVariables, int line) {
    if (text == null) {
      return TypeSystem.get(Object.class);
    }
    if (text.startsWith("block(")) {
      return new FunctionType(text);
    }
    int dimensions = 0;
    String name = text;
    while (name.endsWith("[]")) {
      name = name.substring(0, name.length() - 2);
      dimensions++;
    }
    // Type arguments are dropped, so List<String> resolves to the generic List itself; Gosu gives
    // the parameterized type.
    if (name.indexOf('<') >= 0) {
      name = name.substring(0, name.indexOf('<'));
    }
    // A type variable resolves to its bound, or to Object when it has none, as resolve(null) gives
    // Object; Gosu keeps the type variable as a type of its own.
    IType type = typeVariables.containsKey(name) ? resolve(typeVariables.get(name), Collections.emptyMap(), line) : resolveName(name);
    if (type == null) {
      _errors.add("line " + line + ": Could not resolve type " + name);
      return TypeSystem.get(Object.class);
    }
    for (int i = 0; i < dimensions; i++) {
      type = type.getArrayType();
    }
    return type;
  }

  /** The type a name in the class's source names, or null. */
  IType resolveName(String name) {
    if (name.indexOf('.') >= 0) {
      IType type = getTypeLoader().getType(name);
      return type != null ? type : TypeSystem.getByFullNameIfValid(name);
    }
    List<String> candidates = new ArrayList<>();
    if (Character.isLowerCase(name.charAt(0))) {
      candidates.add(name);
    }
    for (String uses : _reader.uses) {
      if (uses.endsWith("." + name)) {
        candidates.add(uses);
      } else if (uses.endsWith(".*")) {
        candidates.add(uses.substring(0, uses.length() - 1) + name);
      }
    }
    candidates.add(getNamespace().isEmpty() ? name : getNamespace() + "." + name);
    for (String prefix : DEFAULT_PACKAGES) {
      candidates.add(prefix + name);
    }
    for (String candidate : candidates) {
      IType type = getTypeLoader().getType(candidate);
      if (type == null) {
        type = TypeSystem.getByFullNameIfValid(candidate);
      }
      if (type != null) {
        return type;
      }
    }
    return null;
  }

  /** The member information of a Gosu class. */
  static class ClassTypeInfo extends TypeInfo implements IGosuClassTypeInfo {
    private final IType _owner;

    ClassTypeInfo(IType owner, List<? extends IMethodInfo> methods, List<? extends IConstructorInfo> constructors,
                  List<? extends IPropertyInfo> properties, String description, Predicate<IType> annotated,
                  Function<IType, List<IAnnotationInfo>> annotationsOfType) {
      super(methods, constructors, properties, description, annotated, annotationsOfType);
      _owner = owner;
    }

    /** As declared; a class that declares no constructor has the public one without parameters. */
    @Override
    public IConstructorInfo getConstructor(IType[] parameterTypes) {
      if (getConstructors().isEmpty() && parameterTypes.length == 0) {
        return new FeatureInfo.Constructor(_owner, java.lang.reflect.Modifier.PUBLIC, null, new IParameterInfo[0]);
      }
      return IGosuClassTypeInfo.super.getConstructor(parameterTypes);
    }
  }

  /** A Gosu enhancement, read from a .gsx file. */
  public static class Enhancement extends GosuClass implements IGosuEnhancement {
    Enhancement(String name, File file, ITypeLoader loader) {
      super(name, file, loader);
    }

    @Override
    public IType getEnhancedType() {
      getSupertype();
      return ((GosuClass) this)._enhancedType;
    }
  }
}
