// Stands in for the cotta file library (not served by any registry): the file system interface
// under its newer package name, the same operations as net.sf.cotta.FileSystem.
package net.sf.cotta.system;

public interface FileSystem extends net.sf.cotta.FileSystem {
}
