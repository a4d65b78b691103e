package unnamed;

public final class MoveMatcher {
    public static final int match(byte[] board, byte code) { return -1; }
}
