// Stands in for the platform's file abstraction; the tools built so far only name the type.
package gw.fs;

public interface IFile {
}
