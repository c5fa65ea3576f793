/*
 * Base for errors and warnings: a message plus an optional related step and resource, combined
 * into one line by getDetails.
 */
package com.elnovio.tools.locale.module.change;

import gw.fs.IResource;

public abstract class IncidentItem {
    protected Step _relatedStep;
    protected String _msg;
    protected IResource _resource;

    public IncidentItem(){
        
    }
    public IncidentItem(String msg){
        this._msg = msg;
    }

    public IncidentItem(String msg, IResource resource){
        this._resource = resource;
        this._msg = msg;
    }

    public IncidentItem(String msg, Step relatedStep){
       this._relatedStep = relatedStep;
        this._msg = msg;
    }

    public IResource getResource() {
        return _resource;
    }

    public void setResource(IResource relatedResource) {
        this._resource = relatedResource;
    }

    public Step getRelatedStep() {
        return _relatedStep;
    }

    public void setRelatedStep(Step relatedStep) {
        this._relatedStep = relatedStep;
    }

    public String getMsg() {
        return _msg;
    }

    public void setMsg(String msg) {
        this._msg = msg;
    }

    /**
     * The step wins over the resource: with both set, "Copy failed" yields "Copy failed: " plus
     * the step's action string; with only a resource, its name follows; a null message prints as
     * "null".
     */
    public String getDetails(){
        String incidentMsg = "";
        incidentMsg += _msg;
        if (_relatedStep != null) {
            incidentMsg += ": " + _relatedStep.getActionString();
        }else if(_resource != null){
            incidentMsg += ": " + _resource.getName();
        }
        return incidentMsg;
    }

}
