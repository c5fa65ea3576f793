package com.elnovio.tools;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Assert;

/** Starts a command's main class in its own JVM, as README starts it, and returns what it printed. */
public final class ToolProcess {
  private ToolProcess() {
  }

  /** The words that start the main class with the test class path. */
  static List<String> command(String mainClass, String... args) {
    List<String> words = new ArrayList<>(Arrays.asList(
        System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), mainClass));
    words.addAll(Arrays.asList(args));
    return words;
  }

  public static String javaCommand(String mainClass, String... args) {
    StringBuilder line = new StringBuilder();
    for (String word : command(mainClass, args)) {
      line.append(" '").append(word.replace("'", "'\\''")).append("'");
    }
    return line.toString();
  }

  /**
   * Starts the main class in dir, with the test class path, and waits for it; asserts that it exits
   * with 0 or, when it should fail, with another code. Returns what it printed.
   */
  public static String runIn(File dir, boolean succeeds, String mainClass, String... args)
      throws IOException, InterruptedException {
    Process process = new ProcessBuilder(command(mainClass, args)).directory(dir).redirectErrorStream(true).start();
    String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    Assert.assertEquals(out, succeeds, process.waitFor() == 0);
    return out;
  }

  /** Writes the text, in UTF-8, to the file at the path below the folder, making its folders. */
  public static void write(File root, String path, String text) throws IOException {
    File file = new File(root, path);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  public static String read(File root, String path) throws IOException {
    return new String(Files.readAllBytes(new File(root, path).toPath()), StandardCharsets.UTF_8);
  }

  /** Runs a bash script in dir, with env added, stopping it after the given seconds. */
  public static String bash(File dir, Map<String, String> env, int seconds, String script)
      throws IOException, InterruptedException {
    ProcessBuilder builder = new ProcessBuilder("bash", "-c", script).directory(dir).redirectErrorStream(true);
    builder.environment().putAll(env);
    Process process = builder.start();
    if (!process.waitFor(seconds, TimeUnit.SECONDS)) {
      process.destroyForcibly();
    }
    return new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
  }

  /**
   * Runs a bash script in a network namespace of its own that holds only the loopback interface,
   * with multicast routed over it, so no packet leaves this machine.
   */
  public static String bashOnLoopbackOnly(int seconds, String script) throws IOException, InterruptedException {
    return bash(new File("."), Map.of(), seconds, "exec unshare -n bash -c '"
        + ("ip link set lo up && ip link set lo multicast on && ip route add 224.0.0.0/4 dev lo src 127.0.0.1 && "
            + script).replace("'", "'\\''") + "'");
  }
}
