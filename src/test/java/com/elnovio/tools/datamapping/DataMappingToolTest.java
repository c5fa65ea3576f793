/*
 * Runs the data-mapping tool on the default data model with a customer extension and reads the
 * entity and typelist CSVs it writes. It then replaces Note's definition and runs again with
 * -split, writing one file per entity and per typelist. Each field's sequence number, the last CSV
 * column, must stay the same across the two runs.
 */
package com.elnovio.tools.datamapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnovio.tools.DataModelApp;

import org.junit.Test;

public class DataMappingToolTest {

  @Test
  public void writesTheMappingsAsCsvAndKeepsEachFieldsSequenceNumberAcrossRuns() throws Exception {
    DataModelApp app = new DataModelApp();
    // The extension adds a 60-character column whose description holds a comma, and a foreign key
    // marked not loadable.
    app.write("modules/configuration/config/extensions/entity/Claim.etx", "<extension entityName=\"Claim\">"
        + "<column name=\"LossCause_Ext\" type=\"varchar\" desc=\"Cause, as told\"><columnParam name=\"size\" value=\"60\"/></column>"
        + "<foreignkey name=\"LastNote\" fkentity=\"Note\" loadable=\"false\"/></extension>");
    // Marking Claim loadable is what gives it staging-table rows in st_claim.
    app.write("modules/base/config/metadata/entity/Claim.eti", app.read("modules/base/config/metadata/entity/Claim.eti")
        .replace("type=\"retireable\"", "type=\"retireable\" loadable=\"true\""));

    DataModelApp.Run run = app.run(DataMappingTool.class, "-destdir", "out", "-datamodelfile", "dm.csv", "-typelistfile", "tl.csv");
    assertEquals(run.log, 0, run.exitCode);
    String dm = app.read("out/dm.csv");
    assertTrue(dm, dm.startsWith("Entity,Table,Name,JavaFieldType,ADTFieldType,"));
    assertTrue(dm, dm.contains("\nClaim,claim,ClaimNumber,String,varchar,varchar,40,,,,,,false,false,,false,true,false,,1\n"));
    // The description is quoted because it holds a comma; the extension flag shows as true and the
    // sequence number is 3.
    assertTrue(dm, dm.contains("\nClaim,claim,LossCause_Ext,String,varchar,varchar,60,,,,,,true,false,,true,true,false,\"Cause, as told\",3\n"));
    // The foreign key's column is its name plus "ID", ClaimID, with sequence number 5.
    assertTrue(dm, dm.contains("\nNote,note,ClaimID,Claim,Foreign Key to Claim,Foreign Key,,,,,Claim,,false,false,,true,true,false,,5\n"));
    // Staging rows leave the Java type and the sequence number empty and spell the column types as
    // Varchar and TypeKey.
    assertTrue(dm, dm.contains("\nClaim Staging Table,st_claim,ClaimNumber,,Varchar,Varchar,40,,,,,,false,false,,false,,,,\n"
        + "Claim Staging Table,st_claim,LossCause_Ext,,Varchar,Varchar,60,,,,,,true,false,,true,,,,\n"
        + "Claim Staging Table,st_claim,State,,TypeKey,TypeKey,,,,ClaimState,,,false,false,,true,,,,\n"));
    // Each typecode has its own row, followed by a Reference row naming the field that uses the
    // typelist, Claim.State.
    assertEquals("Typelist,Table,Kind,Code,Name,Description,Priority,Entity,Field\n"
        + "ClaimState,tl_claimstate,Typekey,open,Open,Being worked on,-1,,\n"
        + "ClaimState,tl_claimstate,Typekey,closed,Closed,Done,-1,,\n"
        + "ClaimState,tl_claimstate,Reference,,,,,Claim,State\n", app.read("out/tl.csv"));

    // The new Note definition keeps the Claim foreign key and adds Body, so after the rerun
    // ClaimID keeps 5 and Body gets 6.
    app.write("modules/base/config/metadata/entity/Note.eti", "<entity entity=\"Note\" table=\"note\" type=\"editable\">"
        + "<column name=\"Body\" type=\"varchar\"><columnParam name=\"size\" value=\"200\"/></column>"
        + "<foreignkey name=\"Claim\" fkentity=\"Claim\"/></entity>");
    run = app.run(DataMappingTool.class, "-destdir", "out", "-datamodelfile", "dm.csv", "-typelistfile", "tl.csv", "-split");
    assertEquals(run.log, 0, run.exitCode);
    // With -split, dm.csv becomes dm.<Entity>.csv and tl.csv becomes tl.<Typelist>.csv, each
    // starting with the header.
    String note = app.read("out/dm.Note.csv");
    assertTrue(note, note.startsWith("Entity,Table,Name,"));
    assertTrue(note, note.contains("\nNote,note,Body,String,varchar,varchar,200,,,,,,false,false,,true,true,false,,6\n"));
    assertTrue(note, note.contains("\nNote,note,ClaimID,Claim,Foreign Key to Claim,Foreign Key,,,,,Claim,,false,false,,true,true,false,,5\n"));
    assertTrue(app.read("out/tl.ClaimState.csv").contains("ClaimState,tl_claimstate,Reference,,,,,Claim,State\n"));
  }
}
