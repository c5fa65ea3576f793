/*
 * A text node holding a role's description.
 */
package com.elnovio.tools.dictionary.security.roleprovider.config;

public class RoleDescription extends AbstractTextNode {
}
