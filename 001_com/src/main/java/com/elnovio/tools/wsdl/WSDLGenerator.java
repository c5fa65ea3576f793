/*
 * Generates WSI WSDL and XSD files for web service types and the resources they reference, writing
 * them under the output root's wsi/wsdl directory. runTool drives the run in a fixed order: it
 * writes one WSDL per selected service type, then copies linked WSDL resources, then writes
 * schemas and copies linked schema resources until no new links appear. Shared sets carry schema
 * indexes, pending link paths and already-written paths between these stages. Failures while
 * copying or writing schemas build up in _errors and are thrown together once all output is done.
 */
package com.elnovio.tools.wsdl;

import com.elnovio.commons.metadata.i18n.LocaleFactoryImpl;
import com.elnovio.commons.metadata.i18n.NoCurrentLocaleProvider;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.testharness.mock.GosuUtil;
import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;

import gw.api.system.server.Runlevel;
import gw.api.system.server.ServerUtil;
import gw.internal.xml.SchemaIndex;
import gw.internal.xml.module.Resource;
import gw.internal.xml.module.RuntimeModule;
import gw.internal.xml.module.SchemaResource;
import gw.internal.xml.module.XmlModule;
import gw.internal.xml.ws.server.WebservicesServletBase;
import gw.internal.xml.ws.server.WsiServiceInfo;
import gw.internal.xml.ws.server.WsiUtilities;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.TypeSystem;
import gw.pl.logging.LoggerCategory;
import gw.util.GosuClassUtil;
import gw.util.GosuExceptionUtil;
import gw.util.concurrent.LockingLazyVar;
import gw.xml.XmlElement;
import gw.xml.XmlSerializationOptions;
import gw.xsd.w3c.wsdl.Definitions;
import gw.xsd.w3c.wsdl.anonymous.elements.TDefinitions_Types;
import gw.xsd.w3c.xmlschema.Import;
import gw.xsd.w3c.xmlschema.Include;
import gw.xsd.w3c.xmlschema.Schema;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class WSDLGenerator extends ConfigToolMain implements ConfigTool{

  /**
   * Prefixed to each service type's slash-separated name to form the service address handed to
   * WSDL generation.
   */
  private static final String URL_PREFIX = "http://dontuse.defaultvalue.com/" ;

  protected String _outputRoot;

  private static final Option PRODUCT_NAME;
  private static final Option ALL;
  private static final Option OUTPUT_ROOT;
  /**
   * Static, so it can be read or reset through didRunTool and setDidRunTool without an instance;
   * set even when the run ends by throwing the gathered errors.
   */
  private static boolean _didRunTool;
  protected static boolean _all;

  @Override
  protected Runlevel getRequiredRunlevel() {
    return Runlevel.NONE;
  }

  /**
   * Failures from resource copying and schema writing are appended here, one per line, so that one
   * bad resource does not stop the others.
   */
  private String _errors = "";

  /**
   * Stores the parsed options in fields that runTool reads later, so this must run before runTool.
   * Locale providers are set up before Gosu, and any Gosu startup failure is wrapped in a
   * RuntimeException.
   */
  protected ConfigTool createTool(CommandLine cmdLine){
    _outputRoot = cmdLine.getOptionValue(OUTPUT_ROOT.getOpt());
    _all = cmdLine.hasOption(ALL.getOpt());
    NoCurrentLocaleProvider.init();
    LocaleFactoryImpl.init();
    try{
      GosuUtil.initializeGosu();
    }
    catch(Throwable t){
      throw new RuntimeException("While initializing Gosu", t);
    }
    return this;
  }

  protected String getShortName() {
    return "WSDLGenerator" ;
  }

  @Override
  public void runTool() throws Exception {
    LoggerCategory.API.info("WSDLGenerator: Initialize");

    // The output root comes from the required outputRoot option.
    File outputRoot = new File(_outputRoot);
    File wsiWsdlDir = new File(outputRoot, "wsi/wsdl" );

    if( !wsiWsdlDir.exists() ){
      if( !wsiWsdlDir.mkdirs() ){
        throw new IOException( "Unable to create directory "+wsiWsdlDir.getAbsolutePath());
      }
    }

    LoggerCategory.API.info("Writing WSDL to "+wsiWsdlDir.getPath());
    Set<SchemaIndex> schemas = new HashSet<SchemaIndex>();
    Set<String> additionalSchemaPaths = new HashSet<String>();
    Set<String> additionalWsdlPaths = new HashSet<String>();
    // The WSDL stages run first so that schema links found inside WSDLs are already in
    // additionalSchemaPaths when the schema stages run.
    writeAllWsiWSDL(wsiWsdlDir, schemas, additionalSchemaPaths, additionalWsdlPaths);
    LoggerCategory.API.info("Writing included WSDL to "+wsiWsdlDir.getPath());
    writeWSDLResources(wsiWsdlDir, additionalSchemaPaths, additionalWsdlPaths);
    LoggerCategory.API.info("Writing XSD to "+wsiWsdlDir.getPath());
    if(_all) {
      extractGXResources(schemas);
    }
    // The returned paths are schemas already written here, so the later copy pass skips them
    // rather than writing them again.
    Set<String> seenPaths = writeWsiXSD(wsiWsdlDir, schemas, additionalSchemaPaths);
    writeXSDResources(wsiWsdlDir, additionalSchemaPaths, seenPaths);

    _didRunTool = true;
    if (!_errors.isEmpty()) {
      throw new RuntimeException(_errors);
    }

  }

  public String getLongName() {
    return "WSDLGenerator";
  }

  public static void main(String[] args) throws Throwable {
    new WSDLGenerator().execute(args);
  }

  @Override
  protected void addOptions(Options options) {
    options.addOption(PRODUCT_NAME);
    options.addOption(OUTPUT_ROOT);
    options.addOption(ALL);
  }

  /**
   * A type is written only if checkWebServiceForErrors returns null, it lacks the exclude
   * annotation, and either all was requested or it carries the include annotation. A failure on
   * one type is logged and not added to _errors, so the run does not fail because of it.
   */
  public void writeAllWsiWSDL(File outputDir, Set<SchemaIndex> schemas, Set<String> additionalSchemaPaths, Set<String> additionalWsdlPaths) {
    IType excludeAnn = TypeSystem.getByFullName("gw.testharness.DoNotVerifyResource" );
    IType includeAnn = TypeSystem.getByFullName("gw.xml.ws.annotation.WsiGenInToolkit" );

    for (String typeName : WebservicesServletBase.getAllWebserviceTypesStatic()) {
      IType type = TypeSystem.getByFullNameIfValid(typeName);
      ITypeInfo typeInfo = type.getTypeInfo();

      if (WebservicesServletBase.checkWebServiceForErrors(type) == null) {
        if (!typeInfo.hasAnnotation(excludeAnn)) {
          if (_all || typeInfo.hasAnnotation(includeAnn)) {
            try {
              writeWsiWSDL(type, outputDir, schemas, additionalSchemaPaths, additionalWsdlPaths );
            } catch (Throwable ex) {
              LoggerCategory.API.error("Error generating WSDL for " + typeName, ex);
            }
          }
        }
      }
    }
  }

    /**
     * Writes the WSDL to its package path, for example type a.b.Svc goes to a/b/Svc.wsdl. Schema
     * and WSDL links are recorded relative to a/b and rewritten, and every schema the service
     * uses, with its dependencies, is gathered into schemas.
     */
    private void writeWsiWSDL(IType type, File destDir, Set<SchemaIndex> schemas, Set<String> additionalSchemaPaths, Set<String> additionalWsdlPaths) throws IOException {
      String filePath = type.getNamespace().replace( '.', '/' ) + "/" + type.getRelativeName() + ".wsdl";
      File wsdlFile = new File( destDir, filePath );
      wsdlFile.getParentFile().mkdirs();
      try (OutputStream fos = new BufferedOutputStream( new FileOutputStream( wsdlFile ) )) {
      String xsdRootURL = "";
      // One "../" per package segment climbs from the WSDL's folder back to the output root, so
      // a.b.Svc gets "../../".
      String[] st = GosuClassUtil.getPackage(type.getName()).split("\\.");
      for (int i=0; i<st.length; i++) {
        xsdRootURL += "../" ;
      }

      String path = type.getName().replace( '.', '/' );
      WsiServiceInfo serviceInfo = WsiUtilities.generateWsdl( type, URL_PREFIX +path, xsdRootURL);
      // path has no file name extension, but only its parent folder is used to resolve links, so
      // a/b/Svc still resolves against a/b.
      fixLinks(serviceInfo.getWsdl(), path, additionalWsdlPaths, Definitions.$ELEMENT_QNAME_Import, "location");
      fixImports(serviceInfo.getSchema(), path, additionalSchemaPaths);
      fixIncludes(serviceInfo.getSchema(), path, additionalSchemaPaths);
      serviceInfo.getWsdl().writeTo( fos, new XmlSerializationOptions().withSort( false ) );
      System.out.println( " - generating " + filePath );
      for (SchemaIndex schema : serviceInfo.getSchemas()) {
        recurseSchema(schemas, schema);
      }
      }
  }

  /**
   * Resolved once on first get. It returns the first module found among the customer-build, test
   * and content modules for the product code, and falls back to the module named by the product
   * code alone.
   */
  final LockingLazyVar<XmlModule> GlobalXmlModule = new LockingLazyVar<XmlModule>() {
    protected XmlModule init() {
      XmlModule custModule = RuntimeModule.forName( ServerUtil.getProduct().getProductCode() + "-customer-build" );
      if( custModule != null )  {
        return custModule;
      }

      XmlModule testModule = RuntimeModule.forName( ServerUtil.getProduct().getProductCode() + "-test" );
      if( testModule != null )  {
        return testModule;
      }

      XmlModule contentModule = RuntimeModule.forName( ServerUtil.getProduct().getProductCode() + "-content" );
      if( contentModule != null ) {
        return contentModule;
      }

      return RuntimeModule.forName( ServerUtil.getProduct().getProductCode() );
    }
  };

  static {
    OptionBuilder.withArgName("productName");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription( "Product name" );
    PRODUCT_NAME = OptionBuilder.create("productName");

    // all takes no argument, so its presence alone turns on _all.
    OptionBuilder.withType(Boolean.class);
    OptionBuilder.withDescription( "all wsdls" );
    ALL = OptionBuilder.create("all" );

    OptionBuilder.withArgName( "outputRoot" );
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription( "Output root directory" );
    OUTPUT_ROOT = OptionBuilder.create( "outputRoot" );
  }

  protected XmlModule getGlobalXmlModule() {
    return GlobalXmlModule.get();
  }

  /**
   * Copies linked WSDL files pass by pass. additionalWsdlPaths is the set of paths already copied,
   * and each pass returns the new links minus that set. The loop stops once a pass finds no link
   * that has not been copied.
   */
  private void writeWSDLResources(File destDir, Set<String> additionalSchemaPaths, Set<String> additionalWsdlPaths) throws IOException {
    Set<String> wrkWsdl = additionalWsdlPaths;
    while (!wrkWsdl.isEmpty()) {
      wrkWsdl = writeWSDLResources(destDir, additionalSchemaPaths, additionalWsdlPaths, wrkWsdl);
      wrkWsdl.removeAll(additionalWsdlPaths);
    }
  }

  /**
   * A path missing from the module is recorded in _errors and skipped, while any other exception
   * is rethrown at once with the path and stops the run.
   */
  private Set<String> writeWSDLResources(File destDir, Set<String> additionalSchemaPaths, Set<String> seenWsdlPaths, Set<String> wrkWsdlPaths) throws IOException {
    Set<String> additionalWsdlPaths = new HashSet<String>();

    for (String path : wrkWsdlPaths) {
      seenWsdlPaths.add(path);
      try {
        Resource resource = getGlobalXmlModule().findResourceByRelativePath(new URI(path));
        if (resource != null) {
          writeWSDLResource(destDir, path, resource, additionalSchemaPaths, additionalWsdlPaths);
        } else {
          _errors += "Not found " + path + "\n";
        }
      } catch (Exception e) {
        throw GosuExceptionUtil.forceThrow(e,path);
      }
    }
    return additionalWsdlPaths;
  }

  /**
   * The copy keeps its relative path unchanged. Links to other WSDLs, and imports and includes in
   * each embedded schema element, are recorded and rewritten before the file is written.
   */
  private void writeWSDLResource(File destDir, String path, Resource resource, Set<String> additionalSchemaPaths, Set<String> additionalWsdlPaths) throws IOException {
    File wsdlFile = new File( destDir, path );
    wsdlFile.getParentFile().mkdirs();
    try (OutputStream fos = new BufferedOutputStream( new FileOutputStream( wsdlFile ) )) {
    Definitions wsdl = Definitions.parse(resource.getRawBytes() );
    fixLinks(wsdl, path, additionalWsdlPaths, Definitions.$ELEMENT_QNAME_Import, "location");
    for (TDefinitions_Types types : wsdl.getTypes()) {
      for (XmlElement el : types.get$Children()) {
        if (el.get$QName().equals(Schema.$QNAME)) {
          fixImports(el, path, additionalSchemaPaths);
          fixIncludes(el, path, additionalSchemaPaths);
        }
      }
    }
    wsdl.writeTo( fos, new XmlSerializationOptions().withSort( false ) );
    System.out.println( " - copying " + path);
    }
  }

  private void fixImports(XmlElement schemaXml, String relativeRoot, Set<String> additionalPaths) {
    fixLinks(schemaXml, relativeRoot, additionalPaths, Import.$QNAME, "schemaLocation");
  }

  private void fixIncludes(XmlElement schemaXml, String relativeRoot, Set<String> additionalPaths) {
    fixLinks(schemaXml, relativeRoot, additionalPaths, Include.$QNAME, "schemaLocation");
  }

  /**
   * For each child with the given element name that has the attribute, the target is recorded as a
   * path relative to the source's folder, and the attribute is then given the written file name.
   * For source a/b/Foo.xsd and link ../c/Bar.gx, this records a/c/Bar.gx and rewrites the link to
   * ../c/Bar.xsd.
   */
  private void fixLinks(XmlElement schemaXml, String relativeRoot, Set<String> additionalPaths, QName elementName, String attributeName) {
    for(XmlElement importEl : schemaXml.getChildren(elementName)){
        String oldSchemaLocation = importEl.getAttributeValue(attributeName);
        if(oldSchemaLocation!=null){
          additionalPaths.add( normalizeSchemaLocation( oldSchemaLocation, relativeRoot ));
          importEl.setAttributeValue(attributeName, fixedFilePath(oldSchemaLocation) );
        }
      }
    }

  private String normalizeSchemaLocation(String oldSchemaLocation, String schemaSource) {
    // The link is resolved against the folder holding the source. Normalizing removes the ".."
    // parts, and backslashes become slashes so the result works as a module-relative URI on any
    // platform.
    Path root = Paths.get(schemaSource).getParent();
    Path path = root.resolve(oldSchemaLocation);
    return path.normalize().toString().replace('\\', '/');
  }

  /**
   * Adds the schema and then, only if it was new, walks the schemas of every package its
   * namespaces map to. The add check is what ends the recursion when schemas depend on each other
   * in a cycle.
   */
  private void recurseSchema(Set<SchemaIndex> schemas, SchemaIndex schema) {
    if (schemas.add(schema)) {
      for (Set<String> namespaces : schema.getSchemaPackagesByXmlNamespace().values()) {
        for (String namespace : namespaces) {
          recurseSchema(schemas, schema.getModule().findResourceBySchemaPackage(namespace ).getSchemaIndex());
        }
      }
    }
  }

  /**
   * Only used with the all option: every schema resource ending in .gx in the first configured
   * module is also written out. If that module cannot be found, the customer-build module is used
   * instead.
   */
  protected void extractGXResources(final Set<SchemaIndex> schemas) {
    String moduleName = ConfigFileAccess.INSTANCE.get().getAllModuleNames().get(0);
    RuntimeModule module = RuntimeModule.forName( moduleName );
    if (module == null) {
      module = RuntimeModule.forName( ServerUtil.getProduct().getProductCode() + "-customer-build" );
    }

    for (SchemaResource res : module.findAllSchemaResources()) {
      if (res.getRelativeUri().toString().endsWith(".gx")) {
        schemas.add(res.getSchemaIndex());
      }
    }
  }

    protected Set<String> writeWsiXSD(File destDir, Set<SchemaIndex> schemas, Set<String> additionalPaths) {
      Set<String> seenPaths = new HashSet<String>();
      for (SchemaIndex schema : schemas) {
        writeWsiXSD(destDir,schema, additionalPaths, seenPaths);
      }

      return seenPaths;
    }

    /**
     * Schemas that come from a .wsdl resource are skipped, since their content is already inside
     * the generated WSDL. Any failure is logged and added to _errors so that the other schemas
     * still get written.
     */
    private void writeWsiXSD(File destDir, SchemaIndex schema, Set<String> additionalPaths, Set<String> seenPaths) {
      String filePath;
      filePath = schema.getSchemaResource().getRelativeUri().toString();
      if (filePath.endsWith(".wsdl")) {
        return;
      }
      // Recorded under the source path, not the renamed one, because links are recorded in terms
      // of source paths too.
      seenPaths.add(filePath);
      String newFilePath = fixedFilePath(filePath);
      File xsdFile = new File( destDir, newFilePath );
      xsdFile.getParentFile().mkdirs();
      try(OutputStream fos = new BufferedOutputStream( new FileOutputStream( xsdFile ) )) {
        List<XmlElement> schemaList = schema.getSchemaResource().getSchemaSource().getSchemasForExternalUse();
        for (XmlElement xmlElement : schemaList) {
          fixImports(xmlElement, filePath, additionalPaths);
          fixIncludes(xmlElement, filePath, additionalPaths);
          // Several schema elements from one source are written one after another into the same
          // file.
          xmlElement.writeTo(fos);
        }
        System.out.println( " - generating " + newFilePath );
      }
      catch(Throwable e){
        LoggerCategory.API.error("On " + schema, e);
        _errors += schema+ "\n";
      }
    }


    /**
     * Each pass copies the pending paths and returns the links those copies contain, until a pass
     * finds none. Every copied path goes into seenPaths, so the loop ends.
     */
    protected void writeXSDResources(File destDir, Set<String> additionalPaths, Set<String> seenPaths) throws URISyntaxException, IOException {
      while (!additionalPaths.isEmpty()) {
         additionalPaths = processXSDResources(destDir, additionalPaths, seenPaths);
      }
    }

    private HashSet<String> processXSDResources(File destDir, Set<String> additionalPaths, Set<String> seenPaths) throws URISyntaxException, IOException {
      HashSet<String> newFoundPaths = new HashSet<String>();

      // Removes from the caller's set as well, and this includes the original
      // additionalSchemaPaths on the first pass.
      additionalPaths.removeAll(seenPaths);
      for (String path : additionalPaths) {
        try {
          Resource resource = getGlobalXmlModule().findResourceByRelativePath(new URI(path));
          // A missing path is not added to seenPaths, so if another file links to it, it comes
          // back in a later pass and is reported again.
          if(resource==null){
            _errors += "Not found " + path + "\n";
          }
          else{
            seenPaths.add(path);
            writeXSDResource(destDir, path, resource, newFoundPaths);
          }
        } catch (Throwable e) {
          _errors += "Exception " + path + "- "+e.getClass().getName()+": "+e.getMessage() + "\n";
        }
      }

      return newFoundPaths;
    }

  private void writeXSDResource(File destDir, String path, Resource resource, Set<String> additionalPaths) throws URISyntaxException, IOException {
      // The file is written under the renamed path, while path itself stays the base for resolving
      // this schema's own links.
      File xsdFile = new File( destDir, fixedFilePath(path) );
      xsdFile.getParentFile().mkdirs();
      try (OutputStream fos = new BufferedOutputStream( new FileOutputStream( xsdFile ) )) {
      Schema xsd = Schema.parse(resource.getRawBytes() );
      fixImports(xsd, path, additionalPaths);
      fixIncludes(xsd, path, additionalPaths);
      xsd.writeTo( fos, new XmlSerializationOptions().withSort( false ) );
      System.out.println( " - copying " + path );
      }
  }

  /**
   * Only .xsdi and .gx extensions are replaced, and the cut is at the last dot, so a.b/c.xsdi
   * becomes a.b/c.xsd. Any other path is returned unchanged.
   */
  private String fixedFilePath(String path) {
      if (path.endsWith(".xsdi") || path.endsWith(".gx") ) {
        return path.substring(0, path.lastIndexOf(".")) + ".xsd" ;
      }
      return path;
  }

  public static void setDidRunTool(boolean didRunTool) {
    _didRunTool = didRunTool;
  }

  public static boolean didRunTool() {
    return _didRunTool;
  }

}
