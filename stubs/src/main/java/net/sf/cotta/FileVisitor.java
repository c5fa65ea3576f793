// Stands in for the file-system library's callback (a library no registry serves) that a walk
// calls for each directory and file it meets.
package net.sf.cotta;

public interface FileVisitor {
  void visit(TDirectory directory) throws TIoException;

  void visit(TFile file) throws TIoException;
}
