// Stands in for the platform's entity with a key (an ID column), the type the generated entity
// classes give a link to an entity that has no Java class of its own (see EntityGenLinkField).
package com.elnovio.commons.entity;

public interface KeyableBean extends Keyable {
}
