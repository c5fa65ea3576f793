// Stand-in for the platform's class path helper. A tool started from a pathing jar (a single jar whose
// manifest Class-Path lists the real entries) sees only that jar in java.class.path; restoring puts
// the listed entries back, so that code reading java.class.path sees the whole class path.
package com.elnovio.pl.system;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public final class ClasspathHelper {
  private ClasspathHelper() {
  }

  public static void restoreJavaClassPath() {
    String classPath = System.getProperty("java.class.path");
    if (classPath.contains(File.pathSeparator) || !classPath.endsWith(".jar")) {
      return;
    }
    File jar = new File(classPath).getAbsoluteFile();
    try (JarFile jarFile = new JarFile(jar)) {
      Manifest manifest = jarFile.getManifest();
      String entries = manifest == null ? null : manifest.getMainAttributes().getValue("Class-Path");
      if (entries == null || entries.trim().isEmpty()) {
        return;
      }
      List<String> restored = new ArrayList<>();
      restored.add(jar.getPath());
      URI base = jar.getParentFile().toURI();
      for (String entry : entries.trim().split("\\s+")) {
        restored.add(new File(base.resolve(entry)).getPath());
      }
      System.setProperty("java.class.path", String.join(File.pathSeparator, restored));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
