/*
 * Locates resource roots in a project tree. Children of a directory named config, gsrc or src, or
 * the given names, are collected. The search descends further only through directories that have
 * no such child but contain pom.xml, and it skips .git.
 */
package com.elnovio.tools.l10n.verifier;

import com.google.common.collect.Sets;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Utils {

  private static final Set<String> RESOURCE_FOLDERS = new HashSet<String>(Arrays.asList("config", "gsrc", "src"));

  /**
   * For example, with root/pom.xml and root/core/src, root yields nothing itself and recursion
   * finds root/core/src; a root that already has src is not searched deeper.
   */
  public static List<File> findResourceRoots(File dir, String... resourceFolders) {
    List<File> resourceRoots = new ArrayList<File>();
    findResourceRootsImpl(dir, resourceRoots, resourceFolders.length == 0 ? RESOURCE_FOLDERS : Sets.newHashSet(resourceFolders));
    return resourceRoots;
  }

  private static void findResourceRootsImpl(File dir, List<File> resourceRoots, Set<String> resourceFolders) {

    if (!dir.isDirectory() || ".git".equals(dir.getName())) return;

    File[] children = dir.listFiles();

    boolean leaf = false;
    boolean hasPomXml = false;

    for (File child : children) {
      if (resourceFolders.contains(child.getName())) {
        leaf = true;
        resourceRoots.add(child);
      }
      if ("pom.xml".equals(child.getName())) {
        hasPomXml = true;
      }
    }

    if (!leaf && hasPomXml) {
      for (File child : children) {
        findResourceRootsImpl(child, resourceRoots, resourceFolders);
      }
    }

  }
}
