/*
 * Reads the role privileges file, converts it to XML with csvToXml and parses it with SAX through
 * a handler from makeConfigHandler, returning the root as a RolePrivilegeImport whose privileges
 * are grouped by role public ID. The no-argument parse uses the configured role privileges file
 * path. Its element mapping differs from RoleParser's: here role maps to RolePrivilegeRole, not
 * Role.
 */
package com.elnovio.tools.dictionary.security.roleparsing;

import com.elnovio.commons.xml.parser.ConfigHandler;
import com.elnovio.commons.xml.parser.ConfigParser;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.util.FileUtil;

import gw.api.webservice.importTools.ImportToolsImpl;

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
      ImportToolsImpl itis = new ImportToolsImpl();
      //convert file to xml
      String xml = itis.csvToXml(content, 0, false, false);

      // Get an instance of the factory
      SAXParserFactory factory = SAXParserFactory.newInstance();

      // Non-validating, and the features below keep the parser from loading an external DTD or
      // external entities; an unrecognised feature throws and is wrapped below.
      factory.setValidating(false);
      //do not load the external dtd
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

      // Get an instance of the SAXParser
      SAXParser saxParser = factory.newSAXParser();

      ConfigHandler configHandler = makeConfigHandler();

      // parse the file
      saxParser.parse(new InputSource(new StringReader(xml)), configHandler);

      // configHandler has created the object tree as a by product
      return (RolePrivilegeImport) configHandler.getRoot();
    }
    catch (Exception e) {
      // Failures, including a root that is not a RolePrivilegeImport, surface as an unchecked
      // exception wrapping the cause.
      throw new RuntimeException(e);
    }
  }

  /**
   * Matching ignores case; any element other than these four throws IllegalArgumentException.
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
      throw new IllegalArgumentException(elementName + " has no associated class yet");
    }
  }

  private String readFile(String filename) throws IOException {
    return FileUtil.getContent(filename);
  }
}
