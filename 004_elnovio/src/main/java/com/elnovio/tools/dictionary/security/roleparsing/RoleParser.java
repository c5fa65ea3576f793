/*
 * Reads the roles file, turns its text into XML with csvToXml, and parses that XML with SAX, using
 * a handler from makeConfigHandler together with the element classes chosen in elementToClass. The
 * root must be a RoleImport, and its list of child roles is returned. The no-argument parse uses
 * the configured roles file path, and each call builds a new parser.
 */
package com.elnovio.tools.dictionary.security.roleparsing;

import com.elnovio.commons.xml.parser.ConfigHandler;
import com.elnovio.commons.xml.parser.ConfigParser;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.util.FileUtil;

import gw.api.webservice.importTools.ImportToolsImpl;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class RoleParser extends ConfigParser {
  public static List parse() {
    return parse(PLConfigResourceKeys.ROLES_FILE.getFile().getPath());
  }

  public static List parse(String fileName) {
    return new RoleParser().doParse(fileName);
  }

  public List doParse(String fileName) {
    try {
      String content = readFile(fileName);
      ImportToolsImpl itis = new ImportToolsImpl();
      //convert file to xml
      String xml = itis.csvToXml(content, 0, false, false);

      // Get an instance of the factory
      SAXParserFactory factory = SAXParserFactory.newInstance();

      // The parser is non-validating, and the features below stop it from fetching an external DTD
      // or external general and parameter entities; a factory that does not recognise a feature
      // throws, which ends in the RuntimeException below.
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
      return ((RoleImport) configHandler.getRoot()).getRoles();
    }
    catch (Exception e) {
      // Any failure, from reading the file to a root that is not a RoleImport, is rethrown
      // unchecked with the cause attached.
      throw new RuntimeException(e);
    }
  }

  /**
   * Element names match without regard to case, so Role and role both give Role; an unlisted
   * element throws IllegalArgumentException.
   */
  protected Class elementToClass(String elementName) throws ClassNotFoundException {
    if (elementName.equalsIgnoreCase("import")) {
      return RoleImport.class;
    } else if (elementName.equalsIgnoreCase("Role")) {
      return Role.class;
    } else if (elementName.equalsIgnoreCase("description")) {
      return RoleDescription.class;
    } else if (elementName.equalsIgnoreCase("name")) {
      return RoleName.class;
    } else if (elementName.equalsIgnoreCase("carrierinternalrole")) {
      return CarrierInternalRole.class;
    } else if (elementName.equalsIgnoreCase("roletype")) {
      return RoleType.class;
    } else {
      throw new IllegalArgumentException(elementName + " has no associated class yet");
    }
  }

  private String readFile(String filename) throws IOException {
    return FileUtil.getContent(filename);
  }
}
