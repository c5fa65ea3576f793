// Stands in for the platform's levels of server availability that a startable plugin or a web
// service may ask for (see gw.api.server.Availability, gw.xml.ws.annotation.WsiAvailability).
package gw.api.server;

public enum AvailabilityLevel {
  STARTING("Starting"),
  MAINTENANCE("Maintenance");

  private final String _localizedName;

  AvailabilityLevel(String localizedName) {
    _localizedName = localizedName;
  }

  /** The level's name for people to read. */
  public String getLocalizedName() {
    return _localizedName;
  }
}
