// Stands in for the platform's checksum of the data model: a CRC-32 of the bytes of the metadata
// files the loader read, in reading order. Its application minor version is that checksum as a
// non-negative number, so it changes whenever the data model's files do; the data model minor
// version is the same number.
package com.elnovio.commons.metadata;

import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.pl.system.dependency.Startable;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.zip.CRC32;

public class MetadataChecksumCalculator implements Startable {
  private Checksum _checksum;

  public synchronized void start() {
    CRC32 crc = new CRC32();
    for (File file : MetadataLoader.getInstance().getFiles()) {
      try {
        crc.update(Files.readAllBytes(file.toPath()));
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    _checksum = new Checksum((int) (crc.getValue() & Integer.MAX_VALUE));
  }

  public synchronized Checksum getChecksum() {
    if (_checksum == null) {
      start();
    }
    return _checksum;
  }

  public static class Checksum {
    private final Integer _applicationMinorVersion;

    Checksum(int applicationMinorVersion) {
      _applicationMinorVersion = applicationMinorVersion;
    }

    public Integer getApplicationMinorVersion() {
      return _applicationMinorVersion;
    }

    public Integer getDatamodelMinorVersion() {
      return _applicationMinorVersion;
    }
  }
}
