/*
 * Runs an installation in three phases, pre-install, operation and verify, using steps read from
 * one installation node, and can run the collected revert steps afterwards. init builds the single
 * instance and registers every step by class in a static map; execute runs the phases in order,
 * loading each phase's revert steps just before it, and skips later phases once one reports an
 * error. Results from execute, runSteps and revert collect in one insertion-ordered map that
 * logResults prints. init must come first, since execute, revert, runSteps, logResults and the
 * result accessors dereference INSTANCE.
 */
package com.elnovio.tools.locale.module.step;

import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.tools.locale.module.ModuleInstallerContext;
import com.elnovio.tools.locale.module.change.Action;
import com.elnovio.tools.locale.module.change.ChangeStep;
import com.elnovio.tools.locale.module.change.ErrorItem;
import com.elnovio.tools.locale.module.change.MergeChangeStep;
import com.elnovio.tools.locale.module.change.Result;
import com.elnovio.tools.locale.module.change.StepType;
import com.elnovio.tools.locale.module.change.WarningItem;
import com.elnovio.tools.locale.module.node.AbstractInstallNode;
import com.elnovio.tools.locale.module.node.AbstractInstallationNode;
import com.elnovio.tools.locale.module.node.StepNode;

import gw.fs.IDirectory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide singleton built from one installation node. The state and the step map are static;
 * reset clears both.
 */
public class StepRunner {
  /**
   * Null until init and again after reset.
   */
  private static StepRunner INSTANCE;
  /**
   * Goes NOT_READY, then READY on init, then RUNNING and FINISHED or FAILED during execute; reset
   * returns it to NOT_READY.
   */
  private static StepState _state = StepState.NOT_READY;
  /**
   * Keyed by step class, so when two steps share a class only the last one registered is reachable
   * through getStep and runSteps; revert steps are added here too once loaded.
   */
  private static Map<Class, AbstractStep> _stepMap = new ConcurrentHashMap<Class, AbstractStep>();

  public List<AbstractStep> getPreInstallSteps() {
    return _preInstallSteps;
  }

  public List<AbstractStep> getOperationSteps() {
    return _operationSteps;
  }

  public List<AbstractStep> getVerifySteps() {
    return _verifySteps;
  }

  public List<AbstractStep> getRevertSteps() {
    return _revertSteps;
  }

  public AbstractStep getStep(Class clazz) {
    return _stepMap.get(clazz);
  }

  private StepRunner() {
  }

  private List<AbstractStep> _preInstallSteps;
  private List<AbstractStep> _operationSteps;
  private List<AbstractStep> _verifySteps;
  private List<AbstractStep> _revertSteps;

  private AbstractInstallNode _preInstallNode;
  private AbstractInstallNode _operationNode;
  private AbstractInstallNode _verifyNode;
  private Map<AbstractStep, Result> _resultMap;

  /**
   * Only the forward steps are loaded here; the revert list stays empty until execute or
   * loadAllRevertSteps fills it.
   */
  private StepRunner(AbstractInstallationNode node) {
    _preInstallSteps = new LinkedList<AbstractStep>();
    _operationSteps = new LinkedList<AbstractStep>();
    _verifySteps = new LinkedList<AbstractStep>();
    _revertSteps = new LinkedList<AbstractStep>();
    _resultMap = new LinkedHashMap<AbstractStep, Result>();
    _preInstallNode = node.getPreInstallNode();
    _operationNode = node.getOperationNode();
    _verifyNode = node.getVerifyNode();
    populateSteps( _preInstallNode, _preInstallSteps, _stepMap );
    populateSteps( _operationNode, _operationSteps, _stepMap );
    populateSteps( _verifyNode, _verifySteps, _stepMap );
  }

  /**
   * Stamps each step with its node's type and registers it by class; when the node's type is
   * REVERT each step is pushed to the head, so steps A, B and later C end up as C, B, A. Any
   * failure while reading steps is rethrown as a RuntimeException.
   */
  private void populateSteps( AbstractInstallNode node, List<AbstractStep> list, Map<Class, AbstractStep> stepMap ) {
    try {
      for( StepNode stepNode : node.getStepNode() ) {
        AbstractStep step = stepNode.getStep();
        //step needs to know what type it is
        step.setStepType( node.getStepType() );
        if( node.getStepType() == StepType.REVERT ) {
          list.add( 0, step );
        } else {
          list.add( step );
        }
        stepMap.put( stepNode.getStep().getClass(), step );
      }
    } catch( Exception e ){
      throw new RuntimeException( e );
    }
  }

  private List<AbstractStep> getSteps( AbstractInstallNode node ){
    List<AbstractStep> steps = new ArrayList<>( node.getStepNode().size() );
    try {
      for( StepNode stepNode : node.getStepNode() ) {
        steps.add( stepNode.getStep() );
      }
    } catch( Exception e ){
      throw new RuntimeException( e );
    }
    return steps;
  }

  public static boolean execute() throws Exception {
    return INSTANCE.execute_internal();
  }

  /**
   * Logs the failure message on every call; the returned flag is true only if no revert step
   * reported an error.
   */
  public static boolean revert() throws Exception {
    boolean revertSuccess = INSTANCE.revert_internal();
    PLLoggerCategory.GLOBALIZATION_INSTALLER.error("There was an error. The changes have been reverted");
    return revertSuccess;
  }

  private boolean execute_internal() throws Exception {
    boolean finishedPreInstall = false;
    boolean finishedInstall = false;
    boolean finishedVerify = false;
    // Enum compareTo gives the ordinal difference, so "== -1" holds only for READY (1 - 2);
    // NOT_READY gives -2 and later states give 0 or more. The re-check inside the lock lets just
    // one caller run the phases.
    if( _state.compareTo( StepState.RUNNING ) == -1 ) {
      synchronized( StepRunner.class ) {
        if( _state.compareTo( StepState.RUNNING ) == -1 ) {
          _state = StepState.RUNNING;

          Map<AbstractStep, Result> preInstallResults = new LinkedHashMap<AbstractStep, Result>();
          Map<AbstractStep, Result> installResults = new LinkedHashMap<AbstractStep, Result>();
          Map<AbstractStep, Result> verifyResults = new LinkedHashMap<AbstractStep, Result>();

          //preinstall
          populateSteps(_preInstallNode.getRevertNode(), _revertSteps, _stepMap );
          // Pre-install's revert steps are loaded before it runs so a failure here can be
          // reverted; every pre-install step runs even after an error.
          finishedPreInstall = executeSteps( _preInstallSteps, preInstallResults );

          //execute steps with complete success or complete halt on error
          if( finishedPreInstall ) {
            // Operation reverts are loaded only once pre-install succeeded, so the revert list
            // covers only phases that actually started.
            populateSteps(_operationNode.getRevertNode(), _revertSteps, _stepMap );
            // Operation halts at the first step whose Result has an error; the steps after it get
            // no result entry.
            finishedInstall = executeStepsStopOnError( _operationSteps, installResults );
          }

          //verify
          if( finishedInstall ) {
            populateSteps(_verifyNode.getRevertNode(), _revertSteps, _stepMap);
            finishedVerify = executeSteps( _verifySteps, verifyResults );
          }

          // Results are appended phase by phase so logResults prints them in run order; skipped
          // phases add nothing.
          _resultMap.putAll( preInstallResults );
          _resultMap.putAll( installResults );
          _resultMap.putAll( verifyResults );
          _state = StepState.FINISHED;
        }
      }
    }
    // A call that skipped the locked block, because the run already happened or is in progress,
    // keeps all three flags false, so it sets FAILED and returns false even after a successful
    // first run.
    if( !finishedPreInstall || !finishedInstall || !finishedVerify ) {
      _state = StepState.FAILED;
    }
    PLLoggerCategory.GLOBALIZATION_INSTALLER.info( "Result:" + _state.toString() );
    return finishedPreInstall && finishedInstall && finishedVerify;
  }

  /**
   * Runs only the listed classes that are registered, in argument order, under the class lock;
   * unregistered classes are skipped without any entry. A step that throws gets its error Result
   * in the shared result map but no entry in the returned map.
   */
  public static Map<Class, Result> runSteps( Class... classesToRun ) throws Exception {
    //prepare an empty result
    Map<Class, Result> stepsResultMap = new HashMap<>();
    List<Class> classList = Arrays.asList( classesToRun );
    synchronized( StepRunner.class ) {
      Class clazz;
      //Iterate through classes and execute them
      for( Class aClassList : classList ) {
        clazz = aClassList;
        if( _stepMap.containsKey( clazz ) ) {
          AbstractStep step = _stepMap.get( clazz );
          Result stepResult = new Result();
          try {
            stepResult = step.execute();
            stepsResultMap.put( clazz, stepResult );
          } catch( Exception e ) {
            stepResult.addError(e.getMessage(), e);
            e.printStackTrace();
          }
          // Running a step again replaces its earlier result but keeps its original position in
          // the insertion-ordered map.
          INSTANCE._resultMap.put( step, stepResult );
        }
      }
    }
    return stepsResultMap;
  }

  public static void loadAllRevertSteps() {
    INSTANCE.loadAllRevertSteps_internal();
  }

  private void loadAllRevertSteps_internal() {
    // Guarded by emptiness so a repeat call adds nothing twice; if execute already loaded some
    // revert steps, the other phases' revert steps are not added here.
    if( _revertSteps.size() == 0 ) {
      populateSteps(_preInstallNode.getRevertNode(), _revertSteps, _stepMap);
      populateSteps(_operationNode.getRevertNode(), _revertSteps, _stepMap);
      populateSteps(_verifyNode.getRevertNode(), _revertSteps, _stepMap);
    }
  }

  /**
   * Every revert step runs even after an error, in the list's order.
   */
  private boolean revert_internal() throws Exception {
    Map<AbstractStep, Result> revertResults = new LinkedHashMap<AbstractStep, Result>();
    boolean success = executeSteps( _revertSteps, revertResults );
    _resultMap.putAll( revertResults );
    return success;
  }

  /**
   * A thrown exception is recorded as an error on a fresh Result so the step still gets an entry,
   * and the loop continues with the next step.
   */
  private boolean executeSteps( List<AbstractStep> steps, Map<AbstractStep, Result> results ) throws Exception {
    Result result;
    boolean noErrors = true;
    for( AbstractStep step : steps ) {
      result = new Result();
      try {
        result = step.execute();
      } catch( Exception e ) {
        e.printStackTrace();
        result.addError( e.getMessage(), e );
      }
      results.put( step, result );
      if( result.hasError() ) {
        noErrors = false;
      }
    }
    return noErrors;
  }

  private boolean executeStepsStopOnError( List<AbstractStep> steps, Map<AbstractStep, Result> results ) throws Exception {
    Result result;
    for( AbstractStep step : steps ) {
      result = new Result();
      try {
        result = step.execute();
      } catch( Exception e ) {
        e.printStackTrace();
        result.addError( e.getMessage(), e );
      }
      results.put( step, result );
      if( result.hasError() ) {
        return false;
      }
    }
    return true;
  }

  /**
   * Prints each recorded step's type and name, then its changes with their merge details, then
   * warnings and errors; with includeNoAction false, changes whose action is NO_ACTION are left
   * out.
   */
  public static void logResults( boolean includeNoAction ) {
    PLLoggerCategory.GLOBALIZATION_INSTALLER.info( "" );
    PLLoggerCategory.GLOBALIZATION_INSTALLER.info( "Change Details:" );
    for( Map.Entry<AbstractStep, Result> res : INSTANCE._resultMap.entrySet() ) {
      AbstractStep _step = res.getKey();
      PLLoggerCategory.GLOBALIZATION_INSTALLER.info( "" );
      PLLoggerCategory.GLOBALIZATION_INSTALLER.info(_step.getStepType() + " STEP" );
      PLLoggerCategory.GLOBALIZATION_INSTALLER.info( _step.getName() );

      for( ChangeStep cstep : res.getValue().getSteps() ) {
        if( !includeNoAction && cstep.getAction() == Action.NO_ACTION ) {
          continue;
        }
        PLLoggerCategory.GLOBALIZATION_INSTALLER.info( getLogLine( cstep ) );
        for( MergeChangeStep mstep : cstep.getMergeSteps() ) {
          PLLoggerCategory.GLOBALIZATION_INSTALLER.info( mstep.getActionString() );
        }
      }

      for( WarningItem warning : res.getValue().getWarnings() ) {
        PLLoggerCategory.GLOBALIZATION_INSTALLER.warn( warning.getDetails() );
      }

      for( ErrorItem err : res.getValue().getErrors() ) {
        PLLoggerCategory.GLOBALIZATION_INSTALLER.error( err.getDetails() );
        if( err.getException() != null ) {
          PLLoggerCategory.GLOBALIZATION_INSTALLER.info( "", err.getException() );
        }
      }
    }
    PLLoggerCategory.GLOBALIZATION_INSTALLER.info( "" );
  }

  /**
   * Paths under the module root print relative to it and others in full, giving lines like
   * "<action>, source: <relative path>, target: <full path>".
   */
  private static String getLogLine( ChangeStep step ) {
    IDirectory moduleRoot = ModuleInstallerContext.getModuleRoot();
    StringBuffer logBuf = new StringBuffer(step.getAction().toString());
    if (step.getSource() != null) { logBuf.append( ", source: ");
      if( step.getSource().isDescendantOf( moduleRoot ) ) {
        logBuf.append(moduleRoot.relativePath(step.getSource()));
      } else {
        logBuf.append(step.getSource().getPath().getPathString());
      }
    }
    if (step.getTarget() != null) {
      logBuf.append(", target: ");
      if( step.getTarget().isDescendantOf( moduleRoot ) ) {
        logBuf.append(moduleRoot.relativePath(step.getTarget()));
      } else {
        logBuf.append(step.getTarget().getPath().getPathString());
      }
    }
    return logBuf.toString();
  }

  public static void logResults(){
    logResults( false );
  }

  public static Map<AbstractStep, Result> getResultMap() {
    return INSTANCE._resultMap;
  }

  /**
   * Returns the first recorded result whose step class equals clazz exactly, so subclasses do not
   * match, or null if no such step ran.
   */
  public static Result getResultByClass( Class clazz ) {
    for( Map.Entry<AbstractStep, Result> resEntry : INSTANCE._resultMap.entrySet() ) {
      if( resEntry.getKey().getClass().equals( clazz ) ) {
        return resEntry.getValue();
      }
    }
    return null;
  }

  /**
   * Later calls are ignored even with a different node, so reset must come first to rebuild from
   * another node.
   */
  public static synchronized void init( AbstractInstallationNode node ) {
    //This only needs to be initialized once
    if( INSTANCE == null ) {
      INSTANCE = new StepRunner( node );
      _state = StepState.READY;
    }
  }

  /**
   * The static step map is cleared, so the next init registers only its own node's steps.
   */
  public static synchronized void reset() {
    INSTANCE = null;
    _stepMap.clear();
    _state = StepState.NOT_READY;
  }

  public static StepRunner getInstance() {
    return INSTANCE;
  }

  public static StepState getState() {
    return _state;
  }
}
