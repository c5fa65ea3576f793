// Stands in for the platform's description of a Gx model being validated: its file's path relative to
// its source folder (gw/model/MyModel.gx) and its full name (gw.model.MyModel).
package gw.util.gx;

public class GxModelMetaData {
  private final String _relativeFileName;

  public GxModelMetaData(String relativeFileName, String modelName) {
    _relativeFileName = relativeFileName;
  }

  public String getRelativeFileName() {
    return _relativeFileName;
  }
}
