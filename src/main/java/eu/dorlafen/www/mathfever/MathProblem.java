package eu.dorlafen.www.mathfever;

import java.util.Random;

class MathProblem {

    private int first;
    private Operator operator;
    private int second;

    private MathProblem(){

    }

    static private double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        // Scales, rounds and scales back. For example round(3.14159, 2) gives 314.159, rounded to
        // 314, then 3.14.
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        return (double) Math.round(value) / factor;
    }

    static MathProblem create(int min, int max, String problemType) {
        MathProblem mathProblem = new MathProblem();
        int a, b, numberSwapper, operator;

        Random r = new Random();
        // Gives a value from min to max. Throws if max is below min.
        a = r.nextInt(max - min + 1) + min;
        b = r.nextInt(max - min + 1) + min;

        // An empty or unrecognized problemType picks one of the 8 operators at random.
        if (!problemType.equals("")){
            if (problemType.equals("PLUS")) {
                operator = 0;
            } else if (problemType.equals("MINUS")) {
                operator = 1;
            } else if (problemType.equals("MULTIPLY")) {
                operator = 2;
            } else if (problemType.equals("DIVIDE")) {
                operator = 3;
            } else if (problemType.equals("MINUS_PLUS")) {
                operator = 4;
            } else if (problemType.equals("MINUS_MINUS")) {
                operator = 5;
            } else if (problemType.equals("MINUS_MULTIPLY")) {
                operator = 6;
            } else if (problemType.equals("MINUS_DIVIDE")) {
                operator = 7;
            } else {
                operator = r.nextInt(8);
            }
        } else {
            operator = r.nextInt(8);
        }

        //Check if there will be a division and if it is, check if the second number is larger and swap with the first in order to avoid getting decimals...
        if(operator == 3 || operator == 7) {
            if(b > a)
            {
                numberSwapper = a;
                a = b;
                b = numberSwapper;
            }
        }
        mathProblem.setFirst(a);
        mathProblem.setSecond(b);

        // Codes 4 to 7 negate only the first operand. For example MINUS_PLUS with 5 and 3 gives -5
        // + 3.
        if(operator >= 4 && operator <= 7) {
            a = mathProblem.getFirst();
            b = mathProblem.getSecond();

            mathProblem.setFirst(-a);
            mathProblem.setSecond(b);
        }

        mathProblem.setOperator(Operator.fromCode(operator));

        return mathProblem;
    }

    private void setFirst(int first) {
        this.first = first;
    }

    private void setOperator(Operator operator) {
        this.operator = operator;
    }

    private void setSecond(int second) {
        this.second = second;
    }

    /**
     * Generate sensible random input, based on returned value.
     * @param opIndex Current operator index
     * @param index Random number used to generate the final answer
     */
    double adjust(int limit, int opIndex, int index, double... input) {

        int retry = 0;
        double result = 0;

        Random r = new Random();
        // decider is either 1 or 2, so the decider == 0 branch below never runs.
        int decider = r.nextInt(2) + 1;

        if (decider == 1) {
            // Offsets the answer by a random amount from 1 to limit, below or above it.
            result = input[0] - (r.nextInt(limit) + 1);
        } else {
            result = r.nextInt(limit) + 1 + input[0];
        }

        // only for *, / and their negated variants
        if (opIndex == 2 || opIndex == 3 || opIndex == 6 || opIndex == 7) {
            // For large answers in * and / the distractor is set to exactly answer + 10, which
            // overrides the random offset.
            if ((input[0] >= 20 || input[0] <= -20) && input.length > index) {
                if (decider == 0) {
                    result = round(input[0] - 10, 2);
                } else {
                    result = round(input[0] + 10, 2);
                }
            }

            // Rejects a negative distractor when the answer is positive, so the wrong options stay
            // plausible.
            if (input[0] > 0 && result < 0) {
                retry = 1;
            }
        }

        // neighbouring index used for the sign inversion check
        int otherIndex;
        if (index == 4) {
            otherIndex = index - 1;
        } else {
            otherIndex = index + 1;
        }

        // opIndex 8 never occurs because codes run from 0 to 7. index runs from 2 to 4, so
        // otherIndex runs from 3 to 5.
        if (opIndex == 5 || opIndex == 6 || opIndex == 7 || opIndex == 8) {
            if (input.length > otherIndex) {
                // inverse sign
                result = -input[0];
            }
        }

        // compared as shown: rounded to 2 places like the answer and the earlier options
        result = round(result, 2);

        // check similarity of preceding inputs
        if (input.length == 1) {
            // Rejects a value that equals the answer or an earlier option. A rejection recurses
            // with a fresh random value and relies on chance to end.
            if (Double.compare(result, input[0]) == 0) {
                retry = 1;
            }
        } else if (input.length == 2) {
            if (Double.compare(result, input[0]) == 0
                    || Double.compare(result, input[1]) == 0) {
                retry = 1;
            }
        } else if (input.length == 3) {
            if (Double.compare(result, input[0]) == 0
                    || Double.compare(result, input[1]) == 0
                    || Double.compare(result, input[2]) == 0) {
                retry = 1;
            }
        }

        // retry when the generated value is rejected
        if (retry != 0) {
            if (input.length == 1) {
                result = adjust(limit, opIndex, index, input[0]);
            } else if (input.length == 2) {
                result = adjust(limit, opIndex, index, input[0], input[1]);
            } else if (input.length == 3) {
                result = adjust(limit, opIndex, index, input[0], input[1], input[2]);
            } else {
                result = adjust(limit, opIndex, index, input);
            }
        }

        return result;
    }

    int getFirst() {
        return first;
    }

    /**
     * Generate random answers, based on the right answer.
     * @param answer The correct answer to this problem
     * @return Three alternative answers
     */
    double[] generateOptions(double answer) {
        // Only the three wrong answers are returned. The caller adds the correct one.
        double options[] = new double[3];
        Random r = new Random();
        // index is 2, 3 or 4, and adjust compares it against input lengths of 1 to 3.
        int index = r.nextInt(3);
        index += 2;
        answer = round(answer, 2);
        int operatorCode = getOperatorCode();

        options[0] = adjust(3, operatorCode, index, answer);
        options[0] = round(options[0], 2);

        // Each later option gets a wider range (3, 4, then 5) and is checked against the earlier
        // options to avoid duplicates.
        options[1] = adjust(4, operatorCode, index, answer, options[0]);
        options[1] = round(options[1], 2);

        options[2] = adjust(5, operatorCode, index, answer, options[0], options[1]);
        options[2] = round(options[2], 2);

        return options;
    }

    int getSecond() {
        return second;
    }

    /**
     * Solve this problem.
     * @return The answer, after applying the operator to the numbers
     */
    double evaluate() {
        switch (operator) {
            case MINUS:
            case MINUS_MINUS:
                // The MINUS_ variants already hold a negated first operand, so they reuse the
                // plain arithmetic.
                return round((double) getFirst() - getSecond(), 2);
            case MULTIPLY:
            case MINUS_MULTIPLY:
                return round((double) getFirst() * getSecond(), 2);
            case DIVIDE:
            case MINUS_DIVIDE:
                // The division is done in double, so a zero divisor gives Infinity or NaN instead
                // of throwing.
                return round((double) getFirst() / getSecond(), 2);
            default:
                return round((double) getFirst() + getSecond(), 2);
        }
    }

    /**
     * @return Symbol corresponding to the operator
     */
    String getSymbol() {
        switch (operator) {
            case PLUS:
            case MINUS_PLUS:
                return "+";
            case MINUS:
            case MINUS_MINUS:
                return "-";
            case MULTIPLY:
            case MINUS_MULTIPLY:
                return "*";
            case DIVIDE:
            case MINUS_DIVIDE:
                return "/";
            default:
                return "+";
        }
    }

    /**
     * @return Integer that corresponds to this operator
     */
    int getOperatorCode() {
        switch (operator) {
            case PLUS:
                return 0;
            case MINUS:
                return 1;
            case MULTIPLY:
                return 2;
            case DIVIDE:
                return 3;
            case MINUS_PLUS:
                return 4;
            case MINUS_MINUS:
                return 5;
            case MINUS_MULTIPLY:
                return 6;
            case MINUS_DIVIDE:
                return 7;
        }
        // Only reached if operator is null, and switching on a null enum throws first.
        return 0;
    }
}
