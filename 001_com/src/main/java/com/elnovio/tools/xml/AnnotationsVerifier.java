/*
 * Scans the compiled Gosu classes in the default repository and checks that web-service, export,
 * servlet, availability and distributed annotations sit only on classes and methods that may carry
 * them, logging each problem through the supplied logger. verifyTypes streams classes from
 * getGosuClasses into validateType. validateType follows one of two branches: a web-service
 * branch, which uses XmlMarshaller.checkWebservice plus conflict and availability checks, and a
 * non-web-service branch, which checks web-only annotations, exportable classes, servlet,
 * startable and inbound-handler assignability, and Availability levels. Each class that fails a
 * check is added to one sorted set, which verifyTypes returns; warnings are only logged.
 * Annotation types are looked up once on first use and cached in static holders shared by all
 * instances.
 */
package com.elnovio.tools.xml;

import gw.api.locale.DisplayKey;
import gw.api.server.AvailabilityLevel;
import gw.api.startable.IStartablePlugin;
import gw.api.util.TypeUtil;
import gw.internal.xml.ws.server.marshal.XmlMarshaller;
import gw.lang.parser.exceptions.ErrantGosuClassException;
import gw.lang.parser.exceptions.IEvaluationException;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.GosuClassTypeLoader;
import gw.lang.reflect.gs.IGosuClass;
import gw.lang.reflect.gs.IGosuClassRepository;
import gw.plugin.integration.inbound.InboundIntegrationHandlerPlugin;
import gw.plugin.messaging.MessageReply;
import gw.util.concurrent.LockingLazyVar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import javax.servlet.http.HttpServlet;

import org.slf4j.Logger;

/**
 * Verifies the annoations used by Gosu classes
 */
public class AnnotationsVerifier {
  /**
   * Resolved by name on the first get() and then cached, so the type-system lookup waits until
   * verification runs; the other LockingLazyVar fields below follow the same pattern.
   */
  private static final LockingLazyVar<IType> _donotUseAnnoType = new LockingLazyVar<IType>() {
    @Override
    protected IType init() {
      return TypeSystem.getByFullName("gw.testharness.DoNotVerifyResource");
    }
  };
  private static final LockingLazyVar<IType> _webServiceAnnoType = new LockingLazyVar<IType>() {
    @Override
    protected IType init() {
      return TypeSystem.getByFullName("gw.xml.ws.annotation.WsiWebService");
    }
  };
  private static final LockingLazyVar<IType> _exportableAnnoType = new LockingLazyVar<IType>() {
    @Override
    protected IType init() {
      return TypeSystem.getByFullName("gw.xml.ws.annotation.WsiExportable");
    }
  };

  /**
   * These holders are built from Java classes rather than names, and each is used only in
   * assignability checks, never as an annotation.
   */
  private static final LockingLazyVar<IType> _servletType = new LockingLazyVar<IType>() {
    @Override
    protected IType init() {
      return TypeSystem.get(HttpServlet.class);
    }
  };
  private static final LockingLazyVar<IType> _servletAnnoType = new LockingLazyVar<IType>() {
    @Override
    protected IType init() {
      return TypeSystem.getByFullName("gw.servlet.Servlet");
    }
  };
  private static final LockingLazyVar<IType> _wsiAvailAnnoType = new LockingLazyVar<IType>() {
    @Override
    protected IType init() {
      return TypeSystem.getByFullName("gw.xml.ws.annotation.WsiAvailability");
    }
  };
  private static final LockingLazyVar<IType> _availAnnoType = new LockingLazyVar<IType>() {
    @Override
    protected IType init() {
      return TypeSystem.getByFullName("gw.api.server.Availability");
    }
  };
  private static final LockingLazyVar<IType> _distributedAnnoType = new LockingLazyVar<IType>() {
    @Override
    protected IType init() {
      return TypeSystem.getByFullName("gw.lang.Distributed");
    }
  };
  private static final LockingLazyVar<IType> _startableType = new LockingLazyVar<IType>() {
    @Override
    protected IType init() {
      return TypeSystem.get(IStartablePlugin.class);
    }
  };
  private static final LockingLazyVar<IType> _inboundHandlerType = new LockingLazyVar<IType>() {
    @Override
    protected IType init() {
      return TypeSystem.get(InboundIntegrationHandlerPlugin.class);
    }
  };
  private static final LockingLazyVar<IType> _messageReply = new LockingLazyVar<IType>() {
    @Override
    protected IType init() {
      return TypeSystem.get(MessageReply.class);
    }
  };
  /**
   * Class-level annotations allowed only on web services; finding any of them on a non-web-service
   * class is an error.
   */
  private static final LockingLazyVar<List<IType>> _webOnlyAnnoTypes = new LockingLazyVar<List<IType>>() {
    @Override
    protected List<IType> init() {
      List<IType> rtn = new ArrayList<IType>();
      rtn.add(TypeSystem.getByFullName("gw.xml.ws.annotation.WsiGenInToolkit"));
      rtn.add(TypeSystem.getByFullName("gw.xml.ws.annotation.WsiAdditionalSchemas"));
      rtn.add(TypeSystem.getByFullName("gw.xml.ws.annotation.WsiExposeEnumAsString"));
      rtn.add(TypeSystem.getByFullName("gw.xml.ws.annotation.WsiExposeEnumAsEnumeration"));
      rtn.add(TypeSystem.getByFullName("gw.xml.ws.annotation.WsiInvocationHandler"));
      rtn.add(TypeSystem.getByFullName("gw.xml.ws.annotation.WsiParseOptions"));
      rtn.add(TypeSystem.getByFullName("gw.xml.ws.annotation.WsiRequestTransform"));
      rtn.add(TypeSystem.getByFullName("gw.xml.ws.annotation.WsiRequestXmlTransform"));
      rtn.add(TypeSystem.getByFullName("gw.xml.ws.annotation.WsiResponseTransform"));
      rtn.add(TypeSystem.getByFullName("gw.xml.ws.annotation.WsiResponseXmlTransform"));
      rtn.add(TypeSystem.getByFullName("gw.xml.ws.annotation.WsiSchemaTransform"));
      rtn.add(TypeSystem.getByFullName("gw.xml.ws.annotation.WsiSerializationOptions"));
      return rtn;
    }
  };
  /**
   * Method-level web-service annotations, which validateMethod checks on each method of a
   * non-web-service class and validateType also checks on the class itself. The WsiAvailability
   * entry comes from _wsiAvailAnnoType.get(), so both lists hold the same IType instance.
   */
  private static final LockingLazyVar<List<IType>> _webOnlyMethodAnnoTypes = new LockingLazyVar<List<IType>>() {
    @Override
    protected List<IType> init() {
      List<IType> rtn = new ArrayList<IType>();
      rtn.add(TypeSystem.getByFullName("gw.xml.ws.annotation.WsiPermissions"));
      rtn.add(TypeSystem.getByFullName("gw.xml.ws.annotation.WsiReduceDBConnections"));
      rtn.add(TypeSystem.getByFullName("gw.xml.ws.annotation.WsiCheckDuplicateExternalTransaction"));
      rtn.add(_wsiAvailAnnoType.get());
      rtn.add(TypeSystem.getByFullName("gw.xml.ws.annotation.WsiWebMethod"));
      return rtn;
    }
  };
  /**
   * The TreeSet keeps names sorted and collapses repeats, so a class with several problems is
   * listed once. The set is never cleared, so repeated verifyTypes calls on one instance
   * accumulate names.
   */
  private final Set<String> _errorTypeNames = new TreeSet<String>();
  /**
   * When true, each type name is logged at debug level and the DoNotVerifyResource opt-out is
   * ignored, so every class is checked.
   */
  private boolean _testing;
  private final Logger _logger;

  /**
   * @param logger the Logger to write warnings/errors
   */
  public AnnotationsVerifier(Logger logger) {
    this(logger, false);
  }

  public AnnotationsVerifier(Logger logger, boolean testing) {
    _logger = logger;
    _testing = testing;
  }

  /**
   * @return a sorted collection containing the type names of any Gosu classes that have problems with the annotations
   */
  public Collection<String> verifyTypes() {
    _logger.info("AnnotationsValidator");
    // Runs validateType on each class in stream order; the collection returned is this instance's
    // own set, not a copy.
    getGosuClasses().forEach(this::validateType);
    return _errorTypeNames;
  }

  protected Stream<IType> getGosuClasses() {
    IGosuClassRepository repository = GosuClassTypeLoader.getDefaultClassLoader().getRepository();
    // Lists all .gs type names, drops those under shared-configs.testConfig and pcf., compiles
    // each remaining class, and yields only the ones that compiled.
    return repository.getAllTypeNames(new String[] { ".gs" }).stream().
            filter(typename -> !typename.startsWith("shared-configs.testConfig")).
            filter(typename -> !typename.startsWith("pcf.")).
            <IType>map(typename -> {
                  try {
                    IGosuClass clazz = (IGosuClass) TypeSystem.getByFullName(typename);
                    // getTypeInfo triggers compilation, so compile errors surface here rather than
                    // later in validateType.
                    clazz.getTypeInfo(); //force compile
                    return clazz;
                  } catch (RuntimeException ex) {
                    // Classes that fail to compile or that reference a missing Java class become
                    // null and are dropped by the final filter; any other runtime exception
                    // propagates and ends verifyTypes.
                    if (ex instanceof ErrantGosuClassException || ex instanceof IEvaluationException || ex.getCause() instanceof ClassNotFoundException) {
                      return null;
                    }
                    throw ex;
                  }
                }
            ).
            filter(type -> type != null);

  }

  /**
   * Chooses a set of checks by whether the class is a web service. Any exception thrown by a check
   * is caught at the end, logged with the class name and counted as an error, so one broken class
   * does not stop the scan.
   */
  protected void validateType(IType type) {
    String typeName = type.getName();
    ITypeInfo typeInfo = type.getTypeInfo();
    if (_testing) {
      _logger.debug(typeName);
    }
    else if (typeInfo.hasAnnotation(_donotUseAnnoType.get())) {
      return;
    }

    boolean isWebService = typeInfo.hasAnnotation(_webServiceAnnoType.get());

    try {
      if (isWebService) {
        // The marshaller returns its findings as messages; the class is recorded if there is at
        // least one, and each message is logged as an error.
        List<String> errors = XmlMarshaller.checkWebservice(type);
        if (!errors.isEmpty()) {
          _errorTypeNames.add(typeName);
        }
        errors.forEach(_logger::error);

        // A web service may not also be WsiExportable or a Servlet; both cases use the same
        // localized message with a different annotation name.
        if (typeInfo.hasAnnotation(_exportableAnnoType.get())) {
          _logger.error(XmlMarshaller.GEN_CLASS_CANNOT_BE_BOTH_WS_AND_EXPORT.localize(type.getDisplayName(), "WsiExportable"));
          _errorTypeNames.add(typeName);
        }
        if (typeInfo.hasAnnotation(_servletAnnoType.get())) {
          _logger.error(XmlMarshaller.GEN_CLASS_CANNOT_BE_BOTH_WS_AND_EXPORT.localize(type.getDisplayName(), "Servlet"));
          _errorTypeNames.add(typeName);
        }
        // A WsiAvailability level of STARTING only produces a warning that names MAINTENANCE and
        // never records the class. The level is read through the annotation type's Availability
        // property accessor.
        IAnnotationInfo annoation = typeInfo.<IAnnotationInfo>getAnnotation(_wsiAvailAnnoType.get());
        if (annoation != null) {
          Object instance = annoation.getInstance();
          AvailabilityLevel level = (AvailabilityLevel) _wsiAvailAnnoType.get().getTypeInfo().getProperty("Availability").getAccessor().getValue(instance);
          if (level == AvailabilityLevel.STARTING) {
            _logger.warn(XmlMarshaller.WS_WARN_Annontation_Not_Available.localize(type.getName(), AvailabilityLevel.MAINTENANCE.getLocalizedName()));
          }
        }
        (type).getTypeInfo().getMethods().stream().forEach(m -> {
          // The same STARTING check for each method, with the location written as Type#method; for
          // example, method foo on a.B is reported as a.B#foo.
          IAnnotationInfo methodAnnoation = m.getAnnotation(_wsiAvailAnnoType.get());
          if (methodAnnoation != null) {
            Object instance = methodAnnoation.getInstance();
            AvailabilityLevel level = (AvailabilityLevel) _wsiAvailAnnoType.get().getTypeInfo().getProperty("Availability").getAccessor().getValue(instance);
            if (level == AvailabilityLevel.STARTING) {
              _logger.warn(XmlMarshaller.WS_WARN_Annontation_Not_Available.localize(type.getName() + "#" + m.getName(), AvailabilityLevel.MAINTENANCE.getLocalizedName()));
            }
          }

        });
        // Distributed and Availability are always errors on a web service, reported with the same
        // messages used for non-startable classes.
        if (typeInfo.hasAnnotation(_distributedAnnoType.get())) {
          _logger.error(DisplayKey.get("Tools.AnnontationValidator.DistributedNotOnStartable", type.getDisplayName()));
          _errorTypeNames.add(typeName);
        }
        if (typeInfo.hasAnnotation(_availAnnoType.get())) {
          _logger.error(DisplayKey.get("Tools.AnnontationValidator.AvailableNotOnStartable", type.getDisplayName()));
          _errorTypeNames.add(typeName);
        }
      }
      else {
        //not web service
        (type).getTypeInfo().getMethods().stream().forEach(m -> {
          // validateMethod logs each offending method itself; here only the class name is
          // recorded.
          if (validateMethod(m)) {
            _errorTypeNames.add(typeName);
          }
        });

        _webOnlyAnnoTypes.get().stream().
                filter(typeInfo::hasAnnotation).
                forEach(annon -> {
                  _logger.error(XmlMarshaller.WS_ERR_Annotation_Only_For_WebService.localize(type.getDisplayName(), annon.getName()));
                  _errorTypeNames.add(typeName);
                });

        // Method-level web annotations placed on the class itself are also rejected.
        _webOnlyMethodAnnoTypes.get().stream().
                filter(typeInfo::hasAnnotation).
                forEach(annon -> {
                  _logger.error(XmlMarshaller.WS_ERR_Annotation_Only_For_WebService.localize(type.getDisplayName(), annon.getName()));
                  _errorTypeNames.add(typeName);
                });

        // Exportable classes are checked by the marshaller; an empty result means the class
        // passes.
        if (typeInfo.hasAnnotation(_exportableAnnoType.get())) {
          List<String> errors = XmlMarshaller.checkExportable(type);
          if (!errors.isEmpty()) {
            _errorTypeNames.add(typeName);
          }
          errors.forEach(_logger::error);
        }

        // A Servlet annotation is valid only on a type assignable to HttpServlet.
        if(typeInfo.hasAnnotation(_servletAnnoType.get()) && !TypeUtil.isNominallyOrStructurallyAssignable(_servletType.get(), type)){
          _logger.error(DisplayKey.get("Tools.AnnontationValidator.ServletNotOnServlet", type.getDisplayName()));
          _errorTypeNames.add(typeName);
        }

        // Distributed is allowed only on types assignable to IStartablePlugin or MessageReply; a
        // type assignable to neither is an error.
        if (typeInfo.hasAnnotation(_distributedAnnoType.get()) &&
                !TypeUtil.isNominallyOrStructurallyAssignable(_startableType.get(), type) &&
                !TypeUtil.isNominallyOrStructurallyAssignable(_messageReply.get(), type)
                ) {
          _logger.error(DisplayKey.get("Tools.AnnontationValidator.DistributedNotOnStartable", type.getDisplayName()));
          _errorTypeNames.add(typeName);
        }
        // A type that is both a startable plugin and an inbound integration handler is rejected
        // regardless of its annotations.
        if(TypeUtil.isNominallyOrStructurallyAssignable(_startableType.get(), type) &&
                TypeUtil.isNominallyOrStructurallyAssignable(_inboundHandlerType.get(), type)){
          _logger.error(DisplayKey.get("Tools.AnnontationValidator.InboundAndStartable", type.getDisplayName()));
          _errorTypeNames.add(typeName);
        }

        // Availability is valid only on startable plugins; on any other type it is an error
        // whatever its level.
        IAnnotationInfo annoation = typeInfo.<IAnnotationInfo>getAnnotation(_availAnnoType.get());
        if (annoation != null) {
          if (TypeUtil.isNominallyOrStructurallyAssignable(_startableType.get(), type)) {
            Object instance = annoation.getInstance();
            // Unlike WsiAvailability above, this level is read by calling the annotation's value
            // method through its call handler.
            AvailabilityLevel level = (AvailabilityLevel) _availAnnoType.get().getTypeInfo().getMethod("value").getCallHandler().handleCall(instance);
            if (level == AvailabilityLevel.STARTING) {
              // At STARTING, a Distributed startable plugin only gets a warning, while a
              // non-distributed one is an error.
              if(typeInfo.hasAnnotation(_distributedAnnoType.get())){
                _logger.warn(XmlMarshaller.WS_WARN_Annontation_Not_Available.localize(type.getDisplayName(), AvailabilityLevel.MAINTENANCE.getLocalizedName()));
              }else{
                _logger.error( DisplayKey.get("Tools.AnnontationValidator.DistributedAvailableAtStarting", type.getDisplayName()));
                _errorTypeNames.add(typeName);
              }
            }
          }else{
            _logger.error(DisplayKey.get("Tools.AnnontationValidator.AvailableNotOnStartable", type.getDisplayName()));
            _errorTypeNames.add(typeName);
          }
        }

      }
    }
    catch (Exception e) {
      // Any check that throws marks the class as failed, and the exception is logged along with
      // its message.
      _logger.error(XmlMarshaller.GEN_XML_ERROR.localize(type.getDisplayName(), e.getMessage(), e), e);
      _errorTypeNames.add(typeName);
    }
  }

  /**
   * Returns true if the method carries at least one web-only method annotation. Each match is
   * logged, not just the first, so a method with two such annotations produces two errors.
   */
  protected boolean validateMethod(IMethodInfo methodInfo) {
    boolean rtn = false;
    IType type = methodInfo.getOwnersType();
    for (IType annon : _webOnlyMethodAnnoTypes.get()) {
      if (methodInfo.hasAnnotation(annon)) {
        _logger.error(XmlMarshaller.WS_ERR_Annotation_Only_For_WebService.localize(type.getDisplayName() + "#" + methodInfo.getDisplayName(), annon.getName()));
        rtn = true;
      }
    }
    return rtn;
  }

}
