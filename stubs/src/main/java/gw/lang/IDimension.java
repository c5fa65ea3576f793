// Stand-in for Gosu's dimension: a measure whose value is a number.
package gw.lang;

public interface IDimension {
  Number toNumber();
}
