/*
 * Command-line entry point that reads a comma-separated resourceTypes option, runs each selected
 * verifier (PCF types, annotations, workflows, GX models, REST and integration views), drops names
 * listed in a known-breaks file, logs what remains and adds the counts into a static return code
 * used as the exit status. createTool validates the option and stores the selection in static
 * _typesToDo, which runTool reads, so createTool must run first. main calls execute and then exits
 * with _returnCode.
 */
package com.elnovio.tools.typesystem;

import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.json.validation.RestJsonConfigVerifier;
import com.elnovio.pl.system.workflow.WorkflowVerifier;
import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;
import com.elnovio.tools.gx.GxModelResourceVerifier;
import com.elnovio.tools.xml.AnnotationsVerifier;

import gw.api.system.server.Runlevel;
import gw.pl.logging.LoggerCategory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.jetbrains.annotations.NotNull;

public class ResourceVerifierMain extends ConfigToolMain implements ConfigTool {
  private static final String PCF_TYPE = "PCF";
  private static final String ANNOTATION_TYPE = "Annotation";
  private static final String WORKFLOW_TYPE = "Workflow";
  private static final String GXMODEL_TYPE = "GxModel";
  private static final String REST_INTEGRATION_VIEW_TYPE = "RestIView";

  @Deprecated
  private static final String DEPRECATED_LEGACY_JSON_TYPE = "json";

  private static final String[] VALID_TYPES = {PCF_TYPE, ANNOTATION_TYPE, WORKFLOW_TYPE, GXMODEL_TYPE, REST_INTEGRATION_VIEW_TYPE};

  private static final Option RESOURCE_TYPES_OPT;

  /**
   * Null until createTool runs; its case-insensitive comparator lets runTool's contains match
   * "pcf" as well as "PCF".
   */
  private static Set<String> _typesToDo;

  /**
   * Holds -1 after an illegal option, otherwise the total error count from runTool.
   */
  private static int _returnCode = 0;

  static {
    OptionBuilder.withArgName("resourceTypes");
    OptionBuilder.hasArg();
    OptionBuilder.withDescription("Resources to process " + Arrays.asList(VALID_TYPES).toString());
    RESOURCE_TYPES_OPT = OptionBuilder.create("resourceTypes");
  }


  @Override
  protected ConfigTool createTool(CommandLine cmdLine) {

    final String resourceTypesString = cmdLine.getOptionValue(RESOURCE_TYPES_OPT.getOpt());
    LoggerCategory.CONFIG.info("\nResourceVerifiers: "+resourceTypesString+"\n");

    // A missing option becomes an empty string, which selects all valid types below.
    final String resourceTypesCsv =
            Optional.ofNullable(resourceTypesString)
          .orElse("")
          .trim();

    Set<String> validTypes = new TreeSet<>(String::compareToIgnoreCase);
    validTypes.addAll(Arrays.asList(VALID_TYPES));

    if (!resourceTypesCsv.isEmpty()) {
      Set<String> specifiedTypes = new TreeSet<>(String::compareToIgnoreCase);
      // The regex also drops spaces around commas, so " PCF , Workflow " gives PCF and Workflow
      // after the trim above.
      specifiedTypes.addAll(Arrays.asList(resourceTypesCsv.split("\\s*,\\s*")));

      // The legacy "json" entry, in any case, is mapped to RestIView.
      if (specifiedTypes.remove(DEPRECATED_LEGACY_JSON_TYPE)) {
        specifiedTypes.add(REST_INTEGRATION_VIEW_TYPE);
      }

      // removeAll leaves only the unknown names for the message, so "PCF,Foo" reports "Illegal
      // types [Foo]".
      if (!validTypes.containsAll(specifiedTypes)) {
        specifiedTypes.removeAll(validTypes);
        _returnCode = -1;
        throw new IllegalArgumentException("Illegal types " + specifiedTypes.toString() + " specified, " +
          "valid types are " + validTypes.toString());
      }
      _typesToDo = specifiedTypes;
    } else {
      _typesToDo = validTypes;
    }

    return this;
  }

  @Override
  protected void addOptions(Options options) {
    super.addOptions(options);
    options.addOption(RESOURCE_TYPES_OPT);
  }


  @Override
  public void runTool() throws Exception {

    List<String> knownBreaks = getKnownBreaks();

    if(_typesToDo.contains(PCF_TYPE)) {
      Collection<String> invalidTypes = (new PCFResourceVerifier(LoggerCategory.CONFIG)).verifyTypes();

      // Entries in the known-breaks file are matched exactly against the reported names.
      invalidTypes.removeAll(knownBreaks);

      if ( !invalidTypes.isEmpty() ) {
        LoggerCategory.CONFIG.error("\n***\nPCFResourceVerifier: " + invalidTypes + "\n===\n");
      }

      // Assigned rather than added; PCF runs first, so this starts the count.
      _returnCode = invalidTypes.size();
    }

    if(_typesToDo.contains(ANNOTATION_TYPE)) {
      Collection<String> invalidAnnotations = (new AnnotationsVerifier(LoggerCategory.CONFIG)).verifyTypes();

      invalidAnnotations.removeAll(knownBreaks);

      if ( !invalidAnnotations.isEmpty() ) {
        LoggerCategory.CONFIG.error("\n***\nAnnotationsVerifier: " + invalidAnnotations + "\n===\n");
      }

      _returnCode += invalidAnnotations.size();
    }

    if(_typesToDo.contains(WORKFLOW_TYPE)) {
      Collection<String> invalidWorkflows = (new WorkflowVerifier()).verifyTypes();

      invalidWorkflows.removeAll(knownBreaks);

      if ( !invalidWorkflows.isEmpty() ) {
        LoggerCategory.CONFIG.error("\n***\nWorkflowVerifier: " + invalidWorkflows + "\n===\n");
      }

      _returnCode += invalidWorkflows.size();
    }

    if(_typesToDo.contains(GXMODEL_TYPE)) {
      // These results are counted without removing known breaks.
      Collection<String> invalidGxModels = (new GxModelResourceVerifier(LoggerCategory.CONFIG)).verifyModels(true);
      if(!invalidGxModels.isEmpty()) {
        LoggerCategory.CONFIG.error("\n***\nGxModelVerifier: " + invalidGxModels + "\n===\n");
      }
      _returnCode += invalidGxModels.size();
    } 
   
    if(_typesToDo.contains(REST_INTEGRATION_VIEW_TYPE)) {
      RestJsonConfigVerifier configVerifier = new RestJsonConfigVerifier(LoggerCategory.CONFIG);
          configVerifier.verifyConfig();
          Collection<String> invalidFiles = configVerifier.getResult().getErrorFileNames();
      invalidFiles.removeAll(knownBreaks);

      if ( !invalidFiles.isEmpty() ) {
        LoggerCategory.CONFIG.error("\n***\nREST and Integration Views: " + invalidFiles + "\n===\n");
      }

      _returnCode += invalidFiles.size();
    }

    // exit with the number of errors found, if any
    if (_returnCode > 0) {
      // A zero count falls through, and main then exits with the same value.
      System.exit(_returnCode);
    }
  }


  @NotNull
  public static List<String> getKnownBreaks() {
    List<String> filesWithKnownBreaks = new ArrayList<>();

    File knownBreaksFile = PLConfigResourceKeys.VERIFY_RESOURCES_KNOWN_BREAKS.getFile();
    if(knownBreaksFile==null) {
      return filesWithKnownBreaks;
    }
    String knownBreaksFilePath = knownBreaksFile.getAbsolutePath();
    Path path = Paths.get(knownBreaksFilePath);

    try (Stream<String> lines = Files.lines(path)) {
      lines
          .map(String::trim)
          .filter(s -> !s.startsWith("#"))
          .filter(s -> s.length() > 0)
          .forEach(filesWithKnownBreaks::add);
    } catch (IOException ignored) {
    }

    return filesWithKnownBreaks;
  }


  @Override
  protected Runlevel getRequiredRunlevel() {
    return Runlevel.NODAEMONS;
  }


  @Override
  public String getLongName() {
    return "Elnovio Resource Verifier";
  }


  @Override
  protected String getShortName() {
    return "Resource Verifier";
  }


  public static void main(String[] args) throws Throwable {
    new ResourceVerifierMain().execute(args);
    // Exits even when the count is zero, so the status is always _returnCode.
    System.exit(_returnCode);
  }

}
