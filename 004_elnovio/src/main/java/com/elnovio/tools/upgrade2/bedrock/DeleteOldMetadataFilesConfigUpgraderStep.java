/*
 * Deletes the pre-Carbon metadata files from a module's config directory. It removes dm_/tl_ files
 * from config/metadata, extensions.xml from config/extensions, the .xml files directly in
 * config/typelists, and the two metadata properties files. Each deletion is guarded by an
 * existence check, so modules lacking these files pass through without error.
 */
package com.elnovio.tools.upgrade2.bedrock;

import com.elnovio.tools.upgrade2.ConfigUpgraderStep;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TFileFilter;
import net.sf.cotta.TIoException;

public class DeleteOldMetadataFilesConfigUpgraderStep extends ConfigUpgraderStep {

  @Override
  public void executeOnModule(final TDirectory module) throws Exception {
    deleteEntityDMFiles(module);
    deleteExtensionsFile(module);
    deleteTypelistExtensionsFiles(module);
    deleteMetadataPropertiesFiles(module);
  }

  private void deleteMetadataPropertiesFiles(final TDirectory module) throws TIoException {
    // metadataDir is rebuilt for each file; a missing directory simply means the file does not
    // exist.
    deleteIfExists(metadataDir(module).file("metadataproperties.xml"));
    deleteIfExists(metadataDir(module).file("platform_metadataproperties.xml"));
  }

  private void deleteTypelistExtensionsFiles(final TDirectory module) throws TIoException {
    final TDirectory typelistsDir = typelistsDir(module);
    // Only direct children with an exact, case-sensitive "xml" extension are deleted; the
    // typelists directory itself and any subdirectories are left in place.
    if (typelistsDir.exists()) {
      final TFile[] typelistFiles = typelistsDir.listFiles(new TFileFilter() {
        public boolean accept(final TFile file) {
          return "xml".equals(file.extname());
        }
      });
      for (final TFile file : typelistFiles) {
        file.delete();
      }
    }
  }

  private void deleteExtensionsFile(final TDirectory module) throws TIoException {
    deleteIfExists(extensionsDir(module).file("extensions.xml"));
  }

  private void deleteEntityDMFiles(final TDirectory module) throws TIoException {
    final TDirectory metadataDir = metadataDir(module);
    if (metadataDir.exists()) {
      final TFile[] dmTlFiles = metadataDir.listFiles(new TFileFilter() {
        public boolean accept(final TFile file) {
          final String name = file.name();
          // The pattern needs "dm_" or "tl_", then exactly two word characters, an underscore, one
          // or more word characters and ".xml". So "dm_cc_claim.xml" matches, but "dm_claim.xml"
          // does not.
          return name.matches("dm_\\w{2}_\\w+\\.xml") ||
              name.matches("tl_\\w{2}_\\w+\\.xml");
        }
      });
      for (final TFile file : dmTlFiles) {
        file.delete();
      }
    }
  }

  /**
   * Skipping absent files lets the step run on every module, whatever its contents.
   */
  private void deleteIfExists(final TFile file) throws TIoException {
    if (file.exists()) {
      file.delete();
    }
  }

  private TDirectory metadataDir(final TDirectory module) {
    return configDir(module).dir("metadata");
  }

  private TDirectory typelistsDir(final TDirectory module) {
    return configDir(module).dir("typelists");
  }

  private TDirectory extensionsDir(final TDirectory module) {
    return configDir(module).dir("extensions");
  }

  private TDirectory configDir(final TDirectory module) {
    return module.dir("config");
  }

  public String getDescription() {
    return "Deletes the old metadata files: dm_*, tl_*, extensions.xml, typelists/*.xml, metadataproperties.xml, platform_metadataproperties.xml";
  }
}
