package com.elnovio.tools.upgrade2.merge;

import static com.elnovio.tools.ToolProcess.read;
import static com.elnovio.tools.ToolProcess.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnovio.tools.upgrade2.AppConfigFactory;
import com.elnovio.tools.upgrade2.IAppConfig;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFileFactory;
import net.sf.cotta.TPath;
import net.sf.cotta.physical.PhysicalFileSystem;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Compiles the merge list of an upgraded configuration against the new one, both read as the merge
 * window's start reads them, and merges files as its buttons do: the prior customized file copied
 * into the new configuration module, and an automatic three-way merge of an XML file both sides
 * edited.
 */
public class ConfigMergeListTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private final String _userDir = System.getProperty("user.dir");

  @After
  public void restoreUserDir() {
    System.setProperty("user.dir", _userDir);
  }

  /** An application folder's modules as the merge window reads them: through their poms. */
  private static IAppConfig appConfig(File root) throws Exception {
    write(root, "modules/base/pom.xml", "<project><artifactId>base</artifactId></project>");
    write(root, "modules/base/product.properties", "product.code=ab\n");
    write(root, "modules/configuration/pom.xml", "<project><artifactId>configuration</artifactId>"
        + "<dependencies><dependency><artifactId>base</artifactId></dependency></dependencies></project>");
    return AppConfigFactory.createAppConfig(PhysicalFileSystem.instance, TPath.parse(root.getPath()), "ab", false);
  }

  @Test
  public void decidesEachFilesStatusAndMergesThem() throws Exception {
    File active = tmp.newFolder("active");
    File target = tmp.newFolder("target");
    write(active, "modules/configuration/config/x/added.txt", "mine\n");
    write(active, "modules/base/config/x/both.xml", "<a><b id=\"1\" v=\"old\"/><c id=\"2\" w=\"old\"/></a>");
    write(active, "modules/configuration/config/x/both.xml", "<a><b id=\"1\" v=\"cust\"/><c id=\"2\" w=\"old\"/></a>");
    write(target, "modules/base/config/x/both.xml", "<a><b id=\"1\" v=\"old\"/><c id=\"2\" w=\"new\"/></a>");
    write(active, "modules/base/config/x/gw.txt", "one\n");
    write(target, "modules/base/config/x/gw.txt", "two\n");
    write(active, "modules/base/config/x/same.xml", "<s a=\"1\" b=\"2\"/>");
    write(active, "modules/configuration/config/x/same.xml", "<s b=\"2\"\n   a=\"1\"/>\n");
    write(target, "modules/base/config/x/same.xml", "<s a=\"1\" b=\"3\"/>");
    write(active, "modules/configuration/config/rules/R.grs", "package rules\n");
    // The window starts in the new application's folder.
    System.setProperty("user.dir", target.getPath());

    ConfigMergeList mergeList = new ConfigMergeList("ab", appConfig(active), appConfig(target), null);
    mergeList.compile().doAutomatableChanges();
    Map<String, MergeFileInfo> infos = new TreeMap<>();
    for (MergeFileInfo info : mergeList.compile().getMergeFiles()) {
      infos.put(info.getRelativePath().toPathString(), info);
    }

    Map<String, MergeFileStatus> statuses = new TreeMap<>();
    infos.forEach((path, info) -> statuses.put(path, info.getStatus()));
    assertEquals("{config/rules/R.grs=Unmergeable, config/x/added.txt=CUSTOMER_ADD, config/x/both.xml=BOTH_EDIT, "
        + "config/x/gw.txt=GW_EDIT, config/x/same.xml=GW_EDIT}", statuses.toString());
    // The customer's copy that only its layout tells from the old base file is gone.
    assertFalse(new File(active, "modules/configuration/config/x/same.xml").exists());

    TDirectory newConfiguration = TFileFactory.physicalDir(target).dir("modules/configuration");
    MergeFileInfo added = infos.get("config/x/added.txt");
    added.copyToNewCustomerModule(added.getOldCustFile(), newConfiguration);
    assertEquals("mine\n", read(target, "modules/configuration/config/x/added.txt"));
    assertTrue(added.isNewCustFileModified());

    MergeFileInfo both = infos.get("config/x/both.xml");
    TDirectory work = TFileFactory.physicalDir(tmp.newFolder("work"));
    both.getNewBaseFile().copyTo(work.file("result.xml"));
    assertTrue(new PreMergeFormatterFactory().getMerger(both)
        .merge(both.getOldBaseFile(), both.getNewBaseFile(), both.getOldCustFile(), work.file("result.xml")));
    both.copyToNewCustomerModule(work.file("result.xml"), newConfiguration);
    String merged = read(target, "modules/configuration/config/x/both.xml");
    // Both sides' changes are in; the element the new base changed stands as new, the old one commented out.
    assertTrue(merged, merged.contains("v=\"cust\"") && merged.contains("w=\"new\"") && merged.contains("<!--<c"));
  }
}
