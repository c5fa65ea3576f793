/*
 * Generates Java source for display key constant classes from the en_US display.properties files
 * of the platform and of one product module. main checks the two arguments, sets the shared static
 * _devHome and _perforce, initializes config access and the Gosu registry, then calls
 * generateDisplayKeys. generateDisplayKeys builds the abstract PLDisplayKeys class only when the
 * platform module is in source form, and always builds the product class that extends it. Each
 * class is assembled as a JClass model, gets one constant per key from readKeys (filtered by
 * DisplayKeysToGenerate, then sorted) through addKeys, and is written by printAndOpenForEdit.
 */
package com.elnovio.tools.codegen.displaykeys;

import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.commons.util.FileBuffer;
import com.elnovio.commons.util.PerforceUtil;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.tools.codegen.javasourcegen.JClass;
import com.elnovio.tools.codegen.javasourcegen.JComment;
import com.elnovio.tools.codegen.javasourcegen.JConstructor;
import com.elnovio.tools.codegen.javasourcegen.JDocComment;
import com.elnovio.tools.codegen.javasourcegen.JField;
import com.elnovio.tools.codegen.javasourcegen.JMethod;
import com.elnovio.tools.codegen.javasourcegen.JParameter;

import gw.config.Registry;
import gw.lang.Gosu;
import gw.util.StreamUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * This class is used to generate display key files from display keys properties file
 * PerforceUtil is used to edit output source files when they are changed
 */

public class DisplayKeyGenerator
{
    /**
     * Only main assigns this, and printAndOpenForEdit needs it, so main must run before any
     * generation method.
     */
    private static PerforceUtil _perforce;
    /**
     * Root directory under which platform/pl and app-<product>/<product> are resolved by string
     * concatenation.
     */
    private static String _devHome;

    public static void main( String[] args ) throws IOException
    {
        // Exactly two arguments are accepted; any other count prints the usage line and exits with
        // status -1 before any state is set.
        if( args.length != 2 )
        {
            System.out.println("DisplayKeyGenerator <dev-home> <product>");
            System.exit(-1);
        }
        _devHome = args[0];
        // Product name, for example "cc", used for the module path, the package and the class
        // prefix.
        String app = args[1];

        _perforce = new PerforceUtil();

        // These initializations are needed when running the registry below
        ConfigFileAccess.init();
        // The registry file is looked up on the class loader that loaded Gosu, so it must be on
        // that classpath.
        URL resource = Gosu.class.getClassLoader().getResource("gw/lang/shell/registry.xml");
        Registry.setLocation(resource);

        generateDisplayKeys( app );
    }

    /**
     * Platform keys are generated before product keys, and the product class declares
     * PLDisplayKeys as its superclass.
     */
    private static void generateDisplayKeys( String app ) throws IOException
    {
        /*
         * If the platform is in dev mode, create the file first
         * with the base keys.  We're running under the assumption that if
         * you're in product dev mode, you need to update the platform too
         * (or at least have it in dev mode)
         */
        File plModule = new File( _devHome + "/platform/pl" );
        // isPlatformDev throws when the layout is ambiguous, which stops the run before either
        // class is written.
        if ( isPlatformDev( plModule ) )
        {
            System.out.println("Reading platform display.properties files...");
            // Reads from platform/pl/config/locale/en_US, filtered by the configured prefixes and
            // sorted.
            List<String> plDisplayProperties = readKeys(getDisplayPropertiesFile(plModule));

            System.out.println("Generating PLDisplayKeys.java...");
            generatePlatformDisplayKeys(new File(plModule, "src"), plDisplayProperties);
        }

        /*
         * Next create the file for the product with the product specific keys
         */
        File appModule = new File(_devHome + "/app-" + app + "/" + app);
        // For dev home /d and product cc, the module is /d/app-cc/cc.
        System.out.println("Reading app display.properties files...");
        List<String> appDisplayProperties = readKeys(getDisplayPropertiesFile(appModule));

        // The product name becomes both the package and the class prefix: "cc" gives CCDisplayKeys
        // in com.elnovio.cc.system.locale.
        System.out.println( "Generating " + app.toUpperCase() + "DisplayKeys.java..." );
        // The same product string is passed as both package name and prefix, only the prefix being
        // upper-cased.
        generateProductDisplayKeys(appModule, appDisplayProperties, app, app.toUpperCase());

        // The count is the number of keys left after prefix filtering, not the number in the file.
        System.out.println( "Done.  Generated " + appDisplayProperties.size() + " " + app.toUpperCase() + " keys " );
    }

    private static File getDisplayPropertiesFile(File module) {
        // Only the en_US file is read, so keys present only in other locales get no constant.
        return new File(module, "config/locale/en_US/" + GWLocale.DISPLAY_KEY_FILE_NAME);
    }

    private static File getDisplayPropertiesFilterFile(File module) {
        return new File(module, "config/locale/PrefixesForDisplayKeysToGenerate.txt");
    }

    /**
     * Source directory with no jar means dev mode (true); jar with no source means false; both or
     * neither throw IllegalStateException.
     */
    private static boolean isPlatformDev(File plModule) {
        boolean plSrcExists = new File(plModule, "src").exists();
        boolean plJarExists = new File(plModule, "lib/gw-pl.jar").exists();
        
        if (plSrcExists && ! plJarExists) {
            return true;
        } else if (!plSrcExists && plJarExists) {
            return false;
        } else {
            throw new IllegalStateException("can't figure out if this is a platform dev branch");
        }
    }

    /**
     * Builds the abstract public PLDisplayKeys base class that owns the shared key map and the key
     * factory the product class inherits.
     */
    private static void generatePlatformDisplayKeys(File srcDir, List<String> displayProperties) throws IOException {
        JClass keysClass = new JClass( "PLDisplayKeys" );
        keysClass.getModifiers().setAbstract( true );
        keysClass.getModifiers().makePublic();
        keysClass.setPackageName( "com.elnovio.pl.system.locale" ); //NON-NLS
        keysClass.addImport(HashMap.class.getName());
        keysClass.getJDocComment().setComment(
          "All display related keys.  Acts as the container for any base display keys." ); //NON-NLS
        JComment headerComment = new JComment();
        headerComment.setComment( "This class is auto-generated from the display.properties file." + //NON-NLS
          "  Please don't edit it by hand; rather, change the DisplayKeyGenerator class if changes need to be made." ); //NON-NLS
        keysClass.setHeader( headerComment );

        // One static map is handed to every DisplayKey created by key(), including those created
        // in the product subclass, since it calls the inherited key().
        JField allKeysField = new JField(new JClass("HashMap"), "_allKeys");
        allKeysField.getModifiers().makePrivate();
        allKeysField.getModifiers().setStatic(true);
        allKeysField.setInitString("new HashMap()");
        JDocComment comment = new JDocComment();
        comment.setComment("allKeys holds all of the keys (both the base and any company-specific keys) relating to display properties");
        allKeysField.setComment(comment);
        keysClass.addField(allKeysField);

        // The protected constructor lets the product class extend PLDisplayKeys while outside code
        // cannot instantiate it.
        JConstructor con = keysClass.createConstructor();
        con.getModifiers().makeProtected();
        keysClass.addConstructor(con);

        JMethod getKeysMethod = new JMethod( new JClass( "HashMap" ), "getAllBaseKeys" ); //NON-NLS
        // Package-private, so it is reachable only from com.elnovio.pl.system.locale.
        getKeysMethod.getModifiers().makePackage();
        getKeysMethod.getModifiers().setStatic( true );
        getKeysMethod.setSourceCode( "return _allKeys;" ); //NON-NLS
        keysClass.addMethod(getKeysMethod);

        // Every generated constant is initialized through this factory, for example key("Web.OK")
        // gives new DisplayKey(_allKeys, "Web.OK").
        JMethod keyMethod = new JMethod( new JClass( "DisplayKey" ), "key" ); //NON-NLS
        keyMethod.getModifiers().makeProtected();
        keyMethod.getModifiers().setStatic(true);
        keyMethod.getModifiers().setFinal(true);
        keyMethod.addParameter(new JParameter(new JClass("String"), "keyData"));
        keyMethod.setSourceCode("return new DisplayKey(_allKeys, keyData);"); //NON-NLS
        keysClass.addMethod(keyMethod);

        // Adds one public static final DisplayKey field per platform key.
        addKeys(keysClass, "DisplayKey", "key", displayProperties); //NON-NLS

        // Written under platform/pl/src.
        printAndOpenForEdit( keysClass, srcDir );
    }

    /**
     * Builds a public concrete class, for example CCDisplayKeys, that extends PLDisplayKeys and
     * holds only product keys.
     */
    private static void generateProductDisplayKeys(File appModule, List<String> displayProperties, String packageName, String classPrefix) throws IOException {
        JClass keysClass = new JClass(classPrefix + "DisplayKeys");
        keysClass.getModifiers().setAbstract(false);
        keysClass.getModifiers().makePublic();
        String pkg = "com.elnovio." + packageName + ".system.locale"; //NON-NLS
        keysClass.setPackageName(pkg);
        keysClass.setSuperClass("PLDisplayKeys");
        // The superclass and DisplayKey live in com.elnovio.pl.system.locale, a different package,
        // so both need imports.
        keysClass.addImport("com.elnovio.pl.system.locale.PLDisplayKeys"); //NON-NLS
        keysClass.getJDocComment().setComment(classPrefix + " display related keys.  Acts as the" + "container for any base " + classPrefix + " keys."); //NON-NLS
        JComment headerComment = new JComment();
        headerComment.setComment("This class is auto-generated from the display.properties file." + //NON-NLS
          "  Please don't edit it by hand; rather, change the DisplayKeyGenerator class if changes need to be made."); //NON-NLS
        keysClass.setHeader(headerComment);

        // The private constructor keeps the class from being instantiated; its keys are used only
        // as static fields.
        JConstructor con = keysClass.createConstructor(); //NON-NLS
        con.getModifiers().makePrivate();
        keysClass.addConstructor(con);

        keysClass.addImport("com.elnovio.pl.system.locale.DisplayKey");
        // The field initializers call key(), which resolves to the protected static method
        // inherited from PLDisplayKeys.
        addKeys(keysClass, "DisplayKey", "key", displayProperties);

        JMethod initMethod = new JMethod(null, "init");
        initMethod.getModifiers().setStatic(true);
        initMethod.getModifiers().setFinal(true);
        keysClass.addMethod(initMethod);

        // Written under the product module's src directory.
        printAndOpenForEdit( keysClass, new File(appModule, "src") );
    }

    /**
     * Each key becomes a field whose name is the key with dots replaced by underscores;
     * "Web.Button.OK" gives field Web_Button_OK initialized to key("Web.Button.OK").
     */
    private static void addKeys(JClass keysClass, String keyClassName, String keyMethod, List<String> keys) {
        for (String key : keys) {
            // Only dots are replaced, so other characters in a key stay in the field name, and
            // "a.b" and "a_b" would give the same name.
            String keyFieldName = key.replace( '.', '_' );
            JField keyField = new JField( new JClass( keyClassName ), keyFieldName );
            keyField.getModifiers().makePublic();
            keyField.getModifiers().setStatic( true );
            keyField.getModifiers().setFinal( true );
            keyField.setInitString( keyMethod + "(" + '"' + key + '"' + ")" );
            keysClass.addField( keyField );
        }
    }

    /**
     * Loads the properties file, keeps only the names accepted by DisplayKeysToGenerate, and
     * returns them sorted.
     */
    private static List<String> readKeys(File displayPropertiesFile) {
        Properties props = new Properties();
        InputStream in = null;
        try {
            in = new FileInputStream( displayPropertiesFile );
            // A missing file raises FileNotFoundException, an IOException, so it also ends up as
            // the RuntimeException below.
            props.load( in );
        } catch( IOException e ) {
            throw new RuntimeException( "IO exception loading display properties file: " + e.getClass() + " - " + e.getMessage() ); //NON-NLS
        } finally {
            try {
                StreamUtil.close( new Closeable[]{in} );
            } catch( IOException ignore ) {
                /* too bad we couldn't close it */
            }
        }
        // Properties enumerates in hash order, which is why the result is sorted before returning.
        Enumeration keys = props.propertyNames();
        List<String> result = new ArrayList<String>();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            // The first call here builds the singleton, which reads the prefix files.
            if (DisplayKeysToGenerate.getInstance().shouldGenerateKey(key)) {
                result.add(key);
            }
        }
        // Natural String order puts uppercase before lowercase, so "Web.B" sorts before "Web.a";
        // this fixes field order across runs.
        Collections.sort(result);
        return result;
    }

    /**
     * The package maps to directories, for example
     * srcDir/com/elnovio/pl/system/locale/PLDisplayKeys.java. mkdirs makes sure the directory
     * exists before the buffer is handed to PerforceUtil.
     */
    private static void printAndOpenForEdit( JClass jClass, File srcDir ) throws IOException
    {
        FileBuffer tempFile = jClass.printToBuffer();
        File packageDir = new File(srcDir, jClass.getPackageName().replace( '.', File.separatorChar ));
        packageDir.mkdirs();
        File targetFile = new File(packageDir, jClass.getName(true) + ".java");
        // The printed buffer and the target path are handed to p4OpenForEditIfChanged.
        _perforce.p4OpenForEditIfChanged(tempFile, targetFile);
    }
}
