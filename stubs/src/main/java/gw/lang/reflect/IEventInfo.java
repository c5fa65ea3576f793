// Stand-in for the Gosu type system's event of a type: for an entity type, a messaging event its
// metadata names.
package gw.lang.reflect;

public interface IEventInfo extends IFeatureInfo {
}
