/*
 * Command-line code generator that finds Gosu classes carrying the WsiWebService annotation,
 * validates each with XmlMarshaller, and writes a WSDL file for each valid one into the destPath
 * folder of the module whose source root holds it. Control runs from runTool through writeAllWSDL,
 * which loops over the configured modules and calls genWSDL; genWSDL scans every runtime module
 * via getGosuClassesWithAnnotation and hands matches to writeWSDL. The error-name set and the set
 * of written files are shared across the module loop. Stale files are pruned only when writing in
 * place with no errors so far, and any recorded errors fail the run outside testing.
 */
package com.elnovio.tools.wsdl;

import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.codegen.AbstractCodegenTool;

import gw.api.scm.ScmAdapterException;
import gw.api.system.server.Runlevel;
import gw.config.CommonServices;
import gw.fs.IDirectory;
import gw.internal.xml.ws.server.PLWebservicesServlet;
import gw.internal.xml.ws.server.WebservicesServletBase;
import gw.internal.xml.ws.server.WsiServiceInfo;
import gw.internal.xml.ws.server.WsiUtilities;
import gw.internal.xml.ws.server.marshal.XmlMarshaller;
import gw.lang.parser.ISource;
import gw.lang.parser.exceptions.ErrantGosuClassException;
import gw.lang.parser.exceptions.IEvaluationException;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.GosuClassTypeLoader;
import gw.lang.reflect.gs.IGosuClass;
import gw.lang.reflect.gs.IGosuClassRepository;
import gw.lang.reflect.gs.IGosuClassTypeInfo;
import gw.lang.reflect.gs.ISourceFileHandle;
import gw.lang.reflect.module.IExecutionEnvironment;
import gw.lang.reflect.module.IModule;
import gw.pl.logging.LoggerCategory;
import gw.util.GosuClassUtil;
import gw.util.concurrent.LockingLazyVar;
import gw.xml.XmlSerializationOptions;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.slf4j.Logger;

public class WsiLocalGenerator extends AbstractCodegenTool implements ConfigTool {
  /**
   * Resolved by name only on the first get(), so the lookup runs once and not when the class
   * loads.
   */
  private static final LockingLazyVar<IType> _wsGosuAnnoType = new LockingLazyVar<IType>() {
    @Override
    protected IType init() {
      return TypeSystem.getByFullName("gw.xml.ws.annotation.WsiWebService");
    }
  };

  Logger _logger = LoggerCategory.CONFIG;
  private static final Option DEST_PATH;
  private static final Option COPY_ON_WRITE;

  private String _destPath;
  private static boolean _didRunTool;
  private File _copyOnWriteDir;

  /**
   * Sorted, de-duplicated names of classes that failed validation or generation, kept across every
   * module; when not testing, a non-empty set makes runTool throw after all output is written.
   */
  private final Set<String> _errorTypeNames = new TreeSet<String>();

  static {
    OptionBuilder.withArgName("destPath");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription("Destination Path.  Default is gsrc/wsi/local");
    DEST_PATH = OptionBuilder.create("destPath");

    OptionBuilder.withArgName("copyOnWrite");
    OptionBuilder.hasArg();
    OptionBuilder.withDescription("The root directory for copy on write.  Typically the path to configuration directory");
    COPY_ON_WRITE = OptionBuilder.create("copyOnWrite");
  }

  @Override
  protected ConfigTool createTool(CommandLine cmdLine) {
    super.createTool(cmdLine);
    _destPath = cmdLine.getOptionValue(DEST_PATH.getOpt());
    String dirPath = cmdLine.getOptionValue(COPY_ON_WRITE.getOpt());
    // For example, copyOnWrite "config" and destPath "gsrc/wsi/local" give config/gsrc/wsi/local;
    // when the option is absent this stays null, which is what allows removeExcessFiles to run.
    _copyOnWriteDir = dirPath == null ? null : new File(dirPath, _destPath);
    return this;
  }

  @Override
  protected String getShortName() {
    return "WsiLocalGenerator";
  }

  @Override
  public void runTool()
      throws Exception {
    _logger.info("WsiLocalGenerator: Initialize");
    super.runTool();
    writeAllWSDL();
    // In testing mode the run is judged only by whether the generated output differs, so collected
    // errors are not thrown on this branch.
    if (isTesting()) {
      verifyNoChanges("Generated WSDL files for wsi.local support are out of date. This can usually be fixed by syncing to the latest code and then running the 'gen-wsi-local' task.");
    } else if (!_errorTypeNames.isEmpty()) {
      throw new RuntimeException("errors: " + _errorTypeNames);
    }
  }

  @Override
  protected Runlevel getRequiredRunlevel() {
    return Runlevel.NONE;
  }

  @Override
  public String getLongName() {
    return "WSDL Generator for Locally Defined Web Services";
  }

  public static void main(String[] args)
      throws Throwable {
    new WsiLocalGenerator().execute(args);
  }

  @Override
  protected void addOptions(Options options) {
    super.addOptions(options);
    options.addOption(COPY_ON_WRITE);
    options.addOption(DEST_PATH);
  }

  public void writeAllWSDL() {
    _logger.info("Will be writing to " + _destPath);
    // Both sets live for the whole module loop, so removeExcessFiles for a later module sees every
    // file recorded by earlier modules as well.
    HashSet<File> seenFiles = new HashSet<File>();
    TreeSet<String> typeNames = new TreeSet<String>();
    List<String> moduleNames = ConfigFileAccess.INSTANCE.get().getAllModuleNames();
    for (String moduleName : moduleNames) {
      IDirectory root = CommonServices.getFileSystem().getIDirectory(ConfigFileAccess.INSTANCE.get().getModuleRoot(moduleName));
      File dir = root.file(_destPath).toJavaFile();
      genWSDL(root, typeNames, dir, seenFiles, _errorTypeNames);
      // Pruning is skipped after any error because a class that failed never reaches seenFiles,
      // and its existing WSDL would otherwise be treated as excess.
      if (_copyOnWriteDir == null && _errorTypeNames.isEmpty()) {
        try {
          removeExcessFiles(dir, seenFiles);
        } catch (IOException | ScmAdapterException e) {
          throw new RuntimeException(e);
        }
      }
    }
  }

  public static void setDidRunTool(boolean value) {
    _didRunTool = value;
  }

  public static boolean didRunTool() {
    return _didRunTool;
  }


  private void genWSDL(IDirectory root, TreeSet<String> typeNames, File dir, HashSet<File> seenFiles, Set<String> errorTypeNames) {
    String rootPath = root.getPath().getFileSystemPathString();
    // The trailing separator keeps the prefix test from matching a sibling folder, e.g. root
    // /a/mod must not claim a file under /a/module.
    if (!rootPath.endsWith(File.separator)) {
      rootPath += File.separator;
    }
    // The scan covers all runtime modules on every call, so each class is checked once per
    // configured module; the root-path test below picks the ones this module writes.
    SortedSet<IGosuClass> classes = getGosuClassesWithAnnotation(_wsGosuAnnoType.get());
    for (IGosuClass clazz : classes) {
      String typeName = clazz.getName();
      try {
        // Validation runs before the root filter, so a class outside this root still has its
        // errors printed and recorded.
        List<String> errors = XmlMarshaller.checkWebservice(clazz);
        if (!errors.isEmpty()) {
          System.out.println("***");
          errors.forEach(System.out::println);
          errorTypeNames.add(typeName);
        } else {
          String strFile = clazz.getSourceFileHandle().getFilePath();
          if (strFile.startsWith(rootPath)) {
            writeWSDL(clazz, typeNames, dir, seenFiles);
          }
        }
      } catch (Throwable ex) {
        // Any Throwable, including the RuntimeException that writeWSDL wraps its failures in,
        // marks the type as an error instead of stopping the loop.
        _logger.error(XmlMarshaller.GEN_XML_ERROR.localize(typeName, ex), ex);
        errorTypeNames.add(clazz.getName());
      }
    }
  }

  private SortedSet<IGosuClass> getGosuClassesWithAnnotation(IType annotation) {
    SortedSet<IGosuClass> retValue = new TreeSet<IGosuClass>();
    // Without a default class loader the type system cannot be searched, and an empty set is
    // returned.
    if (GosuClassTypeLoader.getDefaultClassLoader() != null) {
      String annotationSimpleName = annotation.getRelativeName().toLowerCase();
      IExecutionEnvironment env = TypeSystem.getExecutionEnvironment();
      IType doNotVerifyresourceType = TypeSystem.getByFullName("gw.testharness.DoNotVerifyResource", env.getGlobalModule());
      for (IModule module : env.getModules()) {
        if (module.getName().equals("_globalModule")) {
          continue;
        }
        // The module is pushed so name lookups resolve in its scope; the finally block pops it
        // even when an unexpected exception is rethrown.
        TypeSystem.pushModule(module);
        try {
          IGosuClassRepository repository = GosuClassTypeLoader.getDefaultClassLoader(module).getRepository();
          for (String typeName : repository.getAllTypeNames(".gs")) {
            // Do not generate web services from sample test config
            if (typeName.startsWith("shared-configs.testConfig")) {
              continue;
            }
            ISourceFileHandle classHandle = repository.findClass(typeName, ".gs");
            if (classHandle == null) {
              continue;
            }
            ISource sourceObject = classHandle.getSource();
            String sourceText = sourceObject.getSource();
            // Cheap text filter on the lowercased source: only files mentioning both "webservice"
            // and the annotation's simple name are compiled, which avoids loading every class.
            String source = sourceText.toLowerCase();
            int idx = source.indexOf("webservice");
            if (idx < 0) {
              continue;
            }
            idx = source.indexOf(annotationSimpleName);
            if (idx < 0) {
              continue;
            }
            try {
              // Loading the type compiles it; compile failures, evaluation errors and
              // missing-class causes are skipped, while any other runtime exception is rethrown.
              IGosuClass clazz = (IGosuClass) TypeSystem.getByFullName(typeName);
              IGosuClassTypeInfo typeInfo = clazz.getTypeInfo();
              // Classes marked with DoNotVerifyResource are left out even if they also carry the
              // web-service annotation.
              if (typeInfo.hasAnnotation(doNotVerifyresourceType)) {
                continue;
              }
              if (typeInfo.hasAnnotation(annotation)) {
                retValue.add(clazz);
              }
            } catch (RuntimeException ex) {
              // ignore compile errors
              if (!(ex instanceof ErrantGosuClassException)
                  && !(ex instanceof IEvaluationException)
                  && !(ex.getCause() instanceof ClassNotFoundException)) {
                throw ex;
              }
            }
          }
        } finally {
          TypeSystem.popModule(module);
        }
      }
    }
    return retValue;
  }

  private void writeWSDL(IGosuClass type, TreeSet<String> typeNames, File dir, HashSet<File> seenFiles) throws IOException, ScmAdapterException {
    PLWebservicesServlet wss = (PLWebservicesServlet) WebservicesServletBase.getDefaultLocalWebservicesServlet();
    // The shared default servlet is flagged only for this one generation; the finally block clears
    // the flag on every path.
    wss.setGeneratingWsiLocal(true);
    try {
      typeNames.add(type.getName());
      // Package dots become folders, e.g. type a.b.Foo is written as a/b/Foo.wsdl under dir.
      String filePath = type.getNamespace().replace('.', '/') + "/" + type.getRelativeName() + ".wsdl";
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      OutputStream fos = new BufferedOutputStream(baos);

      String xsdRootURL = "../../"; // Move up from WSI web relative path
      // One extra "../" per package segment: for a.b.Foo the parts are [a, b], giving
      // "../../../../" as the schema root.
      String[] parts = GosuClassUtil.getPackage(type.getName()).split("\\.");
      for (int i = 0; i < parts.length; i++) {
        xsdRootURL += "../";
      }

      WsiServiceInfo serviceInfo = WsiUtilities.generateWsdl(type, "local:///" + type.getName().replace('.', '/'), xsdRootURL);
      // Sorting is turned off so the WSDL keeps its generated element order, which keeps output
      // stable for the change check.
      serviceInfo.getWsdl().writeTo(fos, new XmlSerializationOptions().withSort(false));

      _logger.info(XmlMarshaller.GEN_CHECKING.localize(filePath));
      // Closing flushes the buffered stream into baos; reading the bytes before this could miss
      // the buffered tail.
      fos.close();

      // The file path is passed along with seenFiles so the written file is recorded and survives
      // removeExcessFiles; the changed message is logged only when addFile returns true.
      if (addFile(dir, _copyOnWriteDir, baos.toByteArray(), filePath, seenFiles)) {
        _logger.info(XmlMarshaller.GEN_CHANGED.localize(filePath));
      }
    } catch (Exception ex) {
      throw new RuntimeException(XmlMarshaller.GEN_XML_ERROR.localize(type.getName(), ex), ex);
    } finally {
      wss.setGeneratingWsiLocal(false);
    }
  }

}
