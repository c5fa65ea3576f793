/*
 * Verifies all PCFs, then for each top-level PCF id builds element trees (one per mode for section
 * widgets, skipping modal base classes) and walks them, emitting an XML Item for every value
 * widget. Each tree's Items go to a per-file XML and CSV, and are also appended to a temporary
 * master XML with a single Page root, which is transformed into MasterMappingFile.csv. During the
 * walk, entity-backed widgets are recorded in a map from "Entity.property" to FieldUsage lists,
 * which getUsages reads afterwards, so it only returns data after runTool has run.
 */
package com.elnovio.tools.pcfmapping;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.util.XMLUtil;
import com.elnovio.pl.web.config.IPCFType;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.config.service.PCFService;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.value.ValueWidgetConfig;
import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.dictionary.data.DBFieldReference;
import com.elnovio.util.FileUtil;
import com.elnovio.util.StringUtil;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.TypeSystem;
import gw.xml.FileNameAndLineNumber;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.xml.transform.TransformerException;

public class PCFMappingWriter implements ConfigTool
{

    /**
     * Keys are the entity name, a dot, then the property name. Lists keep the order in which
     * widgets were met during the walk, and entries are only added, never removed.
     */
    private final Map<String, List<FieldUsage>> _reverseMapping = new HashMap<>();

    private final File _destDir;
    /**
     * Not final because getXSLT replaces a null value with the default transform on first use.
     */
    private File _csvXSLT;


    public PCFMappingWriter(File destDir, File csvXslt)
    {
        _destDir = destDir;
        _csvXSLT = csvXslt;
    }

    @Override
    public String getLongName()
    {
        return "Elnovio PCF Mapping Writer";
    }

    /**
     * With a null destination directory nothing is written to disk, but the walk still runs and
     * fills the reverse mapping.
     */
    @Override
    public void runTool() throws Exception
    {
        File masterCSVFile = null;
        File masterXMLFile = null;
        Writer masterXMLWriter = null;
        if (_destDir != null)
        {
            _destDir.mkdir();

            System.out.println("--- Writing PCF mapping files to: " + _destDir);
            masterCSVFile = new File(_destDir.getPath() + File.separator + "MasterMappingFile.csv");

            // Store all XML documents into a temp file; we'll transform it to one big CSV file at the end.
            masterXMLFile = File.createTempFile("allXML", ".xml");
            masterXMLWriter = FileUtil.getFileWriter(masterXMLFile);
        }

        // Do the validation
        PCFService pcfService = PLDependencies.getPCFService();
        // The returned context supplies the usage map that each FieldUsage uses to find page sets.
        PCFVerificationContext context = pcfService.verifyAll();
        Collection<String> topLevelIds = pcfService.getPCFNodeMap().getTopLevelIDs();

        if (masterXMLWriter != null)
        {
            // Every PCF contributes sibling Item elements, so one enclosing root keeps the
            // combined document well-formed for the XSLT.
            masterXMLWriter.write("<Page>");  // single root for convenience
        }

        System.out.println("--- Writing mappings for " + topLevelIds.size() + " PCF files");
        boolean processComplete = false;
        try
        {
            for (String id : topLevelIds)
            {
                IPCFType type = (IPCFType) TypeSystem.getByFullName("pcf." + id);
                PCFElementConfig typeConfig = type.getConfig();
                List<PCFElementConfig> configs;
                if ((Object) typeConfig instanceof SectionWidgetConfig)
                {
                    // Section widgets can have "modes"; write mappings for every mode.
                    configs = ((SectionWidgetConfig) (Object) typeConfig).getConfigsForAllModes();
                }
                else
                {
                    configs = new ArrayList<>();
                    configs.add(typeConfig);
                }
                // A section config that returns no mode list is skipped entirely.
                if (configs != null)
                {
                    for (PCFElementConfig config : configs)
                    {
                        if ((Object) config instanceof SectionWidgetConfig && config.isModalBaseClass())
                        // skip PCF's that are just used as interfaces for other PCF's
                        {
                            continue;
                        }
                        String fileName = config.getId();
                        String mode = (Object) config instanceof SectionWidgetConfig ? ((SectionWidgetConfig) (Object) config).getMode() : null;
                        // If there is stuff after the first bar, truncate it.
                        if (mode != null && mode.indexOf('|') != -1)
                        {
                            // Only the text before the first bar is kept; for example, mode "a|b"
                            // becomes "a".
                            mode = mode.substring(0, mode.indexOf('|'));
                        }
                        // For example, id "X" in mode "a" gives "X.a", producing X.a.xml and
                        // X.a.csv, while a non-section config keeps the plain id "X".
                        fileName += (mode == null ? "" : "." + mode);
                        writeMappings(context, _destDir, config.generatePCFElements(), fileName, masterXMLWriter);
                    }
                }
            }

            if (masterXMLWriter != null)
            {
                masterXMLWriter.write("</Page>");
                // Closed before the transform so that all buffered content is in the file the XSLT
                // reads.
                masterXMLWriter.close();

                transformToCSV(masterXMLFile, masterCSVFile);
            }
            System.out.println("--- Finished");
            processComplete = true;
        }
        finally
        {
            // processComplete is still false only when an exception escaped the try block. The
            // writer is closed here only on that path, because the success path has already closed
            // it.
            if (!processComplete)
            {
                System.out.println("--- An error occurred.  PCF mappings were not completely written.");
                if (masterXMLWriter != null)
                {
                    try
                    {
                        masterXMLWriter.close();
                    }
                    catch (IOException e)
                    {
                        System.err.println("Non-critical error: failed to close temporary XML file: " + e.getMessage());
                    }
                }
            }
            if (masterXMLFile != null)
            {
                // The temporary master XML is removed on both success and failure; only the CSV
                // made from it remains.
                masterXMLFile.delete();
            }
        }
    }

    /**
     * Builds the Item fragment for one config. The fragment goes to the master writer even when it
     * is empty, while the per-file XML and CSV are written only when it is non-empty and an output
     * directory exists.
     */
    private void writeMappings(PCFVerificationContext context, File outDir, PCFElement elem, String fileName, Writer masterXMLWriter)
        throws Exception
    {
        File out = null;
        File csv = null;

        if (outDir != null)
        {
            out = new File(outDir.getPath() + File.separator + fileName + ".xml");
            csv = new File(outDir.getPath() + File.separator + fileName + ".csv");
        }

        StringBuffer sb = new StringBuffer();
        if( elem instanceof SectionWidget )
          {
            // if this is a SectionWidget, force it to be a top level configuration
            ((SectionWidget)elem).setTopLevel( true );
          }
        // setTopLevel comes first so that the flag is already in place when postCreate runs.
        elem.postCreate();
        writeMappings(context, fileName, sb, elem);

        if (masterXMLWriter != null)
        {
            masterXMLWriter.write(sb.toString());
        }

        if (sb.length() > 0 && outDir != null)
        {
            Writer writer = FileUtil.getFileWriter(out);

            writer.write("<Page>\n");
            writer.write(sb.toString());
            writer.write("</Page>\n");

            writer.close();
            // The per-file XML stays in the output directory next to the CSV made from it.
            transformToCSV(out, csv);
        }
    }

    private void transformToCSV(File from, File to) throws TransformerException
    {
        XMLUtil.applyXSLTTransformation(from, getXSLT(), to);
    }

    /**
     * Depth-first walk over all descendants. Both branches recurse; a value widget additionally
     * emits its own Item before its nested widgets emit theirs, so parents come before children in
     * the output.
     */
    private void writeMappings(PCFVerificationContext context, String title, StringBuffer sb, PCFElement elem)
    {
        ListIterator listIterator = elem.iterateChildren();
        while (listIterator.hasNext())
        {
            PCFElement o = (PCFElement) listIterator.next();

            if (o instanceof ValueWidget)
            {
                ValueWidget vw = (ValueWidget) o;

                printValueWidgetInfo(context, title, sb, vw);

                // Also walk the elements nested inside the value widget.
                writeMappings(context, title, sb, vw);
            }
            else
            {
                writeMappings(context, title, sb, o);
            }
        }
    }

    /**
     * Emits one Item with children in this order: Title, Label, an optional DisplayKey, ValueType,
     * ValuePath, Editable, Required, Visible, Available, and PropertyName. Writeable follows when
     * property info exists, and the database columns follow when the entity is persistent.
     */
    private void printValueWidgetInfo(PCFVerificationContext context, String title, StringBuffer sb, ValueWidget vw)
    {
        sb.append("<Item>\n");

        toXMLNode("Title", title, sb);

        // The placeholder is kept when the widget has no label or getLabel throws.
        String label = "<unknown>";
        String vwLabel = null;
        if (vw != null)
        {
            try
            {
                vwLabel = vw.getLabel();
            }
            catch (Exception e)
            {
                // We don't particularly care if the label can't be retrieved because there are many other fields we
                // need to extract, so we'll note it and move on.
                System.err.println("Non-critical error: failed to get label for \"" + title + "\": " + e.getMessage());
            }
        }
        if (vwLabel != null)
        {
            label = vwLabel.replace('\u00a0', ' ');  // replace non-breaking spaces with plain spaces
        }
        toXMLNode("Label", label, sb);
        // Try to get the displaykey path
        BaseMethodCall labelExpression = ((ValueWidgetConfig) (Object) vw.getCompiledElement()).getLabel();
        String expressionString = null;
        if (labelExpression != null)
        {
            expressionString = labelExpression.getCodeString();
            // "displaykey." is 11 characters, so for example "displaykey.A.B" becomes "A.B". Other
            // expressions are kept whole.
            if (expressionString.startsWith("displaykey."))
            {
                // Strip the "displaykey." prefix.
                expressionString = expressionString.substring(11);
            }
            // A DisplayKey element appears only when the label has an expression, so some Items
            // lack it.
            toXMLNode("DisplayKey", labelExpression == null ? null : expressionString, sb);
        }

        String valueTypeName = "";
        if (vw.getValueType() != null)
        {
            valueTypeName = vw.getValueType().getName();
        }
        BaseMethodCall valueExpression = vw.getValueExpression();
        String valuePath = valueExpression == null ? "" : valueExpression.getCodeString();
        toXMLNode("ValueType", valueTypeName, sb);
        toXMLNode("ValuePath", valuePath, sb);

        // -- Attributes --
        String editable = "false";
        // These are the defaults when an expression is absent: editable and required become
        // "false", and visible and available stay empty. Otherwise each holds the raw code string
        // of its expression.
        String required = "false";
        String visible = "";
        String available = "";
        BaseMethodCall handler;
        if (vw.getEditableExpression() != null)
        {
            handler = vw.getEditableExpression();
            editable = handler.getCodeString();
        }

        if (vw.getVisibleExpression() != null)
        {
            handler = vw.getVisibleExpression();
            visible += handler.getCodeString();
        }

        if (vw.getRequiredExpression() != null)
        {
            handler = vw.getRequiredExpression();
            required = handler.getCodeString();
        }

        if (vw.getAvailableExpression() != null)
        {
            handler = vw.getAvailableExpression();
            available += handler.getCodeString();
        }

        toXMLNode("Editable", editable, sb);
        toXMLNode("Required", required, sb);
        toXMLNode("Visible", visible, sb);
        toXMLNode("Available", available, sb);

        // -- Value Widget Paths --

        IPropertyInfo p = vw.getPropertyInfo();
        // Without property info the Item gets neither Writeable nor database columns, and the
        // widget is left out of the reverse mapping.
        if (p == null)
        {
            toXMLNode("PropertyName", "(None)", sb);
        }
        else
        {
            toXMLNode("PropertyName", p.getName(), sb);
            toXMLNode("Writeable", p.isWritable() + "", sb);

            // Only entity properties reach the reverse mapping. Database columns are added only
            // when the owning entity is persistent, while the reverse mapping entry is added
            // either way.
            if (p instanceof IEntityPropInfoInternal)
            {
                IEntityType e = (IEntityType) p.getOwnersType();

                if (e.isPersistent())
                {
                    DBFieldReference db = DBFieldReference.createReferenceByField(e, (IEntityPropertyInfo) p);
                    toXMLNodes(db, sb);
                }

                // to do the reverse mapping
                String beanpath = e.getName() + "." + p.getName();
                // Built in the same "Entity.property" form that getUsages uses for its lookup.
                List<FieldUsage> reverse = _reverseMapping.get(beanpath);

                FileNameAndLineNumber fileNameAndLineNumber = vw.getFileAndLineNumber();

                // Without a source location, the title (the file name with any mode suffix) stands
                // in as the PCF file.
                String pcfFile = fileNameAndLineNumber == null ? title : fileNameAndLineNumber.toString();
                // The label argument is the display key with its prefix stripped, or an empty
                // string when the label had no expression. The editable argument is the same
                // string written to the Editable element.
                FieldUsage usage = new FieldUsage(context, pcfFile, StringUtil.asStringOrEmpty(expressionString),
                                                  valuePath, editable, (SectionWidget) PCFElementFindUtil.findAncestor(vw,SectionWidget.class));
                // The list is created on the first usage of a bean path; later usages are appended
                // to it.
                if (reverse == null)
                {
                    reverse = new ArrayList<>();
                    reverse.add(usage);
                    _reverseMapping.put(beanpath, reverse);
                }
                else
                {
                    reverse.add(usage);
                }
            }
        }
        sb.append("</Item>\n");
    }



    /**
     * Writes ten fixed column elements. When dbField is null, each column is written with an empty
     * value, so Items keep the same set of tags.
     */
    private void toXMLNodes(DBFieldReference dbField, StringBuffer sb)
    {
        String entityName = dbField == null ? "" : dbField.getEntityType().getRelativeName();
        toXMLNode("Entity", entityName, sb);
        String tableName = dbField == null ? "" : dbField.getTableName();
        toXMLNode("DBTable", tableName, sb);
        String fieldName = dbField == null ? "" : dbField.getFieldName();
        toXMLNode("FieldName", fieldName, sb);
        String fieldType = dbField == null ? "" : dbField.getJavaFieldTypeName();
        toXMLNode("JavaFieldType", fieldType, sb);
        String adtFieldType = dbField == null ? "" : dbField.getADTFieldTypeName( true );
        toXMLNode("ADTFieldType", adtFieldType, sb);
        String adtFieldTypeShort = dbField == null ? "" : dbField.getADTFieldTypeName( false );
        toXMLNode("ADTFieldTypeShort", adtFieldTypeShort, sb);
        String adtFieldLength = dbField == null ? "" : dbField.getADTFieldLengthString();
        toXMLNode ("ADTFieldLength", adtFieldLength, sb);
        String adtFieldPrevision = dbField == null ? "" : dbField.getADTFieldPrecisionString();
        toXMLNode ("ADTFieldPrecision", adtFieldPrevision, sb);
        String adtFieldScale = dbField == null ? "" : dbField.getADTFieldScaleString();
        toXMLNode ("ADTFieldScale", adtFieldScale, sb);
        String adtFieldTypeList = dbField == null ? "" : dbField.getADTFieldTypeListName();
        toXMLNode ("ADTFieldTypeList", adtFieldTypeList, sb);
        String adtFieldFKEntity = dbField == null ? "" : dbField.getADTFieldFKEntity();
        toXMLNode ("ADTFieldFKEntity", adtFieldFKEntity, sb);
        String adtFieldArrayEntity = dbField == null ? "" : dbField.getADTFieldArrayEntity();
        toXMLNode ("ADTFieldArrayEntity", adtFieldArrayEntity, sb);
    }
    /**
     * A null value becomes an empty element, e.g. "<Label></Label>". Otherwise the value is
     * escaped for markup, and any "&nbsp;" or "<br>" in the result becomes a space.
     */
    public static void toXMLNode(String tagName, String value, StringBuffer sb)
    {
        if (value == null)
        {
            value = "";
        }
        else
        {
            value = HTMLRenderUtil.escape(value);
            value = value.replaceAll("&nbsp;|<br>", " ");
        }
        sb.append("<").append(tagName).append(">").append(value).append("</").append(tagName).append(">\n");
    }

    /**
     * The default is resolved from the configuration resource only once, and the message is
     * printed only on that first call; later calls return the cached file.
     */
    private File getXSLT()
    {
        if (_csvXSLT == null)
        {
            _csvXSLT = PLConfigResourceKeys.PCFTOCSV_XSL.getFile();
            System.out.println(" using default xslt transform file: " + _csvXSLT.getAbsolutePath());
        }
        return _csvXSLT;
    }


    // returns null if the property has no recorded usages
    public List<FieldUsage> getUsages(String entityName, String propertyName)
    {
        // Returns usages only for widgets walked by an earlier runTool on this instance.
        return _reverseMapping.get(entityName + "."+ propertyName);
    }


}
