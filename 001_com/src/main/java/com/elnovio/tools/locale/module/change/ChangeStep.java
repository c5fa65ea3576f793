/*
 * Describes one planned file operation as an Action with optional source and target resources and,
 * for property merges, a list of per-key MergeChangeStep entries. The static factories fix which
 * resources each action carries, and getActionString renders the step for incident messages
 * through the Step interface.
 */
package com.elnovio.tools.locale.module.change;

import gw.fs.IResource;

import java.util.ArrayList;
import java.util.List;

public class ChangeStep implements Step{
    private Action _action;
    private IResource _source;
    private IResource _target;
    private IResource _base; // not in use now
    /**
     * Both constructors start this as an empty list, so getMergeSteps returns a list rather than
     * null unless setMergeSteps(null) is called.
     */
    private List<MergeChangeStep> _mergeSteps; // for merge action on properties files.

    public ChangeStep(Action action, IResource source, IResource target){
        this._action = action;
        this._source = source;
        this._target = target;
        this._mergeSteps = new ArrayList<MergeChangeStep>();
    }

    public ChangeStep(Action action, IResource source, IResource target, IResource base){
        this._action = action;
        this._source = source;
        this._target = target;
        this._base = base;
        this._mergeSteps = new ArrayList<MergeChangeStep>();
    }

    /**
     * Only the source is set; the target is null.
     */
    public static ChangeStep noAction(IResource source){
        return new ChangeStep(Action.NO_ACTION, source, null);
    }


    /**
     * Target-only actions such as create, patch, unpatch, overwrite and the three deletes leave
     * source null.
     */
    public static ChangeStep create(IResource target){
        return new ChangeStep(Action.CREATE, null, target);
    }

    /**
     * Two-resource actions such as copy, merge, archive, restore, extract and compress keep both
     * source and target; compress maps to Action.COMPRESSE.
     */
    public static ChangeStep copy(IResource source, IResource target){
        return new ChangeStep(Action.COPY, source, target);
    }

    public static ChangeStep copyToModule(IResource source, IResource target){
        return new ChangeStep(Action.COPY_TO_MODULE, source, target);
    }

     public static ChangeStep copyToStaging(IResource source, IResource target){
        return new ChangeStep(Action.COPY_TO_STAGING, source, target);
    }

    public static ChangeStep patch(IResource target){
        return new ChangeStep(Action.PATCH, null, target);
    }

    public static ChangeStep unpatch(IResource target){
        return new ChangeStep(Action.UNPATCH, null, target);
    }

    public static ChangeStep overwrite(IResource target){
        return new ChangeStep(Action.OVERWRITE, null, target);
    }

    public static ChangeStep delete(IResource target){
        return new ChangeStep(Action.DELETE, null, target);
    }

     public static ChangeStep deleteInModule(IResource target){
        return new ChangeStep(Action.DELETE_IN_MODULE, null, target);
    }

     public static ChangeStep deleteInStaging(IResource target){
        return new ChangeStep(Action.DELETE_IN_STAGING, null, target);
    }


    public static ChangeStep merge(IResource source, IResource target){
        return new ChangeStep(Action.MERGE, source, target);
    }

    public static ChangeStep archive(IResource source, IResource target){
        return new ChangeStep(Action.ARCHIVE, source, target);
    }

    public static ChangeStep restore(IResource source, IResource target){
        return new ChangeStep(Action.RESTORE, source, target);
    }

    public static ChangeStep extract(IResource source, IResource target){
        return new ChangeStep(Action.EXTRACT, source, target);
    }

    public static ChangeStep compress(IResource source, IResource target){
        return new ChangeStep(Action.COMPRESSE, source, target);
    }

    public Action getAction() {
        return _action;
    }

    public void setAction(Action _action) {
        this._action = _action;
    }

    public IResource getSource() {
        return _source;
    }

    public void setSource(IResource source) {
        this._source = source;
    }

    public IResource getTarget() {
        return _target;
    }

    public void setTarget(IResource target) {
        this._target = target;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getMergeSteps.
     */
    public void setMergeSteps(List<MergeChangeStep> mergeSteps){
        this._mergeSteps = mergeSteps;
    }

    public List<MergeChangeStep> getMergeSteps(){
        return this._mergeSteps;
    }

   @Override
    public String getActionString() {
        // Null resources print as empty text, e.g. a delete step gives "DELETE, source:, target:"
        // followed by the target's path string.
        return _action.toString() + ", source:"+ (_source==null?"":_source.getPath().getPathString()) + ", target:"+(_target==null?"":_target.getPath().getPathString());
    }
}
