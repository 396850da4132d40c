// Stand-in (stubs/mapbox): a style expression, kept as its operator and arguments (the style-spec
// form ["op", args...]); the stand-in evaluates none, as it draws nothing.
package com.mapbox.mapboxsdk.style.expressions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Expression {
    private final String operator;
    private final Object[] arguments;

    public Expression(String operator, Object... arguments) {
        this.operator = operator;
        this.arguments = arguments;
    }

    public String getOperator() { return operator; }

    public Object[] getArguments() { return arguments; }

    public static Expression literal(Object value) { return new Expression("literal", value); }

    public static Expression get(String key) { return new Expression("get", key); }

    public static Expression get(String key, Expression object) { return new Expression("get", key, object); }

    public static Expression eq(Expression a, Expression b) { return new Expression("==", a, b); }

    public static Expression eq(Expression a, boolean b) { return eq(a, literal(b)); }

    public static Expression eq(Expression a, String b) { return eq(a, literal(b)); }

    public static Expression eq(Expression a, Number b) { return eq(a, literal(b)); }

    public static Expression any(Expression... input) { return new Expression("any", (Object[]) input); }

    public static Expression coalesce(Expression... input) { return new Expression("coalesce", (Object[]) input); }

    public static Expression switchCase(Expression... input) { return new Expression("case", (Object[]) input); }

    /** A colour int as ["rgba", r, g, b, a]. */
    public static Expression color(int color) {
        return new Expression("rgba", (color >> 16) & 0xff, (color >> 8) & 0xff, color & 0xff, ((color >>> 24) & 0xff) / 255f);
    }

    public static Stop stop(Object input, Object output) { return new Stop(input, output); }

    public static Expression match(Expression input, Expression defaultOutput, Stop... stops) {
        List<Object> args = new ArrayList<>();
        args.add(input);
        for (Stop s : stops) {
            args.add(s.input);
            args.add(s.output);
        }
        args.add(defaultOutput);
        return new Expression("match", args.toArray());
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[\"").append(operator).append('"');
        for (Object a : arguments) b.append(", ").append(a instanceof String ? "\"" + a + "\"" : String.valueOf(a));
        return b.append(']').toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Expression && ((Expression) o).operator.equals(operator) && Arrays.equals(((Expression) o).arguments, arguments);
    }

    @Override
    public int hashCode() { return operator.hashCode() * 31 + Arrays.hashCode(arguments); }

    public static class Stop {
        final Object input;
        final Object output;

        public Stop(Object input, Object output) {
            this.input = input;
            this.output = output;
        }
    }
}
