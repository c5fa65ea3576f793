/*
 * Command-line tool that turns display.properties keys into Java constant classes. main reads the
 * dev home and product, initialises config and Gosu, and fills the static fields that the rest of
 * the methods read. generateDisplayKeys writes PLDisplayKeys only on a platform dev branch, then
 * always writes the product class, which extends it. Keys are read from the en_US file, filtered
 * by DisplayKeysToGenerate prefixes and sorted. Each class is built as a JClass model, printed to
 * a buffer and passed to Perforce at its package path.
 */
package com.elnovio.tools.codegen.displaykeys;

import com.elnovio.commons.config.CommonsConfigResourceKeys;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.commons.util.FileBuffer;
import com.elnovio.commons.util.PerforceUtil;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.testharness.mock.GosuUtil;
import com.elnovio.tools.codegen.javasourcegen.JClass;
import com.elnovio.tools.codegen.javasourcegen.JComment;
import com.elnovio.tools.codegen.javasourcegen.JConstructor;
import com.elnovio.tools.codegen.javasourcegen.JDocComment;
import com.elnovio.tools.codegen.javasourcegen.JField;
import com.elnovio.tools.codegen.javasourcegen.JMethod;
import com.elnovio.tools.codegen.javasourcegen.JParameter;

import gw.config.Registry;
import gw.util.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * Generates the PLDisplayKeys.java and <PRODUCT>DisplayKeys.java for the specified product, and places them in the
 *  standard places (overwriting anything currently in those spots).
 */
public class DisplayKeyGenerator {
  /**
   * Set only in main and read by the generating methods, so those methods need main to have run
   * first.
   */
  private static PerforceUtil _perforce;
  private static String _devHome;

  public static void main(String[] args) throws IOException {
    // Exactly two arguments are required, the dev home and the product; any other count prints
    // usage and exits with -1.
    if (args.length != 2) {
      System.out.println("DisplayKeyGenerator <dev-home> <product>");
      System.exit(-1);
    }
    _devHome = args[0];
    final String app = args[1];
    _perforce =  new PerforceUtil();

    // For product "cc" this reads <dev-home>/app-cc/modules.xml; config access is set up before
    // Gosu is started.
    File modulesFile = new File(_devHome + "/app-" + app + "/modules.xml");
    ConfigFileAccess.init(modulesFile);

    try {
      GosuUtil.initializeGosu();
      File file = CommonsConfigResourceKeys.REGISTRY_GOSU_XML.getFile();
      Registry.setLocation(file.toURI().toURL());
    } catch (IOException e) {
      throw new RuntimeException(e);
    }

    generateDisplayKeys(app);
  }

  private static void generateDisplayKeys(String app) throws IOException {
    File plModule = new File(_devHome + "/platform/pl");
    // PLDisplayKeys is regenerated only when platform source is present; otherwise the existing
    // platform classes are left as they are.
    if (isPlatformDev(plModule)) {
      System.out.println("Reading platform display.properties files...");
      List<String> plDisplayProperties = readKeys(getDisplayPropertiesFile(plModule));
      System.out.println("Generating PLDisplayKeys.java...");
      generatePlatformDisplayKeys(new File(plModule, "src"), plDisplayProperties);
    }

    //--- generate the Apps display keys
    File appModule = new File(_devHome + "/app-" + app + "/" + app);
    System.out.println("Reading app display.properties files...");
    List<String> appDisplayProperties = readKeys(getDisplayPropertiesFile(appModule));
    System.out.println("Generating " + app.toUpperCase() + "DisplayKeys.java...");
    // For app "cc" this writes CCDisplayKeys in package com.elnovio.cc.system.locale.
    generateProductDisplayKeys(new File(appModule, "src"), appDisplayProperties, app, app.toUpperCase());

    // The count covers the product's keys only, not the platform's.
    System.out.println("Done.  Generated " + appDisplayProperties.size() + " " + app.toUpperCase() + " keys ");
  }

  private static File getDisplayPropertiesFile(File module) {
    // Only the en_US file is read, so keys present only in other locales produce no constants.
    return new File(module, "config/locale/en_US/" + GWLocale.DISPLAY_KEY_FILE_NAME);
  }

  /**
   * Exactly one of src and lib/gw-pl.jar must exist: src alone means platform dev, the jar alone
   * means not; both or neither throws.
   */
  private static boolean isPlatformDev(File plModule) {
    boolean plSrcExists = new File(plModule, "src").exists();
    boolean plJarExists = new File(plModule, "lib/gw-pl.jar").exists();

    if (plSrcExists && !plJarExists) {
      return true;
    }
    if (!plSrcExists && plJarExists) {
      return false;
    }
    throw new IllegalStateException("can't figure out if this is a platform dev branch");
  }

  /**
   * The platform class is abstract, with a static map and a static key(...) factory that every key
   * constant and product subclass uses.
   */
  private static void generatePlatformDisplayKeys(File srcDir, List<String> displayProperties) throws IOException {
    //--- build the class def
    JClass keysClass = new JClass("PLDisplayKeys");
    keysClass.getModifiers().setAbstract(true);
    keysClass.getModifiers().makePublic();
    keysClass.setPackageName("com.elnovio.pl.system.locale");
    keysClass.addImport(HashMap.class.getName());
    keysClass.getJDocComment().setComment("All display related keys.  Acts as the container for any base display keys."); //GW_IGNORE_SPELLING

    // add a comment saying that this is an auto-generated file
    JComment headerComment = new JComment();
    headerComment.setComment("This class is auto-generated from the display.properties file.  Please don't edit it by hand; rather, change the DisplayKeyGenerator class if changes need to be made.");
    keysClass.setHeader(headerComment);

    // _allKeys
    JField allKeysField = new JField(new JClass("HashMap"), "_allKeys");
    // Static, so the static key(...) and getAllBaseKeys read the same single map.
    allKeysField.getModifiers().makePrivate();
    allKeysField.getModifiers().setStatic(true);
    allKeysField.setInitString("new HashMap()");
    JDocComment comment = new JDocComment();
    comment.setComment("allKeys holds all of the keys (both the baseand any company-specific keys) relating to display properties");
    allKeysField.setComment(comment);
    keysClass.addField(allKeysField);

    // constructor
    JConstructor con = keysClass.createConstructor();
    // Protected, so the product class can extend this abstract class.
    con.getModifiers().makeProtected();
    keysClass.addConstructor(con);

    // getAllBaseKeys()
    JMethod getKeysMethod = new JMethod(new JClass("HashMap"), "getAllBaseKeys");
    // Package-private, so only code in com.elnovio.pl.system.locale can read the map.
    getKeysMethod.getModifiers().makePackage();
    getKeysMethod.getModifiers().setStatic(true);
    getKeysMethod.setSourceCode("return _allKeys;");
    keysClass.addMethod(getKeysMethod);

    // key(keyData)
    JMethod keyMethod = new JMethod(new JClass("DisplayKey"), "key");
    keyMethod.getModifiers().makeProtected();
    keyMethod.getModifiers().setStatic(true);
    keyMethod.getModifiers().setFinal(true);
    keyMethod.addParameter(new JParameter(new JClass("String"), "keyData"));
    // Each DisplayKey gets the shared _allKeys map along with its key string.
    keyMethod.setSourceCode("return new DisplayKey(_allKeys, keyData);");
    keysClass.addMethod(keyMethod);

    // add display keys
    addKeys(keysClass, "DisplayKey", "key", displayProperties);

    //--- write to a temp file, p4edit, and replace the original
    printAndOpenForEdit(keysClass, srcDir);
  }

  /**
   * The product class extends PLDisplayKeys, so its field initialisers call the inherited
   * protected static key(...).
   */
  private static void generateProductDisplayKeys(File srcDir, List<String> displayProperties, String packageName, String classPrefix) throws IOException {
    //--- build the class def
    JClass keysClass = new JClass(classPrefix + "DisplayKeys");
    keysClass.getModifiers().setAbstract(false);
    keysClass.getModifiers().makePublic();
    keysClass.setPackageName("com.elnovio." + packageName + ".system.locale");
    keysClass.setSuperClass("PLDisplayKeys");
    // Imports are needed because the product package differs from com.elnovio.pl.system.locale,
    // where PLDisplayKeys and DisplayKey live without imports.
    keysClass.addImport("com.elnovio.pl.system.locale.PLDisplayKeys");
    keysClass.getJDocComment().setComment(classPrefix + " display related keys.  Acts as the" +
        "container for any base " + classPrefix + " keys.");

    // add a comment saying that this is an auto-generated file
    JComment headerComment = new JComment();
    headerComment.setComment("This class is auto-generated from the display.properties file.  Please don't edit it by hand; rather, change the DisplayKeyGenerator class if changes need to be made.");
    keysClass.setHeader(headerComment);

    // private constructor
    JConstructor con = keysClass.createConstructor();
    // Private, so the product class cannot be instantiated.
    con.getModifiers().makePrivate();
    keysClass.addConstructor(con);

    // add imports
    keysClass.addImport("com.elnovio.pl.system.locale.DisplayKey");

    // add display keys
    addKeys(keysClass, "DisplayKey", "key", displayProperties);

    //  static final init()
    JMethod initMethod = new JMethod(null, "init");
    // init is added with no source code set.
    initMethod.getModifiers().setStatic(true);
    initMethod.getModifiers().setFinal(true);
    keysClass.addMethod(initMethod);

    //--- write to a temp file, p4edit, and replace the original
    printAndOpenForEdit(keysClass, srcDir);
  }

  /**
   * Each key becomes a public static final field: "user.name" gives field user_name initialised
   * with key("user.name").
   */
  private static void addKeys(JClass keysClass, String keyClassName, String keyMethod, List<String> keys) {
    for (String key : keys) {
      String keyFieldName = key.replace('.', '_');
      JField keyField = new JField(new JClass(keyClassName), keyFieldName);
      keyField.getModifiers().makePublic();
      keyField.getModifiers().setStatic(true);
      keyField.getModifiers().setFinal(true);
      keyField.setInitString(keyMethod + "(" + '"' + key + '"' + ")");
      keysClass.addField(keyField);
    }
  }

  /**
   * Load failures become a RuntimeException carrying the exception class and message; errors while
   * closing the stream are ignored.
   */
  private static List<String> readKeys(File displayPropertiesFile) {
    Properties props = new Properties();
    InputStream in = null;
    try {
      in = new FileInputStream(displayPropertiesFile);
      props.load(in);
    }
    catch (IOException e) {
      throw new RuntimeException("IO exception loading display properties file: "
          + e.getClass() + " - " + e.getMessage());
    } finally {
      try {
        StreamUtil.close(in);
      }
      catch (IOException e) {}
    }

    Enumeration keys = props.propertyNames();
    List<String> result = new ArrayList<String>();
    while (keys.hasMoreElements()) {
      String key = (String) keys.nextElement();
      // Only keys starting with a configured prefix become constants; the rest are dropped.
      if (DisplayKeysToGenerate.getInstance().shouldGenerateKey(key)) {
        result.add(key);
      }
    }
    // Properties enumerates keys in no fixed order, so sorting keeps the generated field order
    // stable between runs.
    Collections.sort(result);
    return result;
  }

  /**
   * Package "com.elnovio.pl.system.locale" maps to
   * srcDir/com/elnovio/pl/system/locale/PLDisplayKeys.java; mkdirs creates any missing directories
   * first.
   */
  private static void printAndOpenForEdit(JClass jClass, File srcDir) throws IOException {
    FileBuffer tempFile = jClass.printToBuffer();
    File packageDir = new File(srcDir, jClass.getPackageName().replace('.', File.separatorChar));
    packageDir.mkdirs();
    File targetFile = new File(packageDir, jClass.getName(true) + ".java");

    // The target is passed to PerforceUtil together with the buffer instead of being written
    // directly.
    _perforce.p4OpenForEditIfChanged(tempFile, targetFile);
  }

}
