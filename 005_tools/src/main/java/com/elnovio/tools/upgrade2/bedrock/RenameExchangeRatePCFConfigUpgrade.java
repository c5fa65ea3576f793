/*
 * Splits the Check and default modes of ExchangeRateInputSet into two separately named PCF files
 * in the same claim/shared directory.
 */
package com.elnovio.tools.upgrade2.bedrock;

import net.sf.cotta.TPath;

/**
 * Renames the two modes of ExchangeRateInputSet.pcf to be two separate PCF files.
 */
public class RenameExchangeRatePCFConfigUpgrade extends MoveFilesConfigUpgraderStep {

  @Override
  protected MovePair[] getMovePairs() {
    // Each pair moves only when its source exists and its target does not, so running the step
    // again changes nothing.
    return new MovePair[] {
    new MovePair( TPath.parse( "config/web/pcf/claim/shared/ExchangeRateInputSet.Check.pcf" ),
                  TPath.parse( "config/web/pcf/claim/shared/CheckExchangeRateInputSet.pcf" ) ),
    new MovePair( TPath.parse( "config/web/pcf/claim/shared/ExchangeRateInputSet.default.pcf" ),
                  TPath.parse( "config/web/pcf/claim/shared/TransactionExchangeRateInputSet.pcf" ) ) };
  }

  public String getDescription() {
    return "Renames the two modes of ExchangeRateInputSet.pcf to be two separate PCF files.";
  }
}
