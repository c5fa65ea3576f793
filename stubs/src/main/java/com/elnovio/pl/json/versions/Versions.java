// Stands in for the platform's versions of a module: for each name of a type, the versions its files
// have, and the latest version that the type folder's versions.json records, which an update sets
// to the highest version found and writes back.
package com.elnovio.pl.json.versions;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class Versions {
  private final Path _file;
  private final Map<String, List<Version>> _found;
  private final Map<String, String> _recorded;

  Versions(Path file, Map<String, List<Version>> found, Map<String, String> recorded) {
    _file = file;
    _found = found;
    _recorded = recorded;
  }

  /** The latest version that versions.json records for each name. */
  public Map<String, String> getRecorded() {
    return Collections.unmodifiableMap(_recorded);
  }

  /** Records the latest version of each name given; a name with no file of that type is an error. */
  public void createUpdate(Version.SchemaType type, List<String> names, Logger log) throws IOException {
    boolean changed = false;
    for (String name : names) {
      if (!_found.containsKey(name)) {
        log.error("No " + type.getCode() + " named '" + name + "' in " + _file.getParent());
      } else {
        changed |= update(name, log);
      }
    }
    if (changed) {
      write();
    }
  }

  /** Records the latest version of every name that has files. */
  public void updateAll(Logger log) throws IOException {
    if (update(_found.keySet(), log)) {
      write();
    }
  }

  private boolean update(Collection<String> names, Logger log) {
    boolean changed = false;
    for (String name : names) {
      changed |= update(name, log);
    }
    return changed;
  }

  private boolean update(String name, Logger log) {
    String latest = Collections.max(_found.get(name)).getVersion();
    String old = _recorded.put(name, latest);
    if (latest.equals(old)) {
      return false;
    }
    log.info(name + ": " + (old == null ? "added at " : old + " -> ") + latest);
    return true;
  }

  private void write() throws IOException {
    ObjectMapper mapper = new ObjectMapper();
    ObjectNode root = mapper.createObjectNode();
    _recorded.forEach(root::put);
    Files.createDirectories(_file.getParent());
    mapper.writerWithDefaultPrettyPrinter().writeValue(_file.toFile(), root);
  }
}
