/*
 * Parses the role-privileges file into a RolePrivilegeImport. It follows the same steps as the
 * roles parser: read the file, convert CSV to XML, SAX-parse with a handler built from
 * elementToClass, and return the root node. Permission codes are resolved to typekeys while nodes
 * are added, so an unknown code fails the parse. The no-argument parse uses the configured
 * role-privileges file path.
 */
package com.elnovio.tools.dictionary.security.roleprovider.config;

import com.elnovio.commons.xml.parser.ConfigHandler;
import com.elnovio.commons.xml.parser.ConfigParser;
import com.elnovio.commons.xml.parser.IGNORE_ELEMENT;
import com.elnovio.pl.config.PLConfigResourceKeys;

import gw.api.webservice.importTools.ImportToolsImpl;
import gw.pl.logging.LoggerCategory;
import gw.pl.util.FileUtil;
import gw.pl.util.GWSAXParserFactory;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class RolePrivilegeParser extends ConfigParser {

  public static RolePrivilegeImport parse() {
    return parse(PLConfigResourceKeys.ROLE_PRIVILEGES_FILE.getFile().getPath());
  }

  public static RolePrivilegeImport parse(String fileName) {
    return new RolePrivilegeParser().doParse(fileName);
  }

  public RolePrivilegeImport doParse(String fileName) {
    try {
      String content = readFile(fileName);
      // The CSV content is turned into an XML string first, because the SAX parser only reads XML.
      String xml = new ImportToolsImpl().csvToXml(content, 0, false, false);
      SAXParserFactory factory = GWSAXParserFactory.getNonValidatingSaxParserFactory();
      SAXParser saxParser = factory.newSAXParser();
      ConfigHandler configHandler = makeConfigHandler();
      saxParser.parse(new InputSource(new StringReader(xml)), configHandler);
      // The root element must be "import", mapped below to RolePrivilegeImport. Otherwise this
      // cast fails and the error is wrapped.
      return (RolePrivilegeImport) configHandler.getRoot();
    } catch (Exception e) {
      // Every checked or unchecked failure, including an unknown permission code, is rethrown as a
      // RuntimeException.
      throw new RuntimeException(e);
    }
  }

  /**
   * Element names are matched ignoring case. Unmatched names are logged and ignored instead of
   * failing the parse.
   */
  protected Class elementToClass(String elementName) throws ClassNotFoundException {
    if (elementName.equalsIgnoreCase("import")) {
      return RolePrivilegeImport.class;
    } else if (elementName.equalsIgnoreCase("RolePrivilege")) {
        return RolePrivilege.class;
    } else if (elementName.equalsIgnoreCase("permission")) {
        return RolePrivilegePermission.class;
    } else if (elementName.equalsIgnoreCase("role")) {
        return RolePrivilegeRole.class;
    } else {
      LoggerCategory.CONFIG.warn(elementName + " has no associated class yet, ignoring");
      return IGNORE_ELEMENT.class;
    }
  }


  private String readFile(String filename) throws IOException {
    return FileUtil.getContent(filename);
  }
}
