package com.elnovio.tools.upgrade2;

import com.elnovio.tools.upgrade2.metadata.MetadataInfo;

/**
 * Upgrader steps that need to work with metadata info. This class makes the
 * {@link MetadataInfo} available.
 */
public abstract class MetadataAwareConfigUpgraderStep extends ConfigUpgraderStep {
  private MetadataInfo _metadataInfo;

  @Override
  public void init( ConfigUpgrader upgrader ) {
    super.init( upgrader );

    // Read once at init; getMetadataInfo returns null before init, and the field is not refreshed
    // afterwards.
    _metadataInfo = upgrader.getMetadataInfo();
  }

  protected MetadataInfo getMetadataInfo() {
    return _metadataInfo;
  }
}
