// Stands in for the platform's typekey: one code of a typelist, with its name, description and
// priority from the typelist file and its localized names from the typelist.properties files. A
// typekey that knows only its code is named by it, has no description and no priority.
package gw.entity;

import com.elnovio.commons.metadata.i18n.config.GWLanguage;

public interface TypeKey {
  String getCode();

  /** The name the typelist file gives it. */
  default String getUnlocalizedName() {
    return getCode();
  }

  /** The description the typelist file gives it, or null. */
  default String getDescription() {
    return null;
  }

  /** Its priority, -1 when the file gives none. */
  default int getPriority() {
    return -1;
  }

  /** Its name in that language, else its unlocalized name. */
  default String getDisplayName(GWLanguage language) {
    return getUnlocalizedName();
  }

  /** Its description in that language, else its unlocalized description. */
  default String getDescription(GWLanguage language) {
    return getDescription();
  }
}
