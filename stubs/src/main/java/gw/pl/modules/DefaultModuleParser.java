// Stands in for the platform's parser of module files: each folder of the modules folder that holds
// a gwmodule.xml is a module, named by its folder unless the file names it:
//   <module name="configuration"><dependency name="base"/></module>
package gw.pl.modules;

import com.elnovio.modules.IModuleParser;
import com.elnovio.modules.Module;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sf.cotta.TFileFactory;

import org.w3c.dom.Element;

public class DefaultModuleParser implements IModuleParser {
  public static final String MODULE_FILE = "gwmodule.xml";

  @Override
  public List<Module> parse(File modulesDir) {
    File[] dirs = modulesDir.listFiles(dir -> new File(dir, MODULE_FILE).isFile());
    if (dirs == null) {
      throw new IllegalArgumentException(modulesDir + " is no folder");
    }
    Arrays.sort(dirs);
    List<Module> modules = new ArrayList<>();
    for (File dir : dirs) {
      Element module = ModulesNode.readRoot(TFileFactory.physicalFile(new File(dir, MODULE_FILE)), "module");
      String name = module.getAttribute("name");
      modules.add(ModulesNode.toModule(module, dir, name.isEmpty() ? dir.getName() : name));
    }
    return modules;
  }
}
