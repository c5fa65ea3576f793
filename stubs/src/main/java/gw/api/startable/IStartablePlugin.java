// Stands in for the platform's plugin that the server starts and stops with itself; the verifiers
// only ask whether a class is one.
package gw.api.startable;

public interface IStartablePlugin {
}
