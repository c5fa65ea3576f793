// Stand-in for the platform's parser of configuration XML, kept to the database configuration.
package com.elnovio.pl.system.server.config;

import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.server.config.database.DatabaseXMLNode;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class ConfigParser {
  private ConfigParser() {
  }

  /**
   * Reads the first <database> element of the XML: the root itself or, in a file such as a
   * <database-config>, the first one inside it. The description names the XML in errors.
   */
  public static DatabaseXMLNode parseDatabase(String xml, String description) {
    Element database;
    try {
      Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(new InputSource(new StringReader(xml))).getDocumentElement();
      database = root.getTagName().equals("database") ? root : first(root, "database", description);
    } catch (IllegalArgumentException e) {
      throw e;
    } catch (Exception e) {
      throw new IllegalArgumentException("Cannot parse " + description + ": " + e.getMessage(), e);
    }
    Element pool = first(database, "dbcp-connection-pool", description);
    String jdbcUrl = pool.getAttribute("jdbc-url");
    if (jdbcUrl.isEmpty()) {
      throw new IllegalArgumentException(description + ": <dbcp-connection-pool> has no jdbc-url");
    }
    String maxWait = pool.getAttribute("max-wait");
    return new DatabaseXMLNode(DBType.fromCode(database.getAttribute("dbtype")), jdbcUrl,
        maxWait.isEmpty() ? 0 : Long.parseLong(maxWait));
  }

  private static Element first(Element parent, String tagName, String description) {
    NodeList found = parent.getElementsByTagName(tagName);
    if (found.getLength() == 0) {
      throw new IllegalArgumentException(description + " holds no <" + tagName + "> element");
    }
    return (Element) found.item(0);
  }
}
