// Stand-in for the Mapbox Maps SDK v9 Expression (com.mapbox.mapboxsdk.style.expressions): keeps an expression as its operator and arguments (Java, so that its static builders can be imported as the code does).
package com.mapbox.mapboxsdk.style.expressions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Expression {

    private final String operator;
    private final Object[] arguments;

    /**
     * Arguments may be any object in this stub, while the SDK's constructor takes only
     * expressions.
     */
    public Expression(String operator, Object... arguments) {
        this.operator = operator;
        this.arguments = arguments;
    }

    public String getOperator() {
        return operator;
    }

    /** The expression as the style spec's JSON array form: [operator, arguments...]. */
    public Object[] toArray() {
        List<Object> array = new ArrayList<>();
        array.add(operator);
        for (Object argument : arguments) {
            array.add(argument instanceof Expression ? ((Expression) argument).toArray() : argument);
        }
        return array.toArray();
    }

    @Override
    public String toString() {
        // Strings come out without quotes and literals keep their literal wrapper, for example
        // [get, [literal, name]], unlike the SDK, whose toString writes quoted JSON-style text.
        return Arrays.deepToString(toArray());
    }

    public static Expression literal(Number value) {
        return new ExpressionLiteral(value);
    }

    public static Expression literal(String value) {
        return new ExpressionLiteral(value);
    }

    public static Expression literal(boolean value) {
        return new ExpressionLiteral(value);
    }

    public static Expression literal(Object value) {
        return new ExpressionLiteral(value);
    }

    public static Expression get(String key) {
        return new Expression("get", literal(key));
    }

    public static Expression concat(Expression... input) {
        return new Expression("concat", (Object[]) input);
    }

    public static Expression toString(Expression input) {
        return new Expression("to-string", input);
    }

    public static Stop stop(Object input, Object output) {
        return new Stop(input, output);
    }

    /** ["match", input, label1, output1, ..., fallback] */
    public static Expression match(Expression input, Expression defaultOutput, Stop... stops) {
        List<Object> arguments = new ArrayList<>();
        arguments.add(input);
        for (Stop stop : stops) {
            arguments.add(stop.input instanceof Expression ? stop.input : literal(stop.input));
            arguments.add(stop.output instanceof Expression ? stop.output : literal(stop.output));
        }
        arguments.add(defaultOutput);
        return new Expression("match", arguments.toArray());
    }

    /** A literal value. */
    public static class ExpressionLiteral extends Expression {
        private final Object literal;

        public ExpressionLiteral(Object literal) {
            super("literal", literal);
            this.literal = literal;
        }

        public Object getLiteral() {
            return literal;
        }

        @Override
        public Object[] toArray() {
            return new Object[]{"literal", literal};
        }
    }

    /** An input/output pair of a match. */
    public static class Stop {
        private final Object input;
        private final Object output;

        public Stop(Object input, Object output) {
            this.input = input;
            this.output = output;
        }
    }
}
