/*
 * Checks the arithmetic rules of Operator and MathProblem through their public calls. It covers
 * the lookup of an operator by its ordinal code, and how a created problem matches its operator in
 * code, symbol, operand range, division order and rounded result. It also checks that
 * generateOptions gives three wrong answers that differ from the answer and from each other. The
 * problem tests repeat creation over many rounds.
 */
package eu.dorlafen.www.mathfever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RulesTest {

    @Test
    public void operatorFromCode() {
        for (Operator operator : Operator.values()) {
            assertEquals(operator, Operator.fromCode(operator.ordinal()));
        }
        // Codes outside the ordinals fall back to PLUS, both below them (-1) and just past the
        // eight codes the symbols table covers (8).
        assertEquals(Operator.PLUS, Operator.fromCode(-1));
        assertEquals(Operator.PLUS, Operator.fromCode(8));
    }

    @Test
    public void problemsFollowTheirType() {
        // Indexed by ordinal: the four symbols repeat for the variants at codes 4 to 7.
        String[] symbols = {"+", "-", "*", "/", "+", "-", "*", "/"};
        for (int round = 0; round < 50; round++) {
            for (Operator operator : Operator.values()) {
                MathProblem problem = MathProblem.create(1, 10, operator.name());
                int code = operator.ordinal();
                assertEquals(code, problem.getOperatorCode());
                assertEquals(symbols[code], problem.getSymbol());

                // Variants from code 4 on negate the first operand; divisions put the larger first.
                int first = code >= 4 ? -problem.getFirst() : problem.getFirst();
                int second = problem.getSecond();
                assertTrue(first >= 1 && first <= 10 && second >= 1 && second <= 10);
                if (symbols[code].equals("/")) {
                    assertTrue(first >= second);
                }

                double a = problem.getFirst();
                // code % 4 picks the operation the same way the symbols table does; for example,
                // code 6 with first -3 and second 4 expects -12.
                double expected = code % 4 == 0 ? a + second : code % 4 == 1 ? a - second : code % 4 == 2 ? a * second : a / second;
                // evaluate must round to two decimals, and delta 0 demands exact equality: 7 / 3 =
                // 2.333… becomes round(233.33) / 100 = 2.33.
                assertEquals(Math.round(expected * 100) / 100.0, problem.evaluate(), 0);
            }
            // An empty type name must still give one of the codes below 8.
            assertTrue(MathProblem.create(1, 10, "").getOperatorCode() < 8);
        }
    }

    @Test
    public void wrongOptionsDifferFromTheAnswerAndEachOther() {
        for (int round = 0; round < 2000; round++) {
            MathProblem problem = MathProblem.create(5, 30, "");
            double answer = problem.evaluate();
            double[] options = problem.generateOptions(answer);
            assertEquals(3, options.length);
            for (int i = 0; i < 3; i++) {
                assertNotEquals(answer, options[i], 0);
                for (int j = i + 1; j < 3; j++) {
                    assertNotEquals(options[i], options[j], 0);
                }
            }
        }
    }
}
