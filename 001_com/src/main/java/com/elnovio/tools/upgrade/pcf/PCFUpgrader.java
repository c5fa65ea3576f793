/*
 * Upgrades the Gosu code embedded in one PCF file. The page's code block and every attribute
 * expression of an anonymous method are located in the PCFFile buffer. Each is passed with its
 * parsed element to the Gosu fragment upgrader and saved back in place. Expressions are
 * deduplicated by attribute name and node, sorted by position and handled last to first, so each
 * save leaves the ranges still to be handled unshifted. refresh reloads the PCF into the PCF
 * service before the base class refresh.
 */
package com.elnovio.tools.upgrade.pcf;

import com.elnovio.commons.config.IConfigFileAccess;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.AnonymousMethod;
import com.elnovio.pl.web.config.IPCFType;
import com.elnovio.pl.web.config.PCFSymbolScope;
import com.elnovio.pl.web.config.loader.PCFNodeMap;
import com.elnovio.pl.web.config.service.PCFService;
import com.elnovio.pl.web.navigation.page.CodeConfig;
import com.elnovio.pl.web.schema.AbstractPCFXMLNode;
import com.elnovio.pl.web.schema.XMLLocationRefExpression;
import com.elnovio.tools.upgrade.FileUpgrader;
import com.elnovio.tools.upgrade.UpgradeException;
import com.elnovio.tools.upgrade.UpgradeResult;
import com.elnovio.tools.upgrade.gosu.GosuFragmentUpgrader;
import com.elnovio.tools.upgrade.gosu.GosuFragmentUpgraderFactory;

import gw.fs.IFile;
import gw.internal.gosu.parser.GosuClassParseInfo;
import gw.internal.gosu.parser.IGosuClassInternal;
import gw.internal.gosu.parser.statements.ClassFileStatement;
import gw.lang.parser.IDynamicFunctionSymbol;
import gw.lang.parser.IParsedElement;
import gw.lang.reflect.RefreshKind;
import gw.pl.logging.Logger;
import gw.xml.parser2.PLXMLNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PCFUpgrader extends FileUpgrader<IPCFType, PCFFile> {
  private GosuFragmentUpgrader _gosuFragmentUpgrader;
  private Logger _logger;

  public PCFUpgrader(IPCFType type, Logger logger) throws UpgradeException {
    super(type, new PCFFile(type));
    _gosuFragmentUpgrader = GosuFragmentUpgraderFactory.createGosuFragmentUpgraders();
    _logger = logger;
  }

  protected void refresh() {
    // Only the first source file is used, the same one PCFFile reads.
    IFile originalFile = _type.getSourceFiles()[0];

    // When no file is found in the top non-copy-on-edit module, the reload is skipped and an error
    // is logged. The symbol provider is still notified and the base refresh still runs.
    IFile file = IConfigFileAccess.util.getFileInTopNonCopyOnEditModule(originalFile.toJavaFile(), false);
    if (file != null) {
      File javaFile = file.toJavaFile();
      PCFService pcfService = PLDependencies.getPCFService();
      PCFNodeMap pcfNodeMap = pcfService.getPCFNodeMap();
      // The node is loaded before the indexes are rebuilt, so later lookups see the new node.
      pcfService.loadNewNode(javaFile, true);
      pcfNodeMap.rebuildIndexes();
    } else {
      _logger.error("Cannot process PCF " + originalFile);
    }
    XMLLocationRefExpression.getSymbolProvider().pcfFileChanged(originalFile, RefreshKind.MODIFICATION);
    super.refresh();
  }

  public void upgrade(UpgradeResult result) throws UpgradeException {
    PLXMLNode rootNode = _type.getConfig().getXMLNode();
    if (rootNode != null) {
      PCFSymbolScope symbolScope = _type.getConfig().getSymbolScope();

      // First code block
      Collection<IDynamicFunctionSymbol> codeBlockFunctions = symbolScope.getCodeBlockFunctions();
      // Only the first code-block function is used. It leads to the runtime class whose class file
      // statement serves as the parsed element for the whole code block.
      if (codeBlockFunctions != null && codeBlockFunctions.size() > 0) {
        IDynamicFunctionSymbol symbol = codeBlockFunctions.iterator().next();
        IGosuClassInternal runtimeType = (IGosuClassInternal) symbol.getScriptPart().getRuntimeType();
        if (runtimeType != null) {
          GosuClassParseInfo parseInfo = runtimeType.getParseInfo();
          ClassFileStatement fileStatement = parseInfo.getClassFileStatement();
          upgradeCodeBlock(fileStatement, symbolScope.getCodeBlock(), result);
        }
      }

      // Now anonymous methods
      Set<ComparableAnonymousMethod> uniqueMethods = new HashSet<ComparableAnonymousMethod>();
      for (AnonymousMethod method : symbolScope.getAllAnonymousMethods()) {
        // Methods without an attribute name have nothing to search for in the source, so they are
        // skipped.
        if (method.getAttributeName() != null) {
          uniqueMethods.add(new ComparableAnonymousMethod(method));
        }
      }
      List<ComparableAnonymousMethod> methods = new ArrayList<ComparableAnonymousMethod>(uniqueMethods);
      // Sorts ascending by the config node's line and column. The loop below walks the list in
      // reverse.
      Collections.sort(methods);
      // We want to upgrade starting at the bottom so we replace from right to left
      // so that the offsets don't get confused
      for (int i = methods.size() - 1; i >= 0; i--) {
        ComparableAnonymousMethod expression = methods.get(i);
        upgradeExpression(expression, result);
      }
    }
  }

  private void upgradeCodeBlock(IParsedElement parsedElement, CodeConfig codeBlock, UpgradeResult result) throws UpgradeException {
    PCFCodeFragment fragment = _source.findFragment((AbstractPCFXMLNode) codeBlock.getXMLNode());
    if (fragment != null) {
      _gosuFragmentUpgrader.upgrade(fragment, parsedElement, result);
      // Passing true wraps the upgraded text in CDATA rather than escaping it.
      _source.save(fragment, true);
    }
  }

  private void upgradeExpression(ComparableAnonymousMethod anonymousMethod, UpgradeResult result) throws UpgradeException {
    IParsedElement expr = anonymousMethod.getExpression();
    String attributeName = anonymousMethod.getAttributeName();
    PCFCodeFragment fragment = _source.findFragment((AbstractPCFXMLNode) anonymousMethod.getPCFNode(), attributeName);
    if (fragment != null) {
      if (attributeName.equals("def")) {
        // For "def", the correction is the length of "(def as pcf.).onEnter", which is 21
        // characters.
        fragment.setOffsetCorrection("(def as pcf.).onEnter".length());
      }
      _gosuFragmentUpgrader.upgrade(fragment, expr, result);
      // Passing false escapes the text with XML entities for the attribute value.
      _source.save(fragment, false);
    }
  }

  public Throwable getParseResultsException() {
    return _type.getParseResultsException();
  }
}
