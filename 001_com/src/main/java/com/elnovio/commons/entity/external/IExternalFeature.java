package com.elnovio.commons.entity.external;

/**
 * Interface representing methods, constructors, and properties
 */
public interface IExternalFeature {
}
