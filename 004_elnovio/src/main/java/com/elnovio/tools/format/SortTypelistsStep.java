/*
 * Sorts the contents of typelist files in place. doFile parses a file with a parser set up for
 * typelists, reorders its nodes, and writes it back diff-friendly: typecodes are sorted by code
 * and placed before the typelist's other children, and within each typecode the categories and
 * category lists are sorted and placed before its remaining children. Relative order of all other
 * children is kept.
 */
package com.elnovio.tools.format;

import com.elnovio.commons.metadata.internal.loader2.MetadataNodeFactory;
import com.elnovio.commons.metadata.schema.typelists2.CategoryNode;
import com.elnovio.commons.metadata.schema.typelists2.CategorylistNode;
import com.elnovio.commons.metadata.schema.typelists2.TypecodeNode;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNodeBase;
import com.elnovio.commons.util.CottaUtil;

import gw.xml.IXMLNodeFormat;
import gw.xml.XMLNodeFactory;
import gw.xml.XMLParser;
import gw.xml.parser2.PLXMLNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;

public class SortTypelistsStep extends ConfigFileFormatStep {

  private XMLParser<PLXMLNode> _typelistParser;

  public SortTypelistsStep(String relDir) {
    super(relDir);
    // The factory is put in typelist mode before the parser is built around it; one parser is
    // reused for every file of this step.
    MetadataNodeFactory nodeFactory = new MetadataNodeFactory();
    nodeFactory.setParsingTypelists();
    _typelistParser = new XMLParser<PLXMLNode>((XMLNodeFactory) nodeFactory);
  }

  public boolean accept(TFile file) {
    // Case-sensitive suffix match, so e.g. FOO.TTI is not sorted.
    return file.name().endsWith(".tti") || file.name().endsWith(".tix") || file.name().endsWith(".ttx");
  }

  public void doFile(TFile file) throws TIoException {
    TypelistNodeBase typelistNode = parseTypelist(file.toJavaFile());
    sortTypelistNode(typelistNode);
    CottaUtil.writeXMLNode(typelistNode, file, IXMLNodeFormat.DIFF_FRIENDLY);
  }

  public String getDescriptionOfFilesToFormat() {
    return "Sort typelist files in " + _relDir;
  }

  TypelistNodeBase parseTypelist(File file) {
    return (TypelistNodeBase) _typelistParser.parseFile(file);
  }

  void sortTypelistNode(TypelistNodeBase typelistNode) {
    List<? extends TypecodeNode> typecodeNodes = typelistNode.getTypecodes();

    // Detaches every child: typecodes through their child list, the rest one by one from a copied
    // snapshot, so removal does not alter the list being iterated.
    typelistNode.clearChildList(TypelistNode.TYPECODES);
    List<PLXMLNode> remainingNodes = new ArrayList<PLXMLNode>(typelistNode.getChildren());
    for (PLXMLNode remainingNode : remainingNodes) {
      typelistNode.removeChildElement(remainingNode);
    }

    // Case-insensitive and stable: e.g. beta, Alpha, gamma become Alpha, beta, gamma, and codes
    // equal apart from case keep their original order.
    Collections.sort(typecodeNodes, new Comparator<TypecodeNode>() {
      public int compare(TypecodeNode o1, TypecodeNode o2) {
        return o1.getCode().compareToIgnoreCase(o2.getCode());
      }
    });

    for (TypecodeNode typecodeNode : typecodeNodes) {
      sortTypecodeNode(typecodeNode);
      typelistNode.addChild(typecodeNode);
    }

    // Non-typecode children are re-added after all typecodes in their original order.
    for (PLXMLNode remainingNode : remainingNodes) {
      typelistNode.addChild(remainingNode);
    }
  }

  void sortTypecodeNode(TypecodeNode typecodeNode) {
    List<? extends CategoryNode> categoryNodes = typecodeNode.getCategories();
    List<? extends CategorylistNode> categorylistNodes = typecodeNode.getCategoryLists();

    typecodeNode.clearChildList(TypecodeNode.CATEGORYS);
    typecodeNode.clearChildList(TypecodeNode.CATEGORYLISTS);
    List<PLXMLNode> remainingNodes = new ArrayList<PLXMLNode>(typecodeNode.getChildren());
    for (PLXMLNode remainingNode : remainingNodes) {
      typecodeNode.removeChildElement(remainingNode);
    }

    // Categories with no typelist come first; the rest order by typelist, then by code, both
    // ignoring case. E.g. (Zone,a), (null,b), (area,c), (null,a) sorts to (null,a), (null,b),
    // (area,c), (Zone,a).
    Collections.sort(categoryNodes, new Comparator<CategoryNode>() {
      public int compare(CategoryNode o1, CategoryNode o2) {
        if (o1.getTypelist() == null ^ o2.getTypelist() == null) {
          // If one is null but not the other, the null one goes first
          return o1.getTypelist() == null ? -1 : 1;
        } else if (o1.getTypelist() == null && o2.getTypelist() == null || o1.getTypelist().equalsIgnoreCase(o2.getTypelist())) {
          // If both types are null or both types are the same, compare codes
          return o1.getCode().compareToIgnoreCase(o2.getCode());
        } else {
          // Otherwise, compare typelists
          return o1.getTypelist().compareToIgnoreCase(o2.getTypelist());
        }
      }
    });

    Collections.sort(categorylistNodes, new Comparator<CategorylistNode>() {
      public int compare(CategorylistNode o1, CategorylistNode o2) {
        return o1.getTypelist().compareToIgnoreCase(o2.getTypelist());
      }
    });

    // Final child order is categories, then category lists, then the other children as they were.
    for (CategoryNode categoryNode : categoryNodes) {
      typecodeNode.addChild(categoryNode);
    }
    for (CategorylistNode categorylistNode : categorylistNodes) {
      typecodeNode.addChild(categorylistNode);
    }
    for (PLXMLNode remainingNode : remainingNodes) {
      typecodeNode.addChild(remainingNode);
    }
  }
}
