/*
 * Turns one coercion site in parsed Gosu source, implicit or explicit, into replacement text that
 * performs the conversion explicitly. The static get picks a subclass from the site's coercer
 * class. A caller hands over the source file with setSource, and then the subclass's decoerce
 * builds text with the helpers here, which read the expression text through that source. isReal
 * walks up the parse tree and skips sites already guarded by a typeis test against the target
 * type. Type ranks order the numeric types so that subclasses can tell widening conversions from
 * narrowing ones.
 */
package com.elnovio.tools.upgrade.coercions.decoercers;

import com.google.common.collect.Sets;
import com.elnovio.pl.system.gosu.coercer.ArrayToEntityQueryCoercer;
import com.elnovio.pl.system.gosu.coercer.ArrayToQueryCoercer;
import com.elnovio.pl.system.gosu.coercer.CurrencyAmountToNumericCoercer;
import com.elnovio.pl.system.gosu.coercer.DisplayKeyToStringCoercer;
import com.elnovio.pl.system.gosu.coercer.KeyArrayCoercer;
import com.elnovio.pl.system.gosu.coercer.KeyCoercer;
import com.elnovio.pl.system.gosu.coercer.MetaEntityTypeToClassCoercer;
import com.elnovio.pl.system.gosu.coercer.NumericToCurrencyAmountCoercer;
import com.elnovio.pl.system.gosu.coercer.ObjectLiteralToEntityCoercer;
import com.elnovio.pl.system.gosu.coercer.QueryToCollectionCoercer;
import com.elnovio.pl.system.gosu.coercer.StringToApacheEnumCoercer;
import com.elnovio.pl.system.gosu.coercer.StringToEncryptedStringCoercer;
import com.elnovio.pl.system.gosu.coercer.StringToTypekeyCoercer;
import com.elnovio.tools.upgrade.SourceFile;
import com.elnovio.tools.upgrade.UpgradeException;

import gw.internal.gosu.parser.expressions.ImplicitTypeAsExpression;
import gw.internal.gosu.parser.expressions.TypeIsExpression;
import gw.lang.parser.ICoercer;
import gw.lang.parser.IExpression;
import gw.lang.parser.IParseTree;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.coercers.BasePHighPriorityCoercer;
import gw.lang.parser.coercers.BasePrimitiveCoercer;
import gw.lang.parser.coercers.BlockCoercer;
import gw.lang.parser.coercers.BooleanCoercer;
import gw.lang.parser.coercers.ByteCoercer;
import gw.lang.parser.coercers.CharCoercer;
import gw.lang.parser.coercers.DoubleCoercer;
import gw.lang.parser.coercers.FloatCoercer;
import gw.lang.parser.coercers.FunctionFromInterfaceCoercer;
import gw.lang.parser.coercers.FunctionToInterfaceCoercer;
import gw.lang.parser.coercers.IdentityCoercer;
import gw.lang.parser.coercers.IntCoercer;
import gw.lang.parser.coercers.LongCoercer;
import gw.lang.parser.coercers.MetaTypeToClassCoercer;
import gw.lang.parser.coercers.NonWarningStringCoercer;
import gw.lang.parser.coercers.PrimitiveCoercer;
import gw.lang.parser.coercers.PriorityDelegatingCoercer;
import gw.lang.parser.coercers.RuntimeCoercer;
import gw.lang.parser.coercers.ShortCoercer;
import gw.lang.parser.coercers.TypeVariableCoercer;
import gw.lang.parser.expressions.IArithmeticExpression;
import gw.lang.parser.expressions.IBlockExpression;
import gw.lang.parser.expressions.IConditionalAndExpression;
import gw.lang.parser.expressions.IParenthesizedExpression;
import gw.lang.parser.expressions.ITypeAsExpression;
import gw.lang.parser.statements.IIfStatement;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;
import gw.lang.reflect.java.JavaTypes;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Set;

@SuppressWarnings({"unchecked"})
public abstract class Decoercer {
    // getTypeRank maps a type to one of these numbers, and subclasses compare the results, so a
    // lower rank means a narrower numeric type.
    public static final int BYTE_RANK = 1;
    public static final int SHORT_RANK = 2;
    public static final int CHAR_RANK = 3;
    public static final int INT_RANK = 4;
    public static final int LONG_RANK = 5;

    public static final int FLOAT_RANK = 6;
    public static final int BIG_INTEGER_RANK = 7;
    public static final int DOUBLE_RANK = 8;
    public static final int BIG_DECIMAL_RANK = 9;
    public static final int DIMENSION_RANK = 10;

    // Ranks above MAX_NUMERIC_RANK mark non-numeric types, so a check such as rank <=
    // BIG_DECIMAL_RANK leaves them out.
    public static final int BOOL_RANK = 11;
    public static final int STRING_RANK = 100;
    public static final int TYPE_RANK = 101;
    public static final int COMPARABLE_RANK = 102;

    // Equals DIMENSION_RANK, the highest of the numeric ranks 1 through 10.
    public static final int MAX_NUMERIC_RANK = 10;

    // Holds only primitive types. Boxed types reach it through unbox in getTypeRank, and the other
    // ranks are matched there by equality.
    private final static HashMap<IType, Integer> TYPE_TO_RANK_MAP = new HashMap<IType, Integer>();
    static {
        TYPE_TO_RANK_MAP.put(JavaTypes.pBYTE(), BYTE_RANK);
        TYPE_TO_RANK_MAP.put(JavaTypes.pSHORT(), SHORT_RANK);
        TYPE_TO_RANK_MAP.put(JavaTypes.pCHAR(), CHAR_RANK);
        TYPE_TO_RANK_MAP.put(JavaTypes.pINT(), INT_RANK);
        TYPE_TO_RANK_MAP.put(JavaTypes.pLONG(), LONG_RANK);
        TYPE_TO_RANK_MAP.put(JavaTypes.pFLOAT(), FLOAT_RANK);
        TYPE_TO_RANK_MAP.put(JavaTypes.pDOUBLE(), DOUBLE_RANK);
        TYPE_TO_RANK_MAP.put(JavaTypes.pBOOLEAN(), BOOL_RANK);
    }

    // A mutable set that the static block below extends with any of the listed product coercer
    // classes that resolve when the class loads.
    public static Set<Class<? extends ICoercer>> BUILTIN_COERCERS = Sets.newHashSet(
        IdentityCoercer.class,
        RuntimeCoercer.class,
        FunctionToInterfaceCoercer.class,
        FunctionFromInterfaceCoercer.class,
        MetaTypeToClassCoercer.class,
        MetaEntityTypeToClassCoercer.class,
        TypeVariableCoercer.class,
        BlockCoercer.class,
        NonWarningStringCoercer.class,
        DisplayKeyToStringCoercer.class,
        ArrayToEntityQueryCoercer.class);

    // coercers involving platform types
    public static Set<Class<? extends ICoercer>> PLATFORM_COERCERS = Sets.newHashSet(
        StringToTypekeyCoercer.class,
        DisplayKeyToStringCoercer.class,
        NumericToCurrencyAmountCoercer.class,
        CurrencyAmountToNumericCoercer.class,
        StringToEncryptedStringCoercer.class,
        StringToApacheEnumCoercer.class,
        KeyCoercer.class,
        KeyArrayCoercer.class,
        ArrayToQueryCoercer.class,
        ArrayToEntityQueryCoercer.class,
        QueryToCollectionCoercer.class,
        ObjectLiteralToEntityCoercer.class);

    static {
        // Runs after BUILTIN_COERCERS is assigned, because static initializers execute in textual
        // order; placed above that field, add would meet a null set.
        add("com.elnovio.pc.system.gosu.PCCoercionManager.StringToProductModelObjectCoercer");
        add("com.elnovio.pc.system.gosu.PCCoercionManager.StringToOptCovTermCoercer");
        add("com.elnovio.pc.system.gosu.PCCoercionManager.StringToPackageCovTermCoercer");
    }

    private static void add(String name) {
        // A null lookup result leaves the set unchanged. Otherwise the type is cast to IJavaType
        // and its backing class is added.
        IType type = TypeSystem.getByFullNameIfValid(name);
        if (type != null) {
            BUILTIN_COERCERS.add((Class<? extends ICoercer>) ((IJavaType) type).getBackingClass());
        }
    }

    // All fields derived from the site are fixed in the constructor. Only _source is mutable, and
    // it stays null until setSource is called.
    protected final ITypeAsExpression _coercionSite;
    protected SourceFile _source;
    protected final ICoercer _coercer;
    protected final IType _toType;
    protected final IExpression _expression;
    protected final IType _fromType;

    // _fromType is the static type of the left-hand expression, and _toType is the site's own
    // type, which is the coercion target.
    protected Decoercer(final ITypeAsExpression coercionSite) {
        _coercionSite = coercionSite;
        _coercer = coercionSite.getCoercer();
        _expression = coercionSite.getLHS();
        _fromType = _expression.getType();
        _toType = coercionSite.getType();
    }

    // Every coercer in the primitive family shares PrimitiveDecoercer. Any other coercer class is
    // mapped by its name to a class in this package.
    public static Decoercer get(final ITypeAsExpression coercionSite) throws UpgradeException {
        ICoercer coercer = coercionSite.getCoercer();
        if (coercer instanceof BasePHighPriorityCoercer ||
            coercer instanceof PriorityDelegatingCoercer ||
            coercer instanceof BasePrimitiveCoercer ||
            coercer instanceof PrimitiveCoercer ||
            coercer instanceof DoubleCoercer ||
            coercer instanceof LongCoercer ||
            coercer instanceof BooleanCoercer ||
            coercer instanceof ByteCoercer ||
            coercer instanceof CharCoercer ||
            coercer instanceof FloatCoercer ||
            coercer instanceof IntCoercer ||
            coercer instanceof ShortCoercer) {
            return new PrimitiveDecoercer(coercionSite);
        }
        Class<? extends ICoercer> clazz = coercer.getClass();
        try {
            // decoercers are looked up by naming convention in this package
            String pkg = Decoercer.class.getPackage().getName();
            // Replaces every occurrence of Coercer in the simple name; for example, KeyCoercer
            // becomes KeyDecoercer.
            String name = pkg + '.' + clazz.getSimpleName().replace("Coercer", "Decoercer");
            Class<?> decoercerClass = Class.forName(name);
            // Takes the first declared constructor, so each decoercer must declare exactly one
            // constructor, and it must take the site. Protected constructors are reachable because
            // they share this package.
            Constructor co = decoercerClass.getDeclaredConstructors()[0];
            return (Decoercer) co.newInstance(coercionSite);
        }
        catch (Exception e) {
            // Any failure in lookup or construction, including a missing class or a constructor
            // that throws, is reported as an UpgradeException that names the coercer.
            throw new UpgradeException("No decoercer for " + clazz.getSimpleName(), e);
        }
    }

    // Replaces each code point that cannot appear in a Java identifier with an underscore,
    // stepping by code point so that a surrogate pair counts once; for example, a-b.c becomes
    // a_b_c.
    protected String makeValidJavaIdentifierPart(final String s) {
        StringBuilder buf = new StringBuilder();
        int codePoint;
        for(int i = 0; i < s.length(); i += Character.charCount(codePoint)) {
            codePoint = s.codePointAt(i);
            if(!Character.isJavaIdentifierPart(codePoint))
                buf.append('_');
            else
                buf.appendCodePoint(codePoint);
        }
        return buf.toString();
    }

    // A site counts as real unless isNarrowingCastUp finds an enclosing typeis test against
    // _toType that guards it.
    public boolean isReal() {
        return !isNarrowingCastUp(_coercionSite);
    }

    // Walks from the site toward the root and checks, at each node: the left operand of an &&, the
    // condition of an if whose body holds the coercion, or a typeis node on the path itself. It
    // returns false once the parent is null.
    protected boolean isNarrowingCastUp(final IParsedElement site) {
        if (site == null) return false;
        if (site instanceof IConditionalAndExpression) {
            if (isNarrowingCastDown(((IConditionalAndExpression) site).getLHS())) {
                return true;
            }
        }
        else if (site instanceof IIfStatement) {
            IIfStatement ifStmt = (IIfStatement) site;
            // The coercion must lie under the statement returned by getStatement. A coercion
            // inside the condition itself does not count.
            if (isUnder(_coercionSite, ifStmt.getStatement()) && isNarrowingCastDown(ifStmt.getExpression())) {
                return true;
            }
        }
        else if (site instanceof TypeIsExpression) {
            // given typeis is below the coercion, will the coercion actually be upcasting instead of narrowing?
            IType coercionType = ((TypeIsExpression) site).getRHS().getType().getType();
            if (coercionType.equals(_toType)) {
                return true;
            }
        }
        return isNarrowingCastUp(site.getParent());
    }

    // Checks the site itself first and then each ancestor, so a site equal to root counts as under
    // it.
    protected boolean isUnder(IParsedElement site, final IParsedElement root) {
        while (site != null) {
            if (site.equals(root)) return true;
            site = site.getParent();
        }
        return false;
    }

    // Unwraps parentheses and searches both operands of &&, so a condition such as (a typeis T) &&
    // b matches when T equals _toType. Any other form, such as ||, returns false.
    private boolean isNarrowingCastDown(final IExpression expression) {
        if (expression instanceof IParenthesizedExpression) {
            return isNarrowingCastDown(((IParenthesizedExpression) expression).getExpression());
        }
        if (expression instanceof IConditionalAndExpression) {
            IConditionalAndExpression and = (IConditionalAndExpression) expression;
            return isNarrowingCastDown(and.getLHS()) || isNarrowingCastDown(and.getRHS());
        }
        else if (expression instanceof TypeIsExpression) {
            IType coercionType = ((TypeIsExpression) expression).getRHS().getType().getType();
            return coercionType.equals(_toType);
        }
        return false;
    }

    public abstract String decoerce() throws UpgradeException;

    // Reads the exact source text of the left-hand expression. Every fix helper goes through this
    // method, so setSource must have run first.
    protected String getExpressionText() {
        IExpression expression = _expression;
        return _source.getText(expression);
    }

    protected String constructorFix() {
        return constructorFix(getExpressionText());
    }

    // Builds new T(arg), where T is the target's name from getName; for example, x with target
    // java.math.BigDecimal gives new java.math.BigDecimal(x).
    protected String constructorFix(final String arg) {
        return "new " + _toType.getName() + '(' + arg + ')';
    }

    // Appends a null-safe member access; for example, a + b with member toSet() becomes (a +
    // b)?.toSet().
    protected String memberAccessFix(final String member) {
        String text = getExpressionText();
        if (needsParens()) {
            text = '(' + text + ')';
        }
        return text + "?." + member;
    }

    // Adds parentheses the same way as memberAccessFix, then appends an as cast to the target type
    // name.
    protected String castFix() {
        String text = getExpressionText();
        if (needsParens()) {
            text = '(' + text + ')';
        }
        return text + " as " + _toType.getName();
    }

    // Wraps only arithmetic and block expressions, because an appended ?. or as would otherwise
    // attach to the last operand or to the block body.
    protected boolean needsParens() {
        return _expression instanceof IArithmeticExpression || _expression instanceof IBlockExpression;
    }

    @Override
    public String toString() {
        // Formats the site position as line:column, for example 12:5.
        IParseTree location = _coercionSite.getLocation();
        return "" + location.getLineNum() + ':' + location.getColumn();
    }

    public void setSource(final SourceFile source) {
        _source = source;
    }

    // Implicit sites are ImplicitTypeAsExpression nodes; every other site is an as written in the
    // source.
    protected boolean isImplicit() {
        return _coercionSite instanceof ImplicitTypeAsExpression;
    }

    protected boolean isExplicit() {
        return !isImplicit();
    }

    // Falls back to the given type when TypeSystem reports no primitive for it, so non-boxed types
    // pass through unchanged; box does the same in the other direction.
    protected IType unbox(final IType type) {
        IType primitive = TypeSystem.getPrimitiveType(type);
        return primitive != null ? primitive : type;
    }

    protected IType box(final IType type) {
        IType box = TypeSystem.getBoxType(type);
        return box != null ? box : type;
    }

    // For example, Integer unboxes to int and maps to 4, CharSequence maps to 100, and an unlisted
    // type such as Object returns Integer.MAX_VALUE, which is above every named rank.
    public int getTypeRank(IType type) {
        IType unboxed = unbox(type);
        if(unboxed != null) { type = unboxed; }
        Integer rank = TYPE_TO_RANK_MAP.get(type);
        if(rank != null) { return rank; }
        if(type.equals(JavaTypes.STRING()) || type.equals(JavaTypes.CHAR_SEQUENCE())) { return STRING_RANK; }
        if(type.equals(JavaTypes.BIG_INTEGER())) { return BIG_INTEGER_RANK; }
        if(type.equals(JavaTypes.BIG_DECIMAL())) { return BIG_DECIMAL_RANK; }
        if(type.equals(JavaTypes.IDIMENSION())) { return DIMENSION_RANK; }
        if(type.equals(JavaTypes.COMPARABLE())) { return COMPARABLE_RANK; }
        return Integer.MAX_VALUE;
    }

    // name must be non-empty, because charAt(0) throws on an empty string; for example, int
    // becomes Int.
    protected String capitalizeFirst(final String name) {
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

}
