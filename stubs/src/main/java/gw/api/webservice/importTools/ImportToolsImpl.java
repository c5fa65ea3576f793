// Stands in for the platform's import tools, kept to turning an import file in CSV into the XML of
// an import (commons-csv reads the CSV). The first record is the header: its first cell names the
// element of the rows, the others their fields; each later record is one element of the name in its
// first cell, and the fields of its non-empty cells become: public-id, the element's public-id
// attribute; <name>.public-id, a child <name public-id="..."/> that refers to another element; any
// other name, a child element holding the value. For example
//   Role,public-id,name
//   Role,viewer,Viewer
// gives <import><Role public-id="viewer"><name>Viewer</name></Role></import>.
package gw.api.webservice.importTools;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;

public class ImportToolsImpl {
  private static final String PUBLIC_ID = "public-id";

  /**
   * The XML of the CSV import file, whose header follows the first skipLines lines; the two flags
   * are not used by this stand-in.
   */
  public String csvToXml(String csv, int skipLines, boolean flag1, boolean flag2) throws IOException, XMLStreamException {
    List<CSVRecord> records = CSVFormat.DEFAULT.parse(new StringReader(csv)).getRecords();
    List<CSVRecord> rows = records.subList(Math.min(skipLines, records.size()), records.size());
    StringWriter out = new StringWriter();
    XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
    xml.writeStartDocument();
    xml.writeStartElement("import");
    for (CSVRecord row : rows.subList(Math.min(1, rows.size()), rows.size())) {
      CSVRecord header = rows.get(0);
      int fields = Math.min(header.size(), row.size());
      xml.writeStartElement(row.get(0).trim());
      for (int i = 1; i < fields; i++) {
        if (header.get(i).trim().equals(PUBLIC_ID) && !row.get(i).trim().isEmpty()) {
          xml.writeAttribute(PUBLIC_ID, row.get(i).trim());
        }
      }
      for (int i = 1; i < fields; i++) {
        String field = header.get(i).trim();
        String value = row.get(i).trim();
        if (value.isEmpty() || field.equals(PUBLIC_ID)) {
          continue;
        }
        if (field.endsWith("." + PUBLIC_ID)) {
          xml.writeEmptyElement(field.substring(0, field.length() - PUBLIC_ID.length() - 1));
          xml.writeAttribute(PUBLIC_ID, value);
        } else {
          xml.writeStartElement(field);
          xml.writeCharacters(value);
          xml.writeEndElement();
        }
      }
      xml.writeEndElement();
    }
    xml.writeEndElement();
    xml.writeEndDocument();
    xml.close();
    return out.toString();
  }
}
