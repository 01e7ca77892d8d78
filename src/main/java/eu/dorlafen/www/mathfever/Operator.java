/*
 * Lists the eight operations a problem can use; each constant's position matches the int code that
 * fromCode takes.
 */
package eu.dorlafen.www.mathfever;

enum Operator {

    // Order must correspond to adjust's operator argument
    PLUS,
    MINUS,
    MULTIPLY,
    DIVIDE,
    MINUS_PLUS,
    MINUS_MINUS,
    MINUS_MULTIPLY,
    MINUS_DIVIDE,
    ;

    /**
     * Codes 1 to 7 map by position; any other code, such as 0, 9 or -1, yields PLUS.
     */
    public static Operator fromCode(int code) {

        switch (code) {
            case 1:
                return MINUS;
            case 2:
                return MULTIPLY;
            case 3:
                return DIVIDE;
            case 4:
                return MINUS_PLUS;
            case 5:
                return MINUS_MINUS;
            case 6:
                return MINUS_MULTIPLY;
            case 7:
                return MINUS_DIVIDE;
            default:
                return PLUS;
        }
    }
}
