// Stands in for the platform's registry of the classes of the product model objects: here those of
// the stand-in (com.elnovio.pc.api.productmodel).
package com.elnovio.pc.domain.productmodel.type.skeleton;

import com.elnovio.pc.api.productmodel.AvailableCoverageCurrencyInternal;
import com.elnovio.pc.api.productmodel.ChoiceCovTermPatternInternal;
import com.elnovio.pc.api.productmodel.CovTermDefaultInternal;
import com.elnovio.pc.api.productmodel.CovTermLimitsInternal;
import com.elnovio.pc.api.productmodel.DirectCovTermPatternInternal;
import com.elnovio.pc.api.productmodel.OptionCovTermPatternInternal;
import com.elnovio.pc.api.productmodel.PackageCovTermPatternInternal;
import com.elnovio.pc.api.productmodel.PolicyLinePatternInternal;
import com.elnovio.pc.api.productmodel.ProductModelObjectBase;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class ProductModelClassRegistry {
  private static final ProductModelClassRegistry INSTANCE = new ProductModelClassRegistry();

  private final List<Class<? extends ProductModelObjectBase>> _classes = Collections.unmodifiableList(Arrays.asList(
      PolicyLinePatternInternal.class, AvailableCoverageCurrencyInternal.class, ChoiceCovTermPatternInternal.class,
      OptionCovTermPatternInternal.class, PackageCovTermPatternInternal.class, CovTermDefaultInternal.class,
      DirectCovTermPatternInternal.class, CovTermLimitsInternal.class));

  private ProductModelClassRegistry() {
  }

  public static ProductModelClassRegistry instance() {
    return INSTANCE;
  }

  public List<Class<? extends ProductModelObjectBase>> getAllClasses() {
    return _classes;
  }
}
