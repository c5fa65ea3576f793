// Stands in for the platform's base of the objects that a ConfigParser builds from configuration
// XML; the objects take their attributes through setters (see ConfigHandler).
package com.elnovio.pl.system.service.parser.elements.elements;

public abstract class AbstractNode {
}
