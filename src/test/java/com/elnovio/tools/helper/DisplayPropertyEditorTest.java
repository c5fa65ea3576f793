package com.elnovio.tools.helper;

import static com.elnovio.tools.ToolProcess.bash;
import static com.elnovio.tools.ToolProcess.javaCommand;
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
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
  private String display;

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private Process xvfb;

  @Before
  public void startDisplay() throws Exception {
    // Xvfb takes a free display number and writes it once the display is up.
    xvfb = new ProcessBuilder("Xvfb", "-displayfd", "1", "-screen", "0", "1024x768x24")
        .redirectError(new File(tmp.getRoot(), "xvfb.log")).start();
    display = ":" + new BufferedReader(new InputStreamReader(xvfb.getInputStream(), StandardCharsets.US_ASCII)).readLine();
  }

  @After
  public void stopDisplay() {
    xvfb.destroy();
  }

  @Test
  public void loadsAPropertiesFileAndSavesItsLinesSorted() throws Exception {
    loadAndSaveAs("sorted.properties");
  }

  @Test
  public void savesOverTheLoadedFile() throws Exception {
    loadAndSaveAs("display.properties");
  }

  private void loadAndSaveAs(String target) throws Exception {
    Files.write(new File(tmp.getRoot(), "display.properties").toPath(),
        "b.title=Demo\na.menu=File\n".getBytes(StandardCharsets.ISO_8859_1));
    // The AWT file dialog: a file name field, and its OK (or Save) button below it.
    String script = String.join("\n",
        "pick() { W=$(xdotool search --sync --onlyvisible --name \"$1\" | head -1)",
        "  eval \"$(xdotool getwindowgeometry --shell \"$W\")\"; xdotool mousemove $((X + $2)) $((Y + $3)) click 1; }",
        javaCommand(DisplayPropertyEditor.class.getName()).replaceFirst("'-cp'", "'-Dsun.awt.disableGtkFileDialogs=true' '-cp'")
            + " > out.log 2>&1 & APP=$!",
        // On a loaded machine a dialog shows before it takes keys, and closes a while after its OK.
        "gone() { for i in $(seq 150); do xdotool search --onlyvisible --name \"$1\" > /dev/null || return 0; sleep 0.2; done; }",
        "pick 'Load Properties File' 200 337; sleep 1; xdotool type --delay 20 display.properties; sleep 0.5",
        "pick 'Load Properties File' 22 378; gone 'Load Properties File'; sleep 1; pick 'Display Property Editor' 136 12",
        "pick 'Save Properties File' 200 337; sleep 1; xdotool type --delay 20 " + target + "; sleep 0.5",
        "pick 'Save Properties File' 22 378",
        "for i in $(seq 50); do head -1 " + target + " | grep -q ^# && break; sleep 0.2; done; kill $APP; cat out.log");

    String out = bash(tmp.getRoot(), Map.of("DISPLAY", display), 60, script);

    String saved = new String(Files.readAllBytes(new File(tmp.getRoot(), target).toPath()), StandardCharsets.UTF_8);
    String eol = System.lineSeparator();
    assertEquals(out, "a.menu=File" + eol + "b.title=Demo" + eol, saved.substring(saved.indexOf(eol) + eol.length()));
  }
}
