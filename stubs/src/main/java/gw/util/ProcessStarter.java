// Stands in for the platform's process starter: runs a command line (words split on blanks,
// double quotes keep a word together), hands each line of its standard output to a handler,
// and fails when the command cannot start or exits with a non-zero status.
package gw.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class ProcessStarter {
  public interface OutputHandler {
    void handleLine(String line);
  }

  private final String _commandLine;
  private OutputHandler _stdOutHandler;

  ProcessStarter(String commandLine) {
    _commandLine = commandLine;
  }

  public ProcessStarter withStdOutHandler(OutputHandler handler) {
    _stdOutHandler = handler;
    return this;
  }

  public void exec() {
    ProcessBuilder builder = new ProcessBuilder(split(_commandLine));
    builder.redirectError(ProcessBuilder.Redirect.INHERIT);
    try {
      Process process = builder.start();
      try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), Charset.defaultCharset()))) {
        String line;
        while ((line = out.readLine()) != null) {
          if (_stdOutHandler != null) {
            _stdOutHandler.handleLine(line);
          }
        }
      }
      int status = process.waitFor();
      if (status != 0) {
        throw new RuntimeException("Command [" + _commandLine + "] exited with status " + status);
      }
    } catch (IOException e) {
      throw new RuntimeException("Command [" + _commandLine + "] could not be run", e);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new RuntimeException("Interrupted while running [" + _commandLine + "]", e);
    }
  }

  private static List<String> split(String commandLine) {
    List<String> words = new ArrayList<>();
    StringBuilder word = new StringBuilder();
    boolean quoted = false;
    boolean inWord = false;
    for (char c : commandLine.toCharArray()) {
      if (c == '"') {
        quoted = !quoted;
        inWord = true;
      } else if (Character.isWhitespace(c) && !quoted) {
        if (inWord) {
          words.add(word.toString());
          word.setLength(0);
          inWord = false;
        }
      } else {
        word.append(c);
        inWord = true;
      }
    }
    if (inWord) {
      words.add(word.toString());
    }
    return words;
  }
}
