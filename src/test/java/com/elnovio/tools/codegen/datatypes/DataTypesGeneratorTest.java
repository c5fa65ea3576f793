/*
 * Runs DataTypesGenerator for product base over DataModelApp plus a money datatype with one
 * required and one optional parameter, and checks the BASEDataTypes class it writes.
 */
package com.elnovio.tools.codegen.datatypes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnovio.tools.DataModelApp;

import org.junit.Test;

public class DataTypesGeneratorTest {

  @Test
  public void writesAFactoryMethodForEachWayOfGivingADataTypesParameters() throws Exception {
    DataModelApp app = new DataModelApp();
    // precision is required and scale optional, which gives an int parameter and a nullable
    // java.lang.Integer parameter in the factory method.
    app.write("modules/base/config/datatypes/money.dti", "<datatype valueType=\"java.math.BigDecimal\">"
        + "<parameter name=\"precision\" type=\"java.lang.Integer\" required=\"true\"/>"
        + "<parameter name=\"scale\" type=\"java.lang.Integer\"/></datatype>");

    DataModelApp.Run run = app.run(DataTypesGenerator.class, "-product", "base");
    assertEquals(run.log, 0, run.exitCode);

    String source = app.read("modules/base/src/com/elnovio/base/metadata/datatype/BASEDataTypes.java");
    assertTrue(source, source.contains("public final class BASEDataTypes {\n"));
    // The full overload puts scale into the map only when it is non-null; a second overload takes
    // only the required precision.
    assertTrue(source, source.contains("  public static IDataType money(int precision, java.lang.Integer scale) {\n"
        + "    Map<String, String> parameters = new LinkedHashMap<String, String>();\n"
        + "    parameters.put(\"precision\", String.valueOf(precision));\n"
        + "    if (scale != null) {\n      parameters.put(\"scale\", String.valueOf(scale));\n    }\n"
        + "    return MetadataDependencies.getDataTypeFactory().getDataType(\"money\", parameters, \"BASEDataTypes.money\");\n"
        + "  }\n\n  public static IDataType money(int precision) {\n"));
    // money's factory method must appear in the file before varchar's.
    assertTrue(source, source.indexOf("varchar(int size)") > source.indexOf("money(int precision)"));
  }
}
