/*
 * Checks a localized module before install by comparing a freshly computed checksum of its files
 * with the reference checksum stored in the module. It then checks that each typelist file under
 * the module's typelist folder declares a name equal to its file name without extension. Both
 * checks add errors to the shared _result rather than stopping. If the reference checksum cannot
 * be read, the comparison is skipped but the typelist check still runs. The constructor chosen
 * decides which module files enter the computed checksum.
 */
package com.elnovio.tools.locale.module.step.preinstall;

import com.google.common.collect.MapDifference;
import com.elnovio.tools.locale.module.LocalizedModule;
import com.elnovio.tools.locale.module.ModuleInstallerContext;
import com.elnovio.tools.locale.module.change.ChangeStep;
import com.elnovio.tools.locale.module.change.ErrorItem;
import com.elnovio.tools.locale.module.change.Result;
import com.elnovio.tools.locale.module.step.AbstractStep;
import com.elnovio.tools.locale.module.util.IDirectoryChecksum;
import com.elnovio.tools.locale.module.util.IResourceFilter;
import com.elnovio.tools.locale.module.util.StandardResourceFilter;
import com.elnovio.tools.locale.module.util.WildcardExclusiveResourceFilter;
import com.elnovio.tools.locale.module.util.WildcardInclusiveResourceFilter;
import com.elnovio.tools.locale.module.util.typelist.TypeListFile;

import gw.fs.IDirectory;
import gw.fs.IFile;
import gw.util.StreamUtil;

import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOCase;

/**
 * Validates the provided {@link LocalizedModule}.
 */
public class ValidateModule
  extends AbstractStep
{
  /**
   * Set once by whichever constructor is used, and passed to getModuleChecksum to decide which
   * files are hashed.
   */
  private IResourceFilter filter;

  /**
   * Resolved under the directory named after the module, inside the module directory, to find the
   * typelist files.
   */
  private static final String TYPELIST_FOLDER_PATH = "/config/extensions/typelist/";

  public ValidateModule()
  {
    filter = new StandardResourceFilter();
  }

  /**
   * Files matching any exclude wildcard are left out of the computed checksum.
   */
  public ValidateModule( String[] exclude )
  {
    filter = new WildcardExclusiveResourceFilter( exclude );
  }

  /**
   * Only files matching an include wildcard are hashed, matched with the given case sensitivity.
   */
  public ValidateModule( String[] include, IOCase caseSensitive )
  {
    filter = new WildcardInclusiveResourceFilter( include,caseSensitive );
  }

  @Override
  public String getName()
  {
    return "Validate Localized Module Checksum";
  }

  @Override
  public List<ChangeStep> generateChangeList()
  {
    // Validation changes no files, so it reports no change steps.
    return new ArrayList<>();
  }

  @Override
  public Result execute()
  {
    // Cleared first so errors from an earlier run of this step do not carry into this one.
    _result.clearAll();

    LocalizedModule module = ModuleInstallerContext.getLocalizedModule();
    IDirectoryChecksum moduleChecksum = module.getModuleChecksum(filter);
    IDirectoryChecksum  referenceChecksum = null;

    IFile refChecksumFile = module.getChecksumFile();
    // Any failure opening or parsing the reference file is recorded as an error and leaves
    // referenceChecksum null.
    try(InputStream in = refChecksumFile.openInputStream()) {
      try(Reader reader = StreamUtil.getInputStreamReader(in)) {
        referenceChecksum = new IDirectoryChecksum(reader);
      }
    } catch (Exception e) {
      _result.addError( e.getMessage(), e );
    }

    if( referenceChecksum != null ) {
      // createResult adds to and returns the same _result object, so the reassignment keeps errors
      // already added.
      _result = createResult( referenceChecksum.verify(moduleChecksum), module);
    }

    //validate typelist file name
    IDirectory typelistIDir = module.getModuleIDirectory().dir(module.getName()).dir(TYPELIST_FOLDER_PATH);
    if(typelistIDir.exists()) {
      for(IFile tFile : typelistIDir.listFiles()) {
        TypeListFile typeListFile = null;
        try(InputStream is = tFile.openInputStream()){
          typeListFile = new TypeListFile(is);
        } catch (Exception e) {
          _result.addError(tFile, e.getMessage(), e);
        }

        // A file that failed to parse was already reported, so its name check is skipped.
        if(typeListFile!=null) {
          String fileName = tFile.getName();
          int dotIndex = fileName.indexOf(".");
          // The name is cut at the first dot, so "Country.ttx" gives "Country", which must equal
          // the name read from the file; a name with no dot is compared whole.
          String fileNameNoExt = dotIndex >= 0 ? fileName.substring(0,dotIndex) : fileName;
          if(!fileNameNoExt.equals(typeListFile.getName())) {
            _result.addError(tFile, "The typelist file name is not valid");
          }
        }
      }
    }
    return _result;
  }

  /**
   * Keys only on the left are reported as deletions, keys only on the right as additions, and keys
   * on both sides with different values as edits; each key is a file name that the module resolves
   * to a file for the error.
   */
  private Result createResult( MapDifference<String,String> diff, LocalizedModule module )
  {
    Map<String,String> illegalDeletions = diff.entriesOnlyOnLeft();
    Map<String,String> illegalAdditions = diff.entriesOnlyOnRight();
    Map<String,MapDifference.ValueDifference<String>> illegalEdits = diff.entriesDiffering();

    for( String filename : illegalDeletions.keySet() )
    {
      _result.addError( new ErrorItem( "Illegal Deletion", module.getFile( filename ) ) );
    }

    for( String filename : illegalAdditions.keySet() )
    {
      _result.addError( new ErrorItem( "Illegal Addition", module.getFile( filename ) ) );
    }

    for( String filename : illegalEdits.keySet() )
    {
      _result.addError( new ErrorItem( "Illegal Edit", module.getFile( filename ) ) );
    }

    return _result;
  }

}
