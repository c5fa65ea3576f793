/*
 * Checks the workflow process XML files supplied by WorkflowResourceController and gathers every
 * problem as a localized string. verifyTypes drives a stream pipeline: each file is parsed into a
 * WorkflowNode, the engine turns the node into a WorkflowProcess, duplicates by subtype and
 * version are dropped, and the remaining processes are verified through their own verification
 * context. Each stage catches failures, adds a message to the shared errors list and returns null
 * or false, so the bad file drops out instead of stopping the run. The keys seen are then compared
 * with the engine's workflow subtypes to warn about subtypes that have no process.
 */
package com.elnovio.pl.system.workflow;

import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.workflow.config.WorkflowNode;
import com.elnovio.pl.system.workflow.engine.WorkflowEngineImpl;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcess;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcessKey;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcessVerificationContext;
import com.elnovio.pl.system.workflow.resource.WorkflowResourceController;

import gw.config.CommonServices;
import gw.lang.parser.resources.ResourceKey;
import gw.xml.AbstractXMLNode;
import gw.xml.ReflectiveXMLNodeFactory;
import gw.xml.parser2.PLXMLParser;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import typekey.Workflow;

/**
 * Verifies the configured workflow process files.
 */
public class WorkflowVerifier {
    private final ReflectiveXMLNodeFactory _factory;
    private final WorkflowEngineImpl _engine;
    private final PLXMLParser<AbstractXMLNode> _parser;

    /**
     * Resource key that localizes itself through the Gosu localization service.
     */
    public static class MyResourceKey extends ResourceKey {
        public MyResourceKey(String strKey) {
            super(strKey);
        }

        public String localize(Object... objs) {
            return CommonServices.getGosuLocalizationService().localize(this, objs);
        }
    }


    public WorkflowVerifier() {
        // The package and the Node class suffix are set on the factory before the parser is built
        // from it.
        this._factory = new ReflectiveXMLNodeFactory("com.elnovio.pl.system.workflow.config");
        this._factory.setClassSuffix("Node");
        // The engine is rooted at the configured workflow config directory and is what
        // getWorkflowProcess uses to convert parsed nodes.
        this._engine = new WorkflowEngineImpl(PLConfigResourceKeys.WORKFLOW_CONFIG_DIR.getDir());
        this._parser = new PLXMLParser<AbstractXMLNode>(_factory);
    }

    /**
     * Parses and verifies every workflow process file, reports duplicate processes
     * and warns about workflow subtypes that have no process.
     */
    public Collection<String> verifyTypes() {
        // Every stage of the pipeline below adds to this list instead of throwing, so one bad file
        // does not stop the others from being checked.
        final List<String> errors = new ArrayList<String>();
        PLLoggerCategory.SERVER_WORKFLOW.info("WorkflowValidator");
        // filterDuplicateProcess fills this as processes pass, so afterwards it holds one key per
        // distinct subtype and version that parsed and converted.
        final Set<WorkflowProcessKey> seen = new HashSet<WorkflowProcessKey>();
        WorkflowResourceController wrc = WorkflowResourceController.instance();
        // The order of the chain matters: the null filters drop failed parses and conversions
        // before the next stage, and the duplicate filter runs before verification so a repeated
        // key is reported but never verified.
        wrc.getWorkflowProcessXMLFiles(null).stream()
                .map(f -> getWorkflowNode(errors, f))
                .filter(wfNode -> wfNode != null)
                .map(wfNode -> getWorkflowProcess(errors, wfNode))
                .filter(p -> p != null)
                .filter(p -> filterDuplicateProcess(errors, seen, p))
                .forEach(p -> verifyWorkflowProcess(errors, p));
        // Versions collapse here, so a subtype with processes at versions 1 and 2 gives one entry
        // and the warning below concerns only subtypes with no process at all.
        Set<Workflow> seenTypes = seen.stream()
                .map(k -> k.getSubtype())
                .collect(Collectors.toSet());
        WorkflowEngineImpl impl = _engine;
        // Each subtype missing from seenTypes is only logged as a warning and is not added to the
        // returned errors.
        WorkflowEngineImpl.getWorkflowSubtypes().stream()
                .filter(type -> !seenTypes.contains(type))
                .forEach(type -> PLLoggerCategory.SERVER_WORKFLOW.warn(new MyResourceKey("WF_WARN_Subtype").localize(type)));

        // Errors are logged once all files are processed, then also returned to the caller.
        errors.forEach(PLLoggerCategory.SERVER_WORKFLOW::error);
        return errors;
    }

    /**
     * Verifies a single workflow process and collects its errors.
     */
    public void verifyWorkflowProcess(List<String> errors, WorkflowProcess p) {
        WorkflowProcessVerificationContext context = new WorkflowProcessVerificationContext();
        // The process records its problems in the context rather than throwing, so an empty errors
        // array means it passed.
        p.verify(context);
        if (context.getErrors().length == 0) {
            PLLoggerCategory.SERVER_WORKFLOW.debug("On " + p.getSourceFile().getName() + " okay");
        }
        for (String error : context.getErrors()) {
            // Each message is localized through WF_ERR together with the source file, so errors
            // from several files can be told apart.
            errors.add(new MyResourceKey("WF_ERR").localize(p.getSourceFile(), error));
        }
    }

    /**
     * Records the process key and reports an error if a process with the same
     * subtype and version was already seen.
     */
    protected boolean filterDuplicateProcess(List<String> errors, Set<WorkflowProcessKey> seen, WorkflowProcess p) {
        // HashSet.add returns false when an equal key is already present, so the first file with a
        // given version and subtype passes and each later one is reported and removed from the
        // stream.
        WorkflowProcessKey key = new WorkflowProcessKey(p.getVersion(), p.getWorkflowSubtype());
        if (!seen.add(key)) {
            errors.add(new MyResourceKey("WF_ERR_Duplicate").localize(p.getWorkflowSubtype(), p.getVersion()));
            return false;
        }
        return true;
    }

    /**
     * Translates a file into its corresponding WorkflowNode.
     */
    public WorkflowNode getWorkflowNode(List<String> errors, File f) {
        try {
            // Catching Throwable covers parse failures and a failed cast when the root node is not
            // a WorkflowNode; either way the file is reported with the exception class and
            // message, and null is returned for the stream filter.
            WorkflowNode process = (WorkflowNode) _parser.parseFile(f);
            process.setSourceFile(f);
            return process;
        } catch (Throwable t) {
            errors.add(new MyResourceKey("WF_ERR_Parse").localize(f.getName(), t.getClass().getName(), t.getMessage()));
            return null;
        }
    }

    /**
     * Translates a stream into its corresponding WorkflowNode.
     */
    public WorkflowNode getWorkflowNode(List<String> errors, String fileName, InputStream stream) {
        try {
            WorkflowNode process = (WorkflowNode) _parser.parseInputStream(stream, fileName);
            // A stream has no file, so a File is built from the given name only so that later
            // messages can name the source.
            process.setSourceFile(new File(fileName));
            return process;
        } catch (Throwable t) {
            errors.add(new MyResourceKey("WF_ERR_Parse").localize(fileName, t.getClass().getName(), t.getMessage()));
            return null;
        }
    }

    /**
     * Translates a WorkflowNode into its corresponding WorkflowProcess object.
     */
    public WorkflowProcess getWorkflowProcess(List<String> errors, WorkflowNode wfNode) {
        try {
            // Failures are reported with the source file name set by getWorkflowNode, so the node
            // is expected to have come through that method.
            return _engine.getProcess(wfNode);
        } catch (Throwable t) {
            errors.add(new MyResourceKey("WF_ERR_Parse").localize(wfNode.getSourceFile().getName(), t.getClass().getName(), t.getMessage()));
            return null;
        }
    }
}
