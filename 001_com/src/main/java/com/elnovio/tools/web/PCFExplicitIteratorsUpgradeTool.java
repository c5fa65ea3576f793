/*
 * Command-line tool that upgrades every loaded PCF file for explicit iterators and saves the
 * changed ones. main hands the arguments to the inherited execute. addOptions registers the
 * required -targetModule option, and createTool stores its value and returns this instance as the
 * tool. runTool fetches all PCF nodes from the PCF service and runs an ExplicitIteratorTrigger2
 * over every node of each one. It collects the roots the trigger reports as modified, then writes
 * back those that belong to the target module.
 */
package com.elnovio.tools.web;

import com.elnovio.commons.config.IConfigFileAccess;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.config.loader.PCFNodeMap;
import com.elnovio.pl.web.schema.current.PCFNode;
import com.elnovio.pl.web.schema.upgrade.ValueTypeGenerator;
import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;

import gw.xml.IXMLNodeFormat;
import gw.xml.XMLNodeVisitor;
import gw.xml.parser2.PLXMLNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

/**
 * Tool that runs the upgrade changes for explicit iterators
 */
public class PCFExplicitIteratorsUpgradeTool extends ConfigToolMain implements ConfigTool
{
  private static final Option MODULE_OPT;

  /**
   * Module whose files may be saved; partOfModule treats null as matching every file.
   */
  String _module;

  /**
   * OptionBuilder keeps its settings in static state until create consumes them, so all these
   * calls must run together before create builds the option.
   */
  static
  {
    OptionBuilder.isRequired();
    OptionBuilder.withArgName("targetModule");
    OptionBuilder.hasArg();
    OptionBuilder.withDescription("module with the pcfs to be upgraded");
    MODULE_OPT = OptionBuilder.create("targetModule");
  }

  public static void main(String[] args) throws Throwable
  {
    new PCFExplicitIteratorsUpgradeTool().execute(args);
  }

  protected void addOptions(Options options)
  {
    options.addOption(MODULE_OPT);
  }

  protected ConfigTool createTool(CommandLine cmdLine)
  {
    _module = cmdLine.getOptionValue(MODULE_OPT.getOpt());
    return this;
  }

  protected String getShortName()
  {
    return "PCFExplicitIteratorsUpgrade";
  }

  public void runTool() throws Exception
  {
    // The raw collection is handed to upgradeNodes, whose loop casts each element to PCFNode.
    Collection nodes = PLDependencies.getPCFService().getPCFNodeMap().getAllPCFNodes();
    PLLoggerCategory.SERVER.info("Processing " + nodes.size() + " PCF files");
    ArrayList<PLXMLNode> modifiedTopLevelNodes = new ArrayList<PLXMLNode>();
    upgradeNodes(nodes, modifiedTopLevelNodes);
    saveNodes(modifiedTopLevelNodes);
  }

  void upgradeNodes(Collection<PLXMLNode> nodes, final ArrayList<PLXMLNode> modifiedTopLevelNodes)
      throws IOException
  {

    // Value types are generated, with a null argument, before any node is visited.
    ValueTypeGenerator.getInstance().generateValueTypes(null);

    // Some changes might influence non-top level node but are triggered by top level nodes.
    // We keep track of changes so we can pass this information to trigger
    final ExplicitIteratorTrigger2 trigger = new ExplicitIteratorTrigger2()
    {

      @Override
      protected void tagModified(PLXMLNode topLevelNode)
      {
        modifiedTopLevelNodes.add(topLevelNode.getRoot());
      }

      @Override
      protected PCFNodeMap getNodeMap()
      {
        // Delegating to the outer method means an override of the tool's getNodeMap also changes
        // the map the trigger sees.
        return PCFExplicitIteratorsUpgradeTool.this.getNodeMap();
      }

    };

    for (Object n : nodes)
    {

      PCFNode node = (PCFNode) n;
      // Every node reached by visitAllForUpgrade is passed to the trigger, which decides whether
      // to change it.
      node.visitAllForUpgrade(new XMLNodeVisitor<PLXMLNode>()
      {
        public void visit(PLXMLNode node)
        {
          trigger.upgrade(node);
        }
      });
    }
    PLLoggerCategory.SERVER.info("Upgraded " + modifiedTopLevelNodes.size() + " PCF files");
  }

  protected PCFNodeMap getNodeMap()
  {
    return PLDependencies.getPCFService().getPCFNodeMap();
  }

  private void saveNodes(Collection<PLXMLNode> nodes) throws IOException
  {
    for (PLXMLNode n : nodes)
    {
      PCFNode node = (PCFNode) n;
      File file = node.getLocation().getFile();

      // Files outside the module are never written, only logged as a warning; files in the module
      // that are not writable are logged as errors.
      if (partOfModule(file))
      {
        if (file.canWrite())
        {
          PLLoggerCategory.SERVER.info("File " + file + " was upgraded.");
          // Writes the upgraded node back to its own source file in the diff-friendly format.
          node.writeTo(file, IXMLNodeFormat.DIFF_FRIENDLY);
        }
        else
        {
          PLLoggerCategory.SERVER.error("File was modified but could not be saved because it is not writeable: " + file);
        }
      }
      else
      {
        PLLoggerCategory.SERVER.warn("File " + file + " was modified but could not be saved because it is not in the specified module " + _module);
      }
    }
  }

  private boolean partOfModule(File file)
  {
    // A null module accepts every file; the required option normally sets it through createTool.
    return _module == null || IConfigFileAccess.util.isFileInModule(file, _module);
  }

  @Override
  public String getLongName()
  {
    return "Elnovio PCF ExplicitIterators Upgrade";
  }
}
