package com.elnovio.commons.entity.external;

import java.util.List;

/**
 * Class description that also exposes its static properties and static methods for generation.
 */
public interface ExternalClassWithStatics
    extends IExternalClass {

    public List<ExternalProperty> getStaticProperties();


    public List<IExternalMethod> getStaticMethods();

}
