/*
 * Records one key-level decision in a properties merge: the MergeAction plus the key and its old
 * and new values. The add factories leave oldValue null, the delete factories leave newValue null,
 * and overwrite and noAction keep both.
 */
package com.elnovio.tools.locale.module.change;

public class MergeChangeStep  implements Step {
    private MergeAction _action;
    private String _key;
    private String _oldValue;
    private String _newValue;

    public MergeChangeStep(MergeAction action, String key, String oldValue, String newValue){
        this._action = action;
        this._key = key;
        this._oldValue = oldValue;
        this._newValue = newValue;
    }

    public static MergeChangeStep noAction(String key, String oldValue, String newValue){
        return new MergeChangeStep(MergeAction.NO_ACTION, key, oldValue, newValue);
    }

    public static MergeChangeStep addByElnovio(String key, String newValue){
        return new MergeChangeStep(MergeAction.ADD_BY_ELNOVIO, key, null, newValue);
    }

    public static MergeChangeStep addByCustomer(String key, String newValue){
        return new MergeChangeStep(MergeAction.ADD_BY_CUSTOMER, key, null, newValue);
    }

    public static MergeChangeStep overwriteByElnovio(String key, String oldValue, String newValue){
        return new MergeChangeStep(MergeAction.OVERWRITE_BY_ELNOVIO, key, oldValue, newValue);
    }

    public static MergeChangeStep overwriteByCustomer(String key, String oldValue, String newValue){
        return new MergeChangeStep(MergeAction.OVERWRITE_BY_CUSTOMER, key, oldValue, newValue);
    }

    public static MergeChangeStep deleteByCustomer(String key, String oldValue){
        return new MergeChangeStep(MergeAction.DELETE_BY_CUSTOMER, key, oldValue, null);
    }

    public static MergeChangeStep deleteByElnovio(String key, String oldValue){
        return new MergeChangeStep(MergeAction.DELETE_BY_ELNOVIO, key, oldValue, null);
    }


    public MergeAction getAction() {
        return _action;
    }
    
    public void setAction(MergeAction action){
        this._action = action;
    }

    @Override
    public String getActionString() {
       // Nulls print literally, e.g. addByElnovio("k", "v") gives "ADD_BY_ELNOVIO, key:k,
       // oldValue:null, newValue:v".
       return _action.toString() + ", key:"+_key + ", oldValue:" + _oldValue + ", newValue:" + _newValue;
    }
}
