/*
 * Plain JUnit checks of KCalc.calculateExpression that need no Android runtime. They cover
 * precedence, unary minus, functions and rejected input. Exact results use a delta of 0;
 * trigonometric and logarithmic ones use 1e-12.
 */
package fennenix.lib;

import static fennenix.lib.KCalc.calculateExpression;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KCalcTest {

    @Test
    public void precedenceAndAssociativity() {
        assertEquals(14, calculateExpression("2+3*4"), 0);
        assertEquals(20, calculateExpression("(2+3)*4"), 0);
        assertEquals(2, calculateExpression("8-4-2"), 0);
        assertEquals(1, calculateExpression("8/4/2"), 0);
        assertEquals(512, calculateExpression("2^3^2"), 0);
        assertEquals(18, calculateExpression("2*3^2"), 0);
        assertEquals(0.125, calculateExpression(".5^3"), 0);
        // Division by zero follows double arithmetic and gives infinity, not NaN.
        assertEquals(Double.POSITIVE_INFINITY, calculateExpression("1/0"), 0);
    }

    @Test
    public void unaryMinus() {
        assertEquals(-5, calculateExpression("-(5)"), 0);
        assertEquals(-6, calculateExpression("2*-3"), 0);
        assertEquals(-4, calculateExpression("-2^2"), 0);
        assertEquals(0.25, calculateExpression("2^-2"), 0);
        // The second minus is unary: 2-(-3) = 5.
        assertEquals(5, calculateExpression("2--3"), 0);
    }

    @Test
    public void functionsTakeTheOperandAfterThem() {
        assertEquals(1, calculateExpression("sin(pi/2)"), 1e-12);
        assertEquals(4, calculateExpression("sqrt16"), 0);
        assertEquals(3, calculateExpression("2+cos0"), 0);
        // The function takes only "(9)", and the square applies after it: (sqrt 9)^2.
        assertEquals(9, calculateExpression("sqrt(9)^2"), 1e-12);
        assertEquals(Math.PI / 2, calculateExpression("asin1"), 1e-12);
        assertEquals(Math.PI, calculateExpression("acos-1"), 1e-12);
        assertEquals(1, calculateExpression("tan(atan1)"), 1e-12);
        assertEquals(2, calculateExpression("log100"), 0);
        assertEquals(1, calculateExpression("ln(exp1)"), 1e-12);
        assertEquals(100, calculateExpression("10^(2)"), 0);
    }

    @Test
    public void anythingElseIsNaN() {
        // Each string doubles as the failure message. "2x" and "2+3)" fail on leftover input, and
        // the rest fail on a parse exception.
        for (String invalid : new String[]{"", "2+", "(2+3", "2+3)", "1.2.3", ".", "2x", "foo(1)", "*2", "()"}) {
            assertEquals(invalid, Double.NaN, calculateExpression(invalid), 0);
        }
    }

}
