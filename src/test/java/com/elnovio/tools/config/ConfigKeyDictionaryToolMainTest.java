/*
 * Runs the config-key dictionary tool for the "cc" application and compares the written CSV byte
 * for byte.
 */
package com.elnovio.tools.config;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Lists the folder and multi-file keys of the platform's key class, as no product key class is there. */
public class ConfigKeyDictionaryToolMainTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void writesTheDirectoryKeysSortedByPath() throws Exception {
    // The keys folder is not made beforehand, so the tool must create the dictionary's parent
    // folder itself.
    File dict = new File(tmp.getRoot(), "keys/dictionary.csv");

    new ConfigKeyDictionaryToolMain().execute(new String[] {"-appName", "cc", "-dictFile", dict.getPath()});

    // Each row is a path and its kind, ending in CRLF, and the rows are in ascending path order.
    assertEquals("config/phone/data,SingleDir\r\nconfig/resources/doctemplates,SingleDir\r\nconfig/resources/emailtemplates,SingleDir\r\n"
        + "config/resources/notetemplates,SingleDir\r\n", new String(Files.readAllBytes(dict.toPath()), StandardCharsets.UTF_8));
  }
}
