/*
 * Runs the entity-model XML tool on the default data model and checks the written XML. The first
 * test looks at columns, foreign keys and typelists, including a French typecode name, and
 * validates the XML against the written schema. The other tests cover a foreign key to an unknown
 * entity, which must fail the run, and an array of a loadable entity.
 */
package com.elnovio.tools.dictionary.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.elnovio.tools.DataModelApp;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.junit.Test;

public class EntityModelXmlToolTest {

  @Test
  public void writesTheModulesDataModelWithTheCustomersExtensionAndTheLocalizedNames() throws Exception {
    DataModelApp app = new DataModelApp();
    // A customer fr_FR typelist file gives the open code a French name, written as a localization
    // element.
    app.write("modules/configuration/config/locale/fr_FR/typelist.properties", "TypeKey.ClaimState.open=Ouvert\n");

    DataModelApp.Run run = app.run(EntityModelXmlTool.class, "-destdir", "out");
    assertEquals(run.log, 0, run.exitCode);

    String xml = app.read("out/entityModel.xml");
    assertTrue(xml, xml.contains("<column name=\"ClaimNumber\" type=\"varchar\" typeDescription=\"varchar\" typeLength=\"40\" "
        + "isNonNull=\"true\" isInUniqueIndex=\"true\" isWritable=\"true\"></column>"));
    // The customer extension column carries isExtension="true", and it has no isNonNull or
    // isInUniqueIndex attributes.
    assertTrue(xml, xml.contains("<column name=\"LossCause_Ext\" isExtension=\"true\" type=\"varchar\" typeDescription=\"varchar\" "
        + "typeLength=\"60\" isWritable=\"true\"></column>"));
    // The foreign key names its database column, ClaimID, and points to its entity by idref.
    assertTrue(xml, xml.contains("<foreignKey name=\"Claim\" columnName=\"ClaimID\" isWritable=\"true\">"
        + "<targetEntity idref=\"Claim\"></targetEntity></foreignKey>"));
    // Closed appears before Open, and only Open gets the fr_FR localization.
    assertTrue(xml, xml.contains("<typelist id=\"ClaimState\" tableName=\"tl_claimstate\"><description>State of a claim</description>"
        + "<typecode name=\"Closed\" code=\"closed\"><description>Done</description></typecode>"
        + "<typecode name=\"Open\" code=\"open\"><description>Being worked on</description>"
        + "<localization localeCode=\"fr_FR\" name=\"Ouvert\"></localization>"));
    // validate throws if the XML does not match entityModel.xsd, which fails the test.
    SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(app.dir.resolve("out/entityModel.xsd").toFile())
        .newValidator().validate(new StreamSource(app.dir.resolve("out/entityModel.xml").toFile()));
  }

  @Test
  public void stopsNamingAForeignKeyToAnUnknownEntity() throws Exception {
    DataModelApp app = new DataModelApp();
    // fkentity names Claims, which is not an entity, so the run must exit non-zero with the
    // message below.
    app.write("modules/base/config/metadata/entity/Note.eti",
        "<entity entity=\"Note\" table=\"note\" type=\"editable\"><foreignkey name=\"Claim\" fkentity=\"Claims\"/></entity>");

    DataModelApp.Run run = app.run(EntityModelXmlTool.class, "-destdir", "out");
    assertNotEquals(run.log, 0, run.exitCode);
    assertTrue(run.log, run.log.contains("Foreign key Note.Claim refers to unknown entity Claims"));
  }

  @Test
  public void marksAnArrayOfALoadableEntityLoadable() throws Exception {
    DataModelApp app = new DataModelApp();
    // Claim is marked loadable and holds an array of Note, which the XML must mark
    // isLoadable="true".
    app.write("modules/base/config/metadata/entity/Claim.eti", "<entity entity=\"Claim\" table=\"claim\" type=\"retireable\" loadable=\"true\">"
        + "<array name=\"Notes\" arrayentity=\"Note\" arrayfield=\"Claim\"/></entity>");

    DataModelApp.Run run = app.run(EntityModelXmlTool.class, "-destdir", "out");
    assertEquals(run.log, 0, run.exitCode);

    String xml = app.read("out/entityModel.xml");
    assertTrue(xml, xml.contains("<array name=\"Notes\" isLoadable=\"true\""));
  }
}
