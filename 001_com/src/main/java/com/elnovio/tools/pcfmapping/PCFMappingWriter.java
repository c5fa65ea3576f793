package com.elnovio.tools.pcfmapping;

import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.util.XMLUtil;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.config.expression.DisplayKeyMethodHandle;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.service.PCFService;
import com.elnovio.pl.web.config.service.PCFServiceImpl;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.listview.cell.CellWidget;
import com.elnovio.pl.web.listview.cell.CellWidgetConfig;
import com.elnovio.pl.web.value.DateValueWidget;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.value.ValueWidgetConfig;
import com.elnovio.pl.web.value.ValueWrapperWidget;
import com.elnovio.pl.web.widget.Widget;
import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.dictionary.data.DBFieldReference;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IPropertyInfo;
import gw.pl.util.FileUtil;
import gw.pl.util.HTMLEscapeUtil;
import gw.pl.util.StringUtil;
import gw.xml.FileNameAndLineNumber;

import java.io.File;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.xml.transform.TransformerException;

/**
 * {@link ConfigTool#runTool()} Java tool to create field usage mapping files for PCF pages
 * The output consists of multiple CSV files, one for each PCF,
 * plus a master CSV file containing all of the above.
 */
public class PCFMappingWriter implements ConfigTool {
  /**
   * Keyed by "EntityName.propertyName", for example "Address.City". Only printWidgetInfo fills it,
   * and only for entity properties. Entries accumulate for the life of this instance.
   */
  private final Map<String, List<FieldUsage>> _reverseMapping = new HashMap<String, List<FieldUsage>>();
  private final File _destDir;
  private File _csvXSLT;
  

  /**
   * Constructor intended to be called from {@link PCFMappingWriterMain}
   * @param destDir the directory to write the CSV files to
   * @param csvXslt the XSLT used to transform the temporary xml files to CSV (can be null to use default)
   */
  public PCFMappingWriter(File destDir, File csvXslt) {
    _destDir = destDir;
    _csvXSLT = csvXslt;
  }

  /**
   * @return The name of this tool
   */
  public String getLongName() {
    return "Elnovio PCF Mapping Writer";
  }

  /**
   * Launches the tool
   * @throws Exception if an error occurs
   */
  public void runTool() throws Exception {
    File masterCSVFile = null;
    File masterXMLFile = null;
    java.io.Writer masterXMLWriter = null;

    // With a null destination no files are written, and only the reverse mapping used by getUsages
    // is built.
    if (_destDir != null) {
      if (!_destDir.exists()) {
        // mkdir creates only the last path level, so the parent directory must already exist.
        boolean created = _destDir.mkdir();
        if (!created) {
          throw new IllegalStateException( "unable to create destination directory: "+_destDir );
        }
      }
      System.out.println("--- Writing PCF mapping files to: " + _destDir);
      masterCSVFile = new File(_destDir.getPath() + File.separator + "MasterMappingFile.csv");
      // The combined XML goes to a temp file; only its CSV transform lands in the destination
      // directory.
      masterXMLFile = File.createTempFile("allXML", ".xml");
      masterXMLWriter = FileUtil.getFileWriter(masterXMLFile);
    }
    PCFService pcfService = PLDependencies.getPCFService();
    SectionToLocationMap sectionToLocationMap = SectionToLocationMap.create(pcfService);
    Collection<String> topLevelIds = pcfService.getCompiledPCFMap().getTopLevelIDs();
    if (masterXMLWriter != null) {
      masterXMLWriter.write("<Page>");
    }

    System.out.println("--- Writing mappings for " + topLevelIds.size() + " PCF files");

    // Set only after everything succeeds, so the finally block reports partial output while the
    // exception still propagates.
    boolean processComplete = false;
    try {
      for (String id : topLevelIds) {
        processTopLevelId(masterXMLWriter, id, sectionToLocationMap);
      }

      // The closing tag and close must come before the transform, which reads the finished file
      // from disk.
      if (masterXMLWriter != null) {
        masterXMLWriter.write("</Page>");
        masterXMLWriter.close();
        transformToCSV(masterXMLFile, masterCSVFile);
      }
      System.out.println("--- Finished");
      processComplete = true;

    } finally {
      if (!processComplete) {
        System.out.println("--- An error occurred.  PCF mappings were not completely written.");
      }
      if (masterXMLWriter != null) {
        masterXMLWriter.close();
      }
      if (masterXMLFile != null) {
        masterXMLFile.delete();
      }
    }
  }

  /**
   * Process PCFs for a specific top level id
   * @param masterXMLWriter within which to write all XML
   * @param id of the top level PCF to write mappings for
   * @param sectionToLocationMap map of section PCF ids to the appropriate location(s)
   * @throws Exception if an error occurs
   */
  void processTopLevelId(java.io.Writer masterXMLWriter, String id, SectionToLocationMap sectionToLocationMap)
      throws Exception {
    if (PCFServiceImpl.shouldIgnoreType(id)) {
      return;
    }
    List<PCFElementConfig> configs;
    PCFElementConfig typeConfig = PLDependencies.getPCFService().getConfigById(id);
    // A section widget yields one config per mode; any other type is wrapped as a one-element
    // list.
    if (typeConfig instanceof SectionWidgetConfig) {
      configs = ((SectionWidgetConfig) typeConfig).getConfigsForAllModes();
    } else {
      configs = new ArrayList<PCFElementConfig>();
      configs.add(typeConfig);
    }
    if (configs != null) {
      for (PCFElementConfig config : configs) {
        // Modal base classes are skipped, so only the per-mode section configs produce files.
        if (config instanceof SectionWidgetConfig && config.isModalBaseClass()) {
          continue;
        }
        String fileName = config.getId();
        // If the config includes a mode, add it to the file name
        String mode = (config instanceof SectionWidgetConfig) ? ((SectionWidgetConfig) config).getMode() : null;
        // Only the mode text before the first '|' is kept, for example "edit|view" becomes "edit".
        if (mode != null && mode.indexOf('|') != -1) {
          mode = mode.substring(0, mode.indexOf('|'));
        }
        // The mode is appended as a suffix, for example id "FooDV" with mode "edit" gives
        // "FooDV.edit".
        fileName = fileName + (mode == null ? "" : "." + mode);
        writeMappings(_destDir, config.generatePCFElements(), fileName, masterXMLWriter, sectionToLocationMap);
      }
    }
  }

  /**
   * Recursively scan all widgets for field usages and write a temporary xml file and .csv file of all mappings
   * @param outDir where to write the .csv mapping file
   * @param elem the root element of the PCF tree
   * @param fileName name of the PCF being reviewed
   * @param masterXMLWriter write any found mapping to this file if it isn't null
   * @param sectionToLocationMap map of section PCF ids to the appropriate location(s)
   * @throws Exception if an error occurs
   */
  private void writeMappings(File outDir, PCFElement elem, String fileName, java.io.Writer masterXMLWriter,
                             SectionToLocationMap sectionToLocationMap)
      throws Exception {
    java.io.File out = null;
    java.io.File csv = null;
    if (outDir != null) {
      out = new java.io.File(outDir.getPath() + File.separator + fileName + ".xml");
      csv = new java.io.File(outDir.getPath() + File.separator + fileName + ".csv");
    }

    StringBuffer sb = new StringBuffer();
    // Marked top level before postCreate runs on the generated tree.
    if (elem instanceof SectionWidget) {
      ((SectionWidget) elem).setTopLevel(true);
    }
    elem.postCreate();
    writeMappings(fileName, sb, elem, sectionToLocationMap);
    // The master file receives every fragment, even an empty one. Per-PCF files are written only
    // when at least one item was found.
    if (masterXMLWriter != null) {
      masterXMLWriter.write(sb.toString());
    }
    if (sb.length() > 0 && outDir != null) {
      Writer writer = FileUtil.getFileWriter(out);
      // Wrapping in <Page> gives the fragment a single root element so it is well-formed XML for
      // the XSLT.
      writer.write("<Page>\n");
      writer.write(sb.toString());
      writer.write("</Page>\n");
      writer.close();
      transformToCSV(out, csv);
    }
  }

  private void transformToCSV(File from, File to) throws TransformerException {
    XMLUtil.applyXSLTTransformation(from, getXSLT(), to);
  }

  /**
   * Recursively scan all widgets for field usages and write the mapping information to the supplied StringBuffer
   * @param title The non-mangled PCF name
   * @param sb the string buffer to write the mapping information to
   * @param elem the element to inspect for field usages
   * @param sectionToLocationMap map of section PCF ids to the appropriate location(s)
   */
  private void writeMappings(String title, StringBuffer sb, PCFElement elem, SectionToLocationMap sectionToLocationMap) {
    ListIterator listIterator = elem.iterateChildren();
    while (listIterator.hasNext()) {
      PCFElement<?> child = (PCFElement) listIterator.next();
      // Iterator widgets are scanned through getExtraChildrenForSecondPassVerify instead of their
      // regular children.
      if (child instanceof IteratorWidget) {

        for (PCFElement aChild : child.getExtraChildrenForSecondPassVerify()) {
          writeMappings(title, sb, aChild, sectionToLocationMap);
        }

      } else {
        Object vw = null;
        if (child instanceof ValueWrapperWidget) { // Input widgets
          vw = ((ValueWrapperWidget) child).getValueWidget();
          // A wrapper with no inner value widget is reported as an item itself.
          if (vw == null) {
            vw = (Widget) child;
          }
        } else if (child instanceof ValueWidget) {
          vw = (ValueWidget) child;
        }

        // Value widgets are reported and then their own children are scanned. Other widgets are
        // only descended into.
        if (vw != null) {
          printWidgetInfo(title, sb, (Widget) vw, sectionToLocationMap);

          // Handle any widgets nested under the value widget
          writeMappings(title, sb, (Widget) vw, sectionToLocationMap);
        } else {
          // this is not a value-based widget (div, style or something), so let it pass.
          writeMappings(title, sb, child, sectionToLocationMap);
        }
      }
    }
  }
  
  private String escapeQuotes( String value ) 
  {
    // Doubles every double quote as CSV requires, for example a"b becomes a""b.
    return value.replaceAll( "\"", "\"\"" );
  }

  /**
   * Add mapping information for a specific Widget to the supplied StringBuffer
   * @param title The non-mangled PCF name
   * @param sb the string buffer to write the mapping information to
   * @param widget the widget for which information is required
   * @param sectionToLocationMap map of section PCF ids to the appropriate location(s)
   */
  private void printWidgetInfo(String title, StringBuffer sb, Widget widget, SectionToLocationMap sectionToLocationMap) {
    // Null for wrappers and cells that are not ValueWidgets, so value type, value path, required
    // and property stay at their defaults.
    ValueWidget vw = (widget instanceof ValueWidget) ? (ValueWidget) widget : null;

    sb.append("<Item>\n");
    toXMLNode("Title", title, sb);
    String label = "<unknown>";
    String widgetLabel = null;
    if (widget != null) {
      // A failing label lookup is logged and the label stays "<unknown>".
      try {
        widgetLabel = widget.getLabel();
      } catch (Exception e) {
        System.err.println("Non-critical error: Failed to get label for value widget \"" + widget + "\", message: \"" + e.getMessage()
          + "\"; with cause \"" + e.toString() + "\"");        
      } 
    }

    if (widgetLabel != null) {
      label = widgetLabel.replace((char) 160, ' '); // replace non-breaking spaces with regular spaces
    }
    toXMLNode("Label", escapeQuotes( label ), sb);
    IMethodHandle labelExpression = vw != null ? ((ValueWidgetConfig) widget.getConfig()).getLabel() : null;
    // Cells that are not value widgets take their label expression from the cell config.
    if (labelExpression == null && widget instanceof CellWidget) {
      labelExpression = ((CellWidgetConfig) widget.getConfig()).getLabel();
    }
    String expressionString = null;
    if (labelExpression != null) {
      // For display keys the key name is written rather than generated code.
      if (labelExpression instanceof DisplayKeyMethodHandle) {
        expressionString = ((DisplayKeyMethodHandle) labelExpression).getKey();
      }
      else {
        expressionString = labelExpression.getCodeString();
      }
      // The DisplayKey element appears only when a label expression exists, so items do not all
      // share the same child elements.
      toXMLNode("DisplayKey", (labelExpression == null ? null : escapeQuotes( expressionString )), sb);
    }

    String valueTypeName = "";
    if (vw != null && vw.getValueType() != null) {
      valueTypeName = vw.getValueType().getName();
    }
    // Falls back to the config's declared value type when the widget reports none.
    if (vw != null && "".equals( valueTypeName )
    		&& ((ValueWidgetConfig)widget.getConfig()).getValueType()!= null ) {
    	valueTypeName = ((ValueWidgetConfig)widget.getConfig()).getValueType().getName();
      }
    // "ErrorType" is written as a blank value type.
    if ("ErrorType".equals( valueTypeName )) {
      valueTypeName = "";
    }

    IMethodHandle valueExpression = vw != null ? vw.getValueExpression() : null;
    String valuePath = (valueExpression == null ? "" : valueExpression.getCodeString());
    // The code string itself may be null, so it is normalised to "".
    if (valuePath == null) {
      valuePath = "";
    }

    toXMLNode("ValueType", valueTypeName, sb);
    toXMLNode("ValuePath", escapeQuotes( valuePath ), sb);
    // Defaults used when no expression exists: editable and required read "false", visible and
    // available are blank.
    String editable = "false"; 
    String required = "false";
    String visible = ""; 
    String available = "";

    IMethodHandle editableHandler = widget.getEditableExpression();
    // Date value widgets use their parent's editable and visible expressions. The parent must be a
    // Widget or the cast fails.
    if (widget instanceof DateValueWidget) {
      editableHandler = ((Widget) widget.getParent()).getEditableExpression();
    }
    if (editableHandler != null) {
      editable = editableHandler.getCodeString();
    }

    IMethodHandle visibleHandler = widget.getVisibleExpression();
    if (widget instanceof DateValueWidget) {
      visibleHandler = ((Widget) widget.getParent()).getVisibleExpression();
    }

    if (visibleHandler != null) {
      visible += visibleHandler.getCodeString();
    }

    Widget child = widget;

    // Inherits visibility from the nearest ancestor Widget that has a visible expression. The walk
    // stops at the first non-Widget parent.
    while ("".equals( visible ) && child.getParent() instanceof Widget ) {
      if (((Widget) child.getParent()).getVisibleExpression() != null) {
        visible += ((Widget) child.getParent()).getVisibleExpression().getCodeString();
      }
      child = (Widget) child.getParent();
    }

    // Assumes getRequiredExpression never returns null for a value widget.
    if (vw != null && !vw.getRequiredExpression().isEmpty()) {
      IMethodHandle handler = vw.getRequiredExpression().getMethodHandle();
      required = handler.getCodeString();
    }

    if (widget.getAvailableExpression() != null) {
      IMethodHandle handler = widget.getAvailableExpression();
      available += handler.getCodeString();
    }

    toXMLNode("Editable", escapeQuotes( editable ), sb);
    toXMLNode("Required", escapeQuotes( required ), sb);
    toXMLNode("Visible", escapeQuotes( visible ), sb);
    toXMLNode("Available", escapeQuotes( available ), sb);
    IPropertyInfo p = vw != null ? vw.getPropertyInfo() : null;
    // Without property info only "(None)" is written: there is no Writeable element and no
    // reverse-mapping entry.
    if (p == null) {
      toXMLNode("PropertyName", "(None)", sb);
    }
    else {
      toXMLNode("PropertyName", p.getName(), sb);
      toXMLNode("Writeable", "" + p.isWritable(), sb);

      if (p instanceof IEntityPropertyInfo) {
        // The owner of an entity property is cast to IEntityType and must be one.
        IEntityType e = (IEntityType) p.getOwnersType();

          // only persistent entities have database field information to include in the mapping
          if ( InternalMethods.asIEntityTypeInternal(e).isPersistent() ) {
            DBFieldReference db = DBFieldReference.createReferenceByField(e, (IEntityPropertyInfo) p);
            toXMLNodes(db, sb);
          }
        // Usage of PropertyName information
        String beanpath = (e.getName() + "." + p.getName());
        List<FieldUsage> reverse = _reverseMapping.get(beanpath);
        FileNameAndLineNumber fileNameAndLineNumber = widget.getFileAndLineNumber();
        // Falls back to the PCF name when no source position is known.
        String pcfFile = (fileNameAndLineNumber == null) ? title : fileNameAndLineNumber.toString();

        // A missing label expression is stored as "" rather than null.
        FieldUsage usage = new FieldUsage(pcfFile, StringUtil.asStringOrEmpty( expressionString ), valuePath, editable, (PCFElement) widget, sectionToLocationMap);
        if (reverse == null) {
          reverse = new ArrayList<FieldUsage>();
          reverse.add(usage);
          _reverseMapping.put(beanpath, reverse);
        }
        else {
          reverse.add(usage);
        }
      }
    }

    sb.append("</Item>\n");
  }

  private void toXMLNodes(DBFieldReference dbField, StringBuffer sb) {
    String entityName = (dbField == null ? "" : dbField.getEntityType().getRelativeName());
    toXMLNode("Entity", entityName, sb);
    String tableName = (dbField == null ? "" : dbField.getTableName());
    toXMLNode("DBTable", tableName, sb);
    String fieldName = (dbField == null ? "" : dbField.getFieldName());
    toXMLNode("FieldName", fieldName, sb);
    String fieldType = (dbField == null ? "" : dbField.getJavaFieldTypeName());
    toXMLNode("JavaFieldType", fieldType, sb);
    String adtFieldType = (dbField == null ? "" : dbField.getADTFieldTypeName(true));
    toXMLNode("ADTFieldType", adtFieldType, sb);
    String adtFieldTypeShort = (dbField == null ? "" : dbField.getADTFieldTypeName(false));
    toXMLNode("ADTFieldTypeShort", adtFieldTypeShort, sb);
    String adtFieldLength = (dbField == null ? "" : dbField.getADTFieldLengthString());
    toXMLNode("ADTFieldLength", adtFieldLength, sb);
    String adtFieldPrevision = (dbField == null ? "" : dbField.getADTFieldPrecisionString());
    toXMLNode("ADTFieldPrecision", adtFieldPrevision, sb);
    String adtFieldScale = (dbField == null ? "" : dbField.getADTFieldScaleString());
    toXMLNode("ADTFieldScale", adtFieldScale, sb);
    String adtFieldTypeList = (dbField == null ? "" : dbField.getADTFieldTypeListName());
    toXMLNode("ADTFieldTypeList", adtFieldTypeList, sb);
    String adtFieldFKEntity = (dbField == null ? "" : dbField.getADTFieldFKEntity());
    toXMLNode("ADTFieldFKEntity", adtFieldFKEntity, sb);
    String adtFieldArrayEntity = (dbField == null ? "" : dbField.getADTFieldArrayEntity());
    toXMLNode("ADTFieldArrayEntity", adtFieldArrayEntity, sb);
  }


  /**
   * A null value gives an empty element. Other values are HTML-escaped, then "&nbsp;" and "<br>"
   * in the escaped text become spaces. The tag name is not escaped.
   */
  public static void toXMLNode(String tagName, String value, StringBuffer sb) {
    if (value == null) {
      value = "";
    }
    else {
      value = HTMLEscapeUtil.escape(value);
      value = value.replaceAll("&nbsp;|<br>", " ");
    }

    sb
        .append("<").append(tagName).append(">")
        .append(value)
        .append("</").append(tagName).append(">\n");
  }


  /**
   * @return the XSLT used to transform the temporary xml files to CSV
   */
  private File getXSLT() {
    // The default XSLT is resolved on first use and cached in the field for later transforms.
    if (_csvXSLT == null) {
      _csvXSLT = PLConfigResourceKeys.PCFTOCSV_XSL.getFile();
      System.out.println(" using default xslt transform file: " + _csvXSLT.getAbsolutePath());
    }
    return _csvXSLT;

  }

  /**
   * @param entityName bean name containing the property
   * @param propertyName name of the property under review
   * @return list of usages of this property, or null if none were found
   */
  public List<FieldUsage> getUsages(String entityName, String propertyName) {
    // Null, not an empty list, when the property was never seen, or before runTool has run.
    return _reverseMapping.get(entityName + "." + propertyName);
  }
}
