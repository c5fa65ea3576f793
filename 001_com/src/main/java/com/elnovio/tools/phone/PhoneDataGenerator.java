package com.elnovio.tools.phone;

import com.google.i18n.phonenumbers.Phonemetadata;
import com.elnovio.commons.config.CommonsConfigResourceKeys;
import com.elnovio.commons.metadata.schema.i18n.AlternateFormatsCountryCodeNode;
import com.elnovio.commons.metadata.schema.i18n.CountryCodeNode;
import com.elnovio.commons.metadata.schema.i18n.CountryCodeToRegionCodeNode;
import com.elnovio.commons.metadata.schema.i18n.RegionCodeNode;
import com.elnovio.commons.metadata.schema.i18n.ShortNumbersToRegionCodeNode;
import com.elnovio.commons.util.DirectoryFingerprint;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.modules.file.SingleDirectory;
import com.elnovio.modules.path.EnvironmentDetector;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.tools.phone.common.BuildMetadataFromXml;
import com.elnovio.util.gosu.GosuModuleUtil;

import gw.api.system.PLLoggerCategory;
import gw.config.Registry;
import gw.lang.init.GosuInitialization;
import gw.lang.reflect.TypeSystem;
import gw.pl.main.SimpleToolMain;
import gw.pl.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.List;
import java.util.Map;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TDirectoryFilter;
import net.sf.cotta.TFile;
import net.sf.cotta.TFileFactory;
import net.sf.cotta.TFileFilter;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

/**
 * Regenerates per-region phone metadata files and country/region code XML mappings from XML
 * metadata. It skips all output when the metadata directory fingerprint is unchanged.
 */
public class PhoneDataGenerator extends SimpleToolMain {

  private File _phoneMetadataXml;
  private File _phoneMetadataXmlForTest;
  private File _phoneMetadataAlternateXml;
  private File _phoneMetadataShortNumbersXml;
  private File _phoneMetadataDir;
  private File _outputDirectory;
  private boolean _requireRegen = false;

  /**
   * Kept in the metadata directory but excluded from that directory's own fingerprint.
   */
  private static final String CHECKSUM_FILE = "phone.fp"; // fingerprint of the metadata directory

  public PhoneDataGenerator() {
    // Every option is optional; absent ones fall back to configured resource files.
    requireArgs = false;
  }

  private  File getDefaultPhoneMetadataXml() {
    return PLConfigResourceKeys.PHONE_METADATA_XML.getFile();
  }

  private  File getDefaultPhoneMetadataAlternateXml() {
    return PLConfigResourceKeys.PHONE_METADATA_ALTERNATE_XML.getFile();
  }

  private  File getDefaultPhoneMetadataShortNumbersXml() {
    return PLConfigResourceKeys.PHONE_METADATA_SHORT_NUMBER_XML.getFile();
  }

  private  File getDefaultPhoneMetadataForTest() {
    return PLConfigResourceKeys.PHONE_METADATA_XML_FOR_TEST.getFile();
  }

  private SingleDirectory getPhoneProtocolBufferDir() {
    return PLConfigResourceKeys.PHONE_PROTOCOL_BUFFER_DATA.getDir();
  }

  private void generateProtoFromXml(File input, String filePrefix) {
    try {
      // Build the PhoneMetaDataCollection
      Phonemetadata.PhoneMetadataCollection metadataCollection = BuildMetadataFromXml.buildPhoneMetadataCollection(input.getAbsolutePath(), false, false);

      // add each metadata object as its own file
      for (Phonemetadata.PhoneMetadata metadata : metadataCollection.getMetadataList()) {
        // non-geographic or unnamed regions are keyed by their country code
        String regionCode = metadata.getId();
        // "001" is the region id used for non-geographic numbering. Such entries, and entries with
        // an empty id, are named by country code instead. For example, id "001" with country code
        // 800 gives "PhoneNumberMetadataProto_800".
        if (regionCode.equals("001") ||
            regionCode.isEmpty()) {
          regionCode = Integer.toString(metadata.getCountryCode());
        }

        Phonemetadata.PhoneMetadataCollection outMetadataCollection = new Phonemetadata.PhoneMetadataCollection();
        // Each output file holds a collection with exactly one metadata entry.
        outMetadataCollection.addMetadata(metadata);

        // One file per region
        File protoFile = new File(_outputDirectory, filePrefix + "_" + regionCode);

        // An existing file of the same name is overwritten.
        FileOutputStream outputForRegion = new FileOutputStream(protoFile);
        ObjectOutputStream out = new ObjectOutputStream(outputForRegion);
        outMetadataCollection.writeExternal(out);
        out.close();
      }

    } catch (Exception e) {
      // Any failure aborts the run as an unchecked exception. Files already written stay in place.
      throw new RuntimeException(e);
    }
  }

  private void generateCountryCodeToRegionCodeMapping (File input, String outputName) {
    try {
      File countryCodeToRegionCodeFile = new File(_outputDirectory, outputName);
      final Phonemetadata.PhoneMetadataCollection metadataCollection = BuildMetadataFromXml.buildPhoneMetadataCollection(input.getAbsolutePath(), false, false);
      // Keys are country codes; values are the region codes sharing each code.
      final Map<Integer, List<String>> map = BuildMetadataFromXml.buildCountryCodeToRegionCodeMap(metadataCollection);

      CountryCodeToRegionCodeNode mainNode = new CountryCodeToRegionCodeNode();

      for (Map.Entry<Integer, List<String>> countryCodeEntry : map.entrySet()) {
        Integer countryCode = countryCodeEntry.getKey();
        List<String> regionCodes = countryCodeEntry.getValue();
        CountryCodeNode countryCodeNode = new CountryCodeNode();
        countryCodeNode.setAttributeValue(CountryCodeNode.COUNTRY_CODE, countryCode.toString());
        for (String regionCode : regionCodes) {
          RegionCodeNode regionCodeNode = new RegionCodeNode();
          regionCodeNode.setAttributeValue(RegionCodeNode.REGION_CODE, regionCode);
          countryCodeNode.addChild(regionCodeNode);
        }

        mainNode.addChild(countryCodeNode);
      }
      mainNode.writeTo(countryCodeToRegionCodeFile);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  private void generateAlternateCountryCodeMapping (File input) {
    try {
      File countryCodeToRegionCodeFile = new File(_outputDirectory, "AlternateFormatsCountryCode.xml");
      final Phonemetadata.PhoneMetadataCollection metadataCollection = BuildMetadataFromXml.buildPhoneMetadataCollection(input.getAbsolutePath(), false, false);
      final Map<Integer, List<String>> map = BuildMetadataFromXml.buildCountryCodeToRegionCodeMap(metadataCollection);

      AlternateFormatsCountryCodeNode mainNode = new AlternateFormatsCountryCodeNode();

      // Only country codes are written; the region code lists are not emitted here.
      for (Map.Entry<Integer, List<String>> countryCodeEntry : map.entrySet()) {
        Integer countryCode = countryCodeEntry.getKey();
        List<String> regionCodes = countryCodeEntry.getValue();
        CountryCodeNode countryCodeNode = new CountryCodeNode();
        countryCodeNode.setAttributeValue(CountryCodeNode.COUNTRY_CODE, countryCode.toString());
        mainNode.addChild(countryCodeNode);
      }

      mainNode.writeTo(countryCodeToRegionCodeFile);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  private void generateShortNumbersRegionCodeMapping (File input) {
    try {
      File ShortNumbersToRegionCodeFile = new File(_outputDirectory, "ShortNumbersRegionCode.xml");
      final Phonemetadata.PhoneMetadataCollection metadataCollection = BuildMetadataFromXml.buildPhoneMetadataCollection(input.getAbsolutePath(), false, false);
      final Map<Integer, List<String>> map = BuildMetadataFromXml.buildCountryCodeToRegionCodeMap(metadataCollection);

      ShortNumbersToRegionCodeNode mainNode = new ShortNumbersToRegionCodeNode();

      // Short-number regions are read from the entry for country code 0. If that entry is absent,
      // get returns null, and the loop throws, surfacing as a RuntimeException.
      for (String regionCodeEntry : map.get(0)) {
        RegionCodeNode regionCodeNode = new RegionCodeNode();
        regionCodeNode.setAttributeValue(RegionCodeNode.REGION_CODE, regionCodeEntry);
        mainNode.addChild(regionCodeNode);
      }

      mainNode.writeTo(ShortNumbersToRegionCodeFile);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Sets _requireRegen when the fingerprint file is missing, unreadable, or differs from the
   * directory. In that case it rewrites the fingerprint; otherwise the file is left untouched.
   */
  private void setRegenRequired() throws Exception {
    File checkSumFile = new File (_phoneMetadataDir, CHECKSUM_FILE);

    Reader reader = null;
    DirectoryFingerprint oldFingerPrint = null;

    // oldFingerPrint stays null here. The _requireRegen check below short-circuits, so
    // verifyAgainst never sees null.
    if (!checkSumFile.exists() || !checkSumFile.canRead()) {
      _requireRegen = true;
    } else {
      try {
        reader = FileUtil.getFileReader(checkSumFile);
        oldFingerPrint = new DirectoryFingerprint(reader);
      } finally {
        if (reader != null) {
          reader.close();
        }
      }
    }

    TDirectory directory = TFileFactory.dir(_phoneMetadataDir);
    DirectoryFingerprint dirFingerPrint = new DirectoryFingerprint(directory, new TFileFilter() {
      @Override
      public boolean accept(TFile tFile) {
        // Matched by suffix, so any file whose name ends in "phone.fp" is excluded. Writing the
        // fingerprint therefore never changes the next fingerprint.
        return !tFile.name().endsWith(CHECKSUM_FILE);
      }
    }, TDirectoryFilter.ALL);

    // A non-empty difference list means some file was added, removed or changed.
    if (_requireRegen || dirFingerPrint.verifyAgainst(oldFingerPrint).size() > 0) {
      _requireRegen = true;
      try (Writer writer = FileUtil.getFileWriter(checkSumFile)) {
        dirFingerPrint.export(writer);
      }
    }
  }

  protected static void initialize() {
    ConfigFileAccess.init();
    // The type system stays locked while the Gosu runtime is reinitialized. The finally block
    // releases it even if initialization fails.
    TypeSystem.lock();
    try {
      // Initialize the Gosu runtime
      File file = CommonsConfigResourceKeys.REGISTRY_GOSU_XML.getFile();
      try {
        // The registry location is set before the runtime is reinitialized.
        Registry.setLocation(file.toURI().toURL());
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
      GosuInitialization.instance(TypeSystem.getExecutionEnvironment())
        .reinitializeRuntime(GosuModuleUtil.createDefaultPathEntries(), new String[]{});
    } finally {
      TypeSystem.unlock();
    }
  }

  public static void main(String[] args) throws Throwable {
    // Configuration access and the Gosu runtime are set up before execute, which resolves default
    // files through resource keys.
    initialize();

    new PhoneDataGenerator().execute(args);
  }

  @Override
  protected void addOptions(Options options) {
    super.addOptions(options);
    options.addOption("metadataFile", true, "phone number metadata XML");
    options.addOption("metadataAlternateFile", true, "alternate number formats XML");
    options.addOption("metadataShortNumbersFile", true, "short number metadata XML");
    options.addOption("metadataFileForTest", true, "phone number metadata XML for tests");
    options.addOption("outputDirectory", true, "directory the generated data is written to");
  }

  protected void doExecute(CommandLine cmdLine) throws Exception {
    String metadataFileStr = cmdLine.getOptionValue("metadataFile");
    String metadataAlternateFileStr = cmdLine.getOptionValue("metadataAlternateFile");
    String metadataShortNumbersFileStr = cmdLine.getOptionValue("metadataShortNumbersFile");
    String metadataFileStrForTest = cmdLine.getOptionValue("metadataFileForTest");
    String outputDirectory;
    outputDirectory = cmdLine.getOptionValue("outputDirectory");

    EnvironmentDetector detector = new EnvironmentDetector();
    detector.getEnvironment();

    // For each input, an absent option means the configured default. A given path must exist and
    // be a regular file, or the run aborts. The output directory is not checked.
    if (metadataFileStr == null) {
      _phoneMetadataXml = getDefaultPhoneMetadataXml();
    } else {
      _phoneMetadataXml = new File(metadataFileStr);
      if (!_phoneMetadataXml.exists() || !FileUtil.isFile(_phoneMetadataXml)) {
        throw new RuntimeException("Specified phone metadata xml file not valid: " + _phoneMetadataXml.getAbsolutePath());
      }
    }
    if (metadataAlternateFileStr == null) {
      _phoneMetadataAlternateXml = getDefaultPhoneMetadataAlternateXml();
    } else {
      _phoneMetadataAlternateXml = new File(metadataAlternateFileStr);
      if (!_phoneMetadataAlternateXml.exists() || !FileUtil.isFile(_phoneMetadataAlternateXml)) {
        throw new RuntimeException("Specified phone metadata alternate xml file not valid: " + _phoneMetadataAlternateXml.getAbsolutePath());
      }
    }
    if (metadataShortNumbersFileStr == null) {
      _phoneMetadataShortNumbersXml = getDefaultPhoneMetadataShortNumbersXml();
    } else {
      _phoneMetadataShortNumbersXml = new File(metadataShortNumbersFileStr);
      if (!_phoneMetadataShortNumbersXml.exists() || !FileUtil.isFile(_phoneMetadataShortNumbersXml)) {
        throw new RuntimeException("Specified phone metadata short numbers xml file not valid: " + _phoneMetadataShortNumbersXml.getAbsolutePath());
      }
    }
    if (metadataFileStrForTest == null) {
      _phoneMetadataXmlForTest = getDefaultPhoneMetadataForTest();
    } else {
      _phoneMetadataXmlForTest = new File(metadataFileStrForTest);
      if (!_phoneMetadataXmlForTest.exists() || !FileUtil.isFile(_phoneMetadataXmlForTest)) {
        throw new RuntimeException("Specified phone metadata alternate xml file not valid: " + _phoneMetadataXmlForTest.getAbsolutePath());
      }
    }
    if (outputDirectory == null) {
      _outputDirectory = getPhoneProtocolBufferDir().getBackingDir();
    } else {
      _outputDirectory = new File(outputDirectory);
    }
    PLLoggerCategory.GLOBALIZATION.info("Output directory is {}", _outputDirectory.getAbsolutePath());

    // Only this directory is fingerprinted. Changes to inputs stored elsewhere do not trigger
    // regeneration.
    _phoneMetadataDir = _phoneMetadataXml.getParentFile();

    try {
      setRegenRequired();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }

    if (_requireRegen) {
      // Generate protobuffers
      generateProtoFromXml(_phoneMetadataXml,"PhoneNumberMetadataProto");
      generateProtoFromXml(_phoneMetadataAlternateXml,"PhoneNumberAlternateFormatsProto");
      generateProtoFromXml(_phoneMetadataShortNumbersXml,"ShortNumberMetadataProto");
      // Mappings
      generateCountryCodeToRegionCodeMapping(_phoneMetadataXml, "CountryCodeToRegionCode.xml");
      // The test metadata is optional here; no test mapping is written when it resolves to null.
      if (_phoneMetadataXmlForTest != null) {
        generateCountryCodeToRegionCodeMapping(_phoneMetadataXmlForTest, "CountryCodeToRegionCodeForTest.xml");
      }
      generateAlternateCountryCodeMapping(_phoneMetadataAlternateXml);
      generateShortNumbersRegionCodeMapping(_phoneMetadataShortNumbersXml);
    } else {
      PLLoggerCategory.GLOBALIZATION.info("Phone metadata is up-to-date. Skipping regeneration");
    }
  }

  protected String getName() {
    return "Phone metadata generator";
  }
}
