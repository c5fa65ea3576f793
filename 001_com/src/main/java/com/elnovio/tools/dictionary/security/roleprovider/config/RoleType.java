/*
 * A text node for a roletype element.
 */
package com.elnovio.tools.dictionary.security.roleprovider.config;

public class RoleType extends AbstractTextNode {
}
