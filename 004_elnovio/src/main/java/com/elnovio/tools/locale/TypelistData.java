package com.elnovio.tools.locale;

import com.google.common.collect.Lists;
import com.elnovio.commons.config.CommonsConfigResourceKeys;
import com.elnovio.commons.metadata.internal.loader2.EntityXMLNodeMatcher;
import com.elnovio.commons.metadata.internal.loader2.EntityXMLNodeMerger;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.internal.loader2.MetadataNodeFactory;
import com.elnovio.commons.metadata.schema.typelists2.ExternalTypelistExtensionNode;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;
import com.elnovio.commons.xml.merger.XMLNodeDiffer;
import com.elnovio.modules.ConfigFileAccess;

import gw.lang.parser.CaseInsensitiveCharSequence;
import gw.xml.IXMLNodeFormat;
import gw.xml.XMLParser;
import gw.xml.parser2.PLXMLNode;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Holds the current typelist, to which localizations are added. It also holds the internal
 * definition, against which save works out what the module must store.
 */
public class TypelistData {
  private TypelistNode _typelistNode;
  private TypelistNode _internalNode;
  private String _name;
  private String _module;

  public TypelistData(String name, String module) {
    _name = name;
    _module = module;

    // Get the base typelist
    _typelistNode = MetadataLoader.getInstance().getTypelist(name);

    // Parse the internal typelist elements
    _internalNode = getInternalNode();
  }

  public TypelistNode getTypelistNode() {
    return _typelistNode;
  }

  public boolean isExtension() {
    // True means save writes only the differences, and the caller names the file .ttx.
    return (_internalNode != null);
  }

  public void save(File file) throws IOException {
    PLXMLNode nodeToSave;

    if (_internalNode == null) {
      nodeToSave = _typelistNode;
    } else {
      // Create a new external extension node
      nodeToSave = new ExternalTypelistExtensionNode();

      // Copies only the attributes that the extension node type defines.
      Set<String> validTargetAttributes = nodeToSave.getTypeInfo().getAttributeMap().keySet();
      for (String attribute : validTargetAttributes) {
        nodeToSave.setAttributeValue(attribute, _typelistNode.getAttributeValue(attribute));
      }

      // Diff the current typelist with the internal typelist
      XMLNodeDiffer differ = new XMLNodeDiffer();
      differ.setMatcher(new EntityXMLNodeMatcher());
      // Keeps what the current typelist has beyond the internal one. When this is null, nothing
      // differs and the extension is written with attributes only.
      TypelistNode diff = (TypelistNode) differ.subtract(_typelistNode, _internalNode);

      // Add the elements that are not in the internal typelist to the new node
      if (diff != null) {
        for (PLXMLNode child : diff.getChildren()) {
          nodeToSave.addChild(child);
        }
      }
    }

    // Write the node out to file
    nodeToSave.writeTo(file, IXMLNodeFormat.DIFF_FRIENDLY);
  }

  @SuppressWarnings({"unchecked"})
  private TypelistNode getInternalNode() {
    MetadataNodeFactory nodeFactory = new MetadataNodeFactory();
    nodeFactory.setParsingTypelists();
    XMLParser<PLXMLNode> parser = new XMLParser<PLXMLNode>(nodeFactory);

    // Find the internal typelist files
    List<File> internalTTIFiles = getTypeListFiles(".tti");

    TypelistNode internalNode = null;
    if (internalTTIFiles.size() > 0) {
      // Get the internal typelist
      TypelistNode internalTTIFile = (TypelistNode) parser.parseFile(internalTTIFiles.get(0));

      // Merge the internal extension files into the internal typelist
      List<File> internalTIXFiles = getTypeListFiles(".tix");
      EntityXMLNodeMerger merger = new EntityXMLNodeMerger();
      merger.setMergingCustomerExtensions(false);
      for (File ttxFile : internalTIXFiles) {
        PLXMLNode ttxNode = parser.parseFile(ttxFile);
        internalTTIFile = (TypelistNode) merger.merge(internalTTIFile, ttxNode);
      }

      internalNode = internalTTIFile;
    } else if (MetadataLoader.getInstance().getEntity(_name) != null) {
      // Get a copy of the base typelist of the entity
      internalNode = MetadataLoader.getInstance().getBaseTypelistNode(CaseInsensitiveCharSequence.get(_name)).clone();
    }

    if (internalNode != null) {
      internalNode.setInternal(true);
    }

    return internalNode;
  }

  private List<File> getTypeListFiles(String fileExtension) {
    // Find the files with this extension that are visible from the module
    List<File> internalTTIFiles = Lists.newArrayList(CommonsConfigResourceKeys.METADATA_DIR.getDirs().getFiles(_name + fileExtension));
    for (Iterator<File> iterator = internalTTIFiles.iterator(); iterator.hasNext();) {
      File file = iterator.next();
      if (!ConfigFileAccess.INSTANCE.get().isFileVisibleFromModule(file, _module)) {
        iterator.remove();
      }
    }
    return internalTTIFiles;
  }
}
