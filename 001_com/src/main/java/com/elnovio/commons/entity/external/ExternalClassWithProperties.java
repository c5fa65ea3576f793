package com.elnovio.commons.entity.external;

import java.util.List;

/**
 * Class description that also exposes its properties for generation.
 */
public interface ExternalClassWithProperties
    extends IExternalClass
{

  public List<ExternalProperty> getProperties();
}
