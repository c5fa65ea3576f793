/*
 * Extends the base type graph for product model types. The default preload also adds, for each
 * top-level product model node that carries a type name, the type found by that full name in the
 * type system. The type loader list is the parent's, returned unchanged, but product model
 * initialization in studio mode runs each time the list is requested.
 */
package com.elnovio.commons.entity.external;

import com.elnovio.pc.domain.productmodel.ProductModelMode;
import com.elnovio.pc.domain.productmodel.impl.ProductModelImpl;
import com.elnovio.pc.domain.productmodel.type.skeleton.ProductModelNode;
import com.elnovio.pc.system.dependency.PCTypeloaderDependencies;

import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.TypeSystem;

import java.util.List;

public class PCTypeGraph extends TypeGraph
{
  @Override
  protected void preloadDefaultTypes() {
    super.preloadDefaultTypes();

    for (ProductModelNode productModelNode : PCTypeloaderDependencies.getProductModelNodeLoader().getTopLevelNodes()) {
      String pmTypeName = productModelNode.getProductModelTypeName();
      // Nodes with no type name are skipped instead of being looked up.
      if (pmTypeName != null) {
        IType pmType = TypeSystem.getByFullName(pmTypeName);
        add(pmType);
      }
    }
  }

  @Override
  protected List<ITypeLoader> getTypeLoaders() {
    List<ITypeLoader> defaultTypeLoaders = super.getTypeLoaders();
    ProductModelImpl.init( ProductModelMode.STUDIO );
    return defaultTypeLoaders;
  }
}
