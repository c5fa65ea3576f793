/*
 * Picks an upgrader by kind of type: Gosu classes and PCF types each get their own, and the PCF
 * one shares the factory's logger.
 */
package com.elnovio.tools.upgrade;

import com.elnovio.pl.web.config.IPCFType;
import com.elnovio.tools.upgrade.gosu.GosuUpgrader;
import com.elnovio.tools.upgrade.pcf.PCFUpgrader;

import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClass;
import gw.pl.logging.Logger;

public class FileUpgraderFactory {
  public final Logger _logger;

  public FileUpgraderFactory(Logger logger) {
      _logger = logger;
  }

  public FileUpgrader getUpgrader(IType type) throws UpgradeException {
    if (type instanceof IGosuClass) {
      return new GosuUpgrader((IGosuClass)type);
    } else if (type instanceof IPCFType) {
      return new PCFUpgrader((IPCFType) type, _logger);
    }
    // Any other kind, including a null type, yields null, which the caller reports as no upgrader.
    return null;
  }

}
