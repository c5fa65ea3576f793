// Stand-in for a Gosu enhancement: a .gsx file that adds members to another type.
package gw.lang.reflect.gs;

public interface IGosuEnhancement extends IGosuClass {
}
