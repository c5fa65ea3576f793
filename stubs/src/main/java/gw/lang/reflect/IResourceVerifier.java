// Stand-in for the Gosu type system's type loader that checks the resources its types come from.
package gw.lang.reflect;

import java.util.List;

public interface IResourceVerifier {
  /** The errors found in the loader's resources, or null for none. */
  List<String> verifyResources();
}
