/*
 * Runs the Tahoma-to-Rainer product model upgrade as a standalone program. It copies a source
 * product model directory into an output directory and then runs every upgrade step, one after
 * another, on the copy, so the source files are not changed. At the end it prints the elapsed time
 * in milliseconds.
 */
package com.elnovio.tools.upgrade.tahoma.productmodel;

import gw.pl.util.FileUtil;

import java.io.File;

public class TahomaToRainerUpgradeTool {
  
  public static void main(String[] args) throws Exception {
    long startTime = System.currentTimeMillis();
    File sourceProdModDir = new File("C:\\Documents and Settings\\jdoe\\Desktop\\stripped-down tahoma productmodel");
    File destProdModDir = new File("C:\\Documents and Settings\\jdoe\\Desktop\\test-output");
    // The target directory is created first so the copy has somewhere to go.
    destProdModDir.mkdirs();
    
    FileUtil.copyDirectory(sourceProdModDir, destProdModDir);
        
    // All steps read and rewrite the same directory, so each step sees the files as the earlier
    // steps left them; reordering them changes their input.
    new RemoveCoveragePatternGroupUpgradeStep1(destProdModDir).execute();    
    new RemoveCoveragePatternGroupUpgradeStep2(destProdModDir).execute();    
    new RemoveCoveragePatternGroupUpgradeStep3(destProdModDir).execute();
    
    new FixCoveragePatternsStep1(destProdModDir).execute();
    
    new RemoveExposureUnitPatternsStep(destProdModDir).execute();
    
    new FixLookupsStep(destProdModDir).execute();
    new FixPatternFKsStep(destProdModDir).execute();
    new ExtractLookupsStep(destProdModDir).execute();
    
    new FixScriptsStep(destProdModDir).execute();
    
    new FixModifierPatternsStep(destProdModDir).execute();
    
    new AddCoverageColumnsStep(destProdModDir).execute();
    
    new ReformatCoveragePatternFilesStep(destProdModDir).execute();
    new ReformatPolicyLinePatternFilesStep(destProdModDir).execute();
    new InlineCoverageCategoriesStep(destProdModDir).execute();
    new ReformatProductPatternFilesStep(destProdModDir).execute();
    new ReformatQuestionSetFilesStep(destProdModDir).execute();
    new InlineCoverageSymbolGroupPatternsStep(destProdModDir).execute();
    
    long endTime = System.currentTimeMillis();
    System.out.println("Upgrade completed in " + (endTime - startTime) + "ms");
  }

}
