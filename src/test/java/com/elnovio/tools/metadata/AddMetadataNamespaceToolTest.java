/*
 * Writes an entity file with an old namespace and a typelist file with a schema location into the
 * base module. It runs AddMetadataNamespaceTool on that module and compares the rewritten files,
 * including a datatype file the test never writes. Finally it checks that the data model still
 * loads.
 */
package com.elnovio.tools.metadata;

import static org.junit.Assert.assertEquals;

import com.elnovio.tools.DataModelApp;

import org.junit.Test;

public class AddMetadataNamespaceToolTest {

  @Test
  public void putsEachDataModelFileOfTheModuleInTheNamespaceOfItsKind() throws Exception {
    DataModelApp app = new DataModelApp();
    // The old default namespace, the xsi declaration and noNamespaceSchemaLocation must all
    // disappear. The result gets the datamodel namespace, attributes in alphabetical order with
    // xmlns last, two-space indentation and an XML declaration.
    app.write("modules/base/config/metadata/entity/Note.eti", "<entity xmlns=\"http://old\" "
        + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"entity.xsd\" "
        + "entity=\"Note\" table=\"note\" type=\"editable\"><foreignkey name=\"Claim\" fkentity=\"Claim\"/></entity>");
    // Only the xsi:schemaLocation carries the typelists namespace here. The expected output puts
    // it in as the default namespace and drops the xsi attributes.
    app.write("modules/base/config/metadata/typelist/ClaimState.tti", "<typelist xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
        + "xsi:schemaLocation=\"http://elnovio.com/typelists typelists.xsd\" name=\"ClaimState\"><typecode code=\"open\" name=\"Open\"/></typelist>");

    DataModelApp.Run run = app.run(AddMetadataNamespaceTool.class, "-productName", "base");
    assertEquals(run.log, 0, run.exitCode);

    assertEquals("<?xml version=\"1.0\"?>\n<entity entity=\"Note\" table=\"note\" type=\"editable\" xmlns=\"http://elnovio.com/datamodel\">\n"
        + "  <foreignkey fkentity=\"Claim\" name=\"Claim\"/>\n</entity>\n", app.read("modules/base/config/metadata/entity/Note.eti"));
    // The test writes no datatype file, yet varchar.dti under base config/datatypes is expected in
    // the datatype namespace.
    assertEquals("<?xml version=\"1.0\"?>\n<datatype valueType=\"java.lang.String\" xmlns=\"http://elnovio.com/datatype\">\n"
        + "  <parameter name=\"size\" required=\"true\" type=\"java.lang.Integer\"/>\n</datatype>\n",
        app.read("modules/base/config/datatypes/varchar.dti"));
    assertEquals("<?xml version=\"1.0\"?>\n<typelist name=\"ClaimState\" xmlns=\"http://elnovio.com/typelists\">\n"
        + "  <typecode code=\"open\" name=\"Open\"/>\n</typelist>\n", app.read("modules/base/config/metadata/typelist/ClaimState.tti"));
    // The data model still loads from the rewritten files.
    assertEquals(0, app.run(com.elnovio.tools.dictionary.data.EntityModelXmlTool.class, "-destdir", "out").exitCode);
  }
}
