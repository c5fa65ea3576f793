/*
 * Loads a module folder's metadata.xml and pom.xml when they are present, and records the files
 * under its typelist extension folder. The constructor calls refresh, which fills these three
 * fields, and the getters, writeInstallStatus and retireTypeList work from them. deleteFiles
 * removes the module files picked by a case-insensitive wildcard filter and then prunes empty
 * folders. isShadowed and isShadowedAndDiff look up the same relative path through
 * ModuleInstallerContext.getMFA() to see whether the configuration has a shadow file, and whether
 * its content differs.
 */
package com.elnovio.tools.locale.module;

import com.google.common.base.Preconditions;
import com.elnovio.tools.locale.module.node.MetadataNode;
import com.elnovio.tools.locale.module.util.ModuleInstallerUtil;
import com.elnovio.tools.locale.module.util.WildcardExclusiveResourceFilter;
import com.elnovio.tools.locale.module.util.WildcardResourceFilter;
import com.elnovio.tools.locale.module.util.pom.PomModule;
import com.elnovio.tools.locale.module.util.typelist.TypeListFile;

import gw.fs.IDirectory;
import gw.fs.IFile;
import gw.xml.parser2.PLXMLParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOCase;

public class AppLocalizedModule extends ModuleBase {

  /**
   * Parsed pom.xml, or null if the module had no pom.xml when refresh last ran.
   */
  private PomModule _modulePom;

  /**
   * Parsed metadata.xml, or null if none existed at refresh. getInstallStatus and
   * writeInstallStatus read it directly.
   */
  private MetadataNode _metadataNode;

  /**
   * Snapshot of the typelist files taken at refresh. Files added later are seen only after another
   * refresh.
   */
  private List<IFile> _typeFileList;

  private static final String MODULE_FILE = "pom.xml";
  private static final String METADATA_FILE = "metadata.xml";

  private static final String TYPELIST_DIRECTORY = "/config/extensions/typelist/";

  public AppLocalizedModule(IDirectory module) {
    super(module);

    refresh();

  }

  /**
   * Each missing file is skipped and its field is not cleared, so a node parsed on an earlier call
   * stays in place.
   */
  public void refresh() {
    if (getMetadataXml().exists()) {
      // Parse Metadata
      try (InputStream inMetadata = getMetadataXml().openInputStream()) {
        // The module folder name is passed to the parser along with the node classes from
        // MetadataNode, and the result is cast to MetadataNode.
        _metadataNode = (MetadataNode) PLXMLParser.parseInputStream(inMetadata, _moduleIDir.getName(), MetadataNode.getNodeClasses());
      } catch (IOException e) {
        // Read errors are wrapped unchecked, so the constructor that calls refresh does not
        // declare IOException.
        throw new RuntimeException(e);
      }
      Preconditions.checkNotNull(_metadataNode);
    }

    if (getPomXml().exists()) {
      // Parse POM
      try (InputStream inPomXml = getPomXml().openInputStream()) {
        _modulePom = new PomModule(inPomXml);
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
      Preconditions.checkNotNull(_modulePom);

    }

    // The typelist listing is rebuilt on every call, whether or not metadata or pom exist.
    _typeFileList = ModuleInstallerUtil.getFileChildren(_moduleIDir.dir(AppLocalizedModule.TYPELIST_DIRECTORY));
  }

  public PomModule getPomXmlNode() {
    return _modulePom;
  }

  /**
   * Set and write install status onto metatdata.
   *
   * @param installStatus
   *
   * @throws Exception
   */
  public void writeInstallStatus(MetadataNode.InstallStatus installStatus)
      throws Exception {
    // The in-memory status is set first, then the whole node is written back to metadata.xml, so
    // getInstallStatus matches the file once the write succeeds.
    _metadataNode.setInstallStatus(installStatus);
    _metadataNode.writeTo(getMetadataXml().toJavaFile());
  }


  /**
   * Get module pom.xml file.
   *
   * @return
   */
  private IFile getPomXml() {
    return _moduleIDir.file(MODULE_FILE);
  }

  /**
   * Get module metadata.xml file.
   *
   * @return
   */
  public IFile getMetadataXml() {
    return _moduleIDir.file(METADATA_FILE);
  }

  public MetadataNode.InstallStatus getInstallStatus() {
    return _metadataNode.getInstallStatus();
  }

  public boolean metadataExists() {
    return getMetadataXml().exists();
  }

  public void deleteFiles(String[] excludeList)
      throws IOException {

    // Exlude filter
    final WildcardResourceFilter _excludeResourceFilter = new WildcardExclusiveResourceFilter(excludeList,
        IOCase.INSENSITIVE, _moduleIDir);

    // The filter is built over the module folder from excludeList, with case-insensitive wildcard
    // matching, and decides which files are returned for deletion.
    final List<IFile> filesList = ModuleInstallerUtil.getFileChildren(_excludeResourceFilter);

    for (IFile file : filesList) {
      // Deletion stops at the first file that cannot be removed. Files already deleted stay
      // deleted, and empty folders are not pruned.
      if (!file.delete()) {
        throw new RuntimeException(new Throwable("The file " + file.getName() + " cannot be deleted").fillInStackTrace());
      }
    }

    // remove empty folders
    ModuleInstallerUtil.deleteEmptyFolders(_moduleIDir);

  }

  /**
   * Each typelist file is rewritten in place with its type codes retired. An exception partway
   * leaves earlier files already written.
   */
  public void retireTypeList()
      throws IOException {
    for (IFile f : _typeFileList) {
      TypeListFile tFile = new TypeListFile(f.toJavaFile());
      tFile.retireTypeCodes();
      tFile.write();
    }

  }

  public List<IFile> getTypeFileList() {
    return _typeFileList;
  }

  public boolean isShadowed(String relativePath) {

    // Checks existence only: any shadow file returned for the path counts, with no content
    // comparison.
    if (ModuleInstallerContext.getMFA().getShadowFileInConfiguration(relativePath) == null) {
      return false;
    } else {
      return true;
    }

  }

  /**
   * Returns true if the file in module relativePath is shadowed in the configuration
   * and its content differs from the shadowing file
   *
   * @param relativePath
   *
   * @return
   *
   * @throws IOException
   */
  public boolean isShadowedAndDiff(String relativePath)
      throws IOException {

    IFile fileInLocModule = getFile(relativePath);
    // A path missing from this module throws IllegalArgumentException before the configuration is
    // consulted.
    Preconditions.checkArgument(fileInLocModule.exists(), "The file to compare needs to exist");

    IFile shadowedFile = ModuleInstallerContext.getMFA().getShadowFileInConfiguration(relativePath);

    // No shadow file gives false. Otherwise the bytes of the two files are compared, and only a
    // difference gives true.
    if (shadowedFile == null || FileUtils.contentEquals(fileInLocModule.toJavaFile(), shadowedFile.toJavaFile())) {
      return false;
    } else {
      return true;
    }

  }

}
