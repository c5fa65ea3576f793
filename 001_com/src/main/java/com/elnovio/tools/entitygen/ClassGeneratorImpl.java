/*
 * Writes generated source files into a Perforce-tracked tree and compiles the templates used to
 * produce them. checkInSourceFile copies a buffered file into place only when the target is new
 * or, with overwriting allowed, when its content differs, telling Perforce about the file before
 * the copy; removeSourceFile deletes in Perforce and then on disk. Each write or delete appends
 * the absolute path to _addedFiles or _modifiedFiles. Templates are read from the
 * CODEGEN_TEMPLATE_PACKAGE classpath folder, compiled against the supplied symbols and cached by
 * name.
 */
package com.elnovio.tools.entitygen;

import com.elnovio.commons.util.FileBuffer;
import com.elnovio.commons.util.MutableReference;
import com.elnovio.commons.util.PerforceUtil;

import gw.lang.GosuShop;
import gw.lang.parser.ISymbol;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.template.ITemplateGenerator;
import gw.lang.parser.template.ITemplateHost;
import gw.lang.parser.template.TemplateParseException;
import gw.pl.io.BufferedClassResourceReaderFactory;
import gw.pl.io.IOUtil;
import gw.pl.io.StreamBlock;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassGeneratorImpl implements ClassGenerator
{

  /**
   * Being false, whether an existing file may be replaced depends only on the caller's
   * alwaysOverwrite flag.
   */
  private static final boolean ALWAYS_OVERWRITE = false;

  private String _devHome;
  private PerforceUtil _perforce;

  /**
   * Keyed by template name alone, so a later request with different symbols gets the template
   * compiled with the first request's symbols.
   */
  private final Map<String, ITemplateGenerator> _precompiledTemplates = new HashMap<String, ITemplateGenerator>();

  public static final String CODEGEN_TEMPLATE_PACKAGE = "com.elnovio.tools.entitygen.templates";

  private ITemplateHost _templateHost;

  /**
   * Deleted files are recorded here as well as overwritten ones.
   */
  private List<String> _modifiedFiles = new ArrayList<String>();
  private List<String> _addedFiles = new ArrayList<String>();

  /**
   * Instantiates a new ClassGeneratorImpl instance with the provided base path and Perforce command.
   * 
   * @param devHome The basePath from which to generate classes in.
   * @param p4Command The command used to run Perforce.
   */
  public ClassGeneratorImpl(final String devHome, final String p4Command)
  {
    _devHome = devHome;
    _perforce = new PerforceUtil(p4Command);
    _templateHost = GosuShop.createSimpleTemplateHost();
  }

  /**
   * Prints the failing class name, then always rethrows as a RuntimeException, so this method
   * never returns normally.
   */
  protected void onError(final String packageName, final String dottedSuperClassName, final String className,
      final Throwable e)
  {
    System.err.println("* Error occurred while generating " + packageName + "." + dottedSuperClassName + className
        + ":");
    System.err.println(e.getClass() + " - " + e.getMessage());
    throw new RuntimeException(e);
  }

  @Override
  public void checkInSourceFile(File srcFile, FileBuffer tempFile, boolean alwaysOverwrite)
      throws IOException
  {
    File parentDirectory = srcFile.getParentFile();
    // The parent directory must exist before copyTo writes the file; an already existing directory
    // is left as is.
    parentDirectory.mkdirs();

    if (srcFile.exists())
    {
      // An existing file with overwriting disallowed is skipped entirely and not recorded.
      if (alwaysOverwrite || ALWAYS_OVERWRITE)
      {
        // Comparing first keeps unchanged files from being opened in Perforce or reported as
        // modified.
        if (tempFile.differsFrom(srcFile))
        {
          _perforce.addOrEdit(srcFile);
          tempFile.copyTo(srcFile);
          System.out.println(" - modified " + srcFile.getAbsolutePath());
          _modifiedFiles.add(srcFile.getAbsolutePath());
        }
      }
    }
    else
    {
      _perforce.addOrEdit(srcFile);
      tempFile.copyTo(srcFile);
      System.out.println(" - added " + srcFile.getAbsolutePath());
      _addedFiles.add(srcFile.getAbsolutePath());
    }
  }


  @Override
  public void removeSourceFile(File srcFile) throws IOException
  {
    // A file that is not on disk is a no-op: nothing is sent to Perforce or recorded.
    if (srcFile.exists())
    {
      _perforce.delete(srcFile);
      srcFile.delete();
      System.out.println(" - deleted " + srcFile.getAbsolutePath());
      _modifiedFiles.add(srcFile.getAbsolutePath());
    }
  }

  private ITemplateGenerator getTemplate(final String templateName, final Iterable<? extends ISymbol> symbols)
      throws FileNotFoundException
  {
    // The symbols are only used on a cache miss, when the template is compiled for the first time.
    ITemplateGenerator template = _precompiledTemplates.get(templateName);
    if (template == null)
    {
      template = addTemplate(templateName, symbols);
    }
    return template;
  }

  private ITemplateGenerator addTemplate(final String templateName, final Iterable<? extends ISymbol> symbols)
  {
    ITemplateGenerator template = compileTemplate(templateName, symbols);
    _precompiledTemplates.put(templateName, template);
    return template;
  }

  private ITemplateGenerator compileTemplate(final String templateName, final Iterable<? extends ISymbol> symbols)
  {
    // The anonymous StreamBlock cannot assign a local variable, so the loaded template is passed
    // out through this reference.
    final MutableReference<ITemplateGenerator> ref = new MutableReference<ITemplateGenerator>();
    final String packageName = CODEGEN_TEMPLATE_PACKAGE;
    // For example, "Entity.gst" is loaded as "com/elnovio/tools/entitygen/templates/Entity.gst"
    // from the context class loader.
    final String name = packageName.replace('.', '/') + '/' + templateName;
    try
    {

      // IOUtil.withOpenStream opens the resource reader and hands it to the block; a read failure
      // surfaces as the IOException caught below.
      IOUtil.withOpenStream(new BufferedClassResourceReaderFactory(Thread.currentThread().getContextClassLoader(), name),
          new StreamBlock<BufferedReader>()
          {
            @Override
            public void run(BufferedReader stream)
                throws IOException
            {
              ref.set(_templateHost.getTemplate(stream));
            }
          });
    }
    catch (IOException e)
    {
      throw new RuntimeException("Could not read " + name, e);
    }

    ITemplateGenerator result = ref.get();
    // A fresh symbol table is built per compilation from the given symbols.
    ISymbolTable symbolTable = GosuShop.createSymbolTable();
    for (ISymbol symbol : symbols)
    {
      symbolTable.putSymbol(symbol);
    }

    try
    {
      result.compile(symbolTable);
      return result;
    }
    catch (TemplateParseException e)
    {
      throw new RuntimeException("Could not compile " + templateName + " with symbols " + symbols, e);
    }
  }

  public static ClassGenerator init(final String devHome, final String p4Command)
  {
    ClassGeneratorImpl classGenerator = new ClassGeneratorImpl(devHome, p4Command);
    // Registers the new instance with EntityGenDependencies so it is the generator other code
    // obtains from there.
    EntityGenDependencies.setClassGenerator(classGenerator);
    return classGenerator;
  }
}
