/*
 * Renders a description of a type through a named Gosu template into a Java source file under an
 * output directory. Each writeClass call binds the description to a root symbol in a fresh
 * template scope and renders into a buffer. The file is then written only if it is new or its
 * content changed, so identical files are left untouched. Templates are loaded from the classpath
 * once and cached by name for the life of the writer.
 */
package com.elnovio.commons.entity.external;

import com.elnovio.commons.util.FileBuffer;

import gw.api.util.Logger;
import gw.lang.GosuShop;
import gw.lang.parser.template.ITemplateGenerator;
import gw.lang.parser.template.ITemplateHost;
import gw.util.StreamUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class ExternalClassWriter
{

  private ITemplateHost _templateHost;

  /**
   * Keyed by template name and shared across all writeClass calls on this instance.
   */
  private Map<String, ITemplateGenerator> _precompiledTemplates = new HashMap<String, ITemplateGenerator>();

  private String _outputDir;


  public ExternalClassWriter(String outputDir)
  {
    _templateHost = GosuShop.createTemplateHost();
    _outputDir = outputDir;
  }


  public void writeClass(String templateName, String rootSymbolName, IExternalCode externalCode)
  {
    try
    {
      FileBuffer tempFile = new FileBuffer();
      // A new scope for each call keeps one call's root symbol out of the next; the finally block
      // pops it even when rendering fails.
      _templateHost.pushScope();
      _templateHost.putSymbol(rootSymbolName, externalCode.getClass(), externalCode);
      ITemplateGenerator template = getTemplate(templateName);

      Writer writer = tempFile.getWriter();
      _templateHost.executeTemplate(template, writer);
      // Closed before comparing or copying so the buffer holds the complete output.
      writer.close();

      modifySourceFile( tempFile, _outputDir, externalCode.getPackage(), externalCode.getName() );
    }
    catch(IOException ioe)
    {
      // The IOException is rethrown unchecked, with the class name in the message, so callers need
      // not declare it.
      throw new RuntimeException("Could not generate " + externalCode.getName() + ": " + ioe.getClass() + " - " + ioe.getMessage(), ioe);
    }
    finally
    {
      _templateHost.popScope();
    }
  }


  private void modifySourceFile(FileBuffer tempFile, String srcDir, String classPackage, String className)
    throws IOException
  {
    // For output directory out, package a.b and class C, the file is out/a/b/C.java; mkdirs
    // creates any missing package directories.
    File packageDir = new File(srcDir + File.separator + classPackage.replace( '.', File.separatorChar ));
    packageDir.mkdirs();
    File srcFile = new File(packageDir, className + ".java");
    if (srcFile.exists()) {
      if (tempFile.differsFrom(srcFile)) {
        tempFile.copyTo(srcFile);
        Logger.logDebug(" - modified " + classPackage + "." + className );
      }
    } else {
      tempFile.copyTo(srcFile);
      Logger.logDebug(" - added " + classPackage + "." + className );
    }
  }

  private ITemplateGenerator getTemplate(String templateName)
      throws FileNotFoundException
  {
    ITemplateGenerator template = _precompiledTemplates.get(templateName);
    if (template == null)
    {
      // For example, "externalclass.gosu" resolves to
      // "/com/elnovio/commons/entity/external/templates/externalclass.gosu" on the classpath.
      String path = "/" + getClass().getPackage().getName().replaceAll("\\.", "/") + "/templates/" + templateName;
      InputStream templateStream = getClass().getResourceAsStream(path);
      try
      {
        template = _templateHost.getTemplate(StreamUtil.getInputStreamReader(templateStream));
      }
      finally
      {
        if (templateStream != null)
        {
          try
          {
            templateStream.close();
          }
          catch (IOException e)
          {
            Logger.logDebug("Could not close template " + path + ": " + e.getMessage());
          }
        }
      }
      _precompiledTemplates.put(templateName, template);
    }
    return template;
  }

}
