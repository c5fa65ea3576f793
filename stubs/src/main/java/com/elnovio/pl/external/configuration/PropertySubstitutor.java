// Stand-in for the platform's substitutors, one per kind of configuration file: XML files. In an XML
// file a placeholder may stand in text and attribute values; one in a comment is skipped, one in the
// markup itself (an element or attribute name) is prohibited. A key must be letters, digits, '_',
// '.' or '-'.
package com.elnovio.pl.external.configuration;

import java.nio.file.Path;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum PropertySubstitutor {
  XML(".xml");

  private static final Logger LOGGER = LoggerFactory.getLogger("Server.PropertySubstitutor");
  private static final Pattern LEGAL_KEY = Pattern.compile("[A-Za-z0-9_.-]+");

  private final String _suffix;

  PropertySubstitutor(String suffix) {
    _suffix = suffix;
  }

  boolean handles(Path path) {
    return path.getFileName().toString().endsWith(_suffix);
  }

  SubstitutionResults substitute(String fileName, String text, Map<String, String> externalValues) {
    SubstitutionResults results = new SubstitutionResults();
    boolean inComment = false;
    boolean inTag = false;
    char quote = 0;
    int i = 0;
    while (i < text.length()) {
      if (text.startsWith("${", i)) {
        int end = text.indexOf('}', i);
        if (end < 0) {
          break;
        }
        String placeholder = text.substring(i + 2, end);
        int colon = placeholder.indexOf(':');
        String key = colon < 0 ? placeholder : placeholder.substring(0, colon);
        if (inComment) {
          results.getIgnoredKeys().add(key);
        } else if (!LEGAL_KEY.matcher(key).matches()) {
          results.getIllegalKeys().add(key);
        } else if (inTag && quote == 0) {
          results.getProblemKeysProhibited().add(key);
        } else if (externalValues.containsKey(key) || colon >= 0) {
          results.addSubstitution();
          LOGGER.info("{}: key {} is substituted", fileName, key);
        } else {
          results.getProblemKeysNoValue().add(key);
        }
        i = end + 1;
        continue;
      }
      char c = text.charAt(i);
      if (inComment) {
        if (text.startsWith("-->", i)) {
          inComment = false;
          i += 2;
        }
      } else if (quote != 0) {
        if (c == quote) {
          quote = 0;
        }
      } else if (inTag) {
        if (c == '"' || c == '\'') {
          quote = c;
        } else if (c == '>') {
          inTag = false;
        }
      } else if (text.startsWith("<!--", i)) {
        inComment = true;
        i += 3;
      } else if (text.startsWith("<![CDATA[", i)) {
        i += 8;
      } else if (c == '<') {
        inTag = true;
      }
      i++;
    }
    return results;
  }
}
