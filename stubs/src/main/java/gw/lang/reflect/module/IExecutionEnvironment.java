// Stand-in for the Gosu execution environment, the one that GosuInitialization sets up.
package gw.lang.reflect.module;

public interface IExecutionEnvironment {
}
