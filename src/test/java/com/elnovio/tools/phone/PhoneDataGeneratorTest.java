/*
 * Runs PhoneDataGenerator in a temporary application whose phone metadata describes GB and a
 * second region, GG, that shares country code 44. It then checks what lands in the data folder:
 * the map from country code to regions, the short-number region list, and binary files for the
 * alternate formats of 44 and the short numbers of GB. libphonenumber then loads the written files
 * and must parse and format a number with them. A later run after deleting an output shows that
 * unchanged metadata is skipped, and the last run shows that a bad -metadataFile path is reported.
 */
package com.elnovio.tools.phone;

import static com.elnovio.tools.ToolProcess.read;
import static com.elnovio.tools.ToolProcess.runIn;
import static com.elnovio.tools.ToolProcess.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberType;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.junit.Test;

public class PhoneDataGeneratorTest {
  /**
   * GB carries the formats and patterns: fixed lines start with 2 and mobiles with 7, each ten
   * national digits long. GG has only its code. The fixed-line pattern is wrapped in whitespace
   * and newlines, and the FIXED_LINE result below depends on that whitespace being handled.
   */
  private static final String METADATA = "<phoneNumberMetadata><territories>\n"
      + "<territory id=\"GB\" countryCode=\"44\" mainCountryForCode=\"true\" internationalPrefix=\"00\" nationalPrefix=\"0\" "
      + "nationalPrefixFormattingRule=\"$NP$FG\">\n"
      + "  <availableFormats><numberFormat pattern=\"(\\d{2})(\\d{4})(\\d{4})\"><leadingDigits>2</leadingDigits>"
      + "<format>$1 $2 $3</format></numberFormat></availableFormats>\n"
      + "  <generalDesc><nationalNumberPattern>[27]\\d{9}</nationalNumberPattern></generalDesc>\n"
      + "  <fixedLine><possibleLengths national=\"10\"/><nationalNumberPattern>\n    2\\d{9}\n  </nationalNumberPattern></fixedLine>\n"
      + "  <mobile><possibleLengths national=\"10\"/><nationalNumberPattern>7\\d{9}</nationalNumberPattern></mobile>\n"
      + "</territory>\n<territory id=\"GG\" countryCode=\"44\"/>\n</territories></phoneNumberMetadata>";

  @Test
  public void writesTheMetadataOfEachRegionAndTheMappingsOfTheirCodes() throws Exception {
    File app = Files.createTempDirectory("app").toFile();
    write(app, "modules/configuration/config/registry-gosu.xml", "<registry/>");
    String dir = "modules/configuration/config/phone/";
    write(app, dir + "metadata/PhoneNumberMetadata.xml", METADATA);
    write(app, dir + "metadata/PhoneNumberMetadataForTesting.xml", METADATA);
    write(app, dir + "metadata/PhoneNumberAlternateFormats.xml", "<phoneNumberMetadata><territories><territory countryCode=\"44\">"
        + "<availableFormats><numberFormat pattern=\"(\\d{3})(\\d{7})\"><format>$1 $2</format></numberFormat></availableFormats>"
        + "</territory></territories></phoneNumberMetadata>");
    write(app, dir + "metadata/ShortNumberMetadata.xml", "<phoneNumberMetadata><territories><territory id=\"GB\">"
        + "<emergency><nationalNumberPattern>999</nationalNumberPattern></emergency></territory></territories></phoneNumberMetadata>");
    File data = new File(app, dir + "data");
    // The data folder is created before the run as the target of the generated files.
    data.mkdirs();

    runIn(app, true, PhoneDataGenerator.class.getName());

    assertTrue(read(app, dir + "data/CountryCodeToRegionCode.xml").contains(
        "<CountryCode countryCode=\"44\">\n    <RegionCode regionCode=\"GB\"/>\n    <RegionCode regionCode=\"GG\"/>"));
    assertTrue(read(app, dir + "data/ShortNumbersRegionCode.xml").contains("<RegionCode regionCode=\"GB\"/>"));
    assertTrue(new File(data, "PhoneNumberAlternateFormatsProto_44").isFile() && new File(data, "ShortNumberMetadataProto_GB").isFile());
    // The library reads the metadata written for a region.
    PhoneNumberUtil util = PhoneNumberUtil.createInstance(name -> {
      File file = new File(data, new File(name).getName());
      try {
        return file.isFile() ? new FileInputStream(file) : null;
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    });
    // ZZ is the unknown region, which works because the number carries +44. The national number
    // 2012345678 splits as (20)(1234)(5678) by $1 $2 $3, and $NP$FG puts the national prefix 0 in
    // front, giving 020 1234 5678.
    PhoneNumber number = util.parse("+44 20 1234 5678", "ZZ");
    assertEquals("020 1234 5678", util.format(number, PhoneNumberFormat.NATIONAL));
    assertEquals(PhoneNumberType.FIXED_LINE, util.getNumberType(number));

    // Unchanged metadata is not generated again.
    new File(data, "CountryCodeToRegionCode.xml").delete();
    runIn(app, true, PhoneDataGenerator.class.getName());
    assertFalse(new File(data, "CountryCodeToRegionCode.xml").exists());
    // A relative -metadataFile is resolved against the application folder, as the expected path in
    // the message shows.
    String out = runIn(app, true, PhoneDataGenerator.class.getName(), "-metadataFile", "nowhere.xml");
    assertTrue(out, out.contains("Specified phone metadata xml file not valid: " + new File(app, "nowhere.xml").getPath()));
  }
}
