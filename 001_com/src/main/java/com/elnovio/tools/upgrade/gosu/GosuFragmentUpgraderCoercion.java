/*
 * Finds coercions in a parsed class and turns them into explicit code. upgrade builds a
 * RootCoercionUsageData over the source file and walks the parse tree recursively. Each qualifying
 * type-as expression is collected into a tree of CoercionUsageData, with nested coercions attached
 * under their enclosing one. The root then fixes them all and counts the changes into the result.
 */
package com.elnovio.tools.upgrade.gosu;

import com.elnovio.tools.upgrade.SourceFile;
import com.elnovio.tools.upgrade.UpgradeException;
import com.elnovio.tools.upgrade.UpgradeResult;
import com.elnovio.tools.upgrade.coercions.CoercionUsageData;
import com.elnovio.tools.upgrade.coercions.RootCoercionUsageData;
import com.elnovio.tools.upgrade.coercions.decoercers.Decoercer;

import gw.lang.parser.ICoercer;
import gw.lang.parser.IParseTree;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.expressions.IImplicitTypeAsExpression;
import gw.lang.parser.expressions.IQueryExpression;
import gw.lang.parser.expressions.ITypeAsExpression;

import java.util.List;

public class GosuFragmentUpgraderCoercion implements GosuFragmentUpgrader {

  public void upgrade(SourceFile sourceFile, IParsedElement classFileStatement, UpgradeResult result) throws UpgradeException {
    RootCoercionUsageData coercion = new RootCoercionUsageData(sourceFile);
    findCoercions(classFileStatement, coercion);
    coercion.fixCoercions(result);
  }

  private static void findCoercions(IParsedElement parsedElement, CoercionUsageData contextCoercion) throws UpgradeException {
    // A null element ends recursion; a query expression is pruned together with all of its
    // descendants.
    if (parsedElement == null || parsedElement instanceof IQueryExpression) {
      return;
    }

    if (parsedElement instanceof ITypeAsExpression) {
      ITypeAsExpression coercion = (ITypeAsExpression) parsedElement;
      ICoercer coercer = coercion.getCoercer();
      // Two filters apply: isReal on the coercer first, then the CoercionUsageData's own isReal
      // check.
      if (isReal(coercer, coercion)) {
        CoercionUsageData newCoercion = new CoercionUsageData(coercion);
        if (newCoercion.isReal()) {
          contextCoercion.add(newCoercion);
          // Coercions found below this one are nested inside it
          contextCoercion = newCoercion;
        }
      }
    }
    // Children are visited even when this node was not recorded, so deeper coercions attach to the
    // nearest enclosing recorded coercion.
    IParseTree location = parsedElement.getLocation();
    if (location != null) {
      List<IParseTree> children = location.getChildren();
      for (IParseTree child : children) {
        findCoercions(child.getParsedElement(), contextCoercion);
      }
    }
  }
    
  /**
   * A coercion qualifies when it has a coercer that is not in BUILTIN_COERCERS and is either
   * implicit or uses a coercer class listed in PLATFORM_COERCERS; explicit casts with other
   * coercers are skipped.
   */
  public static boolean isReal(ICoercer coercer, ITypeAsExpression coercion) {
    return coercer != null && !isBuiltIn(coercer) &&
      (coercion instanceof IImplicitTypeAsExpression || isPlatform(coercer));
  }

  private static boolean isBuiltIn(ICoercer coercer) {
    // Membership is tested by the coercer's runtime class.
    return Decoercer.BUILTIN_COERCERS.contains(coercer.getClass());
  }

  private static boolean isPlatform(ICoercer coercer) {
    return Decoercer.PLATFORM_COERCERS.contains(coercer.getClass());
  }
}
