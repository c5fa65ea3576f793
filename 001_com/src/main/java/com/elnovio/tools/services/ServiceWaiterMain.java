/*
 * Command-line entry point that plugs a wait-for-service tool into the ConfigToolMain framework.
 * It registers the condition-factory and timeout options, and createTool turns the parsed command
 * line into a ServiceWaiter. To do so, it parses the timeout and instantiates the named factory
 * reflectively. It then gives the factory the arguments left over after option parsing.
 * ServiceWaiter.runTool polls the resulting condition under a Failsafe retry policy and returns on
 * true or throws "Timed out".
 */
package com.elnovio.tools.services;

import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;

import gw.api.system.server.Runlevel;
import gw.pl.logging.LoggerCategory;

import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.slf4j.Logger;

/**
 * A tool for waiting till a particular external service is available. The availability of the service is
 * determined by the condition produced by the {@link ConditionFactory} implementation whose class name is
 * given with the condition-factory option. The condition is retried with {@link Failsafe} while it returns
 * {@code false}, optionally until the given timeout elapses.
 */
public final class ServiceWaiterMain extends ConfigToolMain {

  private static final Option CONDITION_FACTORY;
  private static final Option TIMEOUT;

  static {
    // OptionBuilder keeps its settings in static state until create builds the option. Each group
    // of calls must therefore come directly before its own create.
    OptionBuilder.withDescription("The name of a class that produces the condition to check.");
    OptionBuilder.isRequired();
    OptionBuilder.hasArg();
    OptionBuilder.withLongOpt("condition-factory");
    CONDITION_FACTORY = OptionBuilder.create('c');

    OptionBuilder.withDescription("Maximum time to wait, specified in the ISO-8601 duration format for hours, " +
        "minutes, and seconds, (e.g., 2m30s). If unspecified, then the program will wait indefinitely.");
    OptionBuilder.hasArg();
    OptionBuilder.withLongOpt("timeout");
    TIMEOUT = OptionBuilder.create('t');
  }

  private ServiceWaiterMain() {
  }

  public static void main(String[] args) throws Throwable {
    new ServiceWaiterMain().execute(args);
  }

  @Override
  protected void addOptions(Options options) {
    super.addOptions(options);
    options.addOption(CONDITION_FACTORY);
    options.addOption(TIMEOUT);
  }

  @Override
  protected ConfigTool createTool(CommandLine cmdLine) {
    // An absent timeout stays empty, which runTool treats as having no maximum duration.
    Optional<Duration> timeout = Optional.ofNullable(cmdLine.getOptionValue(TIMEOUT.getOpt()))
        .map(ServiceWaiterMain::parseTimeout);

    // Instantiate the user-specified ConditionFactory
    String conditionClassName = cmdLine.getOptionValue(CONDITION_FACTORY.getOpt());
    ConditionFactory conditionFactory;
    try {
      // The class needs a public no-argument constructor for newInstance. A class that does not
      // implement ConditionFactory makes asSubclass throw ClassCastException, which is not wrapped
      // here.
      conditionFactory = Class.forName(conditionClassName)
          .asSubclass(ConditionFactory.class)
          .newInstance();
    } catch (ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
      throw new RuntimeException(ex);
    }

    // cmdLine.getArgs() holds only the non-option arguments, such as the single app name that
    // WebAppReadyConditionFactory expects.
    return new ServiceWaiter(timeout, conditionFactory.newCondition(cmdLine.getArgs()));
  }

  private static Duration parseTimeout(String s) {
    // The prefix turns the short form into ISO-8601, and Duration.parse accepts lowercase units.
    // For example, "2m30s" becomes "PT2m30s", which is 150 seconds. Day units are not accepted
    // after PT, and bad input throws DateTimeParseException.
    return Duration.parse("PT" + s);
  }

  @Override
  protected String getShortName() {
    return "ServiceWaiter";
  }

  @Override
  protected Runlevel getRequiredRunlevel() {
    return Runlevel.ELNOVIO_STARTUP;
  }

  private static final class ServiceWaiter implements ConfigTool {

    private final Optional<Duration> _timeout;
    private final BooleanSupplier _condition;
    private final Logger _logger;

    private ServiceWaiter(Optional<Duration> timeout, BooleanSupplier condition) {
      _timeout = timeout;
      _condition = condition;
      _logger = LoggerCategory.TEST;
    }

    @Override
    public void runTool() throws Exception {
      RetryPolicy retryPolicy = retryWhenFalse();

      if (_timeout.isPresent()) {
        Duration timeout = _timeout.get();
        _logger.info("Waiting up to {} for the service...", formatDuration(timeout));
        // getSeconds drops any fraction, so a timeout of 2.5s limits retries to 2 seconds.
        retryPolicy.withMaxDuration(timeout.getSeconds(), TimeUnit.SECONDS);
      } else {
        _logger.info("Waiting for the service...");
      }

      // When retries stop at the maximum duration, Failsafe returns the last result, false, which
      // leads to the exception below. The null check guards the unboxing.
      Boolean result = Failsafe.with(retryPolicy).get(_condition::getAsBoolean);
      if (result != null && result) {
        return;
      }

      throw new RuntimeException("Timed out");
    }

    /**
     * Delays between attempts start at 1 second and grow up to a 10-second cap.
     */
    private static RetryPolicy retryWhenFalse() {
      // Retry while the condition returns false; exceptions do not trigger a retry
      return new RetryPolicy()
          .retryWhen(false)
          .retryOn(ex -> false)
          .withBackoff(1L, 10L, TimeUnit.SECONDS);
    }

    /**
     * Omits leading zero units but keeps minutes once hours are shown. For example, 150 s gives
     * "2m30s", 3600 s gives "1h0m0s" and 45 s gives "45s".
     */
    private static String formatDuration(Duration duration) {
      StringBuilder buf = new StringBuilder();
      final long hours = duration.toHours();
      if (hours > 0L) {
        buf.append(hours).append('h');
      }
      final long minutesOfHour = duration.minusHours(hours).toMinutes();
      if (buf.length() > 0 || minutesOfHour > 0L) {
        buf.append(minutesOfHour).append('m');
      }
      final long secondsOfMinute = duration.minusHours(hours).minusMinutes(minutesOfHour).getSeconds();
      buf.append(secondsOfMinute).append('s');

      return buf.toString();
    }

    @Override
    public String getLongName() {
      return "Service Waiter";
    }
  }
}
