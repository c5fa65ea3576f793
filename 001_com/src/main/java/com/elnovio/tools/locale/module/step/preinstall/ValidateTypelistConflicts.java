/*
 * Rejects a localized module whose typelist files define typecodes that the application's
 * configuration already defines. For each module file matching the include wildcards, it parses
 * the typelist and gathers every typecode from the application's source files for the same
 * typelist name that lie in the configuration. It then adds one error for each module code found
 * in that set. Files that cannot be parsed are reported and skipped, and no files are changed.
 */
package com.elnovio.tools.locale.module.step.preinstall;

import com.elnovio.commons.config.IConfigFileAccess;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.tools.locale.module.LocalizedModule;
import com.elnovio.tools.locale.module.ModuleInstallerContext;
import com.elnovio.tools.locale.module.change.ChangeStep;
import com.elnovio.tools.locale.module.change.Result;
import com.elnovio.tools.locale.module.step.AbstractStep;
import com.elnovio.tools.locale.module.util.ModuleInstallerUtil;
import com.elnovio.tools.locale.module.util.WildcardInclusiveResourceFilter;
import com.elnovio.tools.locale.module.util.WildcardResourceFilter;
import com.elnovio.tools.locale.module.util.typelist.TypeListFile;

import gw.fs.IFile;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ValidateTypelistConflicts
  extends AbstractStep
{

  /**
   * Include wildcards, set only by the array constructor, which copies them so later changes to
   * the caller's array do not reach this step.
   */
  private String[] _typelistFiles = {};
  private IConfigFileAccess _cfa;

  private static final String SHADOW_ERROR = "{0} is shadowed by the file {1}";
  private static final String DUPLICATED_TYPECODE = "The typecode {0} has already defined in the system";

  public ValidateTypelistConflicts()
  {
    super();
  }

  public ValidateTypelistConflicts(String[] typelist)
  {
    this();
    _typelistFiles = Arrays.copyOf(typelist,typelist.length);
  }

  @Override
  public String getName()
  {
    return  "Ensure no typelist conflict";
  }

  @Override
  public List<ChangeStep> generateChangeList()
  {
    return _result.getSteps();
  }

  @Override
  public Result execute()
  {
    LocalizedModule locModule = ModuleInstallerContext.getLocalizedModule();

    // The wildcards are applied under the module's content directory.
    WildcardResourceFilter typeListFilesFilter = new WildcardInclusiveResourceFilter(_typelistFiles,
            locModule.getModuleContentIDirectory());
    List<IFile> typelistFilesList = ModuleInstallerUtil.getFileChildren(typeListFilesFilter);

    for(IFile tFile : typelistFilesList) {
      TypeListFile LPTypeListFile = null;
      try(InputStream is = tFile.openInputStream()){
        LPTypeListFile = new TypeListFile(is);
      } catch (Exception e) {
        _result.addError(tFile, e.getMessage(), e);
      }

      if(LPTypeListFile == null){
        continue;
      }

      // Built fresh for each module file, so codes from one typelist never count against another.
      Set<String> existingTypeCodeSet = new HashSet<>();
      String typelistName = LPTypeListFile.getName();
      IFile[] appTypelistFiles = MetadataLoader.getInstance().getTypelistSourceFiles(typelistName);

      for(IFile file:appTypelistFiles){
        // Application files outside the configuration are ignored.
        if(ModuleInstallerContext.getMFA().isInConfiguration(file)){
          TypeListFile appTypelistFile = new TypeListFile(file.toJavaFile());
          existingTypeCodeSet.addAll(appTypelistFile.getAllTypeCodes());
        }
      }

      // Each duplicated code gives its own error; a module typelist with codes a and b against
      // existing codes b and c yields one error, for b.
      for(String code : LPTypeListFile.getAllTypeCodes()){
        if(existingTypeCodeSet.contains(code)){
          _result.addError(tFile, MessageFormat.format(DUPLICATED_TYPECODE, code));
        }
      }

    }

    return _result;
  }

}
