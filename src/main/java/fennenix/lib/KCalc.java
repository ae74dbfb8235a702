/*
 * Evaluates an arithmetic string by recursive descent with one cursor, pos, shared by all methods.
 * sum, product, unary, power and operand each parse one precedence level and call the tighter one,
 * and operand returns to sum inside parentheses. Spaces are not skipped, so "2 + 3" stops after
 * "2" and yields NaN.
 */
package fennenix.lib;

/**
 * Evaluates the expressions the calculator's keys build: numbers, + - * / ^ (power, right to
 * left), parentheses, unary minus, pi, and the functions below, each applied to the operand right
 * after it, sign included ("sqrt16", "sin(pi/2)", "acos-1").
 */
public class KCalc {

    /**
     * Each name is matched as a literal prefix, and no name is a prefix of another, so at most one
     * can match.
     */
    static final String[] FUNCTIONS = {"asin", "acos", "atan", "sin", "cos", "tan", "log", "ln", "sqrt", "exp"};

    final String s;
    int pos;

    KCalc(String expression) {
        s = expression;
    }

    /**
     * The value of the expression, or NaN if it is not one.
     */
    public static double calculateExpression(String expression) {
        try {
            KCalc calc = new KCalc(expression);
            double value = calc.sum();
            // Leftover input gives NaN, as in "2+3)", where sum stops at ")".
            return calc.pos == calc.s.length() ? value : Double.NaN;
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    boolean next(String token) {
        if (!s.startsWith(token, pos)) {
            return false;
        }
        pos += token.length();
        return true;
    }

    double sum() {
        double value = product();
        // Looping instead of recursing keeps - and + left-associative: "8-4-2" is (8-4)-2 = 2.
        for (; ; ) {
            if (next("+")) {
                value += product();
            } else if (next("-")) {
                value -= product();
            } else {
                return value;
            }
        }
    }

    double product() {
        double value = unary();
        for (; ; ) {
            if (next("*")) {
                value *= unary();
            } else if (next("/")) {
                value /= unary();
            } else {
                return value;
            }
        }
    }

    /**
     * Negation wraps the whole power, so "-2^2" is -(2^2) = -4.
     */
    double unary() {
        return next("-") ? -unary() : power();
    }

    double power() {
        double value = operand();
        // The exponent goes through unary, which reaches power again, so ^ is right-associative
        // and may be negative: "2^3^2" = 2^9 = 512, and "2^-2" = 0.25.
        return next("^") ? Math.pow(value, unary()) : value;
    }

    double operand() {
        if (next("(")) {
            double value = sum();
            if (!next(")")) {
                throw new IllegalArgumentException("')' expected at " + pos);
            }
            return value;
        }
        if (next("pi")) {
            return Math.PI;
        }
        for (String f : FUNCTIONS) {
            if (next(f)) {
                // The argument is one operand, not a power: "sqrt(9)^2" is (sqrt 9)^2 = 9.
                return function(f, next("-") ? -operand() : operand());
            }
        }
        int start = pos;
        while (pos < s.length() && (Character.isDigit(s.charAt(pos)) || s.charAt(pos) == '.')) {
            pos++;
        }
        // Throws for "", "." and "1.2.3".
        return Double.parseDouble(s.substring(start, pos));
    }

    static double function(String f, double x) {
        switch (f) {
            case "asin":
                return Math.asin(x);
            case "acos":
                return Math.acos(x);
            case "atan":
                return Math.atan(x);
            case "sin":
                return Math.sin(x);
            case "cos":
                return Math.cos(x);
            case "tan":
                return Math.tan(x);
            case "log":
                return Math.log10(x);
            case "ln":
                return Math.log(x);
            case "sqrt":
                return Math.sqrt(x);
            default:
                return Math.exp(x);
        }
    }

}
