/*
 * Error incident that can also carry the causing exception. Every constructor funnels into the
 * four-argument one, which sets the inherited message, resource and step fields directly, with
 * null for each omitted argument.
 */
package com.elnovio.tools.locale.module.change;

import gw.fs.IResource;

public class ErrorItem extends IncidentItem {
    protected Exception _err;

    public ErrorItem(String msg){
        this(msg,null,null,null);
    }


    public ErrorItem(String msg, Exception err){
        this(msg,err,null, null);
    }

    public ErrorItem(String msg, IResource relatedResource){
        this(msg,null, relatedResource,null);
    }

    public ErrorItem(String msg, Exception err, IResource relatedResource){
        this(msg, err, relatedResource,null);
    }

    public ErrorItem(String msg, Exception err, IResource relatedResource, Step relatedStep){
        this._msg = msg;
        this._err = err;
        this._resource = relatedResource;
        this._relatedStep = relatedStep;
    }

    public Exception getException() {
        return _err;
    }
}
