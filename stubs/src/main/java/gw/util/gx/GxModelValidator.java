// Stands in for the platform's validator of Gx models (.gx files, XML documents from which the
// platform makes XML schemas and types). What a model must hold beyond being an XML document no file
// of this project shows, so the stand-in checks that each model reads as XML; an error names the
// model's file in parentheses first: "(gw/model/MyModel.gx) line 3: ...". It gives no warnings.
package gw.util.gx;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class GxModelValidator {
  private final List<String> _errors = new ArrayList<>();
  private final List<String> _warnings = new ArrayList<>();

  public void validateModel(GxModelMetaData model, InputStream in) throws IOException {
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.newSAXParser().parse(in, new DefaultHandler());
    } catch (SAXParseException e) {
      _errors.add("(" + model.getRelativeFileName() + ") line " + e.getLineNumber() + ": " + e.getMessage());
    } catch (SAXException e) {
      _errors.add("(" + model.getRelativeFileName() + ") " + e.getMessage());
    } catch (ParserConfigurationException e) {
      throw new IllegalStateException(e);
    }
  }

  public List<String> getErrors() {
    return _errors;
  }

  public List<String> getWarnings() {
    return _warnings;
  }
}
