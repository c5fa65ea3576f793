package com.elnovio.tools.dictionary.security;

import com.elnovio.util.FileUtil;

import java.io.File;

public class SecurityDictionary {

  private static final String DOWN_ARROW_RESOURCE = "blackdown.gif";
  private static final String UP_ARROW_RESOURCE = "blackup.gif";

  // This is the one method to invoke everything
  public void writeDictionary(String rootDir) throws Exception {
    // rootDir must end with a separator, because the stylesheet name is appended to it directly.
    // SecurityDictionaryTool adds one.
    new File(rootDir).mkdirs();
    FileUtil.copyToFile(getClass().getClassLoader().getResource("com/elnovio/tools/dictionary/security/templates/securitydictionary.css"),
                        new File(rootDir + "securitydictionary.css"));
    FileUtil.copyToFile(getClass().getClassLoader().getResource("com/elnovio/tools/dictionary/images/" + DOWN_ARROW_RESOURCE),
                        new File(rootDir + File.separator + DOWN_ARROW_RESOURCE));
    FileUtil.copyToFile(getClass().getClassLoader().getResource("com/elnovio/tools/dictionary/images/" + UP_ARROW_RESOURCE),
                        new File(rootDir + File.separator + UP_ARROW_RESOURCE));
    // Construction reads roles, pages and permissions before anything is printed.
    PermissionUsageMapping mapping = new PermissionUsageMapping();
    mapping.printMapping(rootDir);
  }



}
