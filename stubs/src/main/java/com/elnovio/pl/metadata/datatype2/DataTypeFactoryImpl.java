// Stands in for the platform's factory of data types: reads the data type definitions (.dti) of the
// modules' config/datatypes folders, in module path order (a name defined twice is taken from the
// first module), and makes a column's data type from its definition and the column's parameters.
package com.elnovio.pl.metadata.datatype2;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.datatype2.IDataTypeFactory;
import com.elnovio.commons.metadata.datatype2.def.DataTypeDefNode;
import com.elnovio.commons.metadata.datatype2.def.ParameterDefNode;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.pl.system.dependency.Startable;

import gw.datatype.IConstrainedDataType;
import gw.datatype.IDataType;
import gw.datatype.IPersistentDataType;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.io.File;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataTypeFactoryImpl implements IDataTypeFactory, Startable {
  private Map<String, DataTypeDefNode> _definitions;

  /** Makes a new factory the one MetadataDependencies hands out. */
  public static void init() {
    MetadataDependencies.setDataTypeFactory(new DataTypeFactoryImpl());
  }

  /** Reads the data type definitions of the application's modules. */
  public synchronized void start() {
    Map<String, DataTypeDefNode> definitions = new HashMap<>();
    ConfigFileAccess access = ConfigFileAccess.INSTANCE.get();
    for (String module : access.getAllModuleNames()) {
      File[] files = new File(access.getModuleRoot(module), "config/datatypes").listFiles((dir, name) -> name.endsWith(".dti"));
      if (files != null) {
        Arrays.sort(files);
        for (File file : files) {
          String name = file.getName().substring(0, file.getName().length() - ".dti".length());
          if (!definitions.containsKey(name)) {
            definitions.put(name, DataTypeDefNode.parse(file));
          }
        }
      }
    }
    _definitions = definitions;
  }

  public synchronized IDataType getDataType(String name, Map<String, String> parameters, String usedBy) {
    if (_definitions == null) {
      start();
    }
    DataTypeDefNode definition = _definitions.get(name);
    if (definition == null) {
      throw new IllegalStateException(usedBy + " has data type " + name + ", which no config/datatypes/" + name + ".dti defines");
    }
    Map<String, String> values = new LinkedHashMap<>();
    for (ParameterDefNode parameter : definition.getParameterDefs()) {
      String value = parameters.containsKey(parameter.getName()) ? parameters.get(parameter.getName()) : parameter.getDefault();
      if (value == null && parameter.isRequired()) {
        throw new IllegalStateException(usedBy + " gives data type " + name + " no " + parameter.getName());
      }
      values.put(parameter.getName(), value);
    }
    for (String parameter : parameters.keySet()) {
      if (!values.containsKey(parameter)) {
        throw new IllegalStateException(usedBy + " gives data type " + name + " unknown parameter " + parameter);
      }
    }
    return new DataType(name, TypeSystem.getByFullName(definition.getValueType()), values);
  }

  private static class DataType implements IDataType, IConstrainedDataType, IPersistentDataType {
    private final String _name;
    private final IType _valueType;
    private final Map<String, String> _parameters;

    DataType(String name, IType valueType, Map<String, String> parameters) {
      _name = name;
      _valueType = valueType;
      _parameters = parameters;
    }

    private Integer number(String parameter) {
      String value = _parameters.get(parameter);
      return value == null ? null : Integer.valueOf(value);
    }

    public String getName() {
      return _name;
    }

    public IType getValueType() {
      return _valueType;
    }

    public IConstrainedDataType asConstrainedDataType() {
      return this;
    }

    public IPersistentDataType asPersistentDataType() {
      return this;
    }

    public Integer getLength(Object context, Object value) {
      return number("size");
    }

    public boolean isCharacterBased() {
      return _valueType.getName().equals(String.class.getName());
    }

    public boolean isDecimalBased() {
      return _valueType.getName().equals(BigDecimal.class.getName());
    }

    public boolean hasLength() {
      return number("size") != null;
    }

    public int getLength() {
      return hasLength() ? number("size") : 0;
    }

    public int getPrecision() {
      Integer precision = number("precision");
      return precision == null ? 0 : precision;
    }

    public int getScale() {
      Integer scale = number("scale");
      return scale == null ? 0 : scale;
    }

    @Override
    public String toString() {
      return _name + _parameters;
    }
  }
}
