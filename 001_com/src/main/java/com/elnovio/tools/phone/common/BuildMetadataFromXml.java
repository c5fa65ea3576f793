/*
 * Turns a phone metadata XML file into a PhoneMetadataCollection, and can index the result by
 * calling code. buildPhoneMetadataCollection parses the file and hands each territory element to
 * loadTerritory. loadTerritory reads the territory's attributes, sends number formats to
 * loadFormats and each number type description to loadDesc, then fills the general description's
 * lengths from the other types. The only state shared within a territory is the pair of length
 * sets that loadDesc adds to.
 */
package com.elnovio.tools.phone.common;

import com.google.i18n.phonenumbers.Phonemetadata.NumberFormat;
import com.google.i18n.phonenumbers.Phonemetadata.PhoneMetadata;
import com.google.i18n.phonenumbers.Phonemetadata.PhoneMetadataCollection;
import com.google.i18n.phonenumbers.Phonemetadata.PhoneNumberDesc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Consumer;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads phone number metadata in the XML form of libphonenumber's build (a phoneNumberMetadata root,
 * territories, one territory a region or calling code) into the metadata objects the library
 * serializes. Patterns lose their white space; $NP in a formatting rule is the national prefix and $FG
 * the first group.
 */
public final class BuildMetadataFromXml {
  /** The number types a territory describes, each by an element of its name. */
  private static final String[] DESC_ELEMENTS = {"generalDesc", "fixedLine", "mobile", "tollFree",
      "premiumRate", "sharedCost", "personalNumber", "voip", "pager", "uan", "emergency", "voicemail",
      "shortCode", "standardRate", "carrierSpecific", "smsServices", "noInternationalDialling"};

  private BuildMetadataFromXml() {
  }

  /**
   * The metadata of each territory of the file, in file order. A lite build leaves out the example
   * numbers; a special build keeps only the general, fixed-line and mobile descriptions.
   */
  public static PhoneMetadataCollection buildPhoneMetadataCollection(String inputXmlFile, boolean liteBuild,
      boolean specialBuild) throws Exception {
    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(inputXmlFile))
        .getDocumentElement();
    PhoneMetadataCollection collection = new PhoneMetadataCollection();
    // Only territories elements directly under the root, and territory elements directly under
    // those, are read; deeper or differently named elements are ignored.
    for (Element territories : children(root, "territories")) {
      for (Element territory : children(territories, "territory")) {
        collection.addMetadata(loadTerritory(territory, liteBuild, specialBuild));
      }
    }
    // A file without any such territory fails here instead of yielding an empty collection.
    if (collection.getMetadataList().isEmpty()) {
      throw new IllegalArgumentException(inputXmlFile + " holds no territories/territory elements");
    }
    return collection;
  }

  /** The regions of each calling code, sorted by code; a code's main region comes first. */
  public static Map<Integer, List<String>> buildCountryCodeToRegionCodeMap(PhoneMetadataCollection metadataCollection) {
    Map<Integer, List<String>> map = new TreeMap<>();
    for (PhoneMetadata metadata : metadataCollection.getMetadataList()) {
      // Regions that share a code share one list, and the TreeMap keeps the codes ascending.
      List<String> regions = map.computeIfAbsent(metadata.getCountryCode(), code -> new ArrayList<>());
      if (metadata.getMainCountryForCode()) {
        // Regions AA, BB and CC read in that order, with BB marked main, give [BB, AA, CC].
        regions.add(0, metadata.getId());
      } else {
        regions.add(metadata.getId());
      }
    }
    return map;
  }

  private static PhoneMetadata loadTerritory(Element territory, boolean liteBuild, boolean specialBuild) {
    PhoneMetadata metadata = new PhoneMetadata();
    metadata.setId(territory.getAttribute("id"));
    String countryCode = territory.getAttribute("countryCode");
    // A missing countryCode gives 0; a non-numeric one throws NumberFormatException.
    metadata.setCountryCode(countryCode.isEmpty() ? 0 : Integer.parseInt(countryCode));
    String nationalPrefix = territory.getAttribute("nationalPrefix");
    setIfGiven(territory, "internationalPrefix", metadata::setInternationalPrefix);
    setIfGiven(territory, "preferredInternationalPrefix", metadata::setPreferredInternationalPrefix);
    setIfGiven(territory, "preferredExtnPrefix", metadata::setPreferredExtnPrefix);
    setIfGiven(territory, "leadingDigits", metadata::setLeadingDigits);
    setIfGiven(territory, "nationalPrefixTransformRule", metadata::setNationalPrefixTransformRule);
    // The national prefix also becomes the prefix for parsing; the nationalPrefixForParsing
    // attribute, read after it, overrides that when present.
    if (!nationalPrefix.isEmpty()) {
      metadata.setNationalPrefix(nationalPrefix);
      metadata.setNationalPrefixForParsing(nationalPrefix);
    }
    setIfGiven(territory, "nationalPrefixForParsing", metadata::setNationalPrefixForParsing);
    metadata.setMainCountryForCode(Boolean.parseBoolean(territory.getAttribute("mainCountryForCode")));
    metadata.setMobileNumberPortableRegion(Boolean.parseBoolean(territory.getAttribute("mobileNumberPortableRegion")));
    // The raw nationalPrefix, which is empty when absent, is passed so that formatting rules can
    // put it in place of $NP.
    loadFormats(territory, metadata, nationalPrefix);

    TreeSet<Integer> allLengths = new TreeSet<>();
    TreeSet<Integer> allLocalLengths = new TreeSet<>();
    PhoneNumberDesc[] descs = new PhoneNumberDesc[DESC_ELEMENTS.length];
    for (int i = 0; i < DESC_ELEMENTS.length; i++) {
      List<Element> found = children(territory, DESC_ELEMENTS[i]);
      // In a special build only indexes 0 to 2 (generalDesc, fixedLine, mobile) are read; the
      // rest, like missing elements, become empty descriptions. Only the first element of each
      // name is read.
      boolean kept = !specialBuild || i <= 2;
      descs[i] = found.isEmpty() || !kept ? new PhoneNumberDesc()
          : loadDesc(found.get(0), liteBuild, allLengths, allLocalLengths);
    }
    // The general description allows every length that a type allows.
    if (descs[0].getPossibleLengthCount() == 0) {
      // Fixed-line national lengths 7 and 8, plus mobile length 9 with local-only 6 and 7, give
      // the general description 7, 8, 9 and local-only 6, since 7 is already national.
      allLengths.forEach(descs[0]::addPossibleLength);
      allLocalLengths.stream().filter(length -> !allLengths.contains(length)).forEach(descs[0]::addPossibleLengthLocalOnly);
    }
    // The indexes follow DESC_ELEMENTS, so reordering that array means changing this chain with
    // it.
    metadata.setGeneralDesc(descs[0]).setFixedLine(descs[1]).setMobile(descs[2]).setTollFree(descs[3])
        .setPremiumRate(descs[4]).setSharedCost(descs[5]).setPersonalNumber(descs[6]).setVoip(descs[7])
        .setPager(descs[8]).setUan(descs[9]).setEmergency(descs[10]).setVoicemail(descs[11])
        .setShortCode(descs[12]).setStandardRate(descs[13]).setCarrierSpecific(descs[14])
        .setSmsServices(descs[15]).setNoInternationalDialling(descs[16]);
    // True only when fixedLine has a pattern and mobile's pattern is the identical string after
    // white space was stripped.
    metadata.setSameMobileAndFixedLinePattern(descs[1].hasNationalNumberPattern()
        && descs[1].getNationalNumberPattern().equals(descs[2].getNationalNumberPattern()));
    return metadata;
  }

  /**
   * The national formats, and the international ones when a format gives its own (intlFormat NA
   * meaning none); a format's national prefix rules default to the territory's.
   */
  private static void loadFormats(Element territory, PhoneMetadata metadata, String nationalPrefix) {
    // National formats are added as they are read. International ones are collected here and added
    // at the end only if some numberFormat had an intlFormat element.
    List<NumberFormat> intlFormats = new ArrayList<>();
    boolean intlGiven = false;
    for (Element formats : children(territory, "availableFormats")) {
      for (Element element : children(formats, "numberFormat")) {
        NumberFormat format = new NumberFormat();
        format.setPattern(element.getAttribute("pattern"));
        format.setFormat(text(single(element, "format")));
        List<String> leadingDigits = new ArrayList<>();
        // Leading digit patterns keep document order and lose all white space; the same list is
        // reused for the international copy.
        children(element, "leadingDigits").forEach(digits -> leadingDigits.add(stripSpace(text(digits))));
        leadingDigits.forEach(format::addLeadingDigitsPattern);
        String rule = attribute(element, territory, "nationalPrefixFormattingRule");
        if (!rule.isEmpty()) {
          // Rule "$NP $FG" with national prefix 0 becomes "0 $1"; with no national prefix, $NP
          // becomes empty text.
          format.setNationalPrefixFormattingRule(rule.replace("$NP", nationalPrefix).replace("$FG", "$1"));
        }
        String carrierRule = attribute(element, territory, "carrierCodeFormattingRule");
        if (!carrierRule.isEmpty()) {
          format.setDomesticCarrierCodeFormattingRule(carrierRule.replace("$NP", nationalPrefix).replace("$FG", "$1"));
        }
        // An attribute absent from both the format and the territory reads as empty text, and so
        // as false.
        format.setNationalPrefixOptionalWhenFormatting(
            Boolean.parseBoolean(attribute(element, territory, "nationalPrefixOptionalWhenFormatting")));
        metadata.addNumberFormat(format);

        List<Element> intl = children(element, "intlFormat");
        // Records whether any format gave an intlFormat at all, NA included.
        intlGiven |= !intl.isEmpty();
        // With no intlFormat the national format is copied; with NA the format gets no
        // international counterpart. One format with NA and another without any yields a single
        // international format, the copy of the second.
        if (intl.isEmpty() || !text(intl.get(0)).equals("NA")) {
          NumberFormat intlFormat = new NumberFormat();
          intlFormat.setPattern(format.getPattern());
          intlFormat.setFormat(intl.isEmpty() ? format.getFormat() : text(intl.get(0)));
          leadingDigits.forEach(intlFormat::addLeadingDigitsPattern);
          intlFormats.add(intlFormat);
        }
      }
    }
    // If no format had an intlFormat, the copies are dropped and the metadata holds only national
    // formats.
    if (intlGiven) {
      intlFormats.forEach(metadata::addIntlNumberFormat);
    }
  }

  private static PhoneNumberDesc loadDesc(Element element, boolean liteBuild, TreeSet<Integer> allLengths,
      TreeSet<Integer> allLocalLengths) {
    PhoneNumberDesc desc = new PhoneNumberDesc();
    List<Element> pattern = children(element, "nationalNumberPattern");
    if (!pattern.isEmpty()) {
      desc.setNationalNumberPattern(stripSpace(text(pattern.get(0))));
    }
    List<Element> example = children(element, "exampleNumber");
    // A lite build drops example numbers but keeps patterns and lengths.
    if (!example.isEmpty() && !liteBuild) {
      desc.setExampleNumber(text(example.get(0)));
    }
    for (Element lengths : children(element, "possibleLengths")) {
      // Each length also goes into the territory-wide set that fills the general description.
      for (int length : parseLengths(lengths.getAttribute("national"))) {
        desc.addPossibleLength(length);
        allLengths.add(length);
      }
      for (int length : parseLengths(lengths.getAttribute("localOnly"))) {
        desc.addPossibleLengthLocalOnly(length);
        allLocalLengths.add(length);
      }
    }
    return desc;
  }

  /** "[7-9],11" gives 7, 8, 9, 11. */
  private static TreeSet<Integer> parseLengths(String lengths) {
    TreeSet<Integer> result = new TreeSet<>();
    // An absent attribute reads as empty text and yields no lengths.
    for (String part : lengths.split(",")) {
      part = part.trim();
      if (part.startsWith("[") && part.endsWith("]")) {
        String[] range = part.substring(1, part.length() - 1).split("-");
        // Both bounds are inclusive and trimmed, so "[ 6 - 8 ]" gives 6, 7 and 8.
        for (int length = Integer.parseInt(range[0].trim()); length <= Integer.parseInt(range[1].trim()); length++) {
          result.add(length);
        }
      } else if (!part.isEmpty()) {
        result.add(Integer.parseInt(part));
      }
    }
    return result;
  }

  private static void setIfGiven(Element element, String attribute, Consumer<String> setter) {
    // hasAttribute tells an absent attribute, which leaves the setter uncalled, from an empty one,
    // which sets empty text; the value passed loses its white space.
    if (element.hasAttribute(attribute)) {
      setter.accept(stripSpace(element.getAttribute(attribute)));
    }
  }

  /** The format's attribute, else the territory's. */
  private static String attribute(Element format, Element territory, String name) {
    // DOM getAttribute returns empty text for an absent attribute, so the result is empty when
    // neither element has it.
    return format.hasAttribute(name) ? format.getAttribute(name) : territory.getAttribute(name);
  }

  private static Element single(Element parent, String name) {
    List<Element> found = children(parent, name);
    if (found.isEmpty()) {
      // A numberFormat without a format child fails the whole build.
      throw new IllegalArgumentException("numberFormat " + parent.getAttribute("pattern") + " has no " + name);
    }
    return found.get(0);
  }

  private static List<Element> children(Element parent, String name) {
    List<Element> result = new ArrayList<>();
    // Walks direct children only, skipping text and comment nodes, and matches names exactly.
    for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element && child.getNodeName().equals(name)) {
        result.add((Element) child);
      }
    }
    return result;
  }

  private static String text(Element element) {
    return element.getTextContent().trim();
  }

  private static String stripSpace(String text) {
    // Removes every white-space character, inner ones included, so a pattern split across lines
    // becomes one string.
    return text.replaceAll("\\s", "");
  }
}
