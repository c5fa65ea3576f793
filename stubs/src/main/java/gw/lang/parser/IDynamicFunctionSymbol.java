// Stand-in for the Gosu parser's symbol of a function declared in Gosu code (e.g. in a PCF code
// block): the part of the script that declares it.
package gw.lang.parser;

public interface IDynamicFunctionSymbol {
  IScriptPartId getScriptPart();
}
