// Stands in for the platform's dependency gateway: hands out the services the tools call; here
// the system clock, which reads this machine's time.
package gw.api.system;

import java.util.Date;

public class PLDependenciesGateway {
  public interface SystemClock {
    Date getDateTime();
  }

  private static final SystemClock SYSTEM_CLOCK = () -> new Date();

  private PLDependenciesGateway() {
  }

  public static SystemClock getSystemClock() {
    return SYSTEM_CLOCK;
  }
}
