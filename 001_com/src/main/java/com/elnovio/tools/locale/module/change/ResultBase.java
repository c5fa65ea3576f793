/*
 * Accumulates steps of type T together with ErrorItem and WarningItem incidents. Every addError
 * overload that takes a message ends in a new ErrorItem with null for each omitted argument; the
 * addWarning overloads build a WarningItem directly. The getters return the live lists, so callers
 * that add to them change this result.
 */
package com.elnovio.tools.locale.module.change;

import gw.fs.IResource;

import java.util.ArrayList;
import java.util.List;

public abstract class ResultBase<T extends Step> {

    protected List<ErrorItem> _errors = new ArrayList<ErrorItem>();
    protected List<WarningItem> _warnings = new ArrayList<WarningItem>();
    protected List<T> _steps = new ArrayList<T>();

    public void addError(ErrorItem errorItem){
        this._errors.add(errorItem);
    }

    public void addError(String msg){
        this.addError(msg, null, null);
    }

    public void addError(String msg, Exception err){
        this.addError(msg, err, null);
    }

    public void addError(String msg, Exception err,  IResource relatedResource){
      this.addError(msg, err, relatedResource, null);
    }

    public void addError(String msg, Exception err,  IResource relatedResource, Step relatedStep){
        this._errors.add(new ErrorItem(msg, err, relatedResource, relatedStep));
    }

    public void addWarning(String msg){
        _warnings.add(new WarningItem(msg));
    }

     public void addWarning(String msg, Step relatedStep){
        this._warnings.add(new WarningItem(msg,relatedStep));
    }

    public void addWarning(String msg, IResource relatedResource){
        this._warnings.add(new WarningItem(msg,relatedResource));
    }


    public boolean hasError(){
        return !this._errors.isEmpty();
    }

     public boolean hasWarning(){
        return !this._warnings.isEmpty();
    }

    public void addStep(T step){
        _steps.add(step);
    }

    public List<ErrorItem> getErrors(){
        return _errors;
    }

     public List<WarningItem> getWarnings(){
        return _warnings;
    }


    public List<T> getSteps(){
        return _steps;
    }
    
    /**
     * Errors come first, then warnings, each as one details line ending in a newline; with no
     * incidents the result is an empty string.
     */
    public String getDetails(){
        StringBuffer buf = new StringBuffer();
        for(ErrorItem error : _errors){
            buf.append(error.getDetails() + "\n");
        }
        for(WarningItem warning : _warnings){
            buf.append(warning.getDetails()+"\n");
        }

      return buf.toString();
    }


    /**
     * Appends the other result's steps, errors and warnings after this result's own, keeping their
     * order.
     */
    public void addWith(ResultBase<T> resultToAdd){
        this._steps.addAll(resultToAdd.getSteps());
        this._errors.addAll(resultToAdd.getErrors());
        this._warnings.addAll(resultToAdd.getWarnings());
    }


    public void clearAll(){
        this._steps.clear();
        this._errors.clear();
        this._warnings.clear();
    }
    
}
