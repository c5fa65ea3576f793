/*
 * Uninstall step that removes the localized module's module entry from modules.xml in the
 * context's project settings directory. execute parses the file into a DOM and removes the first
 * module element whose fileurl matches the module's .iml URL. It then writes the whole document
 * back, indented, and records the file as unpatched. A read failure is recorded as an error and
 * the write is skipped.
 */
package com.elnovio.tools.locale.module.step.uninstall;

import com.google.common.base.Preconditions;
import com.elnovio.tools.locale.module.ModuleInstallerContext;
import com.elnovio.tools.locale.module.change.ChangeStep;
import com.elnovio.tools.locale.module.change.Result;
import com.elnovio.tools.locale.module.step.AbstractStep;

import gw.fs.IDirectory;
import gw.fs.IFile;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UnmodifyIDEAModulesXml extends AbstractStep
{
  private static String MODULES_XML="modules.xml";
  /**
   * Each template uses {0} twice, so MessageFormat puts the module name into both the directory
   * and the file name. For example, module fr gives $PROJECT_DIR$/modules/fr/fr.iml.
   */
  private static String FILEPATH_TEMPLATE="$PROJECT_DIR$/modules/{0}/{0}.iml";
  private static String FILEURL_TEMPLATE="file://$PROJECT_DIR$/modules/{0}/{0}.iml";

  @Override
  public String getName() {
    return "Unmodify IDEA Modules XML";
  }

  @Override
  public List<ChangeStep> generateChangeList() {
    return _result.getSteps();
  }

  @Override
  public Result execute() {
    String moduleName = ModuleInstallerContext.getLocalizedModuleName();
    IDirectory idea = ModuleInstallerContext.getIDEADirectory();
    IFile modulesXml = idea.file(MODULES_XML);
    Document modulesDoc = null;

    // A missing modules.xml throws IllegalArgumentException out of execute rather than being
    // recorded in the result.
    Preconditions.checkArgument(modulesXml.exists());

    try (InputStream in = modulesXml.openInputStream()) {
      modulesDoc = read(in);
    } catch (Exception e) {
      _result.addError(modulesXml, e.getMessage(), e);
    }

    // This check keeps a failed read, which leaves modulesDoc null, from reaching the DOM code
    // below.
    if (!_result.hasError()) {
      NodeList nl = modulesDoc.getElementsByTagName("modules");
      Element modules = (Element) nl.item(0);
      // The return value is ignored. When nothing matches, the document is still rewritten and the
      // file is recorded as unpatched.
      removeModuleElement(modules, moduleName);
      try (OutputStream os = modulesXml.openOutputStream()) {
        write(modulesDoc, os);
        _result.addStep(ChangeStep.unpatch(modulesXml));
      } catch (Exception e) {
        _result.addError(modulesXml, e.getMessage(), e);
      }
    }

    return _result;
  }

  /**
   * Builds a new parser on each call. setFeature throws if the parser doesn't support a named
   * feature, and execute records that as a read error.
   */
  private Document read(InputStream is) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // do not resolve external entities or DTDs
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    factory.setExpandEntityReferences(false);
    DocumentBuilder builder =  factory.newDocumentBuilder();
    return builder.parse(is);
  }

  /**
   * Uses an identity transformer, so the DOM is written out as it is. With INDENT set to yes, the
   * whitespace layout of the rewritten file may differ from the original.
   */
  private void write(Document doc, OutputStream os) throws Exception {
    TransformerFactory factory = TransformerFactory.newInstance();
    Transformer t = factory.newTransformer();
    t.setOutputProperty(OutputKeys.INDENT, "yes");
    t.transform(new DOMSource(doc), new StreamResult(os));
  }

  private boolean removeModuleElement(Element modules, String moduleName) {
    NodeList moduleList = modules.getElementsByTagName("module");

    // moduleList is a live NodeList, but the loop returns right after the first removal, so the
    // shifting indexes are never read.
    for(int i = 0; i < moduleList.getLength(); i++) {
      Element subElement = (Element)moduleList.item(i);

      if( subElement.getAttribute("fileurl").equals(MessageFormat.format(FILEURL_TEMPLATE,moduleName)) ) {
        modules.removeChild(subElement);
        return true;
      }
    }

    return false;
  }
}
