/*
 * Loads a localized module package from a folder or a zip root. At construction it parses
 * metadata.xml, then the pom.xml inside the subfolder named by the metadata name, then the step
 * file chosen by the install type. Metadata must be read first, because its name locates both the
 * pom and the content folder. Getters expose the parsed nodes and metadata fields, and the folder
 * checksum is computed lazily and cached.
 */
package com.elnovio.tools.locale.module;

import com.google.common.base.Preconditions;
import com.elnovio.tools.locale.module.node.AbstractInstallationNode;
import com.elnovio.tools.locale.module.node.MetadataNode;
import com.elnovio.tools.locale.module.step.InstallType;
import com.elnovio.tools.locale.module.util.IDirectoryChecksum;
import com.elnovio.tools.locale.module.util.IResourceFilter;
import com.elnovio.tools.locale.module.util.ModuleInstallerUtil;
import com.elnovio.tools.locale.module.util.pom.PomModule;

import gw.fs.IDirectory;
import gw.fs.IFile;
import gw.fs.jar.JarFileDirectoryImpl;
import gw.xml.parser2.PLXMLParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class LocalizedModule extends ModuleBase {

  /**
   * Name taken from metadata. It is also the subfolder holding the module content and its pom.xml.
   */
  private String _moduleName;

  private PomModule _modulePom;

  private MetadataNode _metadataNode;

  private AbstractInstallationNode _InstallationNode;

  /**
   * Cached checksum, created by whichever getModuleChecksum overload runs first.
   */
  private IDirectoryChecksum _checksum;

  /**
   * Picks the step file that getStepXml opens.
   */
  private InstallType _installType;

  private static final String MODULE_FILE = "pom.xml";
  private static final String METADATA_FILE = "metadata.xml";
  private static final String CHECKSUM_FILE = "checksum.fp";

  public LocalizedModule(IDirectory moduleIDir, InstallType type) {
    super(moduleIDir);
    // Set before parseModule because parsing opens getStepXml, which reads this field. The other
    // constructors keep the same order.
    _installType = type;
    parseModule(moduleIDir);
  }

  public LocalizedModule(JarFileDirectoryImpl zipRootIDir, InstallType type) {
    super(zipRootIDir);
    _installType = type;
    parseModule(zipRootIDir);
  }

  public LocalizedModule(IDirectory moduleIDir, JarFileDirectoryImpl zipRootIDir, InstallType type) {
    super(moduleIDir, zipRootIDir);
    _installType = type;
    parseModule(moduleIDir);
  }

  /**
   * File paths come from _moduleIDir. The module argument only supplies the name handed to the
   * parsers.
   */
  private void parseModule(IDirectory module) {
    // Parse Metadata
    try (InputStream inMetadata = getMetadataXml().openInputStream()) {
      _metadataNode = (MetadataNode) PLXMLParser.parseInputStream(inMetadata, module.getName(), MetadataNode.getNodeClasses());
      _moduleName = _metadataNode.getName();
    } catch (IOException e) {
      // A missing file or read error becomes a RuntimeException that aborts construction.
      throw new RuntimeException(e);
    }
    Preconditions.checkNotNull(_metadataNode);

    // Parse POM
    try (InputStream inPomXml = getModuleXml().openInputStream()) {
      _modulePom = new PomModule(inPomXml);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    Preconditions.checkNotNull(_modulePom);

    // Parse Installation
    try (InputStream inInstallation = getStepXml().openInputStream()) {
      _InstallationNode = AbstractInstallationNode.fromInputStream(inInstallation, module.getName());
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    Preconditions.checkNotNull(_InstallationNode);
  }

  // Expose pom data
  public PomModule getModuleXmlNode() {
    return _modulePom;
  }


  public AbstractInstallationNode getInstallationNode() {
    return _InstallationNode;
  }

  /**
   * Get pulblic directory of module.
   *
   * @return
   */
  public IDirectory getModuleContentIDirectory() {
    // For example, a metadata name "x" gives _moduleIDir/x.
    return _moduleIDir.dir(_moduleName);
  }

  @Override
  public IFile getFile(String relativePath) {
    return _moduleIDir.file(relativePath);
  }

  /**
   * Get module pom.xml file.
   *
   * @return
   */
  public IFile getModuleXml() {
    return _moduleIDir.dir(_moduleName).file(LocalizedModule.MODULE_FILE);
  }

  /**
   * Get module metadata.xml file.
   *
   * @return
   */
  public IFile getMetadataXml() {
    return _moduleIDir.file(LocalizedModule.METADATA_FILE);
  }

  /**
   * Get module checksum file.
   *
   * @return
   */
  public IFile getChecksumFile() {
    return _moduleIDir.file(LocalizedModule.CHECKSUM_FILE);
  }

  /**
   * Get module step file for the install type.
   *
   * @return
   */
  public IFile getStepXml() {
    // The step file's path comes from InstallType.getStepFile and is resolved relative to the
    // module root.
    return _moduleIDir.file(_installType.getStepFile());
  }


  // Expose metadata data
  public String getSupportedApplication() {
    return _metadataNode.getSupportedApplication();
  }

  public String getMinVersion() {
    return _metadataNode.getMinVersion();
  }

  public String getMaxVersion() {
    return _metadataNode.getMaxVersion();
  }

  public String getName() {
    return _metadataNode.getName();
  }

  public String getType() {
    return _metadataNode.getType();
  }

  public MetadataNode.InstallStatus getInstallStatus() {
    return _metadataNode.getInstallStatus();
  }

  /**
   * Get module checksum.
   *
   * @return
   */
  public synchronized IDirectoryChecksum getModuleChecksum(IResourceFilter filter) {

    if (_checksum == null) {
      _checksum = new IDirectoryChecksum(_moduleIDir, filter);
    }
    return _checksum;
  }

  /**
   * Get module checksum.
   *
   * @return
   */
  public synchronized IDirectoryChecksum getModuleChecksum() {

    if (_checksum == null) {
      _checksum = new IDirectoryChecksum(_moduleIDir);
    }
    return _checksum;
  }

  /**
   * Not cached: the folder is walked again on each call.
   */
  public List<IFile> listFiles(IResourceFilter filter) {
    return ModuleInstallerUtil.getFileChildren(_moduleIDir, filter);
  }


}
