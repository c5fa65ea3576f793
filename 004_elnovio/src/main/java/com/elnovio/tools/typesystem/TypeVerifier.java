/*
 * Checks that types in the type system load without errors and reports the names or files that
 * fail. verifyTypes refreshes the type system and walks the global type loaders in reverse order,
 * skipping loader classes registered through ignoreTypeLoader. The PCF loader is routed to a
 * schema-and-PCF validation pass, while every other loader gets a per-type queue walk. A
 * TypeSystemRefresher is started before the walk, asked to maybe refresh between types, and
 * stopped in a finally block. All failures land in one list, which is logged as a summary and
 * returned.
 */
package com.elnovio.tools.typesystem;

import com.elnovio.commons.product.GWProduct;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.metadata.PCF2TypeLoader;
import com.elnovio.pl.web.config.metadata.pcfsmoketest.PCFSmokeTestConstants;
import com.elnovio.testharness.suites.ElnovioSuite;

import gw.lang.parser.IParseIssue;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.TypeSystemRefresher;
import gw.lang.reflect.gs.IGosuClass;
import gw.xml.FileNameAndLineNumber;
import gw.xml.parser2.IVerificationError;
import gw.xml.parser2.SchemaValidationError;
import gw.xml.parser2.SchemaValidationResults;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.buffer.UnboundedFifoBuffer;
import org.apache.commons.lang.time.StopWatch;

public class TypeVerifier {

  private final LoggerCategory _logger;
  /**
   * Matched by exact runtime class, so a subclass of an ignored loader is still verified.
   */
  private final Set<Class> _typeloadersToIgnore = new HashSet<Class>();
  private final Set<String> _exclude = new HashSet<String>();
  /**
   * Read once at construction; shouldIgnoreType uses it to skip one test base class only when
   * ElnovioSuite reports running inside IntelliJ.
   */
  private final boolean _insideIntelliJ;

  public TypeVerifier(LoggerCategory logger) {
    _logger = logger;
    _insideIntelliJ = ElnovioSuite.isInsideIntelliJ();
    initExcluded();
  }

  private void initExcluded() {
    // Types that are skipped during verification.
    _exclude.add("gw.internal.gosu.template.ExtendsPrivateFunctionAccessBad");
    _exclude.add("gw.internal.gosu.template.ExtendsNonStaticFunctionAccessBad");
    _exclude.add("gw.internal.gosu.template.NoArgBad");
  }

  /**
   * Adding a class twice is harmless for the set, but the warning is logged each time, and
   * verifyTypes calls this on every run.
   */
  public void ignoreTypeLoader(Class typeloaderClass) {
    LoggerCategory.CONFIG.warn("TypeVerifier: ignoring " + typeloaderClass.getName());
    _typeloadersToIgnore.add(typeloaderClass);
  }

  public List<String> verifyTypes() throws Exception {
    TypeSystem.refresh(true);
    List<String> invalidTypes = new ArrayList<String>();

    // Ignore the default type loader on this type verifier.
    ignoreTypeLoader(Class.forName("gw.internal.gosu.parser.DefaultTypeLoader"));

    // Copied into a new list so reversing it leaves the type system's collection untouched.
    List<ITypeLoader> typeLoaders = new ArrayList<ITypeLoader>(TypeSystem.getGlobalTypeLoadersForTesting());
    Collections.reverse(typeLoaders);

    TypeSystemRefresher refresher = TypeSystemRefresher.getInstance();
    try {
      refresher.start();
      for (ITypeLoader loader : typeLoaders) {
        if (!_typeloadersToIgnore.contains(loader.getClass())) {
          _logger.info("Verifying types from " + TypeSystem.get(loader.getClass()).getRelativeName() + "...");
          StopWatch stopWatch = new StopWatch();
          stopWatch.start();
          // Stays -1 for the PCF loader, which reports no count, so the log reads "all"; a loader
          // with 120 distinct names dequeued logs "...done verifying 120 types".
          int numVerified = -1;

          // The type system is refreshed periodically while verifying.
          if (loader instanceof PCF2TypeLoader) {
            refresher.maybeRefresh();
            verifyTypesFromPCFTypeLoader(invalidTypes);
            refresher.maybeRefresh();
          } else {
            numVerified = verifyTypesFromLoader(loader, invalidTypes, refresher);
          }
          stopWatch.stop();
          String logString = "...done verifying " + (numVerified >= 0 ? Integer.toString(numVerified) : "all")
              + " types in " + stopWatch;
          _logger.info(logString);
        }
      }
    } finally {
      refresher.stop();
    }

    _logger.info("******************************************************");
    String productCode = GWProduct.getEnabledProduct().getProductCode().toUpperCase();
    if (!invalidTypes.isEmpty()) {
      _logger.info("********** TypeVerifier: verification complete for " + productCode + " - some types have errors: ");
      for (String invalidType : invalidTypes) {
        _logger.info(invalidType);
      }
    } else {
      _logger.info("********** TypeVerifier: verification complete for " + productCode + " - all clear!");
    }

    // An empty list means every verified loader passed.
    return invalidTypes;
  }

  /**
   * Returns the number of distinct names taken from the queue, which counts skipped and failing
   * types as well as passing ones. The queue starts with all of the loader's names and can grow
   * through addAdditionalTypesToVerify, while verifiedTypes keeps a name queued several times from
   * being checked more than once.
   */
  private int verifyTypesFromLoader(ITypeLoader loader, Collection<String> invalidTypes, TypeSystemRefresher refresher) throws Exception {
    // We verify all types of the loader and report all errors
    Set<? extends CharSequence> allTypeNames = loader.getAllTypeNames();
    // NOTE: allTypeNames.size() may be 0 under certain circumstances, if we do not correct this,
    // the buffer may end up being of length 0
    HashSet<String> verifiedTypes = new HashSet<String>(allTypeNames.size());
    UnboundedFifoBuffer verifyQueue = new UnboundedFifoBuffer(allTypeNames.size() > 0 ? allTypeNames.size() : 1);
    verifyQueue.addAll(allTypeNames);
    while (!verifyQueue.isEmpty()) {
      // The type system is refreshed periodically while verifying.
      refresher.maybeRefresh();
      String strClass = (String) verifyQueue.remove();
      if (verifiedTypes.add(strClass)) {
        try {
          IType type = TypeSystem.getByFullName(strClass);
          if (shouldIgnoreType(type)) {
            _logger.info("Skipping verification of type " + type);
            continue;
          }
          // An invalid type is recorded by name; only Gosu classes have parse issues to log, and
          // other invalid types are recorded without detail.
          if (!type.isValid()) {
            // log error, if available.
            invalidTypes.add(strClass);
            if (type instanceof IGosuClass) {
              List<IParseIssue> exceptionList = ((IGosuClass) type).getParseResultsException().getParseExceptions();
              for (IParseIssue exception : exceptionList) {
                _logger.info("Parse error in " + type.getName() + " : " + exception.getConsoleMessage());
              }
            }
          } else {
            // Only valid types can add follow-up types to the queue.
            addAdditionalTypesToVerify(loader, type, verifyQueue);
          }
        } catch (Throwable t) {
          StringWriter buf = new StringWriter();
          PrintWriter pw = new PrintWriter(buf);
          pw.println("Error occurred while verifying " + strClass);
          t.printStackTrace(pw);
          _logger.info(buf.toString());
          invalidTypes.add(strClass);
        }
      }
    }
    return verifiedTypes.size();
  }

  /**
   * Collects file names from both PCF schema validation and full PCF verification into a set, so a
   * file with three errors is reported once. An error without a location is reported by its
   * message instead, and a null verification context leaves only schema errors.
   */
  private void verifyTypesFromPCFTypeLoader(Collection<String> invalidTypes) throws Exception {
    SchemaValidationResults schemaValidationResults = PLDependencies.getPCFService().getPCFNodeMap().validate();
    PCFVerificationContext verificationContext = PLDependencies.getPCFService().verifyAll();
    Set<String> myInvalidTypes = new HashSet<String>();
    if (!schemaValidationResults.getErrors().isEmpty()) {
      for (SchemaValidationError error : schemaValidationResults.getErrors()) {
        _logger.info("Schema validation error in " + error.getFileNameAndLineNumber().getFileName() + " : " + error);
        myInvalidTypes.add(error.getFileNameAndLineNumber().getFileName());
      }
    }

    if (verificationContext != null && !verificationContext.getErrors().isEmpty()) {
      for (IVerificationError error : verificationContext.getErrors()) {
        // A null entry aborts the whole run with an exception instead of being skipped; the
        // finally block in verifyTypes still stops the refresher.
        if (error == null) {
          throw new NullPointerException("error");
        }
        FileNameAndLineNumber fileNameAndLineNumber = error.getFileNameAndLineNumber();
        _logger.info("PCF verification error in " + (fileNameAndLineNumber == null ? "unknown file" : fileNameAndLineNumber.getFileName()) + " : " + error);
        if (fileNameAndLineNumber == null) {
          myInvalidTypes.add(error.getMessage());
        } else {
          myInvalidTypes.add(fileNameAndLineNumber.getFileName());
        }
      }
    }

    invalidTypes.addAll(myInvalidTypes);
  }

  /**
   * Checks the fixed exclusion list first, then the IDE-only test base class, then the
   * DoNotVerifyResource annotation; the annotation check is skipped when that annotation type is
   * not valid.
   */
  private boolean shouldIgnoreType(IType type) {
    String name = type.getName();
    if (_exclude.contains(name)) {
      return true;
    }
    if ("gw.firetest.AbstractFireTest".equals(name) && _insideIntelliJ) {
      return true;
    }
    IType doNotVerify = TypeSystem.getByFullNameIfValid("gw.testharness.DoNotVerifyResource");
    if (doNotVerify != null) {
      return type.getTypeInfo().hasAnnotation(doNotVerify);
    }
    return false;
  }

  private void addAdditionalTypesToVerify(ITypeLoader loader, IType type, Collection<String> verifyQueue) {
    // The smoke test loader is recognized by its class name, so any other loader adds nothing
    // here.
    if (loader.getClass().getName().equals("gw.smoketest.platform.web.PCF2SmokeTestTypeLoader")) {
      addAdditionalPCFSmokeTestTypes(type, verifyQueue);
    }
  }

  /**
   * Queues each property type and method return type whose name starts with the smoke test prefix,
   * so smoke test types reached only through other smoke test types are verified too.
   */
  private void addAdditionalPCFSmokeTestTypes(IType type, Collection<String> verifyQueue) {
    for (IPropertyInfo property : type.getTypeInfo().getProperties()) {
      String additionalTypeName = property.getFeatureType().getName();
      if (additionalTypeName.startsWith(PCFSmokeTestConstants.PCF_SMOKE_TEST_PREFIX)) {
        verifyQueue.add(additionalTypeName);
      }
    }
    for (IMethodInfo method : type.getTypeInfo().getMethods()) {
      String additionalTypeName = method.getReturnType().getName();
      if (additionalTypeName.startsWith(PCFSmokeTestConstants.PCF_SMOKE_TEST_PREFIX)) {
        verifyQueue.add(additionalTypeName);
      }
    }
  }

}
