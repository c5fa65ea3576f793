// Stand-in for the Gosu runtime's symbols handed to a program or template from outside it.
package gw.lang.reflect.gs;

public interface IExternalSymbolMap {
  Object getValue(String name);
}
