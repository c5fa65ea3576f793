/*
 * Node in a tree of type-coercion sites, each built from an as-expression that carries a coercer,
 * along with its source expression and its from and to types. The no-argument form builds a root
 * with no site. Children are added with add, and a node without children is a leaf. Nodes order by
 * the source offset of their site and are equal when their sites are.
 */
package com.elnovio.tools.upgrade.coercions;

import com.elnovio.tools.upgrade.UpgradeException;
import com.elnovio.tools.upgrade.coercions.decoercers.Decoercer;

import gw.lang.parser.ICoercer;
import gw.lang.parser.IExpression;
import gw.lang.parser.IParseTree;
import gw.lang.parser.expressions.ITypeAsExpression;
import gw.lang.reflect.IType;

import java.util.ArrayList;
import java.util.List;

public class CoercionUsageData implements Comparable<CoercionUsageData> {
  protected ITypeAsExpression _coercionSite;
  protected ICoercer _coercer;
  protected IType _toType;
  protected IExpression _expression;
  protected IType _fromType;
  protected List<CoercionUsageData> _childCoercions;

  public CoercionUsageData() {
    _childCoercions = new ArrayList<>();
  } // used for ROOT

  public CoercionUsageData(ITypeAsExpression coercionSite) {
    _childCoercions = new ArrayList<>();
    _coercionSite = coercionSite;
    _coercer = coercionSite.getCoercer();
    _expression = coercionSite.getLHS();
    _fromType = _expression.getType();
    _toType = coercionSite.getType();
  }

  public void add(CoercionUsageData coercionUsageData) {
    _childCoercions.add(coercionUsageData);
  }

  public boolean isLeaf() {
    return _childCoercions.isEmpty();
  }

  @Override
  public int compareTo(CoercionUsageData that) {
    // Negative when this site starts earlier in the file, so sorting gives ascending source
    // position.
    return _coercionSite.getLocation().getOffset() - that._coercionSite.getLocation().getOffset();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    CoercionUsageData that = (CoercionUsageData) o;

    return _coercionSite.equals(that._coercionSite);

  }

  @Override
  public int hashCode() {
    return _coercionSite != null ? _coercionSite.hashCode() : 0;
  }

  @Override
  public String toString() {
    // Renders line:column, the coercer's class name and a complex marker for nodes with children;
    // it reads _coercionSite, so it needs a node built from a site.
    IParseTree tree = _coercionSite.getLocation();
    return "" +
      tree.getLineNum()
      + ":" +
      tree.getColumn()
      + " " +
      _coercer.getClass().getSimpleName() +
      " " +
      (this.isLeaf() ? "" : " - complex");
  }

  public boolean isReal() throws UpgradeException {
    Decoercer decoercer = Decoercer.get(_coercionSite);
    return decoercer.isReal();
  }
}
