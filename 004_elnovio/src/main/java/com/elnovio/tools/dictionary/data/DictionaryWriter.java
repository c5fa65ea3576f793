/*
 * Builds an HTML data dictionary from the loaded entity and typelist metadata. run creates the
 * destination folder and then calls initialize before outputDictionary and outputDescriptions,
 * because initialize fills the state the later steps read: the table list and its sorted copy, the
 * two maps between metadata nodes and entity types, the typelist name map, and the writers.
 * outputDictionary writes one page per top-level entity and one per typelist through TableWriter
 * and TypelistWriter, in a normal view and in a conversion view under a parallel conv/ folder. It
 * then writes frameset index pages, a field index and the root index.html. run copies the
 * stylesheet and images from the classpath last.
 */
package com.elnovio.tools.dictionary.data;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;
import com.elnovio.commons.metadata.schema.typelists2.TypecodeNode;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.server.Version;
import com.elnovio.tools.dictionary.common.TableRef;
import com.elnovio.tools.dictionary.common.TableRefFinder;
import com.elnovio.tools.dictionary.common.writer.AbstractColumnWriter;
import com.elnovio.tools.dictionary.common.writer.TableWriter;
import com.elnovio.tools.dictionary.common.writer.TypelistWriter;
import com.elnovio.util.FileUtil;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ITypekeyPropertyInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("ALL")
public class DictionaryWriter
{
  private static final String GIF_RESOURCE = "Elnovio.gif";
  private static final String CSS_RESOURCE = "dictionary.css";
  private static final String DOWN_ARROW_RESOURCE = "blackdown.gif";
  private static final String UP_ARROW_RESOURCE = "blackup.gif";

  protected List<EntityNodeBase> _allTables;
  protected List<TypelistNode> _typelists;
  /**
   * The same nodes as _allTables, sorted by entity name ignoring case; index lists and reference
   * searches walk this copy.
   */
  protected List<EntityNodeBase> _sortedTableArray;
  protected String _outputDir;    // String giving the name of the directory for the dictionary
  protected String _subDir = "data/"; // String giving the name of the directory for the individual page links

  protected TableWriter _tableWriter;
  protected TypelistWriter _typelistWriter;
  private TableWriter _conversionTableWriter;
  private TypelistWriter _conversionTypelistWriter;


  protected HashMap<String, String> _typelistMap; // String gives case-independent typelist name, String gives case-sensitive name

  /**
   * Lookups in both directions between metadata nodes and entity types, filled together in
   * initialize. Both table writers receive both maps.
   */
  protected HashMap<EntityNodeBase, IEntityType> _objectDataToITypeMap = new HashMap<EntityNodeBase, IEntityType>();
  protected HashMap<IEntityType, EntityNodeBase> _iTypeToObjectDataMap = new HashMap<IEntityType, EntityNodeBase>();

  /**
   * Appended both to _outputDir and to _outputDir + _subDir, so the conversion view gets its own
   * tree beside each normal folder.
   */
  private static final String CONVERSION_SUBDIR = "conv/";

  private String _productName;
  private String _productVersion;

  public DictionaryWriter()
  {
  }


  public void initialize()
  {
    // Used in the page titles and on the root index page.
    _productName = Version.getAppName();
    _productVersion = Version.getAppVersion();

    System.out.println("Product Name: " + _productName);
    System.out.println("Product Version: " + _productVersion);

    _allTables = new ArrayList<EntityNodeBase>();
    Set<IEntityType> allEntityTypes = MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes();
    // Allow subtypes to load subtype tables into ArrayList
    loadAppSpecificTypes(allEntityTypes);
    for (Object typeObj : allEntityTypes)
    {
      IEntityType type = (IEntityType) typeObj;
      // Looks up the metadata node by the type's relative name, giving one list entry and one map
      // pair per entity type.
      EntityNodeBase objectData = MetadataLoader.getInstance().getEntity(type.getRelativeName());
      _allTables.add(objectData);
      _objectDataToITypeMap.put(objectData, type);
      _iTypeToObjectDataMap.put(type, objectData);
    }
    _typelists = new ArrayList<TypelistNode>();
    for (String typelistName : MetadataLoader.getInstance().getTypelistNames())
    {
      TypelistNode tl = MetadataLoader.getInstance().getTypelist(typelistName);
      _typelists.add(tl);
    }
    // Order matters: sorting needs _allTables, the map needs _typelists, and initWriters reads
    // _typelistMap and both type maps, so it runs last.
    sortTableList();
    createTypelistMap();
    initWriters();
  }

  protected void loadAppSpecificTypes(Set<IEntityType> allEntityTypes)
  {
    // If subclass existings, load in appspecific aware types
  }

  /**
   * The two table writers differ only in their last flag, which is true for the conversion view.
   * The two typelist writers are built the same way and differ only in where their output goes.
   * The screen reference writer is stored statically in DictionaryWriterUtil, so it is shared by
   * every caller in the process.
   */
  protected void initWriters()
  {
    _tableWriter = new TableWriter(_typelistMap, _iTypeToObjectDataMap, _objectDataToITypeMap, false);
    _typelistWriter = new TypelistWriter(_typelistMap);
    // Conversion writers, conversion view is true
    _conversionTableWriter = new TableWriter(_typelistMap, _iTypeToObjectDataMap, _objectDataToITypeMap, true);
    _conversionTypelistWriter = new TypelistWriter(_typelistMap);

    DictionaryWriterUtil.setScreenRefWriter(ScreenRefWriterImpl.instance());
  }

  private void createTypelistMap()
  {
    _typelistMap = new HashMap<String, String>();
    for (TypelistNode typelist : _typelists)
    {
      // Maps the lowercased name to the real one, e.g. "foo" to "Foo"; two typelists whose names
      // differ only in case share a key, and the later one wins.
      _typelistMap.put(typelist.getName().toLowerCase(), typelist.getName());
    }
  }

  /**
   * Writes "key = value" lines to descriptions.txt. dir is joined to the file name with no
   * separator added, so it must end with one. If the file cannot be opened, a stack trace is
   * printed and nothing is written.
   */
  public void outputDescriptions(String dir)
  {
    try
    {
      PrintWriter pw = new PrintWriter(FileUtil.getFileWriter(dir + "descriptions.txt"));
      pw.println("Table descriptions");
      for (EntityNodeBase tableBase : _sortedTableArray)
      {
        // A null column makes the key the table name alone.
        printDescription(TableWriter.getTableName(tableBase), null, tableBase.getDescription(), pw);

        // Only fields declared on this entity are listed, not inherited ones.
        for (FieldNodeBase col : tableBase.getDeclaredFields())
        {
          printDescription(TableWriter.getTableName(tableBase), col.getName(), col.getDescription(), pw);
        }
        pw.println(); // blank line between each table
      }
      pw.println();

      pw.println("Typelist descriptions");
      // Typelists are written in load order, unlike tables, which use the sorted list.
      for (TypelistNode typelist : _typelists)
      {
        {
          printDescription(typelist.getName(), null, typelist.getDesc(), pw);

          for (int j = 0; j < typelist.getTypecodes().size(); j++)
          {
            TypecodeNode code = typelist.getTypecodes().get(j);
            printDescription(typelist.getName(), code.getName(), code.getDesc(), pw);
          }
        }
      }
      pw.flush();
      pw.close();
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
  }


  /**
   * Example: table "Foo", column "Bar" and desc "x" give "Foo.Bar = x"; a null column gives "Foo =
   * x". A null desc prints as "null" through string concatenation.
   */
  private static void printDescription(String table, String column, String desc, PrintWriter pw)
  {
    String key = "";
    if (table != null)
    {
      key += table;
    }
    if (column != null)
    {
      key += "." + column;
    }
    pw.println(key + " = " + desc);
  }


  private void sortTableList()
  {
    // Sorts a copy, so _allTables keeps its original order.
    _sortedTableArray = new ArrayList<EntityNodeBase>(_allTables);
    Collections.sort(_sortedTableArray, new TableComparator());
  }

  /**
   * Comparator for tables.  Allows case-insensitive sorting.
   */
  static class TableComparator implements Comparator<EntityNodeBase>
  {
    public TableComparator()
    {
    }

    public int compare(EntityNodeBase t1, EntityNodeBase t2)
    {
      // Names that differ only in case compare equal; Collections.sort is stable, so such entries
      // keep their input order.
      return (t1.getEntityName().compareToIgnoreCase(t2.getEntityName()));
    }
  }

  /**
   * Generate the data dictionary
   *
   * @param dir
   */
  public void outputDictionary(String dir)
  {
    // Stored for writeTable, writeTypelist and the page generators, which all build paths from
    // _outputDir; dir must end with a separator, e.g. "out/" gives "out/conv/".
    _outputDir = dir;

    // mkdir creates one level only and its result is ignored, so parents are made first: data/
    // must exist before data/conv/.
    File dirFile = new File(_outputDir);
    dirFile.mkdir();
    File convDirFile = new File(_outputDir + CONVERSION_SUBDIR);
    convDirFile.mkdir();
    File subdirFile = new File(_outputDir + _subDir);
    subdirFile.mkdir();
    File subdirConvFile = new File(_outputDir + _subDir + CONVERSION_SUBDIR);
    subdirConvFile.mkdir();

    // writeTable returns at once for subtypes, so only top-level entities get pages.
    for (EntityNodeBase tableDef : _allTables)
    {
      writeTable(tableDef);
    }

    for (TypelistNode typelist : _typelists)
    {
      writeTypelist(typelist);
    }

    // generate the data model index and lists.
    generateDatamodelMain(false);
    // Second pass for the conversion view, written under conv/ and data/conv/.
    generateDatamodelMain(true);

    // generate the typelists index and lists
    generateTypelistsMain(false);
    generateTypelistsMain(true);

    // Generate list of all fields
    generateColumnIndex();

    // The root page links to the frameset pages written above.
    generateIndexPage();
  }


  /**
   * Generate the documentation for a single typelist.
   *
   * @param typelist
   */
  private void writeTypelist(TypelistNode typelist)
  {
    // References are computed once and shared by the normal and conversion pages.
    TableRef[] refList = compileTypelistRefList(typelist);
    // The "<name>_tl.html" naming must match the links built in generateTypelistsList.
    File resultFile = new File(_outputDir + _subDir + typelist.getName() + "_tl.html");
    _typelistWriter.writeTypelist(typelist, resultFile, refList);

    File conversionResultFile = new File(_outputDir + _subDir + CONVERSION_SUBDIR + typelist.getName() + "_tl.html");
    _conversionTypelistWriter.writeTypelist(typelist, conversionResultFile, refList);
  }

  /**
   * Generate the documentation for a single table.
   *
   * @param tableWrapper
   */
  private void writeTable(EntityNodeBase tableWrapper)
  {

    // The TableWriter for Top Level Entities already writes out the fKeys and array for all of the subTypes!
    // So skip writing out any subtypes
    if (tableWrapper.getSuperEntity() != null)
    {
      // A subtype has no page of its own; buildTypeLink points subtype links at an anchor inside
      // the supertype's page.
      return;
    }
    // Get fkrefList and arrayRefList and arrayRefList
    TableRef[] concreteFKRefs = TableRefFinder.getInstance().compileFKRefList(_objectDataToITypeMap, _sortedTableArray, tableWrapper, false);
    TableRef[] virtualFKRefs = TableRefFinder.getInstance().compileFKRefList(_objectDataToITypeMap, _sortedTableArray, tableWrapper, true);
    TableRef[] arrayRefs = TableRefFinder.getInstance().compileArrayRefList(_objectDataToITypeMap, _sortedTableArray, tableWrapper);
    EntityNodeBase[] subtypeInfo = compileTableSubtypes(tableWrapper);

    // Exclude Changed Fields
    HashSet<String> excluded = new HashSet<String>();
    excluded.add("changed");
    excluded.add("changedfields");
    excluded.add("beanversion");

    File resultFile = new File(_outputDir + _subDir + tableWrapper.getEntityName() + ".html");
    _tableWriter.writeTable(tableWrapper, resultFile, concreteFKRefs, virtualFKRefs, arrayRefs, excluded, subtypeInfo);

    // Only write conversion for tables that can be populated on import.
    if (tableWrapper.isPersistent() && tableWrapper.isLoadable())
    {
      File conversionResultFile = new File(_outputDir + _subDir + CONVERSION_SUBDIR + tableWrapper.getEntityName() + ".html");
      _conversionTableWriter.writeTable(tableWrapper, conversionResultFile, concreteFKRefs, virtualFKRefs, arrayRefs, excluded, subtypeInfo);
    }

  }

  /**
   * Collects each sorted table that has a typekey property whose type name equals the typelist
   * name, ignoring case. The break stops after the first match, so a table with two such fields
   * appears once. A table whose reference is already in the list, by TableRef equality, is
   * skipped. The result is sorted by TableRef's natural order.
   */
  private TableRef[] compileTypelistRefList(TypelistNode list)
  {
    ArrayList<TableRef> refList = new ArrayList<TableRef>();


    for (EntityNodeBase table : _sortedTableArray)
    {
      IEntityType type = _objectDataToITypeMap.get(table);
      TableRef ref = new TableRef(table, _objectDataToITypeMap);
      // Already added?
      if (refList.contains(ref))
      {
        continue;
      }

      for (IEntityPropertyInfo epi : EntityUtil.getEntityProperties(type))
      {
        if (epi.isTypekey())
        {
          ITypekeyPropertyInfo tpi = epi.asTypekey();
          if (tpi.getFeatureType().getRelativeName().equalsIgnoreCase(list.getName()))
          {
            refList.add(ref);
            break;
          }
        }
      }
    }

    Collections.sort(refList);

    return refList.toArray(new TableRef[refList.size()]);
  }


  /**
   * Create a list of Subtypes for a Top Level Entity
   *
   * @param tableBase
   */
  private EntityNodeBase[] compileTableSubtypes(EntityNodeBase tableBase)
  {
    // Maps each subtype back to its metadata node through _iTypeToObjectDataMap. The sort is
    // case-sensitive, unlike TableComparator, so "Zeta" comes before "alpha".
    final ArrayList<EntityNodeBase> subtypeInfo = new ArrayList<EntityNodeBase>();
    IEntityType baseType = _objectDataToITypeMap.get(tableBase);
    List<IEntityType> allSubtypes = baseType.getAllSubtypes();
    for (IEntityType subtype : allSubtypes)
    {
      EntityNodeBase subtypeTable = _iTypeToObjectDataMap.get(subtype);
      subtypeInfo.add(subtypeTable);
    }

    // sort list of entities by name);
    Collections.sort(subtypeInfo, new Comparator<EntityNodeBase>()
    {
      public int compare(EntityNodeBase t1, EntityNodeBase t2)
      {
        return (t1.getEntityName().compareTo(t2.getEntityName()));
      }
    });

    return subtypeInfo.toArray(new EntityNodeBase[subtypeInfo.size()]);
  }


  /**
   * Writes the navigation list first, then the two-frame page. For the normal view, datamodel.html
   * sits in the output root and frames "data/dmAll.html"; for the conversion view it sits in conv/
   * and frames "../data/conv/dmAll.html".
   */
  protected void generateDatamodelMain(boolean conversion)
  {
    generateDatamodelList(conversion);
    try
    {
      // An IOException from opening the file or from printHeader is reported on stdout, and this
      // page is left unfinished.
      PrintWriter writer = new PrintWriter(FileUtil.getFileWriter(_outputDir + (conversion ? CONVERSION_SUBDIR : "") + "datamodel.html"));
      writer.println("<HTML>");
      printHeader(writer, getProductName() + " " + getProductVersion() + " Data Dictionary", 1);
      writer.println("<FRAMESET cols=\"20%,80%\">");
      writer.println("<FRAME src=\"" + (conversion ? "../" : "") + _subDir + (conversion ? CONVERSION_SUBDIR : "") + "dmAll.html\" name=\"navFrame\">");
      writer.println("<FRAME name=\"tableFrame\">");
      writer.println("</FRAMESET>");
      writer.println("</HTML>");

      writer.flush();
      writer.close();
    }
    catch (IOException e)
    {
      System.out.println("IO Exception: " + e.getMessage());
    }
  }

  private void generateDatamodelList(boolean conversion)
  {
    try
    {
      PrintWriter pw = new PrintWriter(FileUtil.getFileWriter(_outputDir + _subDir + (conversion ? CONVERSION_SUBDIR : "") + "dmAll.html"));
      pw.println("<HTML>\n");
      // Depth 1 makes the stylesheet "../dictionary.css": the root copy for data/dmAll.html, and
      // the data/ copy for data/conv/dmAll.html.
      printHeader(pw, null, 1);
      pw.println("<div class='biglist'>");
      // The list sits one folder deeper in the conversion view, so Home is "../index.html" or
      // "../../index.html".
      pw.println("<A HREF=\"../" + (conversion ? "../" : "") + "index.html\" target=\"_top\">Home</A><BR>");
      for (EntityNodeBase table : _sortedTableArray)
      {
        // In the conversion view, only persistent, loadable tables are listed, matching the pages
        // that writeTable creates.
        if (!conversion || (table.isPersistent() && table.isLoadable()))
        {
          // An empty prefix makes the link relative to the list's own folder, which is where the
          // table pages are written.
          pw.println(DictionaryWriterUtil.buildTypeLink(table.getEntityName(), "") + "<BR>");
        }
      }
      pw.println("<BR>");
      pw.println("</div>");

      pw.println(getTimestamp());
      pw.println("</HTML>");
      pw.flush();
      pw.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }


  protected String getProductName()
  {
    return _productName;
  }

  protected String getProductVersion()
  {
    return _productVersion;
  }


  /**
   * Create the typelist index and typelist lists
   */
  private void generateTypelistsMain(boolean conversion)
  {
    generateTypelistsList(conversion);
    try
    {
      PrintWriter writer = new PrintWriter(FileUtil.getFileWriter(_outputDir + (conversion ? CONVERSION_SUBDIR : "") + "typelists.html"));
      writer.println("<HTML>");
      printHeader(writer, getProductName() + " " + getProductVersion() + " Typelists", 1);
      writer.println("<FRAMESET cols=\"20%,80%\">");
      writer.println("<FRAME src=\"" + (conversion ? "../" : "") + _subDir + (conversion ? CONVERSION_SUBDIR : "") + "typelistsList.html\" name=\"navFrame\">");
      writer.println("<FRAME name=\"tableFrame\">");
      writer.println("</FRAMESET>");
      writer.println("</HTML>");
      writer.flush();
      writer.close();
    }
    catch (IOException e)
    {
      System.out.println("IO Exception: " + e.getMessage());
    }
  }


  /**
   * Generates the typelists list.
   */
  private void generateTypelistsList(boolean conversion)
  {
    // Sorts a copy, so _typelists keeps the load order that outputDescriptions uses.
    List<TypelistNode> typelists = new ArrayList<TypelistNode>(_typelists);
    Collections.sort(typelists, new TypelistComparator());

    try
    {
      PrintWriter writer = new PrintWriter(FileUtil.getFileWriter(_outputDir + _subDir + (conversion ? CONVERSION_SUBDIR : "") + "typelistsList.html"));
      writer.println("<HTML>\n");
      printHeader(writer, null, 1);
      writer.println("<div class='biglist'>");
      writer.println("<A HREF=\"../" + (conversion ? "../" : "") + "index.html\" target=\"_top\">Home</A>");
      writer.println("<BR><BR>");
      for (TypelistNode typelist : typelists)
      {
        // Relative link that resolves inside the same data/ or data/conv/ folder that
        // writeTypelist writes to.
        writer.println("<A HREF=\"" + typelist.getName() + "_tl.html\" TARGET=\"tableFrame\">" + typelist.getName() + "</A><BR>");
      }
      writer.println("</div>");

      writer.println(getTimestamp());
      writer.println("</HTML>");
      writer.flush();
      writer.close();

    }
    catch (IOException e)
    {
      System.out.println("IO Exception: " + e.getMessage());
    }
  }

  /**
   * Comparator for typelists.  Allows case-insensitive sorting.
   */
  static class TypelistComparator implements Comparator<TypelistNode>
  {
    public TypelistComparator()
    {
    }

    public int compare(TypelistNode t1, TypelistNode t2)
    {
      return (t1.getName().compareToIgnoreCase(t2.getName()));
    }
  }

  /**
   * One field index in the output root with a depth-0 stylesheet; it has no conversion variant,
   * and its body comes wholly from AbstractColumnWriter.writeAllColumns.
   */
  private void generateColumnIndex()
  {
    try
    {
      PrintWriter writer = new PrintWriter(FileUtil.getFileWriter(_outputDir + "columns.html"));
      writer.println("<HTML>");
      printHeader(writer, getProductName() + " " + getProductVersion() + " Data Dictionary", 0);
      writer.println("<BODY>");

      AbstractColumnWriter.writeAllColumns(writer);

      writer.println("</BODY>");
      writer.println("</HTML>");
      writer.flush();
      writer.close();
    }
    catch (IOException e)
    {
      System.out.println("IO Exception: " + e.getMessage());
    }
  }

  protected void generateIndexPage()
  {
    // Computed outside the try, so a failure here is not caught by the IOException handler.
    String dmVersion = "Entity model version " + PLDependencies.getMetadataChecksumCalculator().getChecksum().getDatamodelMinorVersion();

    try
    {
      PrintWriter indexWriter = new PrintWriter(FileUtil.getFileWriter(_outputDir + "index.html"));
      indexWriter.println("<html>");
      printHeader(indexWriter, "Elnovio " + getProductName() + " " + getProductVersion() + " Data Dictionary", 0);
      indexWriter.println("<body>");
      indexWriter.println("<center>");
      indexWriter.println("<img src=\"Elnovio.gif\"/><br><br>");
      indexWriter.println("<font size=+2><b>" + getProductName() + " " + getProductVersion() + "</b></font><br>");
      indexWriter.println("<font size=+1><b>Data Dictionary</b></font><br><br>");
      indexWriter.println("<font size=-1>" + dmVersion + " - " + getTimestamp() + "</font><br><br>");
      indexWriter.println("<b><a href=\"datamodel.html\">Data Entities</a></b><br>");
      indexWriter.println("<b><a href=\"typelists.html\">Typelists</a></b><br><br>");
      // Points at the frameset pages that the conversion passes of generateDatamodelMain and
      // generateTypelistsMain write into conv/.
      indexWriter.println("<b><a href=\"conv/datamodel.html\">Data Entities (Conversion View)</a></b><br>");
      indexWriter.println("<b><a href=\"conv/typelists.html\">Typelists (Conversion View)</a></b><br><br>");
      indexWriter.println("<b><a href=\"columns.html\">All fields</a></b> (an index of field names to entities containing them)<br>");
      indexWriter.println("</center>");
      indexWriter.println("</body>");
      indexWriter.println("</html>");
      indexWriter.flush();
      indexWriter.close();
    }
    catch (IOException e)
    {
      System.out.println("IO Exception while creating index.html: " + e.getMessage());
    }
  }


  /**
   * Uses the default locale and styles. Each page calls it separately, so stamps on different
   * pages can differ slightly.
   */
  protected static String getTimestamp()
  {
    DateFormat dateFormat = DateFormat.getDateInstance();
    DateFormat timeFormat = DateFormat.getTimeInstance();
    Date time = Calendar.getInstance().getTime();
    return "Built on " + dateFormat.format(time) + " at " + timeFormat.format(time);
  }

  /**
   * dictionaryDest is joined to sub-paths with no separator, so it must end with one. mkdir
   * creates only the last folder level. outputDescriptions must follow initialize, since it reads
   * _sortedTableArray.
   */
  public void run(String dictionaryDest)
  {
    System.out.println("--- Writing data dictionary to: " + dictionaryDest);
    File destinationDirectory = new File(dictionaryDest);
    if (!destinationDirectory.exists())
    {
      destinationDirectory.mkdir();
    }
    initialize();
    outputDictionary(dictionaryDest);
    outputDescriptions(dictionaryDest);

    // The root gets the logo that index.html refers to, plus the stylesheet and arrow images.
    copyResourceToFile(dictionaryDest + File.separator + "Elnovio.gif", "com/elnovio/tools/dictionary/images/Elnovio.gif");
    copyResourceToFile(dictionaryDest + File.separator + "dictionary.css", "com/elnovio/tools/dictionary/data/templates/dictionary.css");
    copyResourceToFile(dictionaryDest + File.separator + "blackdown.gif", "com/elnovio/tools/dictionary/images/blackdown.gif");
    copyResourceToFile(dictionaryDest + File.separator + "blackup.gif", "com/elnovio/tools/dictionary/images/blackup.gif");
    // The copy in data/ serves pages in data/conv/, whose "../dictionary.css" resolves to that
    // folder.
    copyResourceToFile(dictionaryDest + _subDir + File.separator + "dictionary.css", "com/elnovio/tools/dictionary/data/templates/dictionary.css");
    copyResourceToFile(dictionaryDest + _subDir + File.separator + "blackdown.gif", "com/elnovio/tools/dictionary/images/blackdown.gif");
    copyResourceToFile(dictionaryDest + _subDir + File.separator + "blackup.gif", "com/elnovio/tools/dictionary/images/blackup.gif");
  }

  /**
   * A missing resource or a failed copy is reported on stderr and skipped, so one failure does not
   * stop the other copies.
   */
  protected void copyResourceToFile(String toFilePath, String resourceName)
  {
    URL resource = getClass().getClassLoader().getResource(resourceName);
    if (resource != null)
    {
      try
      {
        FileUtil.copyToFile(resource, new File(toFilePath));
      }
      catch (IOException e)
      {
        System.err.println("Unable to copy resource '" + resourceName + "': " + e.getMessage());
      }
    }
    else
    {
      System.err.println("Unable to copy resource '" + resourceName + "':  File not found in classpath.");
    }
  }

  /**
   * depth is the number of "../" prefixes before the stylesheet, e.g. 0 gives "dictionary.css" and
   * 1 gives "../dictionary.css". A null title leaves out the title element. Appendable's append is
   * declared to throw IOException, hence the throws clause.
   */
  private void printHeader(Appendable out, String title, int depth) throws IOException
  {
    out.append("<head>").append(newLine());
    out.append("  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>").append(newLine());
    if (title != null)
    {
      out.append("  <title>").append(title).append("</title>").append(newLine());
    }
    out.append("  <link rel=\"StyleSheet\" href=\"");
    for (int i = 0; i < depth; i++)
    {
      out.append("../");
    }
    out.append("dictionary.css\" TYPE=\"text/css\"/>").append(newLine());
    out.append("</head>");
  }

  private String newLine()
  {
    // The platform line separator, the same one the callers' println calls write.
    return IOUtils.LINE_SEPARATOR;
  }
}
