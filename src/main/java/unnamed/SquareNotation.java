package unnamed;

public final class SquareNotation {
    public static final String squareName(int square) { return ""; }
}
