/*
 * Sets a configurable attribute to a default value on questions in every question set file where
 * the value is missing. executeOnModule parses each file, updateQuestionsWithDefault changes the
 * questions that pass the applicability filter, and the file is overwritten only when at least one
 * question changed. Questions are the direct children of the first child element whose local name
 * is Questions.
 */
package com.elnovio.tools.upgrade2.diamond;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.elnovio.tools.upgrade2.UpgraderLogger;
import com.elnovio.tools.upgrade2.config.XmlUtil;

import gw.pl.logging.LoggerCategory;
import gw.xml.XMLNodeFormat;
import gw.xml.parser2.PLXMLNode;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.io.OutputMode;

/**
 * Upgrade step to update the Questions in a QuestionSet with a default
 * value for value attributeName if not already specified.
 */
public class SetQuestionSetDefaultFieldPatternUpgradeStep extends AbstractPCDiamondConfigUpgradeStep {

  /**
   * Matched against the local part of the child's name, so any namespace prefix is ignored.
   */
  public static final String QUESTIONS = "Questions";

  private final String _attributeName;
  private final String _defaultValue;
  private final String _description;
  /**
   * Decides which questions may receive the default; the three-argument constructor passes a
   * filter that accepts every question.
   */
  private final Predicate<PLXMLNode> _applicabilityFilter;

  public SetQuestionSetDefaultFieldPatternUpgradeStep(String attributeName, String defaultValue, String description,
                                                      Predicate<PLXMLNode> applicabilityFilter) {
    _attributeName = attributeName;
    _defaultValue = defaultValue;
    _description = description;
    _applicabilityFilter = applicabilityFilter;
  }

  public SetQuestionSetDefaultFieldPatternUpgradeStep(String attributeName, String defaultValue, String description) {
    this(attributeName, defaultValue, description, Predicates.<PLXMLNode>alwaysTrue());
  }

  @Override
  public String getDescription() {
    return _description;
  }

  @Override
  public void executeOnModule(TDirectory module) throws Exception {
    eachQuestionSetFile(module, new ProductModelFileVisitor() {
      @Override
      public void visit(TFile file) {
        final PLXMLNode xml = XmlUtil.parseXml(file);
        if (updateQuestionsWithDefault(xml)) {
          try (OutputStream out = file.outputStream(OutputMode.OVERWRITE)) {
            xml.writeTo(out, XMLNodeFormat.DIFF_FRIENDLY);
            // Only IOException is caught here; the stream is closed by try-with-resources.
            LoggerCategory.CONFIG.info("Updated default values in questionset " + file.name());
          } catch (IOException e) {
            UpgraderLogger.error(e.getMessage(), e);
          }
        }
      }
    });
  }


  /**
   * Updates QuestionSet to set default attribute if missing.
   *
   * @param xml A QuestionSetPattern
   * @return true if the file was modified false otherwise
   */
  public boolean updateQuestionsWithDefault(PLXMLNode xml) {
    boolean wroteData = false;
    for (PLXMLNode question : findQuestionList(xml)) {
      if (_applicabilityFilter.apply(question)) {
        // For example, " NULL " counts as missing and is replaced, while "TRUE" is kept.
        if (hasNoDefaultAnswer(question)) {
          question.setAttributeValue(_attributeName, _defaultValue);
          wroteData = true;
        }
      }
    }
    return wroteData;
  }

  private boolean hasNoDefaultAnswer(PLXMLNode question) {
    // An absent value, a blank value and the literal null in any case all count as missing.
    String defaultAnswer = Strings.nullToEmpty(question.getAttributeValue(_attributeName)).trim();
    return defaultAnswer.isEmpty() || defaultAnswer.equalsIgnoreCase("null");
  }

  private List<PLXMLNode> findQuestionList(PLXMLNode xml) {
    PLXMLNode questionsElement = null;
    for (PLXMLNode child : xml.getChildren()) {
      // Only the first Questions child is used; any later ones are ignored.
      if (QUESTIONS.equals(child.getQName().getLocalPart())) {
        questionsElement = child;
        break;
      }
    }
    // A file with no Questions child throws NullPointerException here, which leaves visit
    // uncaught.
    Preconditions.checkNotNull(questionsElement);

    // Every direct child is treated as a question; element names are not checked.
    return questionsElement.getChildren();
  }
}
