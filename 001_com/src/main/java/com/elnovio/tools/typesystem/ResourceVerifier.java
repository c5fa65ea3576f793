/*
 * Runs a type-system-wide verification and returns error strings instead of throwing for most
 * problems. It walks every registered type loader except the default and properties loaders. A
 * loader that implements IResourceVerifier first adds its own messages. The PCF2TypeLoader is then
 * checked through the PCF service's schema validation and verifyAll. Every other loader has its
 * type names drained from a FIFO queue and checked for naming, safe-type references in methods,
 * properties and array types, and optional follow-on types. Runtime exceptions per type go to a
 * failure callback: by default they are collected and turned into messages after all loaders
 * finish, or a fail-fast callback is used when a system property asks for it.
 */
package com.elnovio.tools.typesystem;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.IDisplayKeyType;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.metadata.PCF2TypeLoader;
import com.elnovio.pl.web.config.metadata.pcfsmoketest.PCFSmokeTestConstants;
import com.elnovio.pl.web.config.service.CollectingResourceVerificationFailureCallback;
import com.elnovio.pl.web.config.service.FailFastResourceVerificationFailureCallback;
import com.elnovio.pl.web.config.service.ResourceVerificationFailure;
import com.elnovio.pl.web.config.service.ResourceVerificationFailureCallback;
import com.elnovio.testharness.suites.ElnovioSuite;

import gw.internal.ext.org.apache.commons.collections.buffer.UnboundedFifoBuffer;
import gw.lang.parser.IParseIssue;
import gw.lang.reflect.IExceptionInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.INonLoadableType;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IResourceVerifier;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.ITypeRef;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.TypeSystemRefresher;
import gw.lang.reflect.gs.IGosuClass;
import gw.pl.util.MemoryUsage;
import gw.testharness.DoNotVerifyResource;
import gw.xml.FileNameAndLineNumber;
import gw.xml.parser2.IXMLParseIssue;
import gw.xml.parser2.SchemaValidationResults;
import gw.xml.parser2.XMLParseError;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang.time.StopWatch;
import org.slf4j.Logger;

public class ResourceVerifier {
  /**
   * split() takes a regex, so the dot must be quoted. An unquoted "." matches every character, and
   * "a.b.C" would then split into an empty array instead of [a, b, C].
   */
  private static final String SINGLE_DOT_PATTERN = Pattern.quote(".");
  /**
   * Used for progress and per-error output. It is also installed as the static PCFElement.LOGGER
   * before PCF verification.
   */
  private final Logger _logger;

  public ResourceVerifier(Logger logger) {
    _logger = logger;
  }

  /**
   * @return the list of errors typeloaders have reported and any errors we have found while verifying the types
   */
  public List<String> verifyTypes(int maxSPVInclusions) throws Exception {
    // Build the callback
    ArrayList<ResourceVerificationFailure> verificationFailures = new ArrayList<ResourceVerificationFailure>();
    ResourceVerificationFailureCallback failureCallback;

    // The property defaults to "false", and parseBoolean treats only a case-insensitive "true" as
    // true. So collection is the normal mode, and the fail-fast callback never fills
    // verificationFailures.
    if (Boolean.parseBoolean(System.getProperty("PCFServiceImpl.noErrorCollection", "false"))) {
      //fail immediately
      failureCallback = FailFastResourceVerificationFailureCallback.INSTANCE;
    } else {
      //collect the errors
      failureCallback = new CollectingResourceVerificationFailureCallback(verificationFailures);
    }

    List<String> errorMessages = new ArrayList<String>();
    // Iterates over a copy of the loader collection rather than the collection returned by
    // TypeSystem.
    List<ITypeLoader> typeLoaders = new ArrayList<ITypeLoader>(TypeSystem.getAllTypeLoaders());
    TypeSystemRefresher refresher = TypeSystemRefresher.getInstance();

    // setup for verifying the various type loaders
    Class defaultTypeLoaderClass = Class.forName("gw.internal.gosu.parser.DefaultTypeLoader");
    Class propertiesTypeLoaderClass = Class.forName("gw.internal.gosu.properties.PropertiesTypeLoader");
    for (final ITypeLoader loader : typeLoaders) {
      // Exact class equality is used, so subclasses of these two loaders are still verified.
      // Matching loaders are skipped entirely, including their own verifyResources().
      if (defaultTypeLoaderClass.equals(loader.getClass()) ||
        propertiesTypeLoaderClass.equals(loader.getClass())) {
        continue;
      }
      if (loader instanceof IResourceVerifier) {
        IResourceVerifier resourceVerifier = (IResourceVerifier) loader;
        // A null result is tolerated and adds nothing.
        List<String> newErrorMessages = resourceVerifier.verifyResources();
        if (newErrorMessages != null) {
          errorMessages.addAll(newErrorMessages);
        }
      }

      _logger.info("Verifying types from " + TypeSystem.get(loader.getClass()).getRelativeName() + "...");
      StopWatch stopWatch = new StopWatch();
      stopWatch.start();

      // -1 marks the PCF path, which reports no count. The log line then prints "all" instead of a
      // number.
      int numVerified = -1;
      if (loader instanceof PCF2TypeLoader) {
        // The refresh runs before and after PCF verification, so changes made during the run are
        // picked up before the next loader.
        refresher.maybeRefresh();
        PCFElement.LOGGER = _logger;
        verifyTypesFromPCFTypeLoader(failureCallback, errorMessages, _logger, maxSPVInclusions);
        refresher.maybeRefresh();
      } else {
        numVerified = verifyTypesFromLoader(loader, failureCallback, errorMessages, refresher);
      }

      stopWatch.stop();
      _logger.info("...done verifying " +
        (numVerified >= 0 ? Integer.toString(numVerified) : "all") +
        " types in " + stopWatch);
      MemoryUsage.printMemoryUsage(_logger);
    }

    // Runs after every loader, so collected exceptions appear after all other messages in the
    // returned list.
    addVerificationFailures(errorMessages, verificationFailures, _logger);

    _logger.info("******************************************************");

    final String productCode = Version.getAppCode().toUpperCase();
    if (!errorMessages.isEmpty()) {
      _logger.info("********** TypeVerifier: verification complete for " + productCode + " - some types have errors: ");
      for (String invalidType : errorMessages) {
        _logger.error(invalidType);
      }
    } else {
      _logger.info("********** TypeVerifier: verification complete for " + productCode + " - all clear!");
    }
    // An empty list means every checked type passed.
    return errorMessages;
  }

  /**
   * Breadth-first walk over the loader's type names, with the queue possibly growing through
   * addAdditionalTypesToVerify. Returns the number of distinct names dequeued, which includes
   * ignored, invalid and failed ones.
   */
  private int verifyTypesFromLoader(final ITypeLoader loader, final ResourceVerificationFailureCallback failureCallback, final List<String> errorMessages, final TypeSystemRefresher refresher) throws Exception {
    Set<? extends CharSequence> allTypeNames = loader.getAllTypeNames();
    // Deduplicates names: the queue can receive a name several times, but each is checked once.
    final Set<String> verifiedTypes = new HashSet<String>(allTypeNames.size());
    // UnboundedFifoBuffer rejects a capacity below 1, so an empty loader still gets a capacity of
    // 1.
    UnboundedFifoBuffer verifyQueue = new UnboundedFifoBuffer(allTypeNames.size() > 0 ? allTypeNames.size() : 1);
    verifyQueue.addAll(allTypeNames);
    while (!verifyQueue.isEmpty()) {
      // Checked on every iteration, so long runs stay in step with type-system changes.
      refresher.maybeRefresh();

      String typeName = (String) verifyQueue.remove();
      // Set.add returns false for a name already seen, so a repeat is dropped before any lookup.
      if (!verifiedTypes.add(typeName)) {
        // we've already verified this type
        continue;
      }
      try {
        // The lookup and all checks below are inside the try. A RuntimeException from any of them
        // is handed to the callback, and the loop moves on to the next name.
        IType type = TypeSystem.getByFullName(typeName);

        if (shouldIgnoreType(type)) {
          _logger.info("Skipping verification of type " + type);
          continue;
        }

        // Only the first parse issue of an invalid Gosu class becomes an error message, while
        // every issue is logged. Non-Gosu invalid types, and Gosu types with no issues listed, get
        // the generic message.
        if (!type.isValid()) {
          // try to find the parser issues to add as error messages
          boolean handled = false;
          if (type instanceof IGosuClass) {
            IGosuClass gsType = (IGosuClass) type;
            final List<IParseIssue> exceptionList = gsType.getParseResultsException().getParseExceptions();
            for (IParseIssue exception : exceptionList) {
              if (!handled) {
                handled = true;
                errorMessages.add(typeName + " - " + exception.getConsoleMessage());
              }
              _logger.info("Parse error in " + type.getName() + " : " + exception.getConsoleMessage());
            }
          }
          if (!handled) {
            // generic error
            errorMessages.add(typeName + " - Type is not valid");
          }
          continue;
        }
        // Each later check runs only while `valid` holds, so most types report at most one
        // problem. The per-segment name loop is the exception: it adds one message for each bad
        // segment.
        boolean valid = true;

        // Namespace checks apply only to non-empty namespaces. Name "a.b.C" with Namespace "a.b"
        // and RelativeName "C" passes, while a Namespace of ".a", "a." or "a..b" fails.
        if (valid && type.getNamespace().length() > 0) {
          if (!type.getName().equals(type.getNamespace() + '.' + type.getRelativeName())) {
            valid = false;
            errorMessages.add(typeName + " - getNamespace() + getRelativeName() != getName() ( Namespace: " + type.getNamespace() + ", RelativeName: " + type.getRelativeName() + ", Name: " + type.getName() + " )");
          }
          if (valid && type.getNamespace().startsWith(".")) {
            valid = false;
            errorMessages.add(typeName + " - getNamespace() starts with dot");
          }
          if (valid && type.getNamespace().endsWith(".")) {
            valid = false;
            errorMessages.add(typeName + " - getNamespace() ends with dot");
          }
          if (valid && type.getNamespace().contains("..")) {
            valid = false;
            errorMessages.add(typeName + " - getNamespace() contains '..'");
          }
        }

        if (valid && type.getRelativeName().length() == 0) {
          valid = false;
          errorMessages.add(typeName + " - getRelativeName() is empty");
        }
        if (valid && type.getRelativeName().contains(".")) {
          valid = false;
          errorMessages.add(typeName + " - getRelativeName() contains '.'");
        }

        if (valid) {
          // Split the type name on dots and validate each name
          String[] parts = type.getName().split(SINGLE_DOT_PATTERN);
          for (String part : parts) {
            String error = verifyName(part);
            if (error != null) {
              valid = false;
              errorMessages.add(typeName + " - " + error);
            }
          }
        }

        // Safe means only ITypeRef or INonLoadableType; see isSafeType.
        if (valid && !isSafeType(type)) {
          valid = false;
          errorMessages.add(typeName + " - Type is not safe");
        }
        // Round-trip check: looking the type up by its queued name must give back the same name.
        if (valid && !typeName.equals(type.getName())) {
          valid = false;
          errorMessages.add(typeName + " - TypeSystem.getByFullName( typeName ).getName() != typeName ( '" + type.getName() + "' != '" + typeName + "' )");
        }

        if (valid) {
          // The label lets the exception and parameter loops stop the whole method scan. The first
          // bad method ends all method checks for the type.
          methodLoop: for (IMethodInfo method : type.getTypeInfo().getMethods()) {
            String methodName = method.getDisplayName();

            // Display names starting with "@" skip the name check but still get the return,
            // exception and parameter checks. In that case later messages show the raw display
            // name.
            if (!methodName.startsWith("@")) {  // Check for annotations like: @Type(...), @Default(...)
              // remove arguments and generic type parameters if they exist
              methodName = getTextBefore(methodName, '(');
              methodName = getTextBefore(methodName, '<');

              // check for invalid char/ident/etc
              String error = verifyName("Method", methodName);
              if (error != null) {
                valid = false;
                errorMessages.add(typeName + " - " + error);
                break;
              }
            }
            IType returnType = method.getReturnType();
            if (returnType == null) {
              valid = false;
              errorMessages.add(typeName + " - Method " + methodName + "'s ReturnType is null");
              break;
            } else if (!isSafeType(returnType)) {
              valid = false;
              errorMessages.add(typeName + " - Method " + methodName + "'s ReturnType is not a safe type");
              break;
            }
            for (IExceptionInfo exceptionInfo : method.getExceptions()) {
              if (!isSafeType(exceptionInfo.getExceptionType())) {
                valid = false;
                errorMessages.add(typeName + " - Method " + methodName + "'s declared exception " + exceptionInfo.getExceptionType().getName() + " is not a safe type");
                break methodLoop;
              }
            }
            for (IParameterInfo param : method.getParameters()) {
              if (param.getFeatureType() == null) {
                valid = false;
                errorMessages.add(typeName + " - Method " + methodName + "'s " + param.getName() + " parameter's FeatureType is null");
                break methodLoop;
              } else if (!isSafeType(param.getFeatureType())) {
                valid = false;
                errorMessages.add(typeName + " - Method " + methodName + "'s " + param.getName() + " parameter's FeatureType is not a safe type");
                break methodLoop;
              }
            }
          }
        }

        // Property checks are skipped for IDisplayKeyType types and stop at the first bad
        // property.
        if (valid && shouldVerifyPropertyNames(type)) {
          for (IPropertyInfo property : type.getTypeInfo().getProperties()) {
            String propertyName = property.getName();
            String error = verifyName("Property", propertyName);
            if (error != null) {
              valid = false;
              errorMessages.add(typeName + " - " + error);
              break;
            }

            if (property.getFeatureType() == null) {
              valid = false;
              errorMessages.add(typeName + " - Property " + propertyName + "'s FeatureType is null");
              break;
            } else if (!isSafeType(property.getFeatureType())) {
              valid = false;
              errorMessages.add(typeName + " - Property " + propertyName + "'s FeatureType is not a safe type");
              break;
            }
          }
        }
        // The result is discarded. A RuntimeException thrown while building constructor info is
        // still reported through the callback.
        type.getTypeInfo().getConstructors();
        if(valid && type instanceof IGosuClass) {
        }
        // The else-if chain reports only the first array problem. The component type must be the
        // very same object as the original type (reference equality), not just an equal one.
        if (valid) {
          IType arrayType = type.getArrayType();
          if (arrayType == null) {
            valid = false;
            errorMessages.add(typeName + " - ArrayType is null");
          } else if (!isSafeType(arrayType)) {
            valid = false;
            errorMessages.add(typeName + " - ArrayType is not a safe type");
          } else if (arrayType.getComponentType() == null) {
            valid = false;
            errorMessages.add(typeName + " - ArrayType's ComponentType is null");
          } else if (!isSafeType(arrayType.getComponentType())) {
            valid = false;
            errorMessages.add(typeName + " - ArrayType's ComponentType is not a safe type");
          } else if (arrayType.getComponentType() != type) {
            valid = false;
            errorMessages.add(typeName + " - ArrayType's ComponentType is not the original type");
          }
        }

        // Follow-on types are queued only from fully valid types, so an invalid type never widens
        // the walk.
        if (valid) {
          // if all goes well we add types that will need to be verified as a result of this type
          // this hook should be added for any type loaders that create more type loaders or
          // any type loaders that require resources besides a java class which will have its
          // own type loader or resource verifier building the list of types to verify
          addAdditionalTypesToVerify(loader, type, (Collection<String>) verifyQueue);
        }
      } catch (RuntimeException throwable) {
        // Only RuntimeException is caught. Checked exceptions and Errors propagate out of
        // verifyTypes.
        failureCallback.failureEncountered(new ResourceVerificationFailure(typeName, throwable));
      }
    }

    return verifiedTypes.size();
  }

  /**
   * Types that are neither ITypeRef nor INonLoadableType fail, including null.
   */
  private boolean isSafeType(final IType type) {
    return type instanceof ITypeRef ||
      type instanceof INonLoadableType;
  }

  /**
   * Returns the input unchanged when `ch` is absent; otherwise it returns the text before its
   * first occurrence.
   */
  private String getTextBefore(final String methodName, char ch) {
    String result = methodName;
    final int idx = result.indexOf(ch);
    if (idx >= 0) {
      result = result.substring(0, idx);
    }
    return result;
  }

  /**
   * Prefixes the description, e.g. "Property a-b contains invalid character"; returns null when
   * the name is fine.
   */
  private String verifyName(final String descr, final String name) {
    String error = verifyName(name);
    return error == null ? null : descr + " " + error;
  }

  /**
   * Checks run in order and the first failure wins: "" gives "Empty String", "a.b" a dot error,
   * "9ab" an invalid start, "a-b" an invalid character. The loop rechecks the first character,
   * which is harmless.
   */
  private String verifyName(final String name) {
    if (name.length() == 0) {
      return "Empty String";
    }
    if (name.contains(".")) {
      return name + " contains a dot";
    }
    if (!Character.isJavaIdentifierStart(name.charAt(0))) {
      return name + " starts with invalid character";
    }
    // Make sure each char in the local name is a Java identifier part
    for (char ch : name.toCharArray()) {
      if (!Character.isJavaIdentifierPart(ch)) {
        return name + " contains invalid character";
      }
    }
    return null;
  }

  /**
   * Runs schema validation of the PCF node map, then verifyAll, with both sharing the caller's
   * failure callback. Errors are reduced to file names in a set, so ten errors in one file yield
   * one message. Warnings are only logged. A null verification context adds no PCF errors.
   */
  public static void verifyTypesFromPCFTypeLoader(final ResourceVerificationFailureCallback verificationFailureCallback, final Collection<String> errorMessages, final Logger _logger, final int maxSPVInclusions) throws Exception {
    SchemaValidationResults schemaValidationResults = PLDependencies.getPCFService().getPCFNodeMap().validate(verificationFailureCallback);

    PCFElement.LOGGER = _logger;
    PCFVerificationContext verificationContext = PLDependencies.getPCFService().verifyAll(maxSPVInclusions, true, verificationFailureCallback);

    // convert errors to string messages
    Set<String> myErrorMessages = new HashSet<>();
    if (!schemaValidationResults.getErrors().isEmpty()) {
      for (final XMLParseError error : schemaValidationResults.getErrors()) {
        final String filename = error.getFileNameAndLineNumber().getFileName();
        // Files whose names start with "Errant_" have their schema errors logged but never
        // reported.
        if (!filename.startsWith("Errant_")) {
          _logger.info("Schema validation error in " + filename + " : " + error);
          myErrorMessages.add(filename);
        } else {
          _logger.info("Ignoring schema validation error in " + filename + " : " + error);
        }
      }
    }
    if (verificationContext != null) {
      if (!verificationContext.getErrors().isEmpty()) {
        for (final IXMLParseIssue error : verificationContext.getErrors()) {
          // A null entry aborts the whole run with an exception rather than being skipped.
          if (error == null) {
            throw new NullPointerException("verification context contains NULL error");
          }
          final FileNameAndLineNumber fileNameAndLineNumber = error.getFileNameAndLineNumber();
          _logger.info("PCF verification error in " + (fileNameAndLineNumber == null ? "unknown file" : fileNameAndLineNumber.toString()) + " : " + error);
          if (fileNameAndLineNumber == null) {
            // Without a location, the error's full text is used as the message instead.
            myErrorMessages.add(error.toString());
          } else {
            myErrorMessages.add(fileNameAndLineNumber.getFileName());
          }
        }
      }
      if (!verificationContext.getWarnings().isEmpty()) {
        for (final IXMLParseIssue warning : verificationContext.getWarnings()) {
          final FileNameAndLineNumber fileNameAndLineNumber = warning.getFileNameAndLineNumber();
          _logger.info("PCF verification warning in " + (fileNameAndLineNumber == null ? "unknown file" : fileNameAndLineNumber) + " : " + warning);
        }
      }
    }
    // Messages come from a HashSet, so their order in the output is unspecified.
    errorMessages.addAll(myErrorMessages);
  }

  /**
   * Each failure is logged with its full stack trace but reported only as "typeName: cause
   * message". The list is empty when the fail-fast callback was used.
   */
  public static void addVerificationFailures(final Collection<String> errorMessages, final List<ResourceVerificationFailure> verificationFailures, final Logger _logger) {
    for (final ResourceVerificationFailure verificationFailure : verificationFailures) {
      final StringWriter sw = new StringWriter();
      verificationFailure.printStackTrace(new PrintWriter(sw));

      final String failureMessage = verificationFailure.getTypeName() + ": " + verificationFailure.getCauseMessageIfExists();
      _logger.info(verificationFailure.getTypeName() + "\n" + sw.toString());
      errorMessages.add(failureMessage);
    }
  }

  private boolean shouldIgnoreType(final IType type) {
    // && binds tighter than ||. So the named test base class is ignored only when the
    // suite-environment check is also true, while Errant_ types and types annotated
    // DoNotVerifyResource are always ignored.
    return "gw.firetest.AbstractFireTest".equals(type.getName()) && ElnovioSuite.isInsideIntelliJ() ||
      type.getRelativeName().startsWith("Errant_") || // exclude Errant_ types
      type.getTypeInfo().hasAnnotation(TypeSystem.get(DoNotVerifyResource.class));
  }

  /**
   * Add the types referenced by the given type to the verification queue, depending on the loader.
   *
   * @param loader      the loader that loaded the currently verified type
   * @param type        the currently verified type
   * @param verifyQueue the queue of types that still need to be verified (types will be added to this queue)
   */
  private void addAdditionalTypesToVerify(final ITypeLoader loader, final IType type, final Collection<String> verifyQueue) {
    // Dispatch is by simple class name, not instanceof, so only a loader class with exactly this
    // name gets follow-on types.
    if (loader.getClass().getSimpleName().equals("PCF2SmokeTestTypeLoader")) {
      addAdditionalPCFSmokeTestTypes(type, verifyQueue);
    }
    // to verify other dynamic type loaders add an else if statement here and call another method
  }

  /**
   * Gather all of the types referenced the views, this way all views are verified.
   *
   * @param type        the type being verified
   * @param verifyQueue the queue of types that still need to be verified (types will be added to this queue)
   */
  private void addAdditionalPCFSmokeTestTypes(final IType type, final Collection<String> verifyQueue) {
    // Both property types and method return types are scanned. Only names with the smoke-test
    // prefix are queued.
    for (IPropertyInfo property : type.getTypeInfo().getProperties()) {
      String additionalTypeName = property.getFeatureType().getName();
      addAdditionalPcfSmokeTestType(verifyQueue, additionalTypeName);
    }

    for (IMethodInfo method : type.getTypeInfo().getMethods()) {
      final String additionalTypeName = method.getReturnType().getName();
      addAdditionalPcfSmokeTestType(verifyQueue, additionalTypeName);
    }
  }

  /**
   * Drops everything from the first '[', so "<prefix>Foo[]" queues "<prefix>Foo". Repeats are
   * harmless because the verified-name set skips them.
   */
  private void addAdditionalPcfSmokeTestType(final Collection<String> verifyQueue, String additionalTypeName) {
    if (additionalTypeName.startsWith(PCFSmokeTestConstants.PCF_SMOKE_TEST_PREFIX)) {
      final int idx = additionalTypeName.indexOf('[');
      if (idx >= 0) {
        additionalTypeName = additionalTypeName.substring(0, idx);
      }
      verifyQueue.add(additionalTypeName);
    }
  }

  private boolean shouldVerifyPropertyNames(IType type) {
    // We do not check property names for IDisplayKeyType
    return !(type instanceof IDisplayKeyType);
  }
}
