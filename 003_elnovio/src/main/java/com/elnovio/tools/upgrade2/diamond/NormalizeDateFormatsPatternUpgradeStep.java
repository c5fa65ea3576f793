/*
 * Rewrites date attributes in product model XML files into the form yyyy-MM-dd HH:mm:ss.SSS.
 * executeOnModule installs a system clock, reads the locale and two-digit-year threshold from
 * config.xml, and builds the locale parser if none has been set. It then builds per-entity date
 * filters from entity metadata and extensions. Those filters pick nodes in clause pattern files,
 * and a selection filter derived from the same patterns picks nodes in offering files; question
 * set files get two filters. Every path ends in updateDatesAndWriteToFile, which re-parses the
 * file, rewrites the accepted attributes across the whole tree, and overwrites the file only if a
 * value changed.
 */
package com.elnovio.tools.upgrade2.diamond;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.commons.metadata.schema.i18n.LocalizationNode;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.util.DefaultSystemClock;
import com.elnovio.tools.upgrade2.UpgraderLogger;
import com.elnovio.tools.upgrade2.config.XmlUtil;
import com.elnovio.tools.upgrade2.diamond.datefilters.GenericCovTermPatternDateFilter;
import com.elnovio.tools.upgrade2.diamond.datefilters.GenericCovTermSelectionDateFilter;
import com.elnovio.tools.upgrade2.diamond.datefilters.QuestionTypeDateFilter;
import com.elnovio.tools.upgrade2.diamond.datefilters.ReferencedQuestionDateFilter;

import gw.api.system.PLConfigParameters;
import gw.pl.logging.LoggerCategory;
import gw.pl.util.DateConverterUtil;
import gw.xml.ReflectiveXMLNodeFactory;
import gw.xml.XMLNodeFormat;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;
import net.sf.cotta.io.OutputMode;

/**
 * This upgrade step converts all date attributes presented in locale-based and other known formats within the
 * product model into the standard format yyyy-MM-dd HH:mm:ss.SSS
 * <p/>
 * The algorithm implemented by this upgrade step is:
 * <p/>
 * 1) determine which date columns exist in entities with generic CovTerms <br/>
 * 2) normalize the defaultValue dates of clause patterns whose owning entity has such columns <br/>
 * 3) determine which generic CovTerm patterns reference date columns from (1) <br/>
 * 4) normalize dates in the product model offerings using the patterns found in (3) <br/>
 * 5) normalize correctAnswer and defaultAnswer dates of date question types <br/>
 * 6) normalize answer dates of questions that reference those questions <br/>
 */
public class NormalizeDateFormatsPatternUpgradeStep extends AbstractPCDiamondConfigUpgradeStep {

  /**
   * Path of the pc module relative to the module directory passed in; the entity, extension,
   * config and locale lookups are all resolved from it.
   */
  private static final String RELATIVE_PC_MODULE = "../pc";

  private static final String PC_ENTITIES = RELATIVE_PC_MODULE + "/config/metadata";

  private static final String PC_EXTENSIONS = RELATIVE_PC_MODULE + "/config/extensions";

  private static final String STANDARD_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

  private static final String DESCRIPTION = "Normalizes all dates in the product model to a standard format " + STANDARD_FORMAT;

  /**
   * Format arguments in order: the raw attribute value, the element name, the attribute name, and
   * the canonical path of the file.
   */
  private static final String DATE_PARSING_FAILED_ERROR = "Could not parse date [%s] for %s.%s. Please manually update it to [" + STANDARD_FORMAT + "] in the file %s.";

  /**
   * Single formatter for every output value, so a parsed date-only value such as March 5, 2014 is
   * written as 2014-03-05 00:00:00.000.
   */
  private final SimpleDateFormat _outputFormat = new SimpleDateFormat(STANDARD_FORMAT);

  private final DateConverterUtil _nonLocaleBasedConverter = new DateConverterUtil();

  private static final Date year100;

  /**
   * Parser for locale-specific dates; executeOnModule creates it only when it is still null, so a
   * value given through setLocaleForTesting is kept.
   */
  private GWLocale _locale;

  /**
   * Parsed years below 100 become 20xx when below this value, otherwise 19xx; starts from the
   * platform default and may be overridden by config.xml.
   */
  private int configuredTwoDigitYearThreshold;

  /**
   * Name of the directory under the locale root that holds the localization.xml used to build
   * _locale.
   */
  private String configuredLocaleString;

  static {
    // Calendar is lenient by default, so day 0 of January in year 100 rolls back to December 31 of
    // year 99, keeping the current time of day.
    final Calendar calYear100 = Calendar.getInstance();
    calYear100.set(100, 0, 0);
    year100 = calYear100.getTime();
  }

  @Override
  public void executeOnModule(TDirectory module) throws Exception {
    // The clock is registered only when dependencies are not locked, so an already configured
    // environment keeps its clock.
    setupSystemClock();
    // Must run before createLocaleBasedDateParser, which reads configuredLocaleString to find the
    // localization file.
    setParametersFromConfig(module);
    if (_locale == null) {
      _locale = createLocaleBasedDateParser(module);
    }
    // The per-entity map is used twice: to filter clause pattern defaults and to derive the filter
    // for offerings.
    Map<String, GenericCovTermPatternDateFilter> genericCovTermDateFiltersByEntity =
        buildGenericDateFiltersByEntity(module);
    // Pattern files are rewritten before the selection filter is built, so that builder re-parses
    // them in their normalized state.
    processPatterns(module, genericCovTermDateFiltersByEntity);
    final GenericCovTermSelectionDateFilter selectionFilter = buildGenericCovTermSelectionDateFilter(module,
        genericCovTermDateFiltersByEntity);
    processOfferings(module, selectionFilter);
    processQuestionSets(module);
  }

  private void processQuestionSets(TDirectory module) {
    eachQuestionSetFile(module, new ProductModelFileVisitor() {
      @Override
      public void visit(TFile file) {
        //enums
        QuestionTypeDateFilter questionTypeDateFilter = new QuestionTypeDateFilter();
        // Each updateDatesAndWriteToFile call re-parses the file from disk, so this first pass
        // must write its result before the next parse reads it.
        updateDatesAndWriteToFile(ImmutableList.of("correctAnswer", "defaultAnswer"), file, questionTypeDateFilter);
        //Referenced questions
        ReferencedQuestionDateFilter referencedQuestionDateFilter = ReferencedQuestionDateFilter.fromQuestionSetFile(
            XmlUtil.parseXml(file));
        updateDatesAndWriteToFile(ImmutableList.of("answer"), file, referencedQuestionDateFilter);
      }
    });
  }

  private void processPatterns(TDirectory module, final Map<String, GenericCovTermPatternDateFilter> dateFieldMap) {
    eachClausePatternFile(module, new ProductModelFileVisitor() {
      @Override
      public void visit(TFile file) {
        PLXMLNode xml = XmlUtil.parseXml(file);
        // Anything that is not a CoveragePattern or ConditionPattern is looked up by its
        // exclusionSubtype.
        String owningEntityType = getOwningEntityType(xml);
        GenericCovTermPatternDateFilter filter = dateFieldMap.get(owningEntityType);
        // Patterns whose owning entity has no date-column filter are skipped, and their files are
        // not rewritten.
        if (filter != null) {
          updateDatesAndWriteToFile(ImmutableList.of("defaultValue"), file, filter);
        }
      }
    });
  }

  private void processOfferings(TDirectory module, final GenericCovTermSelectionDateFilter filter) {
    eachOfferingFile(module, new ProductModelFileVisitor() {
      @Override
      public void visit(TFile file) {
        // Every offering file is visited; the selection filter alone decides which nodes get their
        // defaultValue rewritten.
        updateDatesAndWriteToFile(ImmutableList.of("defaultValue"), file, filter);
      }
    });
  }

  private Map<String, GenericCovTermPatternDateFilter> buildGenericDateFiltersByEntity(final TDirectory module)
      throws TIoException {
    Map<String, GenericCovTermPatternDateFilter> dateColumnsByEntity = Maps.newHashMap();
    // Extensions are added second, so for an entity found in both directories HashMap.putAll lets
    // the extension filter replace the metadata one.
    dateColumnsByEntity.putAll(
        GenericCovTermPatternDateFilter.parseDateColumnsFromEntities(module.dir(PC_ENTITIES)));
    dateColumnsByEntity.putAll(
        GenericCovTermPatternDateFilter.parseDateColumnsFromEntities(module.dir(PC_EXTENSIONS)));
    return dateColumnsByEntity;
  }

  private GenericCovTermSelectionDateFilter buildGenericCovTermSelectionDateFilter(TDirectory module,
                                                                                   final Map<String, GenericCovTermPatternDateFilter> genericCovTermDateFiltersByEntity) {
    // Filled per pattern file with putAll, so a coverage key produced by a later file replaces the
    // earlier set instead of merging with it.
    final Map<String, Set<String>> genericDatePatternsByCoverage = Maps.newHashMap();
    eachClausePatternFile(module, new ProductModelFileVisitor() {
      @Override
      public void visit(TFile file) {
        PLXMLNode xml = XmlUtil.parseXml(file);
        GenericCovTermPatternDateFilter filter = genericCovTermDateFiltersByEntity.get(
            getOwningEntityType(xml));
        if (filter != null) {
          genericDatePatternsByCoverage.putAll(GenericCovTermSelectionDateFilter.extractDatePatterns(xml, filter));
        }
      }
    });
    return new GenericCovTermSelectionDateFilter(genericDatePatternsByCoverage);
  }

  private String getOwningEntityType(PLXMLNode xml) {
    String subType;
    // The element name picks the attribute that names the owning entity; for example,
    // CoveragePattern coverageSubtype="X" yields "X".
    if ("CoveragePattern".equals(xml.getElementName())) {
      subType = "coverageSubtype";
    } else if ("ConditionPattern".equals(xml.getElementName())) {
      subType = "conditionSubtype";
    } else {
      subType = "exclusionSubtype";
    }
    return xml.getAttributeValue(subType);
  }

  private void updateDatesAndWriteToFile(ImmutableList<String> attributes, TFile file, ElementFilter nodeFilter) {
    PLXMLNode xml = XmlUtil.parseXml(file);
    // The canonical path is used only in the parse-failure message.
    boolean updated = updateDatesToStandardFormat(attributes, xml, file.toCanonicalPath(), nodeFilter);
    // Files with no changed value are left untouched on disk.
    if (updated) {
      writeToFileOrLogError(nodeFilter, xml, file);
    }
  }

  /**
   * Updates the given date attributes to the standard format on all nodes accepted by the filter.
   *
   * @param attributes The attributes to update.
   * @param xml        the xml file to parse and normalize.
   * @return true if any values were changed
   */
  public boolean updateDatesToStandardFormat(ImmutableList<String> attributes, PLXMLNode xml, String filePath,
                                             Predicate<PLXMLNode> nodeFilter) {
    boolean updated = false;
    for (PLXMLNode node : nodesToBeUpdated(xml, nodeFilter)) {
      for (String attribute : attributes) {
        // The call comes before || updated so every attribute of every node is processed; with the
        // operands swapped, evaluation would stop after the first change.
        updated = updateDateAttributeIfExists(attribute, node, filePath) || updated;
      }
    }
    return updated;
  }

  //update date attributeKey if exists
  private boolean updateDateAttributeIfExists(String attributeKey, PLXMLNode node, String filePath) {
    String oldDateString = node.getAttributeValue(attributeKey);
    if (oldDateString != null) {
      // Any value that parses is rewritten and counted as a change, even when the new text equals
      // the old; values that fail are logged and kept as they are.
      Date date = tryToParseDate(oldDateString);
      if (date != null) {
        //resolve two-digit years using the configured threshold
        date = resolveTwoDigitYear(date);
        node.setAttributeValue(attributeKey, _outputFormat.format(date));
        return true;
      } else {
        UpgraderLogger.error(String.format(DATE_PARSING_FAILED_ERROR, oldDateString, node.getElementName(),
            attributeKey, filePath));
      }
    }
    return false;
  }

  /**
   * With threshold 50, year 49 becomes 2049, year 50 becomes 1950, and year 2014 is returned
   * unchanged.
   */
  private Date resolveTwoDigitYear(Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    int year = calendar.get(Calendar.YEAR);
    if (year < 100) {
      int century = (year < configuredTwoDigitYearThreshold) ? 2000 : 1900;
      calendar.set(Calendar.YEAR, century + year);
      return calendar.getTime();
    }
    return date;
  }

  /**
   * Extracts the nodes that can be updated.
   *
   * @param xml          the xml file to parse and normalize.
   * @param nodeFilter   the filter for selecting the nodes.
   * @return a list of nodes to be updated
   */
  private List<PLXMLNode> nodesToBeUpdated(PLXMLNode xml, Predicate<PLXMLNode> nodeFilter) {
    // Pre-order walk: the node is tested before its descendants, so the root element itself can be
    // selected.
    List<PLXMLNode> out = Lists.newArrayList();
    if (nodeFilter.apply(xml)) {
      out.add(xml);
    }

    for (PLXMLNode child : xml.getChildren()) {
      out.addAll(nodesToBeUpdated(child, nodeFilter));
    }
    return out;
  }

  private void setParametersFromConfig(final TDirectory module) {
    TDirectory pcModule = module.dir(RELATIVE_PC_MODULE);
    PLXMLNode configXml = XmlUtil.parseXml(pcModule.dir("config").file("config.xml"));

    // Platform defaults are set first so that missing config.xml entries keep them.
    configuredLocaleString = (String) PLConfigParameters.DefaultApplicationLocale.getDefault();
    configuredTwoDigitYearThreshold = (Integer) PLConfigParameters.TwoDigitYearThreshold.getDefault();

    // Only direct children of the config root are checked; when a name repeats, the last entry
    // wins, and a non-numeric threshold value makes parseInt throw.
    for (PLXMLNode child : configXml.getChildren()) {
      String nameAttribute = child.getAttributeValue("name");
      if (PLConfigParameters.DefaultApplicationLocale.getName().equals(nameAttribute)) {
        configuredLocaleString = child.getAttributeValue("value");
      }
      if (PLConfigParameters.TwoDigitYearThreshold.getName().equals(nameAttribute)) {
        configuredTwoDigitYearThreshold = Integer.parseInt(child.getAttributeValue("value"));
      }
    }
  }

  private GWLocale createLocaleBasedDateParser(TDirectory module) {
    TDirectory pcModule = module.dir(RELATIVE_PC_MODULE);
    // The factory maps element names to classes in the LocalizationNode package whose names end in
    // Node.
    ReflectiveXMLNodeFactory factory =
        new ReflectiveXMLNodeFactory(new String[]{LocalizationNode.class.getPackage().getName()});
    factory.setClassSuffix("Node");
    // Reads <locale root>/<configuredLocaleString>/localization.xml from the pc module.
    LocalizationNode localizationNode = new PLXMLParser<LocalizationNode>(factory).parseFile(
        getLocaleRoot(pcModule).dir(configuredLocaleString).file("localization.xml").toJavaFile());
    return new GWLocale(localizationNode.getGWLocale(), Maps.newHashMap(), Lists.newArrayList());
  }

  /**
   * Package-private hook; since executeOnModule creates a locale only when _locale is null, a
   * locale set here is used for the run.
   */
  void setLocaleForTesting(GWLocale testLocale) {
    _locale = testLocale;
  }

  private Date tryToParseDate(String attribute) {
    // The locale is tried before the generic converter, so locale-specific day and month order
    // takes precedence.
    Date localeDate = tryParseUsingLocale(attribute);
    if (localeDate != null) {
      return localeDate;
    }
    return tryParseUsingOtherKnownFormats(attribute);
  }

  private Date tryParseUsingLocale(String attribute) {
    // The date-only form is tried first; only when it fails is the date-and-time form tried.
    Date date = tryParseUsingLocale(false, attribute);
    if (date != null) {
      return date;
    }
    return tryParseUsingLocale(true, attribute);
  }

  private Date tryParseUsingLocale(boolean hasTime, String attribute) {
    try {
      // A ParseException becomes null so the caller can move on to the next strategy.
      return _locale.parseDate(true, hasTime, attribute);
    } catch (ParseException e) {
      return null;
    }
  }

  private Date tryParseUsingOtherKnownFormats(String attribute) {
    try {
      // The converter reports failure with a RuntimeException; null tells the caller to log the
      // value and keep it.
      return _nonLocaleBasedConverter.convertStringToDate(attribute);
    } catch (RuntimeException exception) {
      return null;
    }
  }

  @Override
  public String getDescription() {
    return DESCRIPTION;
  }

  private void writeToFileOrLogError(ElementFilter filter, PLXMLNode xml, TFile file) {
    try {
      xml.writeTo(file.outputStream(OutputMode.OVERWRITE), XMLNodeFormat.DIFF_FRIENDLY);
      // The filter's element name is used only for this log line; an IOException is logged and the
      // step goes on with the next file.
      LoggerCategory.CONFIG.info("Done normalizing date fields in " + filter.getElementName() + " elements for " +
          file.name());
    } catch (IOException e) {
      UpgraderLogger.error(e.getMessage(), e);
    }
  }

  /**
   * A node predicate that also names the element type it targets, so the success log can say which
   * elements were normalized.
   */
  public interface ElementFilter extends Predicate<PLXMLNode> {
    String getElementName();
  }

  private void setupSystemClock() {
    if (!PLDependencies.locked()) {
      PLDependencies.setSystemClock(new DefaultSystemClock());
    }
  }
}
