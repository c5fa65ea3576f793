/*
 * A text node holding a role's name.
 */
package com.elnovio.tools.dictionary.security.roleprovider.config;

public class RoleName extends AbstractTextNode {
}
