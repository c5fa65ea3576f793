// Stands in for the platform's block run on each line read; it returns false to stop the reading.
package gw.pl.io;

public interface LineBlock {
  boolean run(String line);
}
