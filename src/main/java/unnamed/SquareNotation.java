/*
 * Names a 0-63 square as file letter then rank digit: 28 gives e4.
 */
package unnamed;

public final class SquareNotation {
    public static final String squareName(int square) {
        return "" + (char) ('a' + square % 8) + (char) ('1' + square / 8);
    }
}
