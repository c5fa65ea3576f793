package com.elnovio.tools.flatten.actions;

import com.elnovio.tools.flatten.ConfigFlattenerContext;

import java.io.IOException;
import java.nio.file.Path;

/**
 * An action that throws an exception when flattening is requested. This is used for rules which
 * don't need us to flatten anything.
 */
public enum DefaultAction implements FlatteningAction {
  INSTANCE;

  @Override
  public void flatten(String path, Path from,
                      String fromModule, Path to,
                      ConfigFlattenerContext context) throws IOException {
    // Rules using this action must be handled without calling flatten; reaching this line means
    // such a rule was dispatched anyway.
    throw new IllegalStateException("This rule is not supposed to be called directly!");
  }
}
