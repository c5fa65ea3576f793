package com.elnovio.tools.helper;

import static com.elnovio.tools.ToolProcess.bash;
import static com.elnovio.tools.ToolProcess.javaCommand;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Opens the editor on a virtual X display (Xvfb) and works its dialogs with xdotool. */
public class DisplayPropertyEditorTest {
  private static final String DISPLAY = ":93";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private Process xvfb;

  @Before
  public void startDisplay() throws Exception {
    xvfb = new ProcessBuilder("Xvfb", DISPLAY, "-screen", "0", "1024x768x24").redirectErrorStream(true)
        .redirectOutput(new File(tmp.getRoot(), "xvfb.log")).start();
    // The display is up once its socket is there.
    for (int i = 0; i < 100 && !new File("/tmp/.X11-unix/X" + DISPLAY.substring(1)).exists(); i++) {
      Thread.sleep(100);
    }
  }

  @After
  public void stopDisplay() {
    xvfb.destroy();
  }

  @Test
  public void loadsAPropertiesFileAndSavesItsLinesSorted() throws Exception {
    Files.write(new File(tmp.getRoot(), "display.properties").toPath(),
        "b.title=Demo\na.menu=File\n".getBytes(StandardCharsets.ISO_8859_1));
    // The AWT file dialog: a file name field, and its OK (or Save) button below it.
    String script = String.join("\n",
        "pick() { W=$(xdotool search --sync --onlyvisible --name \"$1\" | head -1)",
        "  eval \"$(xdotool getwindowgeometry --shell \"$W\")\"; xdotool mousemove $((X + $2)) $((Y + $3)) click 1; }",
        javaCommand(DisplayPropertyEditor.class.getName()).replaceFirst("'-cp'", "'-Dsun.awt.disableGtkFileDialogs=true' '-cp'")
            + " > out.log 2>&1 & APP=$!",
        "pick 'Load Properties File' 200 337; xdotool type --delay 20 display.properties; sleep 0.3",
        "pick 'Load Properties File' 22 378; sleep 1; pick 'Display Property Editor' 136 12",
        "pick 'Save Properties File' 200 337; xdotool type --delay 20 sorted.properties; sleep 0.3",
        "pick 'Save Properties File' 22 378",
        "for i in $(seq 50); do [ -s sorted.properties ] && break; sleep 0.2; done; kill $APP; cat out.log");

    String out = bash(tmp.getRoot(), Map.of("DISPLAY", DISPLAY), 60, script);

    String saved = new String(Files.readAllBytes(new File(tmp.getRoot(), "sorted.properties").toPath()), StandardCharsets.UTF_8);
    String eol = System.lineSeparator();
    assertEquals(out, "a.menu=File" + eol + "b.title=Demo" + eol, saved.substring(saved.indexOf(eol) + eol.length()));
  }
}
