// Stands in for the platform's typekey: one code of a typelist, with its name, description and
// priority from the typelist file and its localized names from the typelist.properties files.
package gw.entity;

import com.elnovio.commons.metadata.i18n.config.GWLanguage;

public interface TypeKey {
  String getCode();

  /** The name the typelist file gives it. */
  String getUnlocalizedName();

  /** The description the typelist file gives it. */
  String getDescription();

  /** Its priority, -1 when the file gives none. */
  int getPriority();

  /** Its name in that language, else its unlocalized name. */
  String getDisplayName(GWLanguage language);

  /** Its description in that language, else its unlocalized description. */
  String getDescription(GWLanguage language);
}
