/*
 * Writes the security dictionary in one of two formats. HTML output copies a stylesheet and two
 * arrow images from the classpath into the root folder, then hands off to PermissionUsageMapping,
 * which builds and prints all the pages. Any other format builds a single XML file from the roles
 * supplied by the RolesProvider.
 */
package com.elnovio.tools.dictionary.security;

import com.elnovio.tools.dictionary.security.model.Role;
import com.elnovio.tools.dictionary.security.model.SystemPermissionRef;
import com.elnovio.tools.dictionary.security.roleprovider.RolesProvider;
import com.elnovio.util.FileUtil;

import gw.api.tools.SecurityDictionaryOutputFormat;
import gw.xml.IXMLNodeFormat;
import gw.xml.parser2.PLXMLNode;

import java.io.File;

public class SecurityDictionary {

  private static final String DOWN_ARROW_RESOURCE = "blackdown.gif";
  private static final String UP_ARROW_RESOURCE = "blackup.gif";

  private final RolesProvider _rolesProvider;

  public SecurityDictionary(RolesProvider rolesProvider) {
    _rolesProvider = rolesProvider;
  }

  /**
   * HTML writes the pages into the folder; XML writes securitydictionary.xml there, with the roles
   * of the roles provider and the system permissions of each.
   */
  public void writeDictionary(File dir, SecurityDictionaryOutputFormat format) throws Exception {
    // The HTML path works on string paths, so a separator is appended to make later concatenation
    // land inside the folder.
    if (format == SecurityDictionaryOutputFormat.HTML) {
      writeDictionary(dir.getPath() + File.separator);
      return;
    }
    PLXMLNode dictionary = new PLXMLNode("securityDictionary");
    for (Role role : _rolesProvider.getRoles(new SecurityDictionaryBuilder())) {
      PLXMLNode roleNode = new PLXMLNode("role");
      roleNode.setAttributeValue("publicId", role.getPublicId());
      roleNode.setAttributeValue("name", role.getName());
      // The description element is written only when present; publicId and name are set on every
      // role.
      if (role.getDescription() != null) {
        PLXMLNode description = new PLXMLNode("description");
        description.setText(role.getDescription());
        roleNode.addChild(description);
      }
      // One systemPermission child is written per reference, in the order the role's permissions
      // return them, carrying only the code.
      for (SystemPermissionRef ref : role.getPermissions().getSystemPermissionRefs()) {
        PLXMLNode permission = new PLXMLNode("systemPermission");
        permission.setAttributeValue("code", ref.getCode());
        roleNode.addChild(permission);
      }
      dictionary.addChild(roleNode);
    }
    // Folders are created only after the whole tree is built, just before the file is written.
    dir.mkdirs();
    dictionary.writeTo(new File(dir, "securitydictionary.xml"), IXMLNodeFormat.DEFAULT);
  }

  // This is the one method to invoke everything
  public void writeDictionary(String rootDir) throws Exception {
    new File(rootDir).mkdirs();
    // rootDir is expected to end with a separator, since the stylesheet name is appended directly,
    // while the image paths add one more separator.
    FileUtil.copyToFile(getClass().getClassLoader().getResource("com/elnovio/tools/dictionary/security/templates/securitydictionary.css"),
                        new File(rootDir + "securitydictionary.css"));
    FileUtil.copyToFile(getClass().getClassLoader().getResource("com/elnovio/tools/dictionary/images/" + DOWN_ARROW_RESOURCE),
                        new File(rootDir + File.separator + DOWN_ARROW_RESOURCE));
    FileUtil.copyToFile(getClass().getClassLoader().getResource("com/elnovio/tools/dictionary/images/" + UP_ARROW_RESOURCE),
                        new File(rootDir + File.separator + UP_ARROW_RESOURCE));
    PermissionUsageMapping mapping = new PermissionUsageMapping();
    mapping.printMapping(rootDir);
  }



}
