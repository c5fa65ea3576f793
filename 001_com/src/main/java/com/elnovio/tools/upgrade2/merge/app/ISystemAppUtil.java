/*
 * Launches the external editor, two-way diff, or three-way merge tool on the given files.
 */
package com.elnovio.tools.upgrade2.merge.app;

public interface ISystemAppUtil {
  void invokeEditorApp(SystemAppFileInfo fileInfo);

  void invokeDiffApp(SystemAppFileInfo left, SystemAppFileInfo right);

  void invokeMergeApp(SystemAppFileInfo ours, SystemAppFileInfo base, SystemAppFileInfo theirs);
}
