// Stand-in for the Gosu parser's coercion manager: the coercer that converts a value of one type
// where another is expected, when the first is not assignable to the second. It knows the
// conversions between primitives, their boxes and String, to String, to BigDecimal and BigInteger
// from numbers and String, to StringBuffer from String, to Date from String, Number and Calendar,
// and from a type literal to its Class.
package gw.internal.gosu.parser;

import gw.lang.parser.ICoercer;
import gw.lang.parser.coercers.BigDecimalCoercer;
import gw.lang.parser.coercers.BigIntegerCoercer;
import gw.lang.parser.coercers.BooleanCoercer;
import gw.lang.parser.coercers.ByteCoercer;
import gw.lang.parser.coercers.CharCoercer;
import gw.lang.parser.coercers.DateCoercer;
import gw.lang.parser.coercers.DoubleCoercer;
import gw.lang.parser.coercers.FloatCoercer;
import gw.lang.parser.coercers.IntCoercer;
import gw.lang.parser.coercers.LongCoercer;
import gw.lang.parser.coercers.MetaTypeToClassCoercer;
import gw.lang.parser.coercers.ShortCoercer;
import gw.lang.parser.coercers.StringBufferCoercer;
import gw.lang.parser.coercers.StringCoercer;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;

public final class CoercionManager {
  private CoercionManager() {
  }

  /** The coercer from one type to the other, or null when Gosu converts none so. */
  public static ICoercer findCoercer(IType from, IType to) {
    IType toPrimitive = TypeSystem.getPrimitiveType(to);
    IType fromPrimitive = TypeSystem.getPrimitiveType(from);
    if (toPrimitive != null) {
      boolean toBoolean = toPrimitive.getName().equals("boolean");
      if (fromPrimitive != null ? toBoolean == fromPrimitive.getName().equals("boolean") : is(from, String.class)) {
        return primitiveCoercer(toPrimitive.getName());
      }
      return null;
    }
    boolean number = fromPrimitive != null && !fromPrimitive.getName().equals("boolean")
        || TypeSystem.get(Number.class).isAssignableFrom(from);
    if (is(to, String.class)) {
      return new StringCoercer();
    }
    if (is(to, BigDecimal.class) && (number || is(from, String.class))) {
      return new BigDecimalCoercer();
    }
    if (is(to, BigInteger.class) && (number || is(from, String.class))) {
      return new BigIntegerCoercer();
    }
    if (is(to, StringBuffer.class) && is(from, String.class)) {
      return new StringBufferCoercer();
    }
    if (is(to, Date.class) && (is(from, String.class) || is(from, Number.class) || TypeSystem.get(Calendar.class).isAssignableFrom(from))) {
      return new DateCoercer();
    }
    if (is(to, Class.class) && from instanceof MetaType) {
      return new MetaTypeToClassCoercer();
    }
    return null;
  }

  private static boolean is(IType type, Class<?> javaClass) {
    return type.getName().equals(javaClass.getName());
  }

  private static ICoercer primitiveCoercer(String primitive) {
    switch (primitive) {
      case "boolean":
        return new BooleanCoercer();
      case "byte":
        return new ByteCoercer();
      case "char":
        return new CharCoercer();
      case "short":
        return new ShortCoercer();
      case "int":
        return new IntCoercer();
      case "long":
        return new LongCoercer();
      case "float":
        return new FloatCoercer();
      default:
        return new DoubleCoercer();
    }
  }
}
