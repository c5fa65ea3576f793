// Stand-in for the platform's type of a PCF: "pcf.<id>", read from the files that hold the
// top-level elements of that id (one a mode). Its Gosu is not compiled here, so it has no members.
package com.elnovio.pl.web.config.metadata;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.IPCFType;
import com.elnovio.pl.web.config.PCFElementConfig;

import gw.config.CommonServices;
import gw.fs.IFile;
import gw.internal.gosu.parser.AbstractType;
import gw.internal.gosu.parser.TypeInfo;
import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.reflect.ITypeInfo;
import gw.xml.parser2.PLXMLNode;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PCFType extends AbstractType implements IPCFType {
  private final String _id;

  PCFType(String id, PCF2TypeLoader loader) {
    super(PCF2TypeLoader.PCF_PREFIX + id, loader);
    _id = id;
  }

  private List<PLXMLNode> getNodes() {
    return PLDependencies.getPCFService().getPCFNodeMap().getNodesByID(_id);
  }

  @Override
  public IFile[] getSourceFiles() {
    Set<File> files = new LinkedHashSet<>();
    for (PLXMLNode node : getNodes()) {
      files.add(node.getLocation().getFile());
    }
    return files.stream()
        .map(file -> CommonServices.getFileSystem().getIDirectory(file.getAbsoluteFile().getParentFile()).file(file.getName()))
        .toArray(IFile[]::new);
  }

  @Override
  public PCFElementConfig getConfig() {
    return PCFElementConfig.createTopLevel(getNodes().get(0));
  }

  @Override
  public ParseResultsException getParseResultsException() {
    return null;
  }

  @Override
  public ITypeInfo getTypeInfo() {
    return new TypeInfo(Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), null, annotation -> false);
  }
}
