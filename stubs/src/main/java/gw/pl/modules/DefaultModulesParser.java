// Stands in for the platform's parser of a modules file (see ModulesNode): the modules it lists.
package gw.pl.modules;

import com.elnovio.modules.IModuleParser;
import com.elnovio.modules.Module;

import java.io.File;
import java.util.List;

import net.sf.cotta.TFileFactory;

public class DefaultModulesParser implements IModuleParser {
  @Override
  public List<Module> parse(File modulesFile) {
    return ModulesNode.fromFile(TFileFactory.physicalFile(modulesFile)).getModules();
  }
}
