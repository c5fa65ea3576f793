// Stands in for the platform's pair of two values.
package gw.util;

import java.util.Objects;

public class Pair<F, S> {
  private final F _first;
  private final S _second;

  public Pair(F first, S second) {
    _first = first;
    _second = second;
  }

  public static <F, S> Pair<F, S> make(F first, S second) {
    return new Pair<>(first, second);
  }

  public F getFirst() {
    return _first;
  }

  public S getSecond() {
    return _second;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Pair && Objects.equals(_first, ((Pair<?, ?>) o)._first) && Objects.equals(_second, ((Pair<?, ?>) o)._second);
  }

  @Override
  public int hashCode() {
    return Objects.hash(_first, _second);
  }
}
