/*
 * Builds a javadoc document model of selected Gosu types and hands it to the standard HTML doclet.
 * The class manager, loaded from the properties file, decides which names in the type system
 * become entry points. Each entry point is loaded and turned into a class doc inside the root doc.
 * A type that fails to load or process only produces a warning, and the loop moves on to the next
 * name.
 */
package com.elnovio.tools.gosudoc;

import com.elnovio.tools.gosudoc.doc.GSDClassManager;
import com.elnovio.tools.gosudoc.doc.GSDRootDocImpl;
import com.sun.tools.doclets.formats.html.ConfigurationImpl;
import com.sun.tools.doclets.formats.html.HtmlDoclet;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.Set;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TFileFactory;
import net.sf.cotta.TIoException;

/**
 *  Class that drives the creation of the GosuDoc
 */
public class GosuDocWriter {
    public void run(String destDirPath, String propFilePath) throws TIoException {
        // ensureExists creates the destination directory if it is missing before any output is
        // written.
        TDirectory destinationDirectory = TFileFactory.physicalDir(destDirPath).ensureExists();
        TFile propFile = TFileFactory.PHYSICAL_FILE_FACTORY.file(propFilePath);
        GSDClassManager classManager = new GSDClassManager(propFile);
        GSDRootDocImpl rootDoc = new GSDRootDocImpl();
        rootDoc.setOutputDirectory(destinationDirectory);
        rootDoc.setClassManager(classManager);
        rootDoc.printNotice("Loading types to generate GosuDoc");
        rootDoc.printNotice("Using configuration file " + propFilePath);
        Set<? extends CharSequence> typeNames = TypeSystem.getAllTypeNames();
        for (CharSequence typeName : typeNames) {
            boolean isEntrypoint = classManager.shouldUseTypeAsEntrypoint((String) typeName);
            if (isEntrypoint) {
                // iType stays null when the lookup throws, which makes the check below skip
                // processing for that name.
                IType iType = null;
                try {
                    iType = TypeSystem.getByFullName((String) typeName);
                } catch (RuntimeException e) {
                    rootDoc.printWarning("Could not load type " + typeName + ": " + e.getMessage());
                }
                if (iType != null) {
                    try {
                        // The returned class doc is discarded, because the doclet later sees only
                        // what rootDoc holds after these calls.
                        rootDoc.getOrCreateClass(iType);
                    } catch (Exception e) {
                        rootDoc.printWarning("Could not process type " + typeName + ": " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }
        rootDoc.printNotice("Finished loading types:  now generating GosuDoc HTML to: " + destDirPath);
        try {
            HtmlDoclet doclet = new HtmlDoclet();
            // The charset is set before start, so the generated pages are written and declared as
            // UTF-8.
            doclet.configuration.charset = "utf-8";
            doclet.start(doclet, rootDoc);
        } finally {
            // The reset runs in finally, so the doclet's shared configuration is cleared even when
            // generation throws, and a later run in the same JVM starts fresh.
            ConfigurationImpl.reset();
        }
    }
}
