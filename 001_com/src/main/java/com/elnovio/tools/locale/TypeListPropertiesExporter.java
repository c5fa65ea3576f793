/*
 * Writes the display names and descriptions of every typelist code known to the metadata loader,
 * in one language, into a module's typelist.properties file. exportTypeLists chooses the module
 * and loads the current file if there is one. It then builds one name key and one description key
 * per type key, lets entries loaded from the file replace generated ones with the same key, and
 * stores the merged set. ConfigFileAccess.INSTANCE must hold a value, or the lookup fails its null
 * check.
 */
package com.elnovio.tools.locale;

import com.google.common.base.Preconditions;
import com.elnovio.commons.config.CommonsConfigResourceKeys;
import com.elnovio.commons.config.IConfigFileAccess;
import com.elnovio.commons.file.IResourceUtil;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.scm.P4Util;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.tools.locale.properties.SortedProperties;

import gw.api.scm.ScmAdapterException;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.fs.IDirectory;
import gw.fs.IFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Generates typelist properties from typelists in the
 * base application.
 */
public class TypeListPropertiesExporter {

    private static final String TYPELIST_PROPERTIES = "typelist.properties";

    /**
     * Module name used instead of the app code when customer mode is on.
     */
    private static final String CUSTOMER_MODULE = "configuration";

    /**
     * Exports the typelists defined at runtime, extracts the localized
     * display names and descriptions for the given language and writes them
     * into the typelist.properties file of the module. Entries already
     * present in that file are kept.
     *
     * @param languageCode use this to define language for use when
     *                     exporting typelist properties.
     */
    public void exportTypeLists(String languageCode, String appCode, boolean customerMode) {
        // In customer mode the app code argument is ignored and the file goes into the
        // configuration module.
        if (customerMode) {
            appCode = CUSTOMER_MODULE;
        }
        IFile existingPropertiesFile = getTypeListProperties(languageCode, appCode);
        Properties prop = loadProperties(existingPropertiesFile);
        Properties newProp = new SortedProperties();
        GWLanguage lang = GWLanguage.parseLocaleCode(languageCode);
        // Fails with this message when the code is not a known language; the existing file has
        // already been read by this point.
        Preconditions.checkNotNull(lang, "Specified language: " + languageCode + " was not defined");

        List<ITypeList> list = this.getTypeLists();
        for (ITypeList typelist : list) {
            String typelistName = typelist.getRelativeName();
            List<? extends TypeKey> typeKeys = typelist.getTypeKeys(true);
            for (TypeKey typeKey : typeKeys) {
                String typeCode = typeKey.getCode();
                // For typelist "Country" and code "US" the keys are "TypeKey.Country.US" and
                // "TypeKeyDescription.Country.US".
                String typeCodeNameKey = this.constructTypeListCode(typelistName, typeCode, false);
                String typeCodeDescriptionKey = this.constructTypeListCode(typelistName, typeCode, true);
                String typeCodeName = typeKey.getDisplayName(lang);
                String typeCodeDescription = typeKey.getDescription(lang);
                newProp.put(typeCodeNameKey, typeCodeName);
                newProp.put(typeCodeDescriptionKey, typeCodeDescription);
            }
        }

        // Loaded entries are copied last, so a value already in the file overwrites the generated
        // one for the same key, and keys with no matching type key stay in the file.
        newProp.putAll(prop);
        this.storeProperties(existingPropertiesFile, newProp);
    }

    private IFile getTypeListProperties(String languageCode, String customerModule) {
        IConfigFileAccess cfa = ConfigFileAccess.INSTANCE.get();
        Preconditions.checkNotNull(cfa, "ConfigFileAccess was not initialized");
        // The file path is the module root, then the typelist properties base path, then the
        // language code, then typelist.properties.
        File custModule = cfa.getModuleRoot(customerModule);
        IDirectory dir = IResourceUtil.toIDirectory(custModule);
        IFile typelistFile = dir.dir(CommonsConfigResourceKeys.TYPELIST_PROPERTIES
                .getBasePath())
                .dir(languageCode)
                .file(TYPELIST_PROPERTIES);
        return typelistFile;
    }

    private Properties loadProperties(IFile propFile) {
        Properties prop = new SortedProperties();
        // A missing file yields an empty set, so the first export writes only generated entries; a
        // read error becomes an unchecked exception.
        if (propFile.exists()) {
            try (InputStream in = propFile.openInputStream()) {
                prop.load(in);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return prop;
    }

    private void storeProperties(IFile propFile, Properties prop) {
        System.out.println("Writing " + TYPELIST_PROPERTIES + " to: " + propFile.getPath().getPathString());
        P4Util util = new P4Util();
        try {
            System.out.println("Adding or editing file in perforce.");
            // Opens the file for edit or add in Perforce before writing; if that SCM operation
            // fails, the write still goes ahead.
            util.p4EditOrAdd(propFile.toJavaFile());
        } catch (ScmAdapterException e) {
            System.out.println("Perforce operation not available. Continuing...");
        }

        // The file is created before its output stream is opened, and the store writes the whole
        // merged set with a comment line naming the tool.
        propFile.create();
        try (OutputStream out = propFile.openOutputStream()) {
            prop.store(out, "Generated from " + "Elnovio Commandline tools");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private List<ITypeList> getTypeLists() {
        // Resolves one ITypeList per name reported by the metadata loader through the typelist
        // type factory, in the set's iteration order.
        Set<String> typeListNames = MetadataLoader.getInstance().getTypelistNames();
        List<ITypeList> typeLists = new ArrayList<>();
        Iterator<String> typeListIterator = typeListNames.iterator();
        while (typeListIterator.hasNext()) {
            String typeListName = typeListIterator.next();
            typeLists.add(MetadataDependencies.getTypelistTypeFactory().getTypeListIntrinsicType(typeListName));
        }
        return typeLists;
    }

    /**
     * Builds "TypeKey.<typelist>.<code>" for names, or "TypeKeyDescription.<typelist>.<code>" when
     * desc is true.
     */
    private String constructTypeListCode(String typeListName, String code, boolean desc) {
        StringBuilder sb = new StringBuilder();
        if (desc) {
            sb.append("TypeKeyDescription");
        } else {
            sb.append("TypeKey");
        }
        sb.append(".");
        sb.append(typeListName);
        sb.append(".");
        sb.append(code);
        return sb.toString();
    }
}
