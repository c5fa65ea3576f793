// Stand-in for the Gosu error raised while a class is evaluated (its static initialization). Nothing
// is evaluated here, so nothing raises it; callers that catch it still compile.
package gw.lang.parser.exceptions;

public interface IEvaluationException {
}
