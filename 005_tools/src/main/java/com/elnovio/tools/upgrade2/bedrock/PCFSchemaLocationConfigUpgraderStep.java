/*
 * Rewrites the schema attributes on the root PCF element of every .pcf file under config/web/pcf,
 * recursing through subdirectories and lengthening the relative XSD path by one level per
 * directory. Files whose root element is not PCF are left unchanged. The main method runs the same
 * walk on a directory given on the command line.
 */
package com.elnovio.tools.upgrade2.bedrock;

import com.elnovio.commons.util.CottaUtil;
import com.elnovio.tools.upgrade2.ConfigUpgraderStep;

import gw.xml.IXMLNodeFormat;
import gw.xml.SimpleXMLNodeFactory;
import gw.xml.XMLNode;

import java.io.File;
import java.io.IOException;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TFileFactory;
import net.sf.cotta.TIoException;
import net.sf.cotta.io.OutputManager;
import net.sf.cotta.io.OutputProcessor;

/**
 * This step ensures the PCF XMLNS attributes of all PCF files are in standard form.
 *
 * The xmlns attribute has the constant value of http://www.w3.org/2001/XMLSchema-instance.
 *
 * The xsi attribute always ends with "/pcf.xsd", and begins with "../" to depict the directory depth of the PCF file.
 */
public class PCFSchemaLocationConfigUpgraderStep extends ConfigUpgraderStep {
    private static final String PCF_ROOT_DIR_PATH = "config/web/pcf";
    /**
     * Prefix for files directly in the PCF root; each subdirectory level appends "/..", so a file
     * in config/web/pcf/claim gets "../../../../../pcf.xsd".
     */
    private static final String INITIAL_XSD_DIR_PREFIX = "../../../..";
    private static final String PCF_FILE_EXTENSION = ".pcf";
    private static final String PCF_ELEMENT_NAME = "PCF";
    private static final String NAMESPACE_ATTRIBUTE = "xmlns:xsi";
    private static final String NAMESPACE_URI = "http://www.w3.org/2001/XMLSchema-instance";
    private static final String XSD_ATTRIBUTE = "xsi:noNamespaceSchemaLocation";
    private static final String XSD_FILE_SUFFIX = "/pcf.xsd";

    public String getDescription() {
        return "Ensures the xmlns:xsi and xsi:noNamespace attributes " +
                "on the PCF element in PCF files are in the standard form";
    }

    public void executeOnModule(TDirectory module) throws Exception {
        TDirectory pcfRoot = module.dir(PCF_ROOT_DIR_PATH);
        if (pcfRoot.exists()) {
            updatePCFFilesInDirectory(pcfRoot, INITIAL_XSD_DIR_PREFIX);
        }
    }

    private static void updatePCFFilesInDirectory(TDirectory pcfDirectory, String xsdPrefix) throws TIoException {
        // Directories whose names start with a dot are skipped. Subdirectories are processed
        // before the files of the current directory.
        for (TDirectory subDirectory : pcfDirectory.listDirs()) {
            if (!subDirectory.name().startsWith(".")) {
                updatePCFFilesInDirectory(subDirectory, xsdPrefix + "/..");
            }
        }

        for (TFile file : pcfDirectory.listFiles()) {
            if (file.name().endsWith(PCF_FILE_EXTENSION)) {
                updatePCFFile(file, xsdPrefix);
            }
        }
    }

    private static void updatePCFFile(TFile file, String xsdPrefix) throws TIoException {
        // Each matching file is parsed, given both attributes (replacing any existing values), and
        // written back in place in the diff-friendly format.
        final XMLNode pcfElement = CottaUtil.parseXMLNode(new SimpleXMLNodeFactory(), file, true, null);
        if (PCF_ELEMENT_NAME.equals(pcfElement.getElementName())) {
            pcfElement.setAttributeValue(NAMESPACE_ATTRIBUTE, NAMESPACE_URI);
            pcfElement.setAttributeValue(XSD_ATTRIBUTE, xsdPrefix + XSD_FILE_SUFFIX);

            file.write(new OutputProcessor() {
                public void process(OutputManager manager) throws IOException {
                    pcfElement.writeTo(manager.outputStream(), IXMLNodeFormat.DIFF_FRIENDLY);
                }
            });
        }
    }

    public static void main(String[] args) throws TIoException {
        // Exits with status 1 unless exactly one argument is given; a directory that does not
        // exist is ignored without a message.
        if (args.length != 1) {
            System.err.println("Usage: java PCFXSDConfigUpgraderStep pcfDirectory");
            System.exit(1);
        }

        TDirectory directory = TFileFactory.dir(new File(args[0]));
        if (directory.exists()) {
            updatePCFFilesInDirectory(directory, INITIAL_XSD_DIR_PREFIX);
        }
    }
}
