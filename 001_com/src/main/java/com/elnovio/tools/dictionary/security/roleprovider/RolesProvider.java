package com.elnovio.tools.dictionary.security.roleprovider;

import com.elnovio.tools.dictionary.security.SecurityDictionaryBuilder;
import com.elnovio.tools.dictionary.security.model.Role;

import java.util.List;

/**
 * Supplies the roles of the security dictionary, with their system permissions built by the
 * dictionary's builder.
 */
public interface RolesProvider {
  List<Role> getRoles(SecurityDictionaryBuilder securityDictionaryBuilder);
}
