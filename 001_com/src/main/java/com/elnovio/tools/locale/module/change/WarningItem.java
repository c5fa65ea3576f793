/*
 * Warning form of IncidentItem without an exception; each constructor hands its message and
 * optional resource or step to the matching superclass constructor.
 */
package com.elnovio.tools.locale.module.change;

import gw.fs.IResource;

public class WarningItem extends IncidentItem {

    public WarningItem(String msg){
        super(msg);
    }

    public WarningItem(String msg, IResource relatedResource){
        super(msg, relatedResource);
    }

    public WarningItem(String msg, Step relatedStep){
        super(msg, relatedStep);
    }
}
