/*
 * Rewrites each .gr file under a module's config/rules, matching the extension case-insensitively
 * and reading and writing it as UTF-8 through reformatRuleFile. That method moves a return keyword
 * placed just before the start marker to after it, then puts every start and end marker on its own
 * line.
 */
package com.elnovio.tools.upgrade2.diamond;

import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.elnovio.tools.upgrade2.IncreasedAccessConfigUpgraderStep;

import java.nio.charset.Charset;
import java.util.regex.Pattern;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TFileFilter;

/**
 * Reformats .gr rule files so IJ Studio can display them better
 */
public class RuleFormatterStep extends IncreasedAccessConfigUpgraderStep {
  private static final String RULES_PATH = "config/rules";
  private static final TFileFilter RULE_FILE_FILTER =
    new TFileFilter() {
      @Override
      public boolean accept(TFile file) {
        String extension = file.extname();
        return (extension != null && extension.equalsIgnoreCase("gr"));
      }
    };

  @Override
  public void executeOnModule(TDirectory module) throws Exception {
    TDirectory targetModule = module.dir(RULES_PATH);
    Charset utf8 = Charsets.UTF_8;
    if (targetModule.exists()) {
      for (TFile file : targetModule.listFiles(RULE_FILE_FILTER)) {
        String content = Files.toString(file.toJavaFile(), utf8);
        String out = reformatRuleFile(content);
        Files.write(out, file.toJavaFile(), utf8);
      }
    }
  }

  @SuppressWarnings ({"QuestionableName"})
  public static String reformatRuleFile(String text) {
    final String START_STR = "/*start00rule*/";
    final String END_STR = "/*end00rule*/";
    int lenStart = START_STR.length();

    int lenReturn = "return".length();
    int indexStart = text.indexOf(START_STR);
    int indexReturn = text.indexOf("return");
    // Only the first return and the first start marker are considered, and only when the return
    // comes first; with no marker, indexStart is -1 and the test fails.
    if (indexReturn != -1 && indexReturn < indexStart) {
      String spaces = text.substring(indexReturn + lenReturn, indexStart);

      if ("".equals(spaces.trim())) {
        String returnAndComment = text.substring(indexReturn, indexStart + lenStart);
        text = text.replaceFirst(Pattern.quote(returnAndComment), START_STR  + "return ");
      }
    }

    text = text.replaceAll(Pattern.quote(START_STR), "\n" + START_STR  + "\n");
    return text.replaceAll(Pattern.quote(END_STR), "\n" + END_STR + "\n");
  }

  @Override
  public String getDescription() {
    return "Reformat all the rules so that can be displayed properly by IJ Studio";
  }

}
