// Stands in for the platform's helper on the files of this machine: a path the type system passes
// over, one below a folder whose name starts with "." (version-control and IDE folders such as
// .svn, .git or .idea).
package gw.config;

public interface IPlatformHelper {
  boolean isPathIgnored(String path);
}
