/*
 * Holds the four files an upgrade handler works on, plus one Result that subclasses fill during
 * execute. The setters come from the interface, and the getters stay protected for subclasses.
 */
package com.elnovio.tools.locale.module.step.upgrade;

import com.elnovio.tools.locale.module.change.Result;

import gw.fs.IFile;

public abstract class UpgradeHandlerBase implements UpgradeHandler {
  protected IFile _baseFile;
  protected IFile _newFile;
  protected IFile _moduleFile;
  protected IFile _stagingFile;
  protected Result _result;

  /**
   * Each handler instance owns a single Result, so a handler that runs execute again must clear it
   * first, as the subclasses do.
   */
  public UpgradeHandlerBase() {
    _result = new Result();
  }

  @Override
  public void setBaseFile(IFile file) {
    this._baseFile = file;
  }

  @Override
  public void setModuleFile(IFile file) {
    this._moduleFile = file;
  }

  @Override
  public void setNewFile(IFile file) {
    this._newFile = file;
  }

  @Override
  public void setStagingFile(IFile file) {
    this._stagingFile = file;
  }

  protected IFile getBaseFile() {
    return this._baseFile;
  }

  protected IFile getNewFile() {
    return this._newFile;
  }

  protected IFile getModuleFile() {
    return this._moduleFile;
  }

  protected IFile getStagingFile() {
    return this._stagingFile;
  }

  protected Result getResult() {
    return this._result;
  }
}
