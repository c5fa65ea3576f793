/*
 * A text node holding a permission code.
 */
package com.elnovio.tools.dictionary.security.roleprovider.config;

public class RolePrivilegePermission extends AbstractTextNode {

}
