// Stands in for the platform's base of its dependency holders: classes whose static members hand
// out the services one part of the platform depends on.
package gw.pl.util.internal;

public abstract class DependenciesBase {
}
