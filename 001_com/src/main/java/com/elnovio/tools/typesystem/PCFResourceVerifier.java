/*
 * Checks every Gosu type loader except the default and properties loaders, first running a
 * loader's own resource check when it offers one and then inspecting each type name the loader
 * reports. A type is checked for parse validity, well-formed namespace and name parts,
 * Java-identifier names, and safe type references in its methods, properties and array type. Each
 * problem becomes a "typeName - reason" message. A runtime exception on a type is also handed to a
 * failure callback, which either collects failures for logging at the end or is the fail-fast
 * variant, chosen by a system property. verifyTypes returns the distinct type names taken from
 * those messages.
 */
package com.elnovio.tools.typesystem;

import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.web.config.service.CollectingResourceVerificationFailureCallback;
import com.elnovio.pl.web.config.service.FailFastResourceVerificationFailureCallback;
import com.elnovio.pl.web.config.service.ResourceVerificationFailure;
import com.elnovio.pl.web.config.service.ResourceVerificationFailureCallback;
import com.elnovio.testharness.suites.ElnovioSuite;

import gw.config.CommonServices;
import gw.fs.IFile;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang.time.StopWatch;
import org.slf4j.Logger;

public class PCFResourceVerifier {
  /**
   * Pattern.quote turns "." into a literal for String.split, which would otherwise read it as a
   * regex matching any character.
   */
  private static final String SINGLE_DOT_PATTERN = Pattern.quote(".");

  private final Logger _logger;

  public PCFResourceVerifier(Logger logger) {
    _logger = logger;
  }

  public List<String> verifyTypes() throws Exception {
    List<ResourceVerificationFailure> verificationFailures = new ArrayList<ResourceVerificationFailure>();

    // Boolean.parseBoolean accepts "true" in any case; only then is the fail-fast singleton used,
    // otherwise failures are gathered into verificationFailures for the report after the loop.
    final ResourceVerificationFailureCallback failureCallback =
        Boolean.parseBoolean(System.getProperty("PCFServiceImpl.noErrorCollection", "false")) ?
        FailFastResourceVerificationFailureCallback.INSTANCE :
        new CollectingResourceVerificationFailureCallback(verificationFailures);
    List<String> errorMessages = new ArrayList<String>();
    Set<String> errorTypes = new HashSet<String>();
    // The loop below runs over this list rather than the collection returned by getAllTypeNames'
    // source.
    final List<ITypeLoader> typeLoaders = new ArrayList<ITypeLoader>(TypeSystem.getAllTypeLoaders());
            TypeSystemRefresher refresher = TypeSystemRefresher.getInstance();
    // Both classes are looked up by name, so a missing class raises ClassNotFoundException out of
    // verifyTypes; the skip below compares exact classes, so subclasses of these loaders are still
    // verified.
    final Class defaultTypeLoaderClass = Class.forName("gw.internal.gosu.parser.DefaultTypeLoader");
    final Class propertiesTypeLoaderClass = Class.forName("gw.internal.gosu.properties.PropertiesTypeLoader");

        refresher.maybeRefresh();
        for (ITypeLoader loader : typeLoaders) {
            if (defaultTypeLoaderClass.equals(loader.getClass()) || propertiesTypeLoaderClass.equals(loader.getClass())) {
        continue;
      }
      // A loader's own resource messages are added before its types are checked; a null result
      // adds nothing, and a message without " -" later counts whole as an error type.
      if (loader instanceof IResourceVerifier) {
        IResourceVerifier resourceVerifier = (IResourceVerifier) loader;
        List<String> newErrorMessages = resourceVerifier.verifyResources();
        if (newErrorMessages != null) {
          errorMessages.addAll(newErrorMessages);
        }
      }
      // TypeSystem.get resolves the loader's Java class to its IType, whose relative name labels
      // the log line.
      _logger.info("Verifying types from " + TypeSystem.get(loader.getClass()).getRelativeName() + "...");
      StopWatch stopWatch = new StopWatch();
      stopWatch.start();
      int numVerified = verifyTypesFromLoader(loader, failureCallback, errorMessages, refresher);
      stopWatch.stop();
      _logger.info("...done verifying " + (numVerified >= 0 ? Integer.toString(numVerified) : "all")
                      + " types in " + stopWatch);
      MemoryUsage.printMemoryUsage(_logger);
    }

    // Callback failures are logged last, after every loader has run. Each one's type already has a
    // "name - exception" message from verifyTypesFromLoader, so they add no error type.
    List<String> failureMessages = new ArrayList<String>();
    addVerificationFailures(failureMessages, verificationFailures, _logger);

    _logger.info("******************************************************");
    final String productCode = Version.getAppCode().toUpperCase();
    if (!errorMessages.isEmpty()) {
      _logger.info("********** TypeVerifier: verification complete for " +  productCode + " - some types have errors: ");
      for (Iterator<String> errorMessage = errorMessages.iterator(); errorMessage.hasNext();) {
        String msg = errorMessage.next();
        // The error type is the text before the first " -", e.g. "a.B - Type is not valid" gives
        // "a.B". Messages without " -" are recorded whole.
        int pos = msg.indexOf(" -");
        String errorType = pos == -1 ? msg : msg.substring(0, pos);
        errorTypes.add(errorType);
        _logger.error(msg);
      }
      for (String failureMessage : failureMessages) {
        _logger.error(failureMessage);
      }
    } else {
      _logger.info("********** TypeVerifier: verification complete for " + productCode + " - all clear!");
    }

    // A HashSet removes duplicates, so "a.B - x" and "a.B - y" give one entry "a.B"; the returned
    // list has no defined order.
    return new ArrayList<>(errorTypes);
  }


  /**
   * Drains a FIFO queue seeded with the loader's type names, using verifiedTypes to check each
   * name once; the set's size is the return value, so skipped and failed types are counted too.
   * Checks run in a fixed order and are guarded by valid, so usually only the first problem of a
   * type is reported. A RuntimeException on one type is caught and recorded and the loop moves on,
   * while checked exceptions propagate and end the run.
   */
  private int verifyTypesFromLoader(ITypeLoader loader, ResourceVerificationFailureCallback failureCallback, List<String> errorMessages, TypeSystemRefresher refresher) throws Exception {
    final Set<? extends CharSequence> allTypeNames = loader.getAllTypeNames();
    HashSet<String> verifiedTypes = new HashSet<String>(allTypeNames.size());
    // UnboundedFifoBuffer rejects a capacity of zero or less, so an empty name set falls back to a
    // capacity of 1.
    UnboundedFifoBuffer verifyQueue = new UnboundedFifoBuffer(allTypeNames.size() > 0 ? allTypeNames.size() : 1);
    verifyQueue.addAll(allTypeNames);

    while (! verifyQueue.isEmpty()) {
      // The refresher gets a chance before every type as well as before every loader in
      // verifyTypes.
      refresher.maybeRefresh();
      String typeName = (String) verifyQueue.remove();
      if (!verifiedTypes.add(typeName)) { // already did this one, skip
        continue;
      }

      try {
        IType type = TypeSystem.getByFullName(typeName);

        // Ignored types are already in verifiedTypes, so they still count toward the returned
        // total.
        if (shouldIgnoreType(type)) {
          _logger.info("Skipping verification of type " + type);
          continue;
        }

        if (! type.isValid()) {
          boolean handled = false;
          // For a Gosu class the first parse issue becomes the error message and every issue is
          // logged; any other invalid type, or a Gosu class with no issues listed, gets the
          // generic message.
          if (type instanceof IGosuClass) {
            List<IParseIssue> exceptionList = ((IGosuClass) type).getParseResultsException().getParseExceptions();
            for (IParseIssue exception : exceptionList) {
              if (!handled) {
                handled = true;
                errorMessages.add(typeName + " - " + exception.getConsoleMessage());
               }
              _logger.info("Parse error in " + type.getName() + " : " + exception.getConsoleMessage());
            }
          }
          if (!handled) {
            errorMessages.add(typeName + " - Type is not valid");
          }
        } else {
          boolean valid = true;

          // Make sure namespace + relative name add up to the full name
          if (valid && type.getNamespace().length() > 0) {
            if (!type.getName().equals(type.getNamespace() + '.' + type.getRelativeName())) {
              valid = false;
              errorMessages.add(typeName + " - getNamespace() + getRelativeName() != getName() ( Namespace: " + type.getNamespace() + ", RelativeName: " + type.getRelativeName() + ", Name: " + type.getName() + " )");
            }
            // Make sure namespace is formatted
            if ( valid && type.getNamespace().startsWith(".") ) {
              valid = false;
              errorMessages.add(typeName + " - getNamespace() starts with dot");
            }
            if ( valid && type.getNamespace().endsWith(".") ) {
              valid = false;
              errorMessages.add(typeName + " - getNamespace() ends with dot");
            }
            if ( valid && type.getNamespace().contains("..") ) {
              valid = false;
              errorMessages.add(typeName + " - getNamespace() contains '..'");
            }
          }

          // Make sure relative name is not empty and contains no dots
          if ( valid && type.getRelativeName().length() == 0 ) {
            valid = false;
            errorMessages.add(typeName + " - getRelativeName() is empty");
          }
          if ( valid && type.getRelativeName().contains(".") ) {
            valid = false;
            errorMessages.add(typeName + " - getRelativeName() contains '.'");
          }

          if (valid) {
            // validate names to make sure they are Java identifiers
            String[] strings = type.getName().split(SINGLE_DOT_PATTERN);
            for (String s : strings) {
              String error = verifyName(s);
              if (error != null) {
                valid = false;
                errorMessages.add(typeName + " - " + error);
              }
            }
          }

          if (valid && !isSafeType(type)) {
            valid = false;
            errorMessages.add(typeName + " - Type is not safe");
          }

          // make sure TypeSystem.getByFullName(type.getName()) == type
          if (valid && ! typeName.equals(type.getName())) {
            valid = false;
            errorMessages.add(typeName + " - TypeSystem.getByFullName( typeName ).getName() != typeName ( '" + type.getName() + "' != '" + typeName + "' )");
          }

          // check all declared and inherited methods
          if (valid) {
            // Exception and parameter failures need the label to leave the whole method loop; the
            // plain breaks above them already sit directly in it. Names beginning with "@" skip
            // the identifier check and keep their full display name in later messages. Trimming at
            // '(' then '<' turns "get<T>(T)" into "get<T>" and then "get".
            methodLoop:
            for (IMethodInfo method : type.getTypeInfo().getMethods()) {
              String methodName = method.getDisplayName();
              if (!methodName.startsWith("@")) {
                methodName = getTextBefore(methodName, '(');
                methodName = getTextBefore(methodName, '<');
  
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

          // shouldVerifyPropertyNames returns true for every type, so properties are always
          // checked once the type is still valid.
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

          type.getTypeInfo().getConstructors();

          if (valid) {
            if (type instanceof IGosuClass) {
            }
          } 

          // make sure the array type has the original type as its component type
          if (valid) {
            // The component type must be the very same instance, compared with !=, not merely an
            // equal type.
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
        }
      } catch (RuntimeException t) {
        errorMessages.add(typeName + " - " + t.getClass().getName());
        failureCallback.failureEncountered(new ResourceVerificationFailure(typeName, t));
      }
    }
    return verifiedTypes.size();

  }

  /**
   * Accepts only ITypeRef or INonLoadableType instances; null matches neither, so a null type
   * counts as unsafe.
   */
  private boolean isSafeType(IType type) {
    return type instanceof ITypeRef || type instanceof INonLoadableType;
  }

  /**
   * Returns the name unchanged when ch does not occur in it.
   */
  private String getTextBefore(String methodName, char ch) {
    int idx = methodName.indexOf(ch);
    if (idx >= 0) {
      methodName = methodName.substring(0, idx);
    }
    return methodName;
  }

  /**
   * Prefixes the error with descr, e.g. "Property 2x starts with invalid character"; null still
   * means the name passed.
   */
  private String verifyName(String descr, String name) {
    String error = verifyName(name);
    return error == null ? null : descr + " " + error;
  }

  /**
   * Returns null for a valid identifier; the first character is tested with isJavaIdentifierStart
   * and then every char, the first included, with isJavaIdentifierPart, one UTF-16 char at a time.
   */
  private String verifyName(String name) {
    if (name.length() == 0) {
      return "Empty String";
    }
    if (name.contains(".")) {
      return name + " contains a dot";
    }
    if (!Character.isJavaIdentifierStart(name.charAt(0))) {
      return name + " starts with invalid character";
    }
    char[] chars = name.toCharArray();
    for (char ch : chars) {
      if (!Character.isJavaIdentifierPart(ch)) {
        return name + " contains invalid character";
      }
    }
    return null;
  }

  /**
   * Messages take the form "Type: cause", without " -"; verifyTypes only logs them.
   */
  public static void addVerificationFailures(Collection<String> errorMessages, List<ResourceVerificationFailure> verificationFailures, Logger _logger) {
    for (ResourceVerificationFailure verificationFailure : verificationFailures) {
      String failureMessage = verificationFailure.getTypeName() + ": " + verificationFailure.getCauseMessageIfExists();
      // The type name is the log message and the failure object is passed as the SLF4J argument.
      _logger.info(verificationFailure.getTypeName(), verificationFailure);
      errorMessages.add(failureMessage);
    }
  }

  /**
   * A type is skipped if any of its source files lies on a path the platform helper ignores, if it
   * is AbstractFireTest while running inside IntelliJ, if its relative name starts with "Errant_",
   * or if it carries DoNotVerifyResource; null source files skip the path test.
   */
  private boolean shouldIgnoreType(IType t) {
    if (t.getSourceFiles() != null) {

      for (IFile file : t.getSourceFiles()) {
        String path = file.getPath().getFileSystemPathString();
        if (CommonServices.getPlatformHelper().isPathIgnored(path)) {
          return true;
        }
      }
    }
    if ("gw.firetest.AbstractFireTest".equals(t.getName())) {
      if (ElnovioSuite.isInsideIntelliJ()) {
        return true;
      }
    }
    return t.getRelativeName().startsWith("Errant_") ||
        t.getTypeInfo().hasAnnotation(TypeSystem.get(DoNotVerifyResource.class));
  }

  private boolean shouldVerifyPropertyNames(IType type) {
    return true;
  }
}
