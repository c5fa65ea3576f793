package com.elnovio.tools.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class WriteableFileFinderTest {

  @Test
  public void listsWritableSourceFilesOfDevDirectoriesBreadthFirst() throws Exception {
    // Not a TemporaryFolder: its folders are named junit..., a path part that the finder leaves out.
    File root = Files.createTempDirectory("wff").toFile();
    root.deleteOnExit();
    File top = touch(root, "Top.java");
    touch(root, "config.xml");
    touch(root, "notes.bin");
    File dev = new File(root, "dev");
    File page = touch(dev, "page.jsp");
    File readOnly = touch(dev, "locked.properties");
    readOnly.setWritable(false, false);
    touch(new File(dev, "classes"), "Built.java");
    touch(new File(root, "other"), "Hidden.java");

    List<String> expected = new ArrayList<>(Arrays.asList(top.getPath(), page.getPath()));
    // Root may write a file whatever its mode; the finder must follow what the file system says.
    if (readOnly.canWrite()) {
      expected.add(readOnly.getPath());
    }

    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true, "UTF-8"));
    try {
      WriteableFileFinder.main(new String[] {root.getPath()});
    } finally {
      System.setOut(out);
    }
    List<String> lines = new ArrayList<>(Arrays.asList(printed.toString("UTF-8").trim().split("\\R")));
    // Within one directory the order is the file system's; directories come breadth-first.
    assertEquals(top.getPath(), lines.get(0));
    lines.sort(null);
    expected.sort(null);
    assertEquals(expected, lines);
  }

  private static File touch(File dir, String name) throws IOException {
    dir.mkdirs();
    File f = new File(dir, name);
    Files.write(f.toPath(), "x".getBytes("UTF-8"));
    return f;
  }
}
