package com.elnovio.tools.dictionary.security;

// Represents an interface for objects that reference permission keys and system permissions
public interface PermissionReference {

}
