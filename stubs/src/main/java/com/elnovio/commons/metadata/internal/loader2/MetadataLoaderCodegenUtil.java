// Stands in for the platform's hook that has the code generators' data model read from the
// folders they choose (see MetadataLoader): the modules' metadata folders, and a folder of the
// customer's extensions whose entity and typelist folders are read with the first module.
package com.elnovio.commons.metadata.internal.loader2;

import com.elnovio.modules.file.Directory;
import com.elnovio.modules.file.MultiDirectory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class MetadataLoaderCodegenUtil {
  private MetadataLoaderCodegenUtil() {
  }

  public static void setLoaderDirs(MultiDirectory metadataDir, Directory extensionsDir) {
    List<File> metadataDirs = Arrays.asList(metadataDir.getFiles());
    List<File> extensionsDirs = new ArrayList<>();
    File entityDir = extensionsDir.getFile("entity");
    File typelistDir = extensionsDir.getFile("typelist");
    File extensions = entityDir != null ? entityDir.getParentFile() : typelistDir != null ? typelistDir.getParentFile() : null;
    for (int i = 0; i < metadataDirs.size(); i++) {
      extensionsDirs.add(i == 0 ? extensions : null);
    }
    MetadataLoader.setDirs(metadataDirs, extensionsDirs);
  }
}
