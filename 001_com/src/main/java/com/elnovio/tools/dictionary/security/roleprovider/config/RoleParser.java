/*
 * Parses the roles file into RoleWrapper nodes. The file is read as text, converted from CSV to
 * XML, and run through a non-validating SAX parser. The handler from makeConfigHandler builds
 * nodes using elementToClass, which maps element names to node classes. The root is expected to be
 * a RoleImport, and its list of roles is returned. The no-argument parse uses the configured roles
 * file path.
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
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class RoleParser extends ConfigParser {

  public static List<RoleWrapper> parse() {
    return parse(PLConfigResourceKeys.ROLES_FILE.getFile().getPath());
  }

  public static List<RoleWrapper> parse(String fileName) {
    return new RoleParser().doParse(fileName);
  }

  public List<RoleWrapper> doParse(String fileName) {
    try {
      String content = readFile(fileName);
      // The file is CSV, so it is converted to an XML string before SAX parsing.
      String xml = new ImportToolsImpl().csvToXml(content, 0, false, false);
      SAXParserFactory factory = GWSAXParserFactory.getNonValidatingSaxParserFactory();
      SAXParser saxParser = factory.newSAXParser();
      ConfigHandler configHandler = makeConfigHandler();
      saxParser.parse(new InputSource(new StringReader(xml)), configHandler);
      // The cast assumes the root element is "import". A different root makes the cast fail, and
      // the resulting error is wrapped below.
      return ((RoleImport) configHandler.getRoot()).getRoles();
    } catch (Exception e) {
      // Any read, conversion, parse or cast failure is rethrown unchecked, so callers see one
      // RuntimeException type.
      throw new RuntimeException(e);
    }
  }

  /**
   * Element names are matched ignoring case, so "ROLE" and "role" both map to RoleWrapper.
   */
  protected Class elementToClass(String elementName) throws ClassNotFoundException {
    if (elementName.equalsIgnoreCase("import")) {
      return RoleImport.class;
    } else if (elementName.equalsIgnoreCase("Role")) {
        return RoleWrapper.class; 
    } else if (elementName.equalsIgnoreCase("description")) {
        return RoleDescription.class; 
    } else if (elementName.equalsIgnoreCase("name")) {
        return RoleName.class; 
    } else if (elementName.equalsIgnoreCase("carrierinternalrole")) {
        return CarrierInternalRole.class; 
    } else if (elementName.equalsIgnoreCase("roletype")) {
        return RoleType.class; 
    } else {
      // Unknown elements are logged and mapped to IGNORE_ELEMENT, so they add no node and do not
      // stop the parse.
      LoggerCategory.CONFIG.warn(elementName + " has no associated class yet, ignoring");
      return IGNORE_ELEMENT.class;
    }
  }


  private String readFile(String filename) throws IOException {
    return FileUtil.getContent(filename);
  }
}
