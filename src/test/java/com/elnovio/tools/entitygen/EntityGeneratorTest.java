/*
 * Tests EntityGenerator from start to finish. Each test writes entity (.eti) and typelist (.tti)
 * metadata, plus any Java source those entities name, into module folders of a DataModelApp. It
 * then runs the generator for one product and checks pieces of the generated sources. The first
 * test covers typekey constants, stub interfaces, delegation to an implemented interface and impl
 * classes. The second covers a product's test module.
 */
package com.elnovio.tools.entitygen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnovio.tools.DataModelApp;

import org.junit.Test;

public class EntityGeneratorTest {

  @Test
  public void writesTheEntityAndTypekeyClassesOfTheProductsModule() throws Exception {
    DataModelApp app = new DataModelApp();
    // Claim has a column, a typekey to ClaimState, an array of Note and an implemented interface,
    // so one entity drives every stub feature checked below.
    app.write("modules/pl/config/metadata/Claim.eti", "<entity entity=\"Claim\" table=\"claim\" type=\"retireable\""
        + " javaClass=\"com.acme.pl.entity.Claim\"><column name=\"ClaimNumber\" type=\"varchar\" nullok=\"false\">"
        + "<columnParam name=\"size\" value=\"40\"/></column><typekey name=\"State\" typelist=\"ClaimState\"/>"
        + "<array name=\"Notes\" arrayentity=\"Note\" arrayfield=\"Claim\"/><implementsInterface iface=\"com.acme.pl.IScore\"/></entity>");
    // The interface source must exist so the generator can write a delegating method for score().
    app.write("modules/pl/src/com/acme/pl/IScore.java", "package com.acme.pl;\npublic interface IScore {\n  int score();\n}\n");
    app.write("modules/pl/config/metadata/Note.eti", "<entity entity=\"Note\" table=\"note\" type=\"editable\""
        + " javaClass=\"com.acme.pl.entity.Note\"><foreignkey name=\"Claim\" fkentity=\"Claim\"/></entity>");
    // Only "open" has a priority; the -1 expected for "closed" is what an unset priority becomes.
    app.write("modules/pl/config/metadata/ClaimState.tti", "<typelist name=\"ClaimState\" javaClass=\"com.acme.pl.typekey.ClaimState\">"
        + "<typecode code=\"open\" name=\"Open\" priority=\"1\"/><typecode code=\"closed\" name=\"Closed\"/></typelist>");

    DataModelApp.Run run = app.run(EntityGenerator.class, "-product", "pl");
    // The run log is the failure message, so a nonzero exit shows the generator's own output.
    assertEquals(run.log, 0, run.exitCode);

    String typekey = app.read("modules/pl/src/com/acme/pl/typekey/ClaimState.java");
    // TC_CLOSED comes before TC_OPEN although open is listed first, so the constants are ordered
    // by code.
    assertTrue(typekey, typekey.contains("  public static final ClaimState TC_CLOSED = new ClaimState(\"closed\", \"Closed\", -1);\n"
        + "  public static final ClaimState TC_OPEN = new ClaimState(\"open\", \"Open\", 1);\n"));
    String stubInterface = app.read("modules/pl/src/com/acme/pl/entity/gen/ClaimStubI.java");
    assertTrue(stubInterface, stubInterface.contains("import com.acme.pl.typekey.ClaimState;\n"));
    // Within the stub interface, the array getter comes before the typekey accessors, with a blank
    // line between them.
    assertTrue(stubInterface, stubInterface.contains("  Note[] getNotes();\n\n  ClaimState getState();\n  void setState(ClaimState value);\n"));
    String claimStub = app.read("modules/pl/src/com/acme/pl/entity/gen/ClaimStub.java");
    // The interface method is delegated through getDelegateImpl with the interface class as its
    // key.
    assertTrue(claimStub, claimStub.contains("  public int score() {\n    return getDelegateImpl(IScore.class).score();\n  }\n"));
    String stub = app.read("modules/pl/src/com/acme/pl/entity/gen/NoteStub.java");
    // Note is declared editable, and its stub extends AbstractEditableBeanProxy.
    assertTrue(stub, stub.contains("public abstract class NoteStub extends AbstractEditableBeanProxy implements Note {\n"));
    String impl = app.read("modules/pl/src/com/acme/pl/entity/impl/ClaimImpl.java");
    assertTrue(impl, impl.contains("public class ClaimImpl extends ClaimStub implements Claim {"));
    // The whole properties file must be exactly this line, with "pl" taken from the -product
    // argument.
    assertEquals("gw.codegen.pl.changed = true", app.read("plcodegen.properties"));
  }

  @Test
  public void writesAProductsClassesAndThoseOfItsTestModule() throws Exception {
    DataModelApp app = new DataModelApp();
    app.write("modules/cc/config/metadata/ClaimState.tti", "<typelist name=\"ClaimState\" javaClass=\"com.acme.cc.typekey.ClaimState\">"
        + "<typecode code=\"open\" name=\"Open\"/></typelist>");
    // The "cc-test" folder pairs with product "cc", and its output goes under test, not src.
    app.write("modules/cc-test/config/metadata/TestState.tti", "<typelist name=\"TestState\" javaClass=\"com.acme.cc.typekey.TestState\">"
        + "<typecode code=\"done\" name=\"Done\"/></typelist>");

    DataModelApp.Run run = app.run(EntityGenerator.class, "-product", "cc");
    assertEquals(run.log, 0, run.exitCode);

    assertTrue(app.read("modules/cc/src/com/acme/cc/typekey/ClaimState.java").contains("TC_OPEN"));
    assertTrue(app.read("modules/cc/test/com/acme/cc/typekey/TestState.java").contains("TC_DONE"));
  }
}
