/*
 * Root of a coercion tree that rewrites its leaf coercions in one source buffer. fixCoercions
 * collects the leaves once, sorted by offset, and replaces each site with the text its Decoercer
 * produces, counting one update per site.
 */
package com.elnovio.tools.upgrade.coercions;

import com.elnovio.tools.upgrade.SourceFile;
import com.elnovio.tools.upgrade.UpgradeException;
import com.elnovio.tools.upgrade.UpgradeResult;
import com.elnovio.tools.upgrade.coercions.decoercers.Decoercer;

import gw.lang.parser.expressions.ITypeAsExpression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RootCoercionUsageData extends CoercionUsageData {
  private List<CoercionUsageData> _leafs;
  private SourceFile _sourceFile;

  public RootCoercionUsageData(SourceFile sourceFile) {
    super();
    _sourceFile = sourceFile;
  }

  public void fixCoercions(UpgradeResult result) throws UpgradeException {
    // The leaf list is built on first use and then cached, so every child must be added before
    // this call.
    getLeafs();
    // walk backwards so earlier offsets stay valid after each replacement
    for (int i=_leafs.size()-1; i>=0; i--) {
      ITypeAsExpression coercionSite = _leafs.get(i)._coercionSite;
      Decoercer decoercer = Decoercer.get(coercionSite);
      decoercer.setSource(_sourceFile);
      String replacement = decoercer.decoerce();
      String decoercerName = decoercer.getClass().getSimpleName();
      // A blank or null replacement aborts the pass, and edits already made to later sites stay in
      // the buffer.
      if (replacement==null || replacement.trim().length()==0) {
        throw new UpgradeException(decoercerName + " returned null.");
      } else {
        try {
          _sourceFile.replace(coercionSite, replacement);
        } catch (StringIndexOutOfBoundsException e) {
          throw new UpgradeException(e);
        }
        // A nonzero count makes the tool save the file and run another pass.
        result.increment();
      }
    }
  }

  /**
   * Depth-first: inner nodes add nothing themselves, only the childless nodes below them.
   */
  private static List<CoercionUsageData> findLeafs(CoercionUsageData coercion, List<CoercionUsageData> leafs) {
    if (coercion.isLeaf()) {
      leafs.add(coercion);
    } else {
      for (CoercionUsageData child : coercion._childCoercions) {
        findLeafs(child, leafs);
      }
    }
    return leafs;
  }

  @Override
  public String toString() {
    return "ROOT";
  }

  public List<CoercionUsageData> getLeafs() {
    if (_leafs == null) {
      _leafs = new ArrayList<>();
      for (CoercionUsageData childCoercion : _childCoercions) {
        findLeafs(childCoercion, _leafs);
      }
      Collections.sort(_leafs);
    }
    return _leafs;
  }

}
