// Stands in for the platform's logger of a category: an slf4j logger (LoggerCategory makes them).
package gw.pl.logging;

public interface Logger extends org.slf4j.Logger {
}
